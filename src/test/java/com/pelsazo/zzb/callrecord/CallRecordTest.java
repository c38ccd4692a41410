package com.pelsazo.zzb.callrecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.pelsazo.zzb.Backend;
import com.pelsazo.zzb.Model.CallLogModel;
import com.pelsazo.zzb.R;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import crmserver.CrmServer;
import crmserver.CtiApi;

@RunWith(RobolectricTestRunner.class)
public class CallRecordTest {
    private Context ctx;
    private SharedPreferences sp;
    private CrmServer server;

    @Before
    public void setUp() throws Exception {
        server = Backend.up();
        java.lang.reflect.Field f = PhoneLog.class.getDeclaredField("phoneLog");
        f.setAccessible(true);
        f.set(null, null);
        ctx = RuntimeEnvironment.getApplication();
        sp = ctx.getSharedPreferences("UserInfo", 0);
        com.pelsazo.zzb.cti.CtiTest.login(server, ctx);
    }

    private void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.call());
    }

    @Test
    public void recordSwitchCollectsCallsIntoHistory() throws Exception {
        CallRecordSetActivity a = Robolectric.buildActivity(CallRecordSetActivity.class).setup().get();
        ListView list = (ListView) a.findViewById(R.id.callrecord_set_list);
        shadowOf(list).populateItems();
        Switch record = (Switch) list.getChildAt(0).findViewById(R.id.callrecord_switch_call);
        record.performClick();
        assertEquals(1, sp.getInt("cti_luyin", 0));
        assertEquals(1, sp.getInt("cti_caiji", 0));
        Intent started = shadowOf(a).getNextStartedService();
        assertEquals(MobileService.class.getName(), started.getComponent().getClassName());

        Robolectric.buildService(MobileService.class).create();
        ctx.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, "13912345678");
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "13912345678");
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE, "13912345678");
        shadowOf(Looper.getMainLooper()).idle();

        CallRecordSetActivity b = Robolectric.buildActivity(CallRecordSetActivity.class).setup().get();
        list = (ListView) b.findViewById(R.id.callrecord_set_list);
        shadowOf(list).populateItems();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("电话-打入", ((TextView) list.getChildAt(1).findViewById(R.id.type)).getText().toString());
        assertEquals("13912345678", ((TextView) list.getChildAt(1).findViewById(R.id.num)).getText().toString());
    }

    @Test
    public void networkUpUploadsCallLogAndSmsAndRecordingsOnlyOverWifi() throws Exception {
        CallLogModel call = new CallLogModel();
        call.callTime = 1700000000000L;
        call.num = "13912345678";
        call.call_flag = 1;
        call.duration = 30;
        CallLogModel sms = new CallLogModel();
        sms.callTime = 1700000100000L;
        sms.num = "13987654321";
        sms.type = 1;
        sms.contentstr = "明天上午十点见";
        PhoneLog.getData(ctx).addCallModel(call);
        PhoneLog.getData(ctx).addCallModel(sms);
        File rec = recording();

        // Mobile data: the call log and SMS go up, the recording waits for Wi-Fi.
        ctx.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        CtiApi.Data d = CtiApi.data(server);
        waitFor(() -> d.messages.get("1") != null && d.messages.get("2") != null);
        assertEquals("13912345678", d.messages.get("1").getJSONObject(0).getString("tel"));
        assertEquals(30, d.messages.get("1").getJSONObject(0).getInt("duration"));
        assertEquals("明天上午十点见", d.messages.get("2").getJSONObject(0).getString("content"));
        waitFor(() -> PhoneLog.getData(ctx).getLogList().get(0).isUp && PhoneLog.getData(ctx).getLogList().get(1).isUp);
        assertEquals(0, d.recordings.length());
        // Nothing new: nothing is sent again.
        assertFalse(doCTIReceiver.doCTIReceiver(ctx).upNow("phone"));

        wifi();
        ctx.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> d.recordings.length() == 1);
        assertEquals(1, d.messages.get("1").length());
    }

    private File recording() throws Exception {
        new File(CallRecordActivity.filePath).mkdirs();
        File rec = new File(CallRecordActivity.filePath + "call_1.amr");
        FileOutputStream out = new FileOutputStream(rec);
        out.write(new byte[]{1, 2, 3, 4});
        out.close();
        JSONObject j = new JSONObject().put("fname", "call_1").put("ftype", "amr").put("duration", 65).put("inout_flag", 0)
                .put("isdataup", false).put("cu_name", "上海明远贸易有限公司").put("name", "王建国")
                .put("number", "13912345678").put("calltime", "2024-01-01 10:00:00");
        sp.edit().putString("callrecordlogup", new JSONObject().put("0", j).toString()).commit();
        return rec;
    }

    private void wifi() {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void recordingsListUploadOverWifiAndDelete() throws Exception {
        File rec = recording();
        CallRecordActivity a = Robolectric.buildActivity(CallRecordActivity.class).setup().get();
        ListView list = (ListView) a.findViewById(R.id.callrecord_listview);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("1分钟 5秒", ((java.util.Map) list.getAdapter().getItem(0)).get("duration"));
        assertEquals("未上传", ((java.util.Map) list.getAdapter().getItem(0)).get("upstatus"));

        // Not uploaded yet: a tap arms the row's icon, which plays the recording.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(rec.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(65000, 0));
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(0);
        list.getChildAt(0).findViewById(R.id.callrecord_upstatus).performClick();
        assertEquals("电话录音", shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        // Without Wi-Fi nothing is uploaded.
        a.findViewById(R.id.callrecord_btn_up).performClick();
        waitFor(() -> "需在Wifi网络下上传数据".equals(ShadowToast.getTextOfLatestToast()));
        wifi();
        a.findViewById(R.id.callrecord_btn_up).performClick();
        waitFor(() -> "数据上传成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("已上传", ((java.util.Map) list.getAdapter().getItem(0)).get("upstatus"));
        CtiApi.Data d = CtiApi.data(server);
        assertEquals("13912345678", d.recordings.getJSONObject(0).getString("tel"));
        assertEquals(4, d.recordings.getJSONObject(0).getInt("size"));

        // Uploaded now: a tap offers the delete, which removes the file and the entry.
        CallRecordActivity b = Robolectric.buildActivity(CallRecordActivity.class).setup().get();
        list = (ListView) b.findViewById(R.id.callrecord_listview);
        assertEquals("已上传", ((java.util.Map) list.getAdapter().getItem(0)).get("upstatus"));
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(0);
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, 0, 0);
        assertFalse(rec.exists());
        assertEquals("{}", sp.getString("callrecordlogup", ""));
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void recordingsAfterADeletedOneAreStillListed() throws Exception {
        recording();
        JSONObject one = new JSONObject(sp.getString("callrecordlogup", "")).getJSONObject("0");
        // The first of three was deleted: keys "1" and "2" are left.
        sp.edit().putString("callrecordlogup", new JSONObject().put("1", one).put("2", one).toString()).commit();
        CallRecordActivity a = Robolectric.buildActivity(CallRecordActivity.class).setup().get();
        assertEquals(2, ((ListView) a.findViewById(R.id.callrecord_listview)).getAdapter().getCount());
    }

    @Test
    public void recordingSwitchEventReachesTheBackend() throws Exception {
        CallRecordActivity a = Robolectric.buildActivity(CallRecordActivity.class).setup().get();
        android.support.v7.widget.SwitchCompat sw = (android.support.v7.widget.SwitchCompat) a.findViewById(R.id.callrecord_switchcompat);
        assertTrue(sw.isChecked());
        sw.performClick();
        assertFalse(sp.getBoolean("isCallRecord", true));
        CtiApi.Data d = CtiApi.data(server);
        waitFor(() -> d.messages.get("1") != null);
        assertEquals("2", d.messages.get("1").getJSONObject(0).getString("inout_flag"));
    }
}
