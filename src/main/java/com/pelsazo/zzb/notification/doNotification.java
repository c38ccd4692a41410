package com.pelsazo.zzb.notification;

import android.content.Context;
import android.os.Handler;

import com.pelsazo.zzb.bean.DataBean;
import com.pelsazo.zzb.db.NotificationDB;
import com.pelsazo.zzb.firstpage.doZZB;
import com.pelsazo.zzb.login.doLogin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 系统通知（通知、任务、审批）：从服务器分页取（每页20条），存入 notification 表。
 */
public class doNotification {
    public static final int PAGE = 20;
    private static doNotification instance;
    private Context context;
    /** 已取到的条数，下一页从这里开始 */
    private int loaded = 0;

    private doNotification(Context context) {
        this.context = context;
    }

    public static synchronized doNotification doNotification(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new doNotification(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * what 为 0 时刷新：取第一页并替换本地通知；否则取下一页追加。完成后发空消息 what。
     */
    public void getNotificationData(final Handler handler, final int what) {
        new Thread() {
            public void run() {
                int start = what == 0 ? 0 : loaded;
                JSONObject result = doLogin.doLogin(context).sessionPost("/inf/sync/d.xt",
                        "cmd=sync_d_notice&start=" + start + "&num=" + PAGE);
                try {
                    if (result.optString("ok").equals("1")) {
                        ArrayList<DataBean> list = toBeans(result.getJSONArray("data"));
                        if (what == 0) {
                            new NotificationDB(context).delAll();
                        }
                        new NotificationDB(context).add(list);
                        loaded = start + list.size();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                handler.sendEmptyMessage(what);
            }
        }.start();
    }

    /** 服务器的各条动态，带上显示用的日期（MM/dd）。 */
    public static ArrayList<DataBean> toBeans(JSONArray rows) throws Exception {
        ArrayList<DataBean> list = new ArrayList<DataBean>();
        SimpleDateFormat day = new SimpleDateFormat("MM/dd");
        for (int i = 0; i < rows.length(); i++) {
            DataBean d = doZZB.toDataBean(rows.getJSONObject(i));
            d.setDay(day.format(new Date(Long.parseLong(d.getTm()))));
            list.add(d);
        }
        return list;
    }

    /**
     * 本地通知，从 start 起一页。
     */
    public ArrayList<DataBean> queryData(int start) {
        ArrayList<DataBean> list = new NotificationDB(context).query(start);
        // query 的 limit 取到 start+20 条，这里只留一页
        while (list.size() > PAGE) {
            list.remove(list.size() - 1);
        }
        return list;
    }
}
