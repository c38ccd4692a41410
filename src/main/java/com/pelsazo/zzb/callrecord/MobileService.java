package com.pelsazo.zzb.callrecord;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.MediaRecorder;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.pelsazo.zzb.Model.CallLogModel;
import com.pelsazo.zzb.bean.CTI;
import com.pelsazo.zzb.bean.Contact;
import com.pelsazo.zzb.bean.Customer;
import com.pelsazo.zzb.cti.CTIService;
import com.pelsazo.zzb.util.BaseUtils;

import java.io.File;

import org.json.JSONObject;

/**
 * Watches the phone's calls; while collection (cti_caiji) is on each call lands in PhoneLog, and
 * with recording (cti_luyin) on and the app recorder chosen (recordType 0) it is recorded into
 * CallRecordActivity.filePath and listed under "callrecordlogup" for upload.
 */
public class MobileService extends Service implements PhoneReceiver.DoTelePhonyWorkListener {
    private static final String TAG = "MobileService";
    private PhoneReceiver phoneReceiver;
    private SharedPreferences sp;
    private MediaRecorder recorder;
    private String number = "";
    private String fname;
    private boolean ringing, offhook;
    private long startTime, talkTime;

    public static void serStart(Context context) {
        context.startService(new Intent(context, MobileService.class));
    }

    public static void serStop(Context context) {
        context.stopService(new Intent(context, MobileService.class));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sp = getSharedPreferences("UserInfo", MODE_PRIVATE);
        phoneReceiver = new PhoneReceiver();
        phoneReceiver.setTelePhonyWorkListener(this);
        IntentFilter filter = new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        filter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
        registerReceiver(phoneReceiver, filter);
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(phoneReceiver);
        stopRecord();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void callStateRinging(String incomingNumber) {
        if (sp.getInt("cti_caiji", 0) != 1) return;
        ringing = true;
        number = incomingNumber == null ? "" : incomingNumber;
        startTime = System.currentTimeMillis();
    }

    @Override
    public void callStateOffHook(String incomingNumber) {
        if (offhook || sp.getInt("cti_caiji", 0) != 1) return;
        offhook = true;
        if (!ringing) {
            number = incomingNumber == null ? "" : incomingNumber;
            startTime = System.currentTimeMillis();
        }
        talkTime = System.currentTimeMillis();
        if (sp.getInt("cti_luyin", 0) == 1 && sp.getInt("recordType", 0) == 0) {
            startRecord();
        }
    }

    @Override
    public void callStateIdle(String incomingNumber) {
        if (!ringing && !offhook) return;
        CallLogModel model = new CallLogModel();
        model.callTime = startTime;
        model.num = number;
        model.type = 0;
        model.inout_flag = ringing ? 0 : 1;
        model.call_flag = offhook ? 1 : 0;
        model.duration = offhook ? (int) ((System.currentTimeMillis() - talkTime) / 1000) : 0;
        boolean recorded = stopRecord();
        model.locaName = recorded ? fname : "";
        PhoneLog log = PhoneLog.getData(this);
        if (!log.isHaved(model)) {
            log.addCallModel(model);
        }
        if (recorded) {
            addRecordFile(model);
        }
        ringing = false;
        offhook = false;
    }

    private void startRecord() {
        try {
            File dir = new File(CallRecordActivity.filePath);
            dir.mkdirs();
            fname = "call_" + System.currentTimeMillis() + ".amr";
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(CallRecordActivity.filePath + fname);
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            Log.e(TAG, "record failed", e);
            recorder = null;
        }
    }

    private boolean stopRecord() {
        if (recorder == null) return false;
        try {
            recorder.stop();
            recorder.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        recorder = null;
        return true;
    }

    /** Lists the recording for CallRecordActivity and doCallRecord, with the caller's customer. */
    private void addRecordFile(CallLogModel model) {
        try {
            JSONObject all = new JSONObject(sp.getString("callrecordlogup", "{}"));
            JSONObject j = new JSONObject();
            j.put("fname", fname.substring(0, fname.lastIndexOf('.')));
            j.put("ftype", "amr");
            j.put("duration", model.duration);
            j.put("inout_flag", model.inout_flag);
            j.put("isdataup", false);
            String cuName = "", name = "";
            CTI cti = CTIService.getCtiInfoByTel(model.num, sp, this);
            if (cti != null) {
                Customer customer = CTIService.getCustomerInfoBycuID(this, sp, cti.cu_id);
                Contact contact = CTIService.getContactInfoByconID(this, sp, cti.con_id);
                cuName = customer == null ? "" : customer.cu_name;
                name = contact == null ? "" : contact.name;
            }
            j.put("cu_name", cuName);
            j.put("name", name);
            j.put("number", model.num);
            j.put("calltime", BaseUtils.getDate(model.callTime, "yyyy-MM-dd HH:mm:ss"));
            all.put(all.length() + "", j);
            sp.edit().putString("callrecordlogup", all.toString()).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
