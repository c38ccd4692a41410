/* Stand-in for the Getui SDK's handler of the push connection's events (no push server here). */
package sdk.push.client.net.core;

import com.igexin.sdk.GexinMainService;

public class ConnectHandler {
    final GexinMainService service;

    public ConnectHandler(GexinMainService service) {
        this.service = service;
    }
}
