package com.pelsazo.zzb;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.pelsazo.zzb.bean.PeopleInfo;
import com.pelsazo.zzb.db.PeopleInfoDB;
import com.pelsazo.zzb.login.doLogin;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 启动页和首页的用户数据：会话、公司人员（头像、姓名）和侧边菜单。
 */
public class doWelcome {
    private static doWelcome instance;
    private Context context;
    private SharedPreferences sp;

    private doWelcome(Context context) {
        this.context = context;
        sp = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
    }

    public static synchronized doWelcome doWelcome(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new doWelcome(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * 是否已有会话。
     */
    public boolean isLogin() {
        return sp.getString("sid", "").length() > 0;
    }

    /**
     * 取公司人员和侧边菜单，存入本地后以 what 通知 handler。
     */
    public void getUserData(final Handler handler, final int what) {
        new Thread() {
            public void run() {
                doLogin login = doLogin.doLogin(context);
                try {
                    JSONObject users = login.sessionPost("/inf/sync/d.xt", "cmd=sync_d_user");
                    if (users.optString("ok").equals("1")) {
                        JSONArray rows = users.getJSONArray("data");
                        ArrayList<PeopleInfo> list = new ArrayList<PeopleInfo>();
                        for (int i = 0; i < rows.length(); i++) {
                            JSONObject row = rows.getJSONObject(i);
                            PeopleInfo p = new PeopleInfo();
                            p.setUser(row.optString("user"));
                            p.setName(row.optString("name"));
                            p.setPart(row.optString("part"));
                            p.setType(row.optInt("type"));
                            p.setStatus(row.optInt("status"));
                            p.setDep(row.optString("dep"));
                            p.setIssuper(row.optInt("issuper"));
                            p.setSpic(row.optString("spic"));
                            p.setMt(row.optString("mt"));
                            list.add(p);
                        }
                        new PeopleInfoDB(context).add(list);
                    }
                    saveMenu();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                handler.sendEmptyMessage(what);
            }
        }.start();
    }

    /**
     * 取侧边菜单存入本地（zzb_menu）。须在工作线程中调用。
     */
    public void saveMenu() {
        try {
            JSONObject menu = doLogin.doLogin(context).sessionPost("/inf/sync/d.xt", "cmd=sync_d_menu");
            if (menu.optString("ok").equals("1")) {
                sp.edit().putString("zzb_menu", menu.getJSONArray("menu").toString()).commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 按 part 查本地人员，没有时返回空的 PeopleInfo。
     */
    public PeopleInfo queryData(String part) {
        return new PeopleInfoDB(context).query(part);
    }

    public PeopleInfo getPeopleInfo(String part) {
        return new PeopleInfoDB(context).getPeopleInfoByPart(part);
    }
}
