package com.pelsazo.zzb.broadcast;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.pelsazo.zzb.Model.CallLogModel;
import com.pelsazo.zzb.callrecord.PhoneLog;

/**
 * Watches the phone's SMS store while collection (cti_caiji) is on: each message received or sent
 * after the last one seen lands in PhoneLog as type 1, for doCTIReceiver's "sms" upload.
 */
public class SmsObserver extends ContentObserver {
    public static final Uri SMS_URI = Uri.parse("content://sms");
    private static SmsObserver observer;
    private Context context;

    private SmsObserver(Context context) {
        super(new Handler(Looper.getMainLooper()));
        this.context = context;
    }

    public static synchronized void startSmsObserver(Context context) {
        if (observer != null) return;
        observer = new SmsObserver(context.getApplicationContext());
        try {
            context.getContentResolver().registerContentObserver(SMS_URI, true, observer);
        } catch (SecurityException e) {
            observer = null;
        }
    }

    @Override
    public void onChange(boolean selfChange) {
        readNew(context);
    }

    /** Adds the messages newer than "lastsmsTime" to PhoneLog. */
    public static void readNew(Context context) {
        SharedPreferences sp = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        if (sp.getInt("cti_caiji", 0) != 1) return;
        long last = sp.getLong("lastsmsTime", 0);
        Cursor c = null;
        try {
            c = context.getContentResolver().query(SMS_URI, new String[]{"address", "body", "date", "type"},
                    "date > ?", new String[]{"" + last}, "date ASC");
            if (c == null) return;
            PhoneLog log = PhoneLog.getData(context);
            while (c.moveToNext()) {
                int box = c.getInt(3);
                if (box != 1 && box != 2) continue;
                CallLogModel m = new CallLogModel();
                m.num = c.getString(0) == null ? "" : c.getString(0);
                m.contentstr = c.getString(1) == null ? "" : c.getString(1);
                m.callTime = c.getLong(2);
                m.type = 1;
                m.inout_flag = box == 1 ? 0 : 1;
                if (!log.isHaved(m)) log.addCallModel(m);
                last = Math.max(last, m.callTime);
            }
            sp.edit().putLong("lastsmsTime", last).commit();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) c.close();
        }
    }
}
