package com.pelsazo.zzb.buildcustomer;

import android.content.Context;

import com.pelsazo.zzb.login.doLogin;

import crmserver.CrmServer;
import crmserver.StartApi;

/** Logs the backend's user boss@demo in as the app does (doLogin), so UserInfo holds a session. */
public final class Login {

    private Login() {
    }

    public static void as(Context context, CrmServer server) throws Exception {
        StartApi.User boss = StartApi.data(server).users.get("boss@demo");
        context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE).edit()
                .putString("user", "boss").putString("com", "demo").putString("pass", boss.passHash()).commit();
        Thread t = new Thread(() -> doLogin.doLogin(context).AutoLogin());
        t.start();
        t.join(15000);
    }
}
