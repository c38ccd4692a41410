package com.pelsazo.zzb.util;

import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;

import com.pelsazo.zzb.Model.CallLogModel;
import com.pelsazo.zzb.callrecord.PhoneLog;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's own call log, brought into the app's call history (PhoneLog).
 */
public class PhoneNumUtil {

    /**
     * Adds every call of the system call log that the app's history does not hold yet (same
     * number, time and kind) and returns how many were added; 0 when the log can't be read (no
     * permission).
     */
    public static int addOLdLog(Context context) {
        PhoneLog phoneLog = PhoneLog.getData(context);
        phoneLog.getLogList();
        List<CallLogModel> added = new ArrayList<CallLogModel>();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI,
                    new String[]{CallLog.Calls.NUMBER, CallLog.Calls.DATE, CallLog.Calls.TYPE, CallLog.Calls.DURATION},
                    null, null, CallLog.Calls.DATE + " asc");
            while (cursor != null && cursor.moveToNext()) {
                CallLogModel model = new CallLogModel();
                model.num = cursor.getString(0) == null ? "" : cursor.getString(0);
                model.callTime = cursor.getLong(1);
                int callType = cursor.getInt(2);
                model.duration = cursor.getInt(3);
                model.type = 0;
                model.inout_flag = callType == CallLog.Calls.OUTGOING_TYPE ? 1 : 0;
                model.call_flag = callType == CallLog.Calls.MISSED_TYPE ? 0 : 1;
                if (!phoneLog.isHaved(model) && !added.contains(model)) {
                    added.add(model);
                }
            }
        } catch (SecurityException e) {
            return 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (added.size() > 0) {
            phoneLog.addCallModelList(added);
        }
        return added.size();
    }
}
