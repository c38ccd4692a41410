package sdk.net.heartbeat;

/** HeartbeatStrategy's states: growing the interval, holding it, or waiting after failures. */
public enum HeartbeatState {
	DETECT, STABLE, PENDING
}
