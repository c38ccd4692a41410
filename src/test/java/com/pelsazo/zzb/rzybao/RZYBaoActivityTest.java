package com.pelsazo.zzb.rzybao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelsazo.zzb.Backend;
import com.pelsazo.zzb.SignedIn;
import com.pelsazo.zzb.R;

import crmserver.CrmServer;
import crmserver.DayrepApi;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RZYBaoActivityTest {
    private CrmServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = Backend.up();
        app = RuntimeEnvironment.getApplication();
    }

    private ActivityController<RZYBaoActivity> openHub() throws Exception {
        ActivityController<RZYBaoActivity> c = SignedIn.fromHome(R.id.fab, R.id.popup_rzybao);
        // The dialog goes once yesterday's status (the last of the three replies) is in.
        SignedIn.until(() -> !ShadowDialog.getLatestDialog().isShowing());
        return c;
    }

    private View popup(RZYBaoActivity hub) {
        hub.onWindowFocusChanged(true);
        hub.findViewById(R.id.rzybao_fab).performClick();
        PopupWindow p = shadowOf(app).getLatestPopupWindow();
        return p.getContentView();
    }

    @Test
    public void hubShowsCountsAndHidesUnderlingsOfAUserWithout() throws Exception {
        SignedIn.as(app, server, "boss", "demo");
        RZYBaoActivity hub = openHub().get();
        // Li Si's report of today and his weekly report are unread; a reply to the boss's own is new.
        assertEquals(View.VISIBLE, hub.findViewById(R.id.day1_hint).getVisibility());
        assertEquals(View.VISIBLE, hub.findViewById(R.id.week1_hint).getVisibility());
        assertEquals(View.VISIBLE, hub.findViewById(R.id.day0_hint).getVisibility());
        assertEquals(View.GONE, hub.findViewById(R.id.month1_hint).getVisibility());
        assertEquals(View.VISIBLE, hub.findViewById(R.id.rzybao_xj).getVisibility());

        SignedIn.as(app, server, "zhangsan", "demo");
        RZYBaoActivity own = openHub().get();
        assertEquals(View.GONE, own.findViewById(R.id.rzybao_xj).getVisibility());
    }

    @Test
    public void writeAndSubmitTodaysReportThenTheHubOffersToViewIt() throws Exception {
        SignedIn.as(app, server, "boss", "demo");
        ActivityController<RZYBaoActivity> c = openHub();
        RZYBaoActivity hub = c.get();
        View menu = popup(hub);
        assertEquals("写今天日报", ((TextView) menu.findViewById(R.id.jtrb)).getText().toString());
        menu.findViewById(R.id.popup_xjtrb).performClick();

        Intent write = shadowOf(hub).getNextStartedActivity();
        assertEquals(RichTextActivity.class.getName(), write.getComponent().getClassName());
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        assertEquals(today, write.getStringExtra("dayrep_time"));

        RichTextActivity editor = Robolectric.buildActivity(RichTextActivity.class, write).setup().get();
        editor.icarus.setContent("<p>上午拜访华东机电，下午整理报价。</p>");
        shadowOf(editor).clickMenuItem(R.id.action_wancheng);
        SignedIn.until(editor::isFinishing);

        DayrepApi.Report saved = DayrepApi.data(server).find("demo", "1001", "day", today);
        assertTrue(saved.submitted);
        assertTrue(saved.zj.contains("华东机电"));

        c.pause().stop().restart();
        SignedIn.until(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("看今天日报", ((TextView) popup(hub).findViewById(R.id.jtrb)).getText().toString());
    }
}
