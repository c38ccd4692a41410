/* Stand-in for the Getui SDK's address holder: the same fields as sdk.net.server.ServerAddresses, which ServerSwitcher sets. */
package sdk.push.client.net.server;

public class ServerAddresses extends sdk.net.server.ServerAddresses {
    private ServerAddresses() {
    }
}
