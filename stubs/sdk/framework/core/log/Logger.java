/* Stand-in for the Getui SDK's log helper (sdk.framework.core.log.Logger): writes to android.util.Log. */
package sdk.framework.core.log;

import android.util.Log;

public class Logger {
    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }
}
