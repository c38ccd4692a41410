package com.pelsazo.zzb.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.pelsazo.zzb.Backend;
import com.pelsazo.zzb.SignedIn;
import com.pelsazo.zzb.R;
import com.pelsazo.zzb.WebViewActivity;
import com.pelsazo.zzb.util.BaseUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import crmserver.CrmServer;
import crmserver.HomeApi;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NotificationActivityTest {
    private Context app;
    private CrmServer server;

    @Before
    public void up() throws Exception {
        server = Backend.up();
        app = RuntimeEnvironment.getApplication();
        SignedIn.as(app, server, "boss", "demo");
    }

    private static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, 4000);
    }

    @Test
    public void opensWithTheCompanysNoticesNewestFirstAndRecordsWhenItWasOpened() throws Exception {
        HomeApi.addNotice(server, "demo", 7, "任务提醒", "给远航物流寄送样品", "/c=view&a=action&id=77");
        long before = System.currentTimeMillis();
        // ZZBActivity's notification action view opens the screen with no extras.
        NotificationActivity a = Robolectric.buildActivity(NotificationActivity.class, new Intent(app, NotificationActivity.class)).setup().get();
        assertTrue(app.getSharedPreferences("UserInfo", 0).getLong("t1", 0) >= before);

        XRecyclerView list = (XRecyclerView) a.findViewById(R.id.notification_xrecyclerview);
        // The demo company's four notices (not the other company's), between the refresh header and the footer.
        SignedIn.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1 + 4 + 1);
        assertEquals(6, list.getAdapter().getItemCount());
        layout(list);
        View first = list.getChildAt(1);
        assertEquals("给远航物流寄送样品", ((TextView) first.findViewById(R.id.nr)).getText().toString());

        first.performClick();
        Intent opened = shadowOf(a).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(BaseUtils.getLocalProperty("URL", app) + "/mx/run/#!/c=view&a=action&id=77", opened.getStringExtra("imgurl"));
    }

    @Test
    public void aDayShowsItsDateOnlyOnItsFirstNotice() throws Exception {
        HomeApi.addNotice(server, "demo", 6, "系统通知", "第一条", "/c=view&a=bulletin&id=81");
        HomeApi.addNotice(server, "demo", 6, "系统通知", "第二条", "/c=view&a=bulletin&id=82");
        NotificationActivity a = Robolectric.buildActivity(NotificationActivity.class, new Intent(app, NotificationActivity.class)).setup().get();
        XRecyclerView list = (XRecyclerView) a.findViewById(R.id.notification_xrecyclerview);
        SignedIn.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1 + 5 + 1);
        layout(list);
        // Both were added today: the newer one carries the date, the one under it does not.
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.linearlayout).getVisibility());
        assertEquals(View.GONE, list.getChildAt(2).findViewById(R.id.linearlayout).getVisibility());
        assertEquals("第一条", ((TextView) list.getChildAt(2).findViewById(R.id.nr)).getText().toString());
    }
}
