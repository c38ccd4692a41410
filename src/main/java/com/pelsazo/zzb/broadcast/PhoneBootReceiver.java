package com.pelsazo.zzb.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.pelsazo.zzb.bean.CTI;
import com.pelsazo.zzb.bean.Contact;
import com.pelsazo.zzb.bean.Customer;
import com.pelsazo.zzb.cti.CTIService;
import com.pelsazo.zzb.cti.FloatView;

public class PhoneBootReceiver extends BroadcastReceiver {
    private static final String TAG = "PhoneBootReceiver";

    private SharedPreferences sp;

    @Override
    public void onReceive(final Context context, final Intent intent) {
        Log.d(TAG,"onReceive action : "+intent.getAction()  );
        if(intent.getStringExtra(TelephonyManager.EXTRA_STATE)!=null){
        if(intent.getStringExtra(TelephonyManager.EXTRA_STATE).equals(TelephonyManager.EXTRA_STATE_RINGING)){
            String phoneNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
            sp = context.getSharedPreferences("UserInfo", context.MODE_PRIVATE);

            showInfoIfNeeded(context,phoneNumber);
        }
        }

    }

    private void showInfoIfNeeded(Context context,String phoneNumber){
        // 号码不足11位时在前面补0
        if(phoneNumber!=null)
        if(phoneNumber.length()<11){
            StringBuffer buffer = new StringBuffer();
            for(int i=0; i<11-phoneNumber.length() ; i++){
                buffer.append("0");
            }
            phoneNumber = buffer.toString()+phoneNumber;
        }
        showFlotView(context, sp, phoneNumber);
    }

    //查询电话信息
    private void doReceivePhone(final Context context, final SharedPreferences sp, Intent intent) {
        TelephonyManager telephony = (TelephonyManager)
                context.getSystemService(Context.TELEPHONY_SERVICE);
        telephony.listen(new PhoneStateListener() {

            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                final Handler handler = new Handler();
                super.onCallStateChanged(state, incomingNumber);
                String phoneNumber = incomingNumber;
                if (state == 1) {
                    if(phoneNumber.length()<11){
                        StringBuffer buffer = new StringBuffer();
                        for(int i=0; i<11-phoneNumber.length() ; i++){
                            buffer.append("0");
                        }
                        phoneNumber = buffer.toString()+phoneNumber;
                    }
                    showFlotView(context, sp, phoneNumber);

                }
            }
        }, PhoneStateListener.LISTEN_CALL_STATE);

    }


    private void showFlotView(Context context, SharedPreferences sp, String phoneNumber){
        //新建一个浮动框显示来电信息
        CTI cti = CTIService.getCtiInfoByTel(phoneNumber,sp,context);
        FloatView floatUtil = new FloatView(context,true);
        if ( cti != null ) {
            Customer customer = CTIService.getCustomerInfoBycuID(context, sp, cti.cu_id);
            Contact contact = CTIService.getContactInfoByconID(context, sp, cti.con_id);
            Log.i("##debug","Customer "+customer.toString());
            Log.i("##debug","Contact "+contact.toString());
            Log.i("##debug","cti: "+cti.toString());
            FloatView f = new FloatView(context,true);
            f.show(phoneNumber,false,cti,contact,customer);
        }
    }

}
