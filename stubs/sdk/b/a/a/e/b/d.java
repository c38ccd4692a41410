/* Stand-in for the Getui SDK's obfuscated executor of a message-report request (sdk.b.a.a.e.b.d). */
package sdk.b.a.a.e.b;

import sdk.net.http.HttpExecutor;

public class d extends HttpExecutor {
    public d(sdk.b.a.a.e.b.b.a request) {
        super(request);
    }
}
