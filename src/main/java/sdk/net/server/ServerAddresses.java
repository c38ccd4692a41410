package sdk.net.server;

/** The push server addresses: the built-in normal and backup ones and the one in use. */
public class ServerAddresses {
	public static final String normalHost = "sdk.open.talk.igexin.com";
	public static final String backupHost = "sdk.open.talk.gepush.com";

	public static final String[] normalAddresses = {
			"socket://" + normalHost + ":5224",
			"socket://" + normalHost + ":80" };
	public static final String[] backupAddresses = {
			"socket://" + backupHost + ":5224",
			"socket://" + backupHost + ":80" };

	public static String currentAddress = normalAddresses[0];
	public static String primaryHost = normalHost;
	public static String secondaryHost = normalHost;
	public static String tertiaryHost = normalHost;

	protected ServerAddresses() {
	}
}
