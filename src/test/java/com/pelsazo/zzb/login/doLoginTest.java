package com.pelsazo.zzb.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelsazo.zzb.Backend;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import crmserver.CrmServer;
import crmserver.StartApi;

@RunWith(RobolectricTestRunner.class)
public class doLoginTest {
    private CrmServer server;

    @Before
    public void up() throws Exception {
        server = Backend.up();
    }

    @Test
    public void anExpiredSessionLogsInAgainAndTheRequestIsRetried() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        SharedPreferences sp = savedAccount(app);
        // Both run on a worker thread, as the app's controllers call them.
        onWorker(() -> doLogin.doLogin(app).AutoLogin());
        String first = sp.getString("sid", "");

        StartApi.expireSessions(server);
        JSONObject[] desk = new JSONObject[1];
        onWorker(() -> desk[0] = doLogin.doLogin(app).sessionPost("/inf/sync/d.xt", "cmd=sync_d_desk&start=0&num=20"));

        assertEquals("1", desk[0].getString("ok"));
        assertEquals(20, desk[0].getJSONArray("data").length());
        assertNotEquals(first, sp.getString("sid", ""));
        assertEquals(1, StartApi.data(server).sessions.size());
    }

    @Test
    public void aLoginAfterAServerErrorGoesThrough() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        SharedPreferences sp = savedAccount(app);
        server.route("/inf/loginok.xt", r -> {
            throw new IllegalStateException("busy");
        });
        onWorker(() -> doLogin.doLogin(app).AutoLogin());
        assertEquals("", sp.getString("sid", ""));

        server = Backend.up();
        onWorker(() -> doLogin.doLogin(app).AutoLogin());
        assertNotEquals("", sp.getString("sid", ""));
    }

    /** The UserInfo preferences holding the boss's account, as a login leaves them. */
    private SharedPreferences savedAccount(Context app) {
        SharedPreferences sp = app.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        StartApi.User boss = StartApi.data(server).users.get("boss@demo");
        sp.edit().putString("user", "boss").putString("com", "demo").putString("pass", boss.passHash()).commit();
        return sp;
    }

    private static void onWorker(Runnable r) throws InterruptedException {
        Thread t = new Thread(r);
        t.start();
        t.join(15000);
    }
}
