package com.pelsazo.zzb.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.provider.CallLog;
import android.widget.Toast;

import com.pelsazo.zzb.Model.CallLogModel;
import com.pelsazo.zzb.callrecord.PhoneLog;

/**
 * Phone-number helpers of the call collection.
 */
public class PhoneNumUtil {

    /**
     * Adds the calls in the phone's own call log since "lastcallTime" (collection was off then) to
     * PhoneLog, skipping those it already holds, and moves lastcallTime on.
     */
    public static void addOLdLog(Context context) {
        SharedPreferences sp = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        long last = sp.getLong("lastcallTime", 0);
        int added = 0;
        Cursor c = null;
        try {
            c = context.getContentResolver().query(CallLog.Calls.CONTENT_URI,
                    new String[]{CallLog.Calls.NUMBER, CallLog.Calls.DATE, CallLog.Calls.DURATION, CallLog.Calls.TYPE},
                    CallLog.Calls.DATE + " > ?", new String[]{"" + last}, CallLog.Calls.DATE + " ASC");
            PhoneLog log = PhoneLog.getData(context);
            while (c != null && c.moveToNext()) {
                CallLogModel m = new CallLogModel();
                m.num = c.getString(0) == null ? "" : c.getString(0);
                m.callTime = c.getLong(1);
                m.duration = c.getInt(2);
                int type = c.getInt(3);
                m.type = 0;
                m.inout_flag = type == CallLog.Calls.OUTGOING_TYPE ? 1 : 0;
                m.call_flag = type == CallLog.Calls.MISSED_TYPE ? 0 : 1;
                if (!log.isHaved(m)) {
                    log.addCallModel(m);
                    added++;
                }
                last = Math.max(last, m.callTime);
            }
            sp.edit().putLong("lastcallTime", last).commit();
        } catch (SecurityException e) {
            e.printStackTrace();
        } finally {
            if (c != null) c.close();
        }
        Toast.makeText(context, "导入" + added + "条通话记录", Toast.LENGTH_SHORT).show();
    }
}
