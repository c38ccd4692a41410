/* Stand-in for the Getui SDK's heartbeat times. */
package sdk.push.client.net.state;

public class HeartbeatTimer {
    public static long lastHeartbeatTime = 0L;
    public static long lastCheckTime = 0L;
}
