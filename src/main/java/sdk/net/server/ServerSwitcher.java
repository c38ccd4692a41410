/*
 * Picks the push server address and switches between normal and backup server sets, keeping the
 * mode in static fields. NORMAL is left after 15 days without a recorded normal connection, BACKUP
 * retries normal after a day, and TRY_NORMAL returns to NORMAL on onNormalAlive or to BACKUP after
 * 10 connects. switchServer rotates ServerAddresses.currentAddress, first through a supplied list
 * of expiring entries, otherwise through the current mode's fixed addresses.
 */
package sdk.net.server;

import java.util.List;

import sdk.framework.core.log.Logger;

public class ServerSwitcher {
	private static List serverList;
	/**
	 * Shared by both address arrays and kept across mode changes, while setMode points at element
	 * 0.
	 */
	private static int serverIndex = 0;
	private static int serverListIndex = 0;

	private static ServerMode mode = ServerMode.NORMAL;
	private static int tryCount = 0;

	public static void switchServer() {
		String serverAddress = pickServerFromList();
		if (serverAddress == null) {
			if (mode == ServerMode.BACKUP) {
				// Round-robin over the mode's addresses, e.g. index 2 of 3 wraps to 0.
				serverIndex = (serverIndex + 1)
						% ServerAddresses.backupAddresses.length;
				serverAddress = ServerAddresses.backupAddresses[serverIndex];
			} else {
				serverIndex = (serverIndex + 1)
						% ServerAddresses.normalAddresses.length;
				serverAddress = ServerAddresses.normalAddresses[serverIndex];
			}
		}
		Logger.info("PushSdk", "<-------------> Const.SERVER_Address changed : form["
				+ ServerAddresses.currentAddress + "] to[" + serverAddress + "]");
		ServerAddresses.currentAddress = serverAddress;
	}

	public static void setServerList(List serverList) {
		ServerSwitcher.serverList = serverList;
		ServerSwitcher.serverListIndex = 0;
	}

	private static void setMode(ServerMode newMode) {
		if (mode != newMode) {
			// Dropping the list makes rotation use the new mode's fixed addresses until a list is
			// set again.
			setServerList(null);
		}
		switch (newMode) {
		case TRY_NORMAL:
			if (mode != newMode) {
				// Reset only on entry, so repeated calls don't extend the attempts.
				tryCount = 0;
			}
			// falls through to use the normal servers
		case NORMAL:
			ServerAddresses.currentAddress = ServerAddresses.normalAddresses[0];
			ServerAddresses.primaryHost = ServerAddresses.normalHost;
			ServerAddresses.secondaryHost = ServerAddresses.normalHost;
			ServerAddresses.tertiaryHost = ServerAddresses.normalHost;
			break;
		case BACKUP:
			if (mode != newMode) {
				ConnectionConfig.setLastBackupTime(System.currentTimeMillis());
			}
			ServerAddresses.currentAddress = ServerAddresses.backupAddresses[0];
			ServerAddresses.primaryHost = ServerAddresses.backupHost;
			ServerAddresses.secondaryHost = ServerAddresses.backupHost;
			ServerAddresses.tertiaryHost = ServerAddresses.backupHost;
			break;
		}
		mode = newMode;
	}

	public static void checkBackupExpired() {
		switch (mode) {
		case BACKUP:
			long now = System.currentTimeMillis();
			boolean isExpired = now - ConnectionConfig.lastBackupTime > 1000 * 60 * 60 * 24;
			if (isExpired) {
				setMode(ServerMode.TRY_NORMAL);
			}
		}
	}

	public static void onNormalAlive() {
		switch (mode) {
		case NORMAL:
			ConnectionConfig.setLastNormalTime(System.currentTimeMillis());
			break;
		case TRY_NORMAL:
			setMode(ServerMode.NORMAL);
			break;
		}
	}

	public static void onConnected() {
		refreshMode();
		if (ConnectionConfig.isOnline) {
			ConnectionConfig.setLastNormalTime(System.currentTimeMillis());
		}
		switch (mode) {
		case TRY_NORMAL:
			tryCount++;
			// Ten connects without onNormalAlive send the switcher back to BACKUP.
			if (tryCount >= 10) {
				setMode(ServerMode.BACKUP);
			}
			break;
		}
	}

	private static String pickServerFromList() {
		if (serverList == null) {
			return null;
		}
		long now = System.currentTimeMillis();
		while (!serverList.isEmpty()) {
			if (serverListIndex >= serverList.size()) {
				serverListIndex = 0;
			}
			ServerEntry entry = (ServerEntry) serverList.get(serverListIndex);
			if (entry.expireTime >= now) {
				serverListIndex += 1;
				return entry.address;
			}
			// The index stays put, because the next entry shifts into the removed slot.
			serverList.remove(entry);
		}
		return null;
	}

	private static void refreshMode() {
		switch (mode) {
		case NORMAL:
			long now = System.currentTimeMillis();
			boolean needBackup = now - ConnectionConfig.lastNormalTime > 1000 * 60 * 60 * 24 * 15L;
			if (!needBackup) {
				break;
			}
			// Retry normal if backup was entered over a day ago, else go to backup.
			boolean needTryNormal = now - ConnectionConfig.lastBackupTime > 1000 * 60 * 60 * 24;
			if (needTryNormal) {
				setMode(ServerMode.TRY_NORMAL);
			} else {
				setMode(ServerMode.BACKUP);
			}
			break;
		case BACKUP:
			boolean needTryNormal2 = System.currentTimeMillis() - ConnectionConfig.lastBackupTime > 1000 * 60 * 60 * 24;
			if (needTryNormal2) {
				setMode(ServerMode.TRY_NORMAL);
			}
			break;
		}
	}
}
