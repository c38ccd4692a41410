/* Stand-in for the Getui SDK's obfuscated log helper (sdk.c.a.c.a): writes to android.util.Log. */
package sdk.c.a.c;

import android.util.Log;

public class a {
    public static void b(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void c(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.v(tag, msg);
    }
}
