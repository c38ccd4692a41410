/* Stand-in for the older Getui SDK's MessageManager: initialize starts the SDK's main service. */
package com.igexin.slavesdk;

import android.content.Context;
import android.content.Intent;

import com.igexin.sdk.GexinMainService;

public class MessageManager {
    private static final MessageManager INSTANCE = new MessageManager();

    public static MessageManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context) {
        context.startService(new Intent(context, GexinMainService.class));
    }
}
