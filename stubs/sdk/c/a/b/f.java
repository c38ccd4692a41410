/* Stand-in for the Getui SDK's obfuscated Base64 helper (sdk.c.a.b.f). */
package sdk.c.a.b;

import android.util.Base64;

public class f {
    public static byte[] a(char[] base64, int flags) {
        return Base64.decode(new String(base64), flags);
    }
}
