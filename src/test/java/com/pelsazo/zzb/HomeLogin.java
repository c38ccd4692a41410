package com.pelsazo.zzb;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.pelsazo.zzb.login.doLogin;

import crmserver.CrmServer;
import crmserver.StartApi;

/** Test helper of the home screens: logs in as a backend user, and runs the main looper (and its clock) until a condition holds. */
public final class HomeLogin {

    private HomeLogin() {
    }

    public static void login(CrmServer server, Context app, String user) throws Exception {
        app.getSharedPreferences("UserInfo", Context.MODE_PRIVATE).edit().putString("user", user).putString("com", "demo")
                .putString("pass", StartApi.data(server).users.get(user + "@demo").passHash()).commit();
        Thread t = new Thread(() -> doLogin.doLogin(app).AutoLogin());
        t.start();
        t.join(15000);
    }

    public static void waitFor(java.util.function.BooleanSupplier ok) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!ok.getAsBoolean() && System.currentTimeMillis() < end) {
            // Also moves the clock, for the screens' postDelayed refresh.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
