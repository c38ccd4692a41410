package com.pelsazo.zzb;

import android.content.Context;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.pelsazo.zzb.login.doLogin;
import com.pelsazo.zzb.util.MenuDataCache;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 从服务器取最新菜单，存为 DrawerMenuData（分组 type 0，页面 type 1）到 menu_latest_data。
 */
public class LatestMenuSyncTask extends AsyncTask<Context, Void, Void> {

	@Override
	protected Void doInBackground(Context... params) {
		Context context = params[0].getApplicationContext();
		try {
			JSONObject result = doLogin.doLogin(context).sessionPost("/inf/sync/d.xt", "cmd=sync_d_menu");
			if (!result.optString("ok").equals("1")) {
				return null;
			}
			JSONArray menu = result.getJSONArray("menu");
			JSONArray data = new JSONArray();
			for (int i = 0; i < menu.length(); i++) {
				JSONObject group = menu.getJSONObject(i);
				JSONArray items = group.getJSONArray("items");
				data.put(new JSONObject().put("title", group.getString("title")).put("type", DrawerMenuAdapterData.TYPE_CATEGORY));
				for (int j = 0; j < items.length(); j++) {
					JSONObject item = items.getJSONObject(j);
					data.put(new JSONObject().put("title", item.getString("title")).put("content", item.getString("url"))
							.put("type", DrawerMenuAdapterData.TYPE_ITEM));
				}
			}
			PreferenceManager.getDefaultSharedPreferences(context).edit()
					.putString(MenuDataCache.MENU_LATEST_DATA, new JSONObject().put("data", data).toString()).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
