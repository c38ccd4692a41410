package com.pelsazo.zzb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import crmserver.CrmServer;
import crmserver.StartApi;
import com.pelsazo.zzb.firstpage.ZZBActivity;
import com.pelsazo.zzb.login.doLogin;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * For tests of screens behind the login: signs a user of the replacement backend in over HTTP and
 * keeps the session where the app keeps it (prefs "UserInfo"); waits for background replies.
 */
public final class SignedIn {

    private SignedIn() {
    }

    /** Signs user@com in as the app does on start (doLogin.AutoLogin with the stored user), keeping the session in "UserInfo". */
    public static void as(Context ctx, CrmServer s, String user, String com) throws Exception {
        String pass = StartApi.data(s).users.get(user + "@" + com).passHash();
        ctx.getSharedPreferences("UserInfo", Context.MODE_PRIVATE).edit()
                .putString("user", user).putString("com", com).putString("pass", pass).commit();
        Thread t = new Thread(() -> doLogin.doLogin(ctx).AutoLogin());
        t.start();
        t.join(15000);
    }

    /** Opens the home screen and taps its "+" button (R.id.fab) or drawer item 快速启用 (R.id.activity_zzb_ksqy), then the popup's item. */
    public static ZZBActivity tap(int opener, int item) {
        // The guides were seen before, so the home screen starts no screen later on its own.
        RuntimeEnvironment.getApplication().getSharedPreferences("UserInfo", Context.MODE_PRIVATE).edit()
                .putBoolean("guide_notification", false).putBoolean("guide_tx", false).commit();
        ZZBActivity home = Robolectric.buildActivity(ZZBActivity.class).setup().get();
        // What the home screen starts by itself (its music and call-record services) is passed over.
        shadowOf(home).clearNextStartedActivities();
        shadowOf(home.getApplication()).clearStartedServices();
        home.findViewById(opener).performClick();
        shadowOf(home.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
        return home;
    }

    /** The screen that the home screen's popup item starts (see tap), set up. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> fromHome(int opener, int item) throws Exception {
        ZZBActivity home = tap(opener, item);
        Intent started = shadowOf(home).getNextStartedActivity();
        shadowOf(home).clearNextStartedActivities();
        Class<?> screen = Class.forName(started.getComponent().getClassName());
        return (ActivityController<T>) Robolectric.buildActivity(screen.asSubclass(Activity.class), started).setup();
    }

    /** Posts a form to the backend with the stored session added; answers the body. */
    public static String call(Context ctx, CrmServer s, String path, String form) throws Exception {
        android.content.SharedPreferences sp = ctx.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        return post(s, path, "sid=" + sp.getString("sid", "") + "&ssn=" + sp.getString("ssn", "") + "&ccn="
                + URLEncoder.encode(sp.getString("ccn", ""), "UTF-8") + "&" + form);
    }

    static String post(CrmServer s, String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + s.port() + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream o = c.getOutputStream()) {
            o.write(form.getBytes("UTF-8"));
        }
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) b.write(buf, 0, n);
            return b.toString("UTF-8");
        }
    }

    /** Runs the main looper (and its clock) until the condition holds, at most 10 s. */
    public static void until(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 10_000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
