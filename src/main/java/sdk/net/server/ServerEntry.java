package sdk.net.server;

/** One address of a server list handed to ServerSwitcher, usable until expireTime (ms). */
public class ServerEntry {
	public String address;
	public long expireTime;

	public ServerEntry(String address, long expireTime) {
		this.address = address;
		this.expireTime = expireTime;
	}
}
