package com.belnetia.alivesdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * 监听亮屏、锁屏、解锁广播。
 */
public class ScreenReceiverUtil {
    private Context context;
    private SreenBroadcastReceiver receiver;
    private SreenStateListener listener;

    public ScreenReceiverUtil(Context context) {
        this.context = context;
    }

    public void setScreenReceiverListener(SreenStateListener listener) {
        this.listener = listener;
        if (receiver == null) {
            receiver = new SreenBroadcastReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_USER_PRESENT);
            context.registerReceiver(receiver, filter);
        }
    }

    public class SreenBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (listener == null) {
                return;
            }
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                listener.onSreenOn();
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                listener.onSreenOff();
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                listener.onUserPresent();
            }
        }
    }

    public interface SreenStateListener {
        void onSreenOn();

        void onSreenOff();

        void onUserPresent();
    }
}
