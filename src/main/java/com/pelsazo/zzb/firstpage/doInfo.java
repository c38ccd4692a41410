package com.pelsazo.zzb.firstpage;

import android.content.Context;
import android.os.Handler;

import com.pelsazo.zzb.bean.DataBean;
import com.pelsazo.zzb.login.doLogin;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 首页统计的明细：回款（gathering_note）、签约（contract）、客户（customer）。
 */
public class doInfo {
    private static doInfo instance;
    private Context context;

    private doInfo(Context context) {
        this.context = context;
    }

    public static synchronized doInfo doInfo(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new doInfo(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * 取明细，ArrayList&lt;DataBean&gt; 以 what 发给 handler（出错时为 null）。
     */
    public void getInfoData(final Handler handler, final int what, final String type) {
        new Thread() {
            public void run() {
                ArrayList<DataBean> list = null;
                try {
                    JSONObject result = doLogin.doLogin(context).sessionPost("/inf/sync/d.xt", "cmd=sync_d_info&type=" + type);
                    if (result.optString("ok").equals("1")) {
                        list = new ArrayList<DataBean>();
                        JSONArray rows = result.getJSONArray("data");
                        for (int i = 0; i < rows.length(); i++) {
                            list.add(doZZB.toDataBean(rows.getJSONObject(i)));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                handler.sendMessage(handler.obtainMessage(what, list));
            }
        }.start();
    }
}
