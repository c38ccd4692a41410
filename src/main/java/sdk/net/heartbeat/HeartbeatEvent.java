package sdk.net.heartbeat;

/** What happened to the push connection, fed to HeartbeatStrategy.onEvent. */
public enum HeartbeatEvent {
	HEARTBEAT_OK, HEARTBEAT_TIMEOUT, NETWORK_ERROR, NETWORK_SWITCH
}
