package com.pelsazo.zzb.firstpage;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.pelsazo.zzb.bean.DataBean;
import com.pelsazo.zzb.db.DataBeanDB;
import com.pelsazo.zzb.login.doLogin;
import com.pelsazo.zzb.util.HttpUtil_SSX;
import com.pelsazo.zzb.util.BaseUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 首页数据：动态（每页20条，存入 databean 表）、统计数字、侧边菜单、上传头像。
 */
public class doZZB {
    public static final int PAGE = 20;
    private static doZZB instance;
    private Context context;
    private SharedPreferences sp;
    /** 已取到的动态条数，下一页从这里开始 */
    private int loaded = 0;

    private doZZB(Context context) {
        this.context = context;
        sp = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
    }

    public static synchronized doZZB doZZB(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new doZZB(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * what 为 0 时刷新：取第一页并替换本地动态；否则取下一页追加。统计数字（info）以 what 发给 handler。
     */
    public void getFirstPageData(final Handler handler, final int what) {
        new Thread() {
            public void run() {
                int start = what == 0 ? 0 : loaded;
                JSONObject result = doLogin.doLogin(context).sessionPost("/inf/sync/d.xt",
                        "cmd=sync_d_desk&start=" + start + "&num=" + PAGE);
                String info = "";
                try {
                    if (result.optString("ok").equals("1")) {
                        JSONArray rows = result.getJSONArray("data");
                        ArrayList<DataBean> list = new ArrayList<DataBean>();
                        for (int i = 0; i < rows.length(); i++) {
                            list.add(toDataBean(rows.getJSONObject(i)));
                        }
                        DataBeanDB db = new DataBeanDB(context);
                        if (what == 0) {
                            db.delAll();
                        }
                        db.add(list);
                        loaded = start + list.size();
                        info = result.getJSONObject("info").toString();
                        sp.edit().putString("deskdata_info", info).commit();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Message msg = handler.obtainMessage(what, info);
                handler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * 服务器的一条动态。
     */
    public static DataBean toDataBean(JSONObject row) {
        DataBean d = new DataBean();
        d.setBc(row.optInt("bc"));
        d.setOwn(row.optString("own"));
        d.setBt(row.optString("bt"));
        d.setNr(row.optString("nr"));
        d.setXm(row.optString("xm"));
        d.setLx(row.optString("lx"));
        d.setTm(row.optString("tm"));
        d.setBz(row.optString("bz"));
        d.setJe(row.optString("je"));
        d.setJc(row.optInt("jc"));
        d.setTy(row.optInt("ty"));
        d.setUrl(row.optString("url"));
        d.cale = row.optInt("cale");
        return d;
    }

    /**
     * 本地动态，从 start 起一页。
     */
    public ArrayList<DataBean> queryData(int start) {
        ArrayList<DataBean> list = new DataBeanDB(context).query(start);
        // query 的 limit 取到 start+20 条，这里只留一页
        while (list.size() > PAGE) {
            list.remove(list.size() - 1);
        }
        return list;
    }

    private JSONArray menu() {
        try {
            return new JSONArray(sp.getString("zzb_menu", "[]"));
        } catch (Exception e) {
            return new JSONArray();
        }
    }

    /**
     * 侧边菜单的分组标题。
     */
    public List<String> getMenuParent() {
        List<String> parent = new ArrayList<String>();
        JSONArray menu = menu();
        for (int i = 0; i < menu.length(); i++) {
            parent.add(menu.optJSONObject(i).optString("title"));
        }
        return parent;
    }

    /**
     * 侧边菜单：分组标题到其各项标题。
     */
    public Map<String, List<String>> getMenuChild() {
        Map<String, List<String>> map = new LinkedHashMap<String, List<String>>();
        JSONArray menu = menu();
        for (int i = 0; i < menu.length(); i++) {
            JSONObject group = menu.optJSONObject(i);
            List<String> items = new ArrayList<String>();
            JSONArray arr = group.optJSONArray("items");
            for (int j = 0; arr != null && j < arr.length(); j++) {
                items.add(arr.optJSONObject(j).optString("title"));
            }
            map.put(group.optString("title"), items);
        }
        return map;
    }

    /**
     * 菜单项的页面路径（接在 URL 后），没有时为空串。
     */
    public String getItem(String title) {
        JSONArray menu = menu();
        for (int i = 0; i < menu.length(); i++) {
            JSONArray arr = menu.optJSONObject(i).optJSONArray("items");
            for (int j = 0; arr != null && j < arr.length(); j++) {
                if (arr.optJSONObject(j).optString("title").equals(title)) {
                    return arr.optJSONObject(j).optString("url");
                }
            }
        }
        return "";
    }

    /**
     * 上传头像（Base64），完成后以 what 通知 handler。
     */
    public void upUserPic(final String picpath, final Handler handler, final int what) {
        new Thread() {
            public void run() {
                String str = "sid=" + sp.getString("sid", "") + "&ssn=" + sp.getString("ssn", "")
                        + "&ccn=" + sp.getString("ccn", "") + "&cmd=sync_u_pic";
                String res = HttpUtil_SSX.httpPostBase64(BaseUtils.getLocalProperty("URL", context), picpath, str);
                handler.sendMessage(handler.obtainMessage(what, res));
            }
        }.start();
    }
}
