package com.pelsazo.zzb.dynamicuser;

import android.content.Context;
import android.os.Handler;

import com.pelsazo.zzb.bean.DataBean;
import com.pelsazo.zzb.db.DynamicUserDB;
import com.pelsazo.zzb.login.doLogin;
import com.pelsazo.zzb.notification.doNotification;

import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * 同事动态：一个人（part）的动态，从服务器分页取（每页20条），存入 dynamicuser 表。
 */
public class doDynamicUser {
    public static final int PAGE = 20;
    private static doDynamicUser instance;
    private Context context;
    /** 已取到的条数，下一页从这里开始 */
    private int loaded = 0;

    private doDynamicUser(Context context) {
        this.context = context;
    }

    public static synchronized doDynamicUser doDynamicUser(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new doDynamicUser(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * what 为 0 时刷新：取 part 的第一页并替换本地动态；否则取下一页追加。完成后以 what 发消息。
     */
    public void getDynamicUserData(final Handler handler, final int what, final String part) {
        new Thread() {
            public void run() {
                int start = what == 0 ? 0 : loaded;
                JSONObject result = doLogin.doLogin(context).sessionPost("/inf/sync/d.xt",
                        "cmd=sync_d_dynamic&part=" + URLEncoder.encode(part == null ? "" : part)
                                + "&start=" + start + "&num=" + PAGE);
                try {
                    if (result.optString("ok").equals("1")) {
                        ArrayList<DataBean> list = doNotification.toBeans(result.getJSONArray("data"));
                        if (what == 0) {
                            new DynamicUserDB(context).delAll();
                        }
                        new DynamicUserDB(context).add(list);
                        loaded = start + list.size();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                handler.sendMessage(handler.obtainMessage(what, result.toString()));
            }
        }.start();
    }

    /**
     * 本地动态，从 start 起一页。
     */
    public ArrayList<DataBean> queryData(int start) {
        ArrayList<DataBean> list = new DynamicUserDB(context).query(start);
        while (list.size() > PAGE) {
            list.remove(list.size() - 1);
        }
        return list;
    }
}
