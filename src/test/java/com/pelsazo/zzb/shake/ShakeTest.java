package com.pelsazo.zzb.shake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.ListView;

import com.belnetia.base.contentprovider.BaseContentProvider;
import com.belnetia.base.sms.SmsSendService;
import com.pelsazo.zzb.Backend;
import com.pelsazo.zzb.R;
import com.pelsazo.zzb.SignedIn;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSmsManager;

import crmserver.CrmServer;
import crmserver.ShakeApi;

@RunWith(RobolectricTestRunner.class)
public class ShakeTest {
    private Context ctx;
    private CrmServer server;
    private SensorManager sensors;
    private ActivityController<ShakeActivity> shaken;

    @Before
    public void setUp() throws Exception {
        server = Backend.up();
        ctx = RuntimeEnvironment.getApplication();
        SignedIn.as(ctx, server, "boss", "demo");
        sensors = (SensorManager) ctx.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        Robolectric.setupContentProvider(FakeCalendarProvider.class, "com.android.calendar");
        // The phone's SMS subscription, which SmsManager otherwise asks the missing radio service for.
        java.lang.reflect.Field sub = SmsManager.class.getDeclaredField("mSubId");
        sub.setAccessible(true);
        sub.setInt(SmsManager.getDefault(), 1);
        java.lang.reflect.Field f = SmsSendService.class.getDeclaredField("mIsSending");
        f.setAccessible(true);
        f.set(null, false);
    }

    /**
     * Stops the shake screen: the provider, observers and sensor listeners that Robolectric keeps
     * are shared with the next test, where a screen left running would shake and list along.
     */
    @After
    public void tearDown() {
        if (shaken != null) shaken.pause().stop().destroy();
    }

    static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!done.call() && System.currentTimeMillis() < end) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.call());
    }

    /** Shakes the phone in ShakeActivity until the backend's three items are listed. */
    private ShakeActivity shake() throws Exception {
        shaken = SignedIn.<ShakeActivity>fromHome(R.id.fab, R.id.popup_yaoyy);
        final ShakeActivity a = shaken.get();
        SensorEvent e = SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[]{25f, 10f, 9.8f}).setTimestamp(1).build();
        shadowOf(sensors).sendSensorEventToListeners(e);
        final ListView list = (ListView) a.findViewById(R.id.shake_data);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        shadowOf(list).populateItems();
        return a;
    }

    /** The next service the app started, waiting for it. */
    private static Intent nextService() throws Exception {
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    }

    private static View child(ListView list, int id) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i).findViewById(id);
            if (v != null) return v;
        }
        return null;
    }

    private int status(android.net.Uri uri, String key, String id) {
        Cursor c = ctx.getContentResolver().query(uri, new String[]{"status", "synced"}, key + "=?", new String[]{id}, null);
        c.moveToFirst();
        int s = c.getInt(0) * 10 + c.getInt(1);
        c.close();
        return s;
    }

    @Test
    public void shakeListsTheBackendsNewWork() throws Exception {
        ShakeActivity a = shake();
        ListView list = (ListView) a.findViewById(R.id.shake_data);
        assertNotNull(child(list, R.id.shake_handle));
        assertNotNull(child(list, R.id.shake_task_handle));
        assertNotNull(child(list, R.id.shake_schedule_handle));
        assertEquals("13912345678;13987654321;", status(BaseContentProvider.SHAKE_DATA_URI, "syncid", "5001") == 0 ? tels() : "");
    }

    @Test
    public void listIsShownAgainWhenTheScreenComesBack() throws Exception {
        ShakeActivity a = shake();
        shaken.pause().stop().restart().start().resume();
        final ListView list = (ListView) a.findViewById(R.id.shake_data);
        waitFor(() -> list.getAdapter().getCount() == 3);
    }

    /** Whether the calendar import has written its event's id back to the task row: its last write. */
    private boolean imported(String tid) {
        Cursor c = ctx.getContentResolver().query(BaseContentProvider.SHAKE_DATA_TASK, new String[]{"calendar_id"}, "tid=?", new String[]{tid}, null);
        c.moveToFirst();
        boolean done = !c.isNull(0);
        c.close();
        return done;
    }

    private String tels() {
        Cursor c = ctx.getContentResolver().query(BaseContentProvider.SHAKE_DATA_URI, new String[]{"tels"}, null, null, null);
        c.moveToFirst();
        String t = c.getString(0);
        c.close();
        return t;
    }

    @Test
    public void handledSmsIsSentToEachNumberAndReported() throws Exception {
        ShakeActivity a = shake();
        child((ListView) a.findViewById(R.id.shake_data), R.id.shake_handle).performClick();
        Intent start = nextService();
        assertEquals(SmsSendService.class.getName(), start.getComponent().getClassName());

        ServiceController<SmsSendService> svc = Robolectric.buildService(SmsSendService.class, start).create().startCommand(0, 1);
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        for (int n = 0; n < 2; n++) {
            final int sent = n;
            waitFor(() -> sms.getLastSentMultipartTextMessageParams() != null
                    && sms.getLastSentMultipartTextMessageParams().getDestinationAddress().equals(n(sent)));
            ShadowSmsManager.TextMultipartParams p = sms.getLastSentMultipartTextMessageParams();
            assertEquals("王经理您好，新品样册已寄出，请查收。", String.join("", p.getParts()));
            PendingIntent last = p.getSentIntents().get(p.getSentIntents().size() - 1);
            Intent result = shadowOf(last).getSavedIntent();
            SmsSendService.sendSmsResult(ctx, result, Activity.RESULT_OK);
            svc.withIntent(nextService()).startCommand(0, 2 + n);
        }
        ShakeApi.Work w = ShakeApi.work(server, "boss@demo");
        waitFor(() -> w.handled.contains("sms:5001"));
        waitFor(() -> status(BaseContentProvider.SHAKE_DATA_URI, "syncid", "5001") == 41);
    }

    @Test
    public void confirmTurnedOffInSettingsSendsALargeBatchAtOnce() throws Exception {
        org.json.JSONArray tels = new org.json.JSONArray();
        for (int i = 0; i < 50; i++) tels.put("139000000" + (10 + i));
        ShakeApi.work(server, "boss@demo").sms.get("5001").put("tels", tels);
        ShakeSettingsActivity s = Robolectric.buildActivity(ShakeSettingsActivity.class).setup().get();
        ShakeSettingsFragment f = (ShakeSettingsFragment) s.getSupportFragmentManager().findFragmentById(R.id.settings_container);
        ((android.preference.CheckBoxPreference) f.findPreference(ShakeDataAdapter.SMS_CONFIRM_KEY)).setChecked(false);
        ShakeActivity a = shake();
        child((ListView) a.findViewById(R.id.shake_data), R.id.shake_handle).performClick();
        assertEquals(SmsSendService.class.getName(), nextService().getComponent().getClassName());
    }

    private static String n(int i) {
        return i == 0 ? "13912345678" : "13987654321";
    }

    @Test
    public void handledTaskAndScheduleLandInTheCalendar() throws Exception {
        ShakeActivity a = shake();
        ListView list = (ListView) a.findViewById(R.id.shake_data);
        child(list, R.id.shake_task_handle).performClick();
        child(list, R.id.shake_schedule_handle).performClick();
        for (int i = 0; i < 2; i++) {
            Intent start = nextService();
            assertEquals(CalendarImportIntentService.class.getName(), start.getComponent().getClassName());
            Robolectric.buildService(CalendarImportIntentService.class, start).create().startCommand(0, 1);
        }
        waitFor(() -> FakeCalendarProvider.events.size() == 2);
        String titles = FakeCalendarProvider.events.get(0).getAsString("title") + FakeCalendarProvider.events.get(1).getAsString("title");
        assertTrue(titles, titles.contains("回访上海明远") && titles.contains("拜访杭州青禾"));
        waitFor(() -> status(BaseContentProvider.SHAKE_DATA_TASK, "tid", "7001") == 40);
        waitFor(() -> status(BaseContentProvider.SHAKE_DATA_SCHEDULE, "sid", "8001") == 40);
    }

    @Test
    public void quitSmsLeavesTheListAndIsReported() throws Exception {
        ShakeActivity a = shake();
        final ListView list = (ListView) a.findViewById(R.id.shake_data);
        child(list, R.id.shake_quit).performClick();
        waitFor(() -> list.getAdapter().getCount() == 2);
        Intent start = nextService();
        assertEquals(StatusSyncIntentService.class.getName(), start.getComponent().getClassName());
        Robolectric.buildService(StatusSyncIntentService.class, start).create().startCommand(0, 1);
        ShakeApi.Work w = ShakeApi.work(server, "boss@demo");
        waitFor(() -> w.handled.contains("sms:5001"));
        waitFor(() -> status(BaseContentProvider.SHAKE_DATA_URI, "syncid", "5001") == 11);
    }

    @Test
    public void afterRebootQueuedSmsAreSentAgain() throws Exception {
        ContentValues v = new ContentValues();
        v.put("syncid", "q1");
        v.put("body", "会议改到周五");
        v.put("tels", "13700000000;");
        v.put("status", 2);
        ctx.getContentResolver().insert(BaseContentProvider.SHAKE_DATA_URI, v);
        ctx.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Intent start = nextService();
        assertEquals(SmsSendService.class.getName(), start.getComponent().getClassName());
        Robolectric.buildService(SmsSendService.class, start).create().startCommand(0, 1);
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        waitFor(() -> sms.getLastSentMultipartTextMessageParams() != null);
        assertEquals("13700000000", sms.getLastSentMultipartTextMessageParams().getDestinationAddress());
    }

    private void insert(android.net.Uri uri, String... kv) {
        ContentValues v = new ContentValues();
        for (int i = 0; i < kv.length; i += 2) v.put(kv[i], kv[i + 1]);
        ctx.getContentResolver().insert(uri, v);
    }

    private static void longClickAndPick(ListView list, int row, int item) {
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(row), row, 0);
        shadowOf(Looper.getMainLooper()).idle();
        android.support.v7.app.AlertDialog d = (android.support.v7.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        d.getListView().performItemClick(null, item, 0);
    }

    @Test
    public void historyListsHandledWorkAndResendsAndReimports() throws Exception {
        insert(BaseContentProvider.SHAKE_DATA_URI, "syncid", "5002", "body", "周会提醒", "tels", "13912345678;", "time", "3000", "send_time", "3000", "status", "1", "synced", "1");
        insert(BaseContentProvider.SHAKE_DATA_TASK, "tid", "7002", "title", "整理报价", "cus_name", "杭州青禾科技", "time", "2000", "local_time", "2000", "status", "4", "stime", "1715302800000", "ctime", "1715306400000", "task_status", "1");
        insert(BaseContentProvider.SHAKE_DATA_URI, "syncid", "5003", "body", "新品上市", "tels", "13987654321;", "time", "1000", "status", "0");
        ShakeHistoryActivity a = Robolectric.buildActivity(ShakeHistoryActivity.class).setup().get();
        final ListView list = (ListView) a.findViewById(android.R.id.list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        shadowOf(list).populateItems();

        longClickAndPick(list, 0, 0);
        assertEquals(SmsSendService.class.getName(), nextService().getComponent().getClassName());
        assertEquals(20, status(BaseContentProvider.SHAKE_DATA_URI, "syncid", "5002") / 10 * 10);

        longClickAndPick(list, 1, 0);
        Intent imp = nextService();
        assertEquals(CalendarImportIntentService.class.getName(), imp.getComponent().getClassName());
        Robolectric.buildService(CalendarImportIntentService.class, imp).create().startCommand(0, 1);
        waitFor(() -> FakeCalendarProvider.events.size() == 1);
        assertTrue(FakeCalendarProvider.events.get(0).getAsString("title").contains("整理报价"));
        waitFor(() -> imported("7002"));
    }

    /** Whether anything observes the SMS send queue. */
    private boolean queueWatched() {
        return !shadowOf(ctx.getContentResolver()).getContentObservers(BaseContentProvider.SMS_QUEUE_URI).isEmpty();
    }

    @Test
    public void aSendingRowStopsFollowingTheQueueWhenTheHistoryStops() throws Exception {
        insert(BaseContentProvider.SHAKE_DATA_URI, "syncid", "5004", "body", "展会邀请", "tels", "13912345678;13987654321;", "time", "3000", "send_time", "3000", "status", "3");
        ActivityController<ShakeHistoryActivity> c = Robolectric.buildActivity(ShakeHistoryActivity.class).setup();
        final ListView list = (ListView) c.get().findViewById(android.R.id.list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        shadowOf(list).populateItems();
        assertTrue(queueWatched());

        c.pause().stop();
        // the count queries still running end too, and their cursors are closed
        waitFor(() -> !queueWatched());
        c.restart().start().resume();
        waitFor(() -> {
            shadowOf(list).populateItems();
            return queueWatched();
        });
        c.pause().stop().destroy();
    }

    @Test
    public void settingsPickTheCalendarAccountAndAutoImport() throws Exception {
        insert(BaseContentProvider.SHAKE_DATA_TASK, "tid", "7003", "title", "签合同", "time", "2000", "status", "0", "stime", "1715302800000", "ctime", "1715306400000", "task_status", "1");
        ShakeSettingsActivity a = Robolectric.buildActivity(ShakeSettingsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ShakeSettingsFragment f = (ShakeSettingsFragment) a.getSupportFragmentManager().findFragmentById(R.id.settings_container);
        android.preference.ListPreference account = (android.preference.ListPreference) f.findPreference("task_calendar_account");
        assertEquals("个人日历", account.getEntries()[1].toString());
        assertEquals("1", account.getValue());
        account.setValue("2");

        ListView list = f.getListView();
        shadowOf(list).populateItems();
        int row = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object p = list.getAdapter().getItem(i);
            if (p instanceof android.preference.Preference && "auto_import_new_task".equals(((android.preference.Preference) p).getKey())) row = i;
        }
        shadowOf(list).performItemClick(row);
        assertTrue(android.preference.PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean("auto_import_new_task", false));
        Intent imp = nextService();
        assertEquals(CalendarImportIntentService.class.getName(), imp.getComponent().getClassName());
        Robolectric.buildService(CalendarImportIntentService.class, imp).create().startCommand(0, 1);
        waitFor(() -> FakeCalendarProvider.events.size() == 1);
        assertEquals(2, (int) FakeCalendarProvider.events.get(0).getAsInteger("calendar_id"));
        waitFor(() -> imported("7003"));
    }
}
