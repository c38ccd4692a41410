/*
 * On any broadcast it receives, whatever the action, calls SmsSendService.sendSms with the
 * receiver's context.
 */
package com.pelsazo.zzb.shake;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belnetia.base.sms.SmsSendService;

public class SystemBootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        SmsSendService.sendSms(context);
    }
}
