package com.pelsazo.zzb.kuaisuqiyong;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.pelsazo.zzb.remoapi.RemoAPI;
import com.pelsazo.zzb.util.BaseUtils;
import com.pelsazo.zzb.util.JsonHelper;
import com.pelsazo.zzb.vcard.CardData;

/**
 * Sends one contact to the CRM as a company ("cust") or personal ("gr_cust") customer, the same
 * upload the business cards use (URL + vcfapi, cmd = vcfcmd); the reply text goes to the handler
 * as message what.
 */
public class doAddCust {

	private final Context context;

	public doAddCust(Context context) {
		this.context = context;
	}

	public void doAdd(final Handler handler, final int what, final String type, final CardData cardData) {
		new Thread() {
			@Override
			public void run() {
				SharedPreferences sp = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
				String url = BaseUtils.getLocalProperty("URL", context) + BaseUtils.getLocalProperty("vcfapi", context);
				String cmd = BaseUtils.getLocalProperty("vcfcmd", context);
				String result = new RemoAPI().post2crm(url, sp.getString("sid", ""), sp.getString("ssn", ""),
						sp.getString("ccn", ""), cmd, type, JsonHelper.convertObjToJson(cardData), "", "newjson");
				handler.obtainMessage(what, result).sendToTarget();
			}
		}.start();
	}
}
