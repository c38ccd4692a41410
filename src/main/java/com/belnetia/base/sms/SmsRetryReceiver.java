package com.belnetia.base.sms;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Waits for the radio to come back after a send failed for radio off or no service, then starts
 * the queued sending again. SmsSendService registers it only while it waits.
 */
public class SmsRetryReceiver extends BroadcastReceiver {
    private static SmsRetryReceiver sInstance;

    public static synchronized SmsRetryReceiver getInstance() {
        if (sInstance == null) {
            sInstance = new SmsRetryReceiver();
        }
        return sInstance;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!SmsSendService.ACTION_SERVICE_STATE_CHANGED.equals(intent.getAction())) return;
        // A send that fails again registers this receiver anew.
        SmsSendService.unRegisterForServiceStateChanges(context.getApplicationContext());
        SmsSendService.retrySendSms(context, new Intent());
    }

    /** Ends the sending service once its queue is empty. */
    public static void finishStartingService(Service service) {
        service.stopSelf();
    }
}
