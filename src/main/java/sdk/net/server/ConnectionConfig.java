package sdk.net.server;

import java.util.Calendar;

/** Connection settings and times shared by the heartbeat, the receivers and ServerSwitcher. */
public class ConnectionConfig {
	public static volatile boolean isOnline = false;
	/** heartbeat interval set by hand, in seconds; 0 when not set */
	public static int manualHeartbeatInterval = 0;
	/** quiet hours: from quietStartHour for quietDuration hours; 0 hours means none */
	public static int quietStartHour = 0;
	public static int quietDuration = 0;
	public static long lastReconnectTime = 0L;
	public static long lastNormalTime = System.currentTimeMillis();
	public static long lastBackupTime = 0L;

	private ConnectionConfig() {
	}

	public static void setLastNormalTime(long time) {
		lastNormalTime = time;
	}

	public static void setLastBackupTime(long time) {
		lastBackupTime = time;
	}

	/** Whether the moment time (ms) falls in the quiet hours, which may run past midnight. */
	public static boolean isQuietTime(long time) {
		if (quietDuration <= 0) {
			return false;
		}
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int end = quietStartHour + quietDuration;
		if (end > 24) {
			return hour >= quietStartHour || hour < end - 24;
		}
		return hour >= quietStartHour && hour < end;
	}
}
