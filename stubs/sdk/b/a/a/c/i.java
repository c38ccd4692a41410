/* Stand-in for the Getui SDK's obfuscated report keeper (sdk.b.a.a.c.i): the replies to message reports. */
package sdk.b.a.a.c;

import java.util.HashMap;
import java.util.Map;

public class i {
    private static final i INSTANCE = new i();
    public final Map<String, byte[]> replies = new HashMap<>();

    public static i a() {
        return INSTANCE;
    }

    public synchronized void a(byte[] reply, sdk.b.a.a.b.i report, String messageId) {
        replies.put(messageId, reply);
    }
}
