package com.pelsazo.zzb.cti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.pelsazo.zzb.Backend;
import com.pelsazo.zzb.R;
import com.pelsazo.zzb.login.doLogin;

import crmserver.CrmServer;
import crmserver.StartApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class CtiTest {
    private Context ctx;
    private SharedPreferences sp;

    @Before
    public void setUp() throws Exception {
        CrmServer server = Backend.up();
        java.lang.reflect.Field f = LDTDatabaseHelper.class.getDeclaredField("sSingleton");
        f.setAccessible(true);
        f.set(null, null);
        ctx = RuntimeEnvironment.getApplication();
        sp = ctx.getSharedPreferences("UserInfo", 0);
        login(server, ctx);
        ShadowSettings.setCanDrawOverlays(true);
        FloatView.ctiView = null;
    }

    /** Logs in as the backend's user boss, as the app does, so the session is in "UserInfo". */
    public static void login(CrmServer server, Context ctx) throws Exception {
        StartApi.User boss = StartApi.data(server).users.get("boss@demo");
        ctx.getSharedPreferences("UserInfo", 0).edit().putString("user", "boss").putString("com", "demo")
                .putString("pass", boss.passHash()).commit();
        Thread t = new Thread(() -> doLogin.doLogin(ctx).AutoLogin());
        t.start();
        t.join(15000);
    }

    /** The phone rings with a call from number. */
    private void ring(String number) {
        Intent call = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        call.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING);
        call.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
        ctx.sendBroadcast(call);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** CTIActivity's start button runs DownAndUpActivity, which fills table Contact. */
    private void download() throws Exception {
        CTIActivity a = Robolectric.buildActivity(CTIActivity.class).setup().get();
        a.findViewById(R.id.cti_ks).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(DownAndUpActivity.class.getName(), next.getComponent().getClassName());
        DownAndUpActivity d = Robolectric.buildActivity(DownAndUpActivity.class, next).setup().get();
        long end = System.currentTimeMillis() + 15000;
        while (!d.isFinishing() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("download finished: " + DownAndUpActivity.status.getText(), d.isFinishing());
    }

    @Test
    public void downloadFillsTableContact() throws Exception {
        download();
        assertEquals(3, LDTDatabaseHelper.getInstance(ctx).getContactCount(sp.getString("part", null)));
        assertTrue(sp.getBoolean("isinit", false));
        assertEquals("1", sp.getString("lsstamp", ""));
    }

    @Test
    public void updateScreenCountsDaysAndAnUpdateWithNothingNewCloses() throws Exception {
        download();
        // Three days later: the update time the download wrote is three days old.
        sp.edit().putString("time", java.time.LocalDate.now().minusDays(3) + " 10:00:00").commit();
        CTIActivity a = Robolectric.buildActivity(CTIActivity.class).setup().get();
        assertEquals("您有3天没有更新数据了", ((TextView) a.findViewById(R.id.cti_infotime)).getText().toString());
        // Nothing new since the download: the update closes.
        a.findViewById(R.id.cti_gx).performClick();
        DownAndUpActivity d = Robolectric.buildActivity(DownAndUpActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        com.pelsazo.zzb.SignedIn.until(d::isFinishing);
    }

    @Test
    public void knownCallerShowsCustomerAndHistoryListsTheCall() throws Exception {
        download();
        ring("13912345678");
        assertNotNull(FloatView.ctiView);
        assertEquals("上海明远贸易有限公司", ((TextView) FloatView.ctiView.findViewById(R.id.float_cti_com)).getText().toString());
        assertEquals("王建国 先生 采购部 经理", ((TextView) FloatView.ctiView.findViewById(R.id.float_cti_name)).getText().toString());

        FloatRecordActivity h = Robolectric.buildActivity(FloatRecordActivity.class).setup().get();
        ListView list = (ListView) h.findViewById(R.id.float_record_list);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("上海明远贸易有限公司", ((java.util.Map) list.getAdapter().getItem(0)).get("customer"));
        assertEquals("来电1次", ((java.util.Map) list.getAdapter().getItem(0)).get("count"));
    }

    @Test
    public void historyStillListsACallerWhoseRowWasRemoved() throws Exception {
        download();
        ring("13912345678");
        // An update removes the caller's row, as parseDel does for the server's del_ids.
        LDTDatabaseHelper.getInstance(ctx).deleteContactByID("1");

        FloatRecordActivity h = Robolectric.buildActivity(FloatRecordActivity.class).setup().get();
        ListView list = (ListView) h.findViewById(R.id.float_record_list);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("", ((java.util.Map) list.getAdapter().getItem(0)).get("contact"));
    }

    @Test
    public void unknownCallerShowsNothing() throws Exception {
        download();
        ring("13700000000");
        assertEquals(null, FloatView.ctiView);
    }
}
