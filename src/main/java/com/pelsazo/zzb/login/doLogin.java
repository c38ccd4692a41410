package com.pelsazo.zzb.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.pelsazo.zzb.R;
import com.pelsazo.zzb.doWelcome;
import com.pelsazo.zzb.util.BaseUtils;
import com.pelsazo.zzb.util.HttpUtil_SSX;
import com.pelsazo.zzb.util.PhoneInfo;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 登录：账号密码登录、微信登录，以及会话失效后的自动登录。
 */
public class doLogin {
    private static doLogin instance;
    private Context context;
    private SharedPreferences sp;

    private doLogin(Context context) {
        this.context = context;
        sp = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
    }

    public static synchronized doLogin doLogin(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new doLogin(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * 账号登录：pass 是 MD5(appkey + MD5(小写密码))，phone 是手机信息（&x=..&y=..）。
     * 结果（JSONObject）以 what 发给 handler。
     */
    public void login(final Handler handler, final int what, final String user, final String com, final String pass, final String phone) {
        new Thread() {
            public void run() {
                JSONObject result = send(user, com, pass, phone);
                // 首页首次 onResume 即读侧边菜单：登录成功先存菜单
                if (result.optString("ok").equals("1")) doWelcome.doWelcome(context).saveMenu();
                Message msg = handler.obtainMessage(what, result);
                handler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * 微信登录：params 已含 logintype、uid、lid、token 和手机信息。
     */
    public void wxLogin(final Handler handler, final int what, final String params) {
        new Thread() {
            public void run() {
                JSONObject result = request(params);
                if (result.optString("ok").equals("1")) {
                    saveSession(result);
                    doWelcome.doWelcome(context).saveMenu();
                }
                handler.sendMessage(handler.obtainMessage(what, result));
            }
        }.start();
    }

    /**
     * 会话失效时用保存的账号重新登录。在工作线程中调用时登录完成后才返回，调用者随后重试请求；
     * 在主线程中调用时登录在后台进行。
     */
    public void AutoLogin() {
        Runnable run = new Runnable() {
            public void run() {
                String phone = PhoneInfo.getPhoneInfo(context) + "&x=" + sp.getInt("x", 480) + "&y=" + sp.getInt("y", 800);
                send(sp.getString("user", ""), sp.getString("com", ""), sp.getString("pass", ""), phone);
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            new Thread(run).start();
        } else {
            run.run();
        }
    }

    /**
     * 带会话（sid、ssn、ccn）的请求：params 编码后以 action 发到 URL + path。会话失效（errmsg 为
     * loginerr）时自动登录后重试一次。须在工作线程中调用。
     */
    public JSONObject sessionPost(String path, String params) {
        JSONObject result = null;
        for (int i = 0; i < 2; i++) {
            String str = "sid=" + URLEncoder.encode(sp.getString("sid", "")) + "&ssn=" + URLEncoder.encode(sp.getString("ssn", ""))
                    + "&ccn=" + URLEncoder.encode(sp.getString("ccn", "")) + "&" + params;
            String res = HttpUtil_SSX.httpPost(BaseUtils.getLocalProperty("URL", context) + path, str);
            try {
                result = new JSONObject(res);
            } catch (Exception e) {
                result = new JSONObject();
                try {
                    result.put("ok", "0").put("errmsg", "网络不可用，请检查重试");
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                return result;
            }
            if (!context.getString(R.string.loginerr).equals(result.optString("errmsg"))) {
                break;
            }
            AutoLogin();
        }
        return result;
    }

    private JSONObject send(String user, String com, String pass, String phone) {
        String params = "user=" + URLEncoder.encode(user) + "&com=" + URLEncoder.encode(com) + "&pass=" + URLEncoder.encode(pass)
                + (phone.startsWith("&") ? "" : "&") + phone;
        JSONObject result = request(params);
        if (result.optString("ok").equals("1")) {
            sp.edit().putString("user", user).putString("com", com).putString("pass", pass).commit();
            saveSession(result);
        }
        return result;
    }

    private JSONObject request(String params) {
        String res = HttpUtil_SSX.login(BaseUtils.getLocalProperty("URL", context), params);
        try {
            JSONObject result = new JSONObject(res);
            if (!result.has("ok")) {
                result.put("ok", "0").put("errmsg", result.optString("err", res));
            }
            return result;
        } catch (Exception e) {
            JSONObject result = new JSONObject();
            try {
                result.put("ok", "0").put("errmsg", "网络不可用，请检查重试");
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            return result;
        }
    }

    private void saveSession(JSONObject result) {
        SharedPreferences.Editor ed = sp.edit();
        ed.putBoolean("islogin", true);
        for (String key : new String[]{"sid", "ssn", "ccn", "part", "com", "username", "comname", "underling", "accountexpires", "key"}) {
            if (result.has(key)) ed.putString(key, result.optString(key));
        }
        if (result.has("type")) ed.putInt("type", result.optInt("type"));
        ed.commit();
    }
}
