package com.pelsazo.zzb;

import android.content.Context;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.belnetia.base.utils.BaseUtils;
import com.pelsazo.zzb.login.doLogin;

import org.json.JSONObject;

/**
 * 从服务器取网页标题（WebTitleData），存到 menu_web_title，页面按地址显示标题。
 */
public class WebTitleSyncTask extends AsyncTask<Context, Void, Void> {
	@Override
	protected Void doInBackground(Context... params) {
		Context context = params[0].getApplicationContext();
		try {
			JSONObject result = doLogin.doLogin(context).sessionPost("/inf/sync/d.xt", "cmd=sync_d_title");
			if (!result.optString("ok").equals("1")) {
				return null;
			}
			PreferenceManager.getDefaultSharedPreferences(context).edit()
					.putString(BaseUtils.MENU_WEB_TITLE, new JSONObject().put("data", result.getJSONArray("data")).toString()).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
