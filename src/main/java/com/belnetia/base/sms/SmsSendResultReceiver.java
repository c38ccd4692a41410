package com.belnetia.base.sms;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * the sms send result listener.
 */
public class SmsSendResultReceiver extends BroadcastReceiver {

    private static final String TAG = "SmsSendResultReceiver";
    
    public static final String ACTION = "com.belnetia.zzb.SMS_SEND";
    
    public static final String EXTRA_MESSAGE_SENT_SEND_NEXT = "send_next";
    
    public static final String NUMBER = "number";
    public static final String RESULT = "result";

    public SmsSendResultReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "intent action : " + intent.getAction());
        int status = getResultCode();
        switch (status) {
        case Activity.RESULT_OK:
            updateSmsSendResult(intent, context);
            break;

        default:
        	updateSmsSendResult(intent, context);
            break;
        }
    }
    
    private void updateSmsSendResult(Intent intent, Context context) {
        String tel = intent.getStringExtra(NUMBER);
      // Both branches forward the same result code, so success and failure of a part are decided
      // later in the service, not here.
      SmsSendService.sendSmsResult(context, intent, getResultCode());
    }
}
