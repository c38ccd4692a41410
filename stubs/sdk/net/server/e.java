/* Stand-in for the Getui SDK's obfuscated client state (sdk.net.server.e): apps bound, client id, online. */
package sdk.net.server;

import java.util.HashMap;
import java.util.Map;

public class e {
    /** bound apps by app id */
    public static final Map<String, sdk.b.a.a.b.c> B = new HashMap<>();
    public static String cid = "";
    public static volatile boolean x = false;

    public static String f() {
        return cid;
    }
}
