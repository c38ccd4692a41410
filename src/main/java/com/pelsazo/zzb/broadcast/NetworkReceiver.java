package com.pelsazo.zzb.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.pelsazo.zzb.util.BaseSP;

import xt.crm.mobi.c.base.Ctrler;
import com.pelsazo.zzb.util.WifiUtil;

/**
 * When a broadcast arrives and the HTTP check returns "ok", a logged-in user gets the sms, phone
 * and call-record actions run with the saved sid, ssn and ccn.
 */
public class NetworkReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		String test = WifiUtil.HttpTest(context);
		if (test.equals("ok")) {
			Log.i("##########网络", "网络可用");
			Ctrler ctrler = Ctrler.getInstance(context);
			BaseSP bSP = new BaseSP(ctrler);
			boolean islogin = bSP.sp.getBoolean("islogin", false);
			if (islogin) {
				try {
					Thread thread = new Thread();
					// sleep is static, so the new Thread is never used. This blocks the receiving
					// thread for five seconds before the actions.
					thread.sleep(5000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				ctrler.setHandler();
				ctrler.doAction("action.doCTIReceiver", "sms", bSP.sp.getString("sid", ""), bSP.sp.getString("ssn", ""), bSP.sp.getString("ccn", ""));;
				ctrler.doAction("action.doCTIReceiver", "phone", bSP.sp.getString("sid", ""), bSP.sp.getString("ssn", ""), bSP.sp.getString("ccn", ""));;
				ctrler.doAction("action.doCTIReceiver", "isCallRecord");
				
				// The call-record action runs only when getNetWorkType returns 4.
				if (WifiUtil.getNetWorkType(context)==4) {
					ctrler.doAction("action.doCallRecord");
				}
			}
		}else{
			Log.i("##########网络", "网络不可用");
		}
	}
}
