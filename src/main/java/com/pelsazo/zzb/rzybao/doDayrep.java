package com.pelsazo.zzb.rzybao;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.pelsazo.zzb.util.BaseUtils;
import com.pelsazo.zzb.util.HttpUtil;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests of the daily/weekly/monthly reports to /inf2/mxdayrep.xt. Each one runs on its own
 * thread and answers the handler with the given what and the reply as a JSONObject in obj; a
 * reply that is no JSON comes back as {"ret":0,"errmsg":...}.
 */
public class doDayrep {
    private Context context;
    private SharedPreferences sp;

    private doDayrep(Context context) {
        this.context = context;
        sp = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
    }

    public static doDayrep doDayrep(Context context) {
        return new doDayrep(context);
    }

    /** Unread counts of the reports: day0/day1, week0/week1, month0/month1 and the list filter where. */
    public void getnum(Handler handler, int what) {
        post(handler, what, "key=getnum");
    }

    /** State of the own daily report of the day time (yyyy-MM-dd): ret 1 with its fields, or ret 0 when submitted. */
    public void getstatus(Handler handler, int what, String time) {
        post(handler, what, "key=getstatus&time=" + time);
    }

    /** The report templates: data is an array of {title, tpl}. */
    public void getTemplate(Handler handler, int what) {
        post(handler, what, "key=gettemplate");
    }

    /** Submits the written daily report of the day time with its summary zj (HTML). */
    public void savedayrep(Handler handler, int what, String time, String zj) {
        post(handler, what, "key=savedayrep&time=" + time + "&zj=" + URLEncoder.encode(zj));
    }

    private void post(final Handler handler, final int what, final String param) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = BaseUtils.getLocalProperty("URL", context) + "/inf2/mxdayrep.xt";
                String value = param + "&sid=" + sp.getString("sid", "")
                        + "&ssn=" + sp.getString("ssn", "")
                        + "&ccn=" + sp.getString("ccn", "");
                String result = "";
                JSONObject json;
                try {
                    result = HttpUtil.httpPost(url, value);
                    json = new JSONObject(result);
                } catch (Exception e) {
                    json = new JSONObject();
                    try {
                        json.put("ret", 0);
                        json.put("errmsg", result == null || result.length() == 0 ? "请检查网络..." : result);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
                Message msg = handler.obtainMessage(what, json);
                handler.sendMessage(msg);
            }
        }).start();
    }
}
