/* Stand-in for the Baidu map SDK's SDKInitializer (com.baidu.mapapi): records that the map SDK was set up. */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    private static Context context;

    public static void initialize(Context appContext) {
        context = appContext.getApplicationContext();
    }
}
