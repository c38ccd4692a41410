/* Stand-in for the Baidu crash-report SDK's CrabSDK (com.baidu.crabsdk): crashes are only logged, not sent. */
package com.baidu.crabsdk;

import android.app.Application;
import android.util.Log;

public class CrabSDK {
    public static void init(Application app, String appKey) {
        final Thread.UncaughtExceptionHandler next = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                Log.e("CrabSDK", "crash in " + t.getName(), e);
                if (next != null) next.uncaughtException(t, e);
            }
        });
    }
}
