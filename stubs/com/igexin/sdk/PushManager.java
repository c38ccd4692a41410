/*
 * Stand-in for the Getui push SDK's PushManager (not served by any registry). There is no push
 * server: initialize starts the app's push service and the SDK's own (GexinMainService), and registering the intent service hands it a
 * client id for this device, as the SDK would once it is online. Payloads reach the intent service
 * through the extras that GTIntentService reads.
 */
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushManager {

    private static final PushManager INSTANCE = new PushManager();

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context, Class<? extends Service> userService) {
        context.startService(new Intent(context, userService));
        context.startService(new Intent(context, GexinMainService.class));
    }

    public void registerPushIntentService(Context context, Class<? extends GTIntentService> intentService) {
        context.startService(new Intent(context, intentService)
                .putExtra(GTIntentService.EXTRA_CLIENT_ID, getClientid(context)));
    }

    public String getClientid(Context context) {
        SharedPreferences sp = context.getSharedPreferences("getui_standin", 0);
        String cid = sp.getString("cid", null);
        if (cid == null) {
            cid = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("cid", cid).commit();
        }
        return cid;
    }
}
