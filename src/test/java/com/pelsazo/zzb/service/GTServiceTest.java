package com.pelsazo.zzb.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

import com.belnetia.teamin.actvity.NotiClickActivity;
import com.pelsazo.zzb.Backend;
import com.pelsazo.zzb.SignedIn;
import com.pelsazo.zzb.WelComeActivity;
import com.pelsazo.zzb.firstpage.ZZBActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import crmserver.CrmServer;
import crmserver.PushApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GTServiceTest {

    private CrmServer server;
    private Context ctx;

    @Before
    public void up() throws Exception {
        server = Backend.up();
        ctx = RuntimeEnvironment.getApplication();
    }

    /** Runs the service as the host does: the one the manifest declares for the intent, or none. */
    private void start(Intent intent) throws Exception {
        String name = ctx.getPackageManager().resolveService(intent, 0).serviceInfo.name;
        Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create().startCommand(0, 1);
    }

    @Test
    public void aPushIsShownAndItsNotificationOpensTheApp() throws Exception {
        String push = "{\"ver\":\"v1\",\"type\":\"1\",\"msg\":\"新订单待审批\",\"url\":\"dtname=order&id=7\","
                + "\"alert\":\"{\\\"1\\\":{\\\"m\\\":\\\"新订单待审批\\\"}}\"}";
        start(new Intent(ctx, GTService.class).putExtra("payload", push.getBytes("UTF-8")));

        assertTrue(ctx.getSharedPreferences("UserInfo", 0).getString("message", "").contains("新订单待审批"));
        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).size());
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(NotiClickActivity.class.getName(), tap.getComponent().getClassName());

        ZZBActivity.instance = null; // the app is not running
        NotiClickActivity act = Robolectric.buildActivity(NotiClickActivity.class, tap).create().get();
        java.util.List<String> started = new java.util.ArrayList<String>();
        for (Intent next; (next = shadowOf(act).getNextStartedActivity()) != null; ) {
            started.add(next.getComponent().getClassName());
        }
        assertTrue(started.toString(), started.contains(WelComeActivity.class.getName()));
    }

    @Test
    public void aNewClientIdReachesTheBackend() throws Exception {
        SignedIn.as(ctx, server, "zhangsan", "demo");
        start(new Intent(ctx, GTService.class).putExtra("clientid", "cid-42"));
        SignedIn.until(() -> "cid-42".equals(PushApi.clientIds(server).get("demo/zhangsan")));
    }
}
