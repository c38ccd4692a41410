/* Stand-in for the Getui SDK's obfuscated pending-request list (sdk.net.server.n): requests awaiting a reply. */
package sdk.net.server;

import java.util.ArrayList;
import java.util.List;

import sdk.b.a.a.b.p;

public class n {
    private static final n INSTANCE = new n();
    public final List<p> pending = new ArrayList<>();

    public static n a() {
        return INSTANCE;
    }

    public synchronized void b(p request) {
        pending.add(request);
    }
}
