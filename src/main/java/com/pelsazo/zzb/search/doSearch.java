package com.pelsazo.zzb.search;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.pelsazo.zzb.login.doLogin;

import org.json.JSONObject;

import java.net.URLEncoder;

/**
 * 搜索客户和联系人（名称、电话、邮箱、QQ）。
 */
public class doSearch {
    private static doSearch instance;
    private Context context;

    private doSearch(Context context) {
        this.context = context;
    }

    public static synchronized doSearch doSearch(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new doSearch(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * 按 key 搜索，服务器的应答（JSONObject：ok、data 或 err）以 what 发给 handler。
     */
    public void cus_con_SEARCH(final Handler handler, final int what, final String key) {
        new Thread() {
            public void run() {
                JSONObject result = doLogin.doLogin(context).sessionPost("/inf/sync/d.xt",
                        "cmd=cus_con_SEARCH&kw=" + URLEncoder.encode(key));
                try {
                    if (!result.has("err")) {
                        result.put("err", result.optString("errmsg", "搜索失败"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Message msg = handler.obtainMessage(what, result);
                handler.sendMessage(msg);
            }
        }.start();
    }
}
