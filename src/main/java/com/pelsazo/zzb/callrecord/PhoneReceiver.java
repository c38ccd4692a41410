/*
 * Broadcast receiver that, on each broadcast it gets, registers a call-state listener with the
 * TelephonyManager and starts the SMS observer. The listener forwards idle, off-hook and ringing
 * states to an optional DoTelePhonyWorkListener set through setTelePhonyWorkListener, and it
 * ignores other states.
 */
package com.pelsazo.zzb.callrecord;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.pelsazo.zzb.broadcast.SmsObserver;

public class PhoneReceiver extends BroadcastReceiver {
    DoTelePhonyWorkListener telePhonyWorkListener;

    /**
     * A single listener object held in a field, so repeated onReceive calls register this same
     * instance again. Each forwarding branch is skipped while no work listener has been set.
     */
    PhoneStateListener listener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            Log.e("PPP", "state= "+state+"\t  "+incomingNumber);
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    if (telePhonyWorkListener != null) {
                        telePhonyWorkListener.callStateIdle(incomingNumber);
                    }
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    if (telePhonyWorkListener != null) {
                        telePhonyWorkListener.callStateOffHook(incomingNumber);
                    }
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    if (telePhonyWorkListener != null) {
                        telePhonyWorkListener.callStateRinging(incomingNumber);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public void setTelePhonyWorkListener(DoTelePhonyWorkListener listener) {
        this.telePhonyWorkListener = listener;
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // LISTEN_CALL_STATE limits the callbacks to call-state changes, which arrive in
        // onCallStateChanged above.
        tm.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
        SmsObserver.startSmsObserver(context);
    }
    /**
     * Callback set for the three call states; each method gets the number string that the
     * telephony framework passed with the state change.
     */
    public interface DoTelePhonyWorkListener {
        void callStateIdle(String incomingNumber);
        void callStateOffHook(String incomingNumber);
        void callStateRinging(String incomingNumber);
    }
}
