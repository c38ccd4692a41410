package com.pelsazo.zzb;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.pelsazo.zzb.util.BaseUtils;
import com.pelsazo.zzb.util.HttpUtil_SSX;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 按名称搜索客户：结果是 ArrayList&lt;HashMap&gt;（键 name），作为 msg.obj 发给 handler。
 */
public class doCusSearch {
    private Context context;
    private SharedPreferences sp;

    public doCusSearch(Context context) {
        this.context = context;
        sp = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
    }

    public void cusSearch(final Handler handler, final String k) {
        new Thread() {
            public void run() {
                ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
                try {
                    String str = "cmd=sync_d_cus_search&k=" + URLEncoder.encode(k, "UTF-8")
                            + "&sid=" + sp.getString("sid", "") + "&ssn=" + sp.getString("ssn", "")
                            + "&ccn=" + sp.getString("ccn", "");
                    String url = BaseUtils.getLocalProperty("URL", context) + "/inf/sync/d.xt";
                    JSONArray data = new JSONObject(HttpUtil_SSX.httpPost(url, str)).getJSONArray("data");
                    for (int i = 0; i < data.length(); i++) {
                        HashMap<String, Object> item = new HashMap<String, Object>();
                        item.put("name", data.getJSONObject(i).getString("name"));
                        list.add(item);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Message msg = handler.obtainMessage(0, list);
                handler.sendMessage(msg);
            }
        }.start();
    }
}
