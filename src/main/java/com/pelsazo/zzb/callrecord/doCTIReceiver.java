package com.pelsazo.zzb.callrecord;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.pelsazo.zzb.Model.CallLogModel;
import com.pelsazo.zzb.service.CTIService;
import com.pelsazo.zzb.util.BaseUtils;

import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Uploads what the phone collected through the CTI MESSAGE command: "phone" the call log (kind 1),
 * "sms" the SMS log (kind 2) and "isCallRecord" the changes of the recording switch. Entries the
 * backend accepted are marked as up and are not sent again.
 */
public class doCTIReceiver {
    private static final String TAG = "doCTIReceiver";
    private Context context;
    private SharedPreferences sp;

    private doCTIReceiver(Context context) {
        this.context = context;
        sp = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
    }

    public static doCTIReceiver doCTIReceiver(Context context) {
        return new doCTIReceiver(context);
    }

    public void up(final String kind) {
        new Thread() {
            @Override
            public void run() {
                upNow(kind);
            }
        }.start();
    }

    /**
     * Sends one kind and answers whether the backend accepted it (false when there was nothing).
     * One upload at a time, as they all rewrite PhoneLog.
     */
    boolean upNow(String kind) {
        synchronized (doCTIReceiver.class) {
            return upLocked(kind);
        }
    }

    private boolean upLocked(String kind) {
        try {
            String url = BaseUtils.getLocalProperty("URL", context) + "/inf/cti.xt";
            Object[] values = {kind, sp.getString("sid", ""), sp.getString("ssn", ""), sp.getString("ccn", ""), "", ""};
            if (kind.equals("isCallRecord")) {
                JSONObject all = new JSONObject(sp.getString("isCallRecordData", "{}"));
                JSONArray data = new JSONArray();
                for (Iterator<String> keys = all.keys(); keys.hasNext(); ) {
                    JSONObject j = all.getJSONObject(keys.next());
                    if (!j.optBoolean("isup")) data.put(j);
                }
                if (data.length() == 0) return false;
                values[4] = URLEncoder.encode(data.toString(), "UTF-8");
                if (!ok(CTIService.MESSAGE_isCallRecord(url, values))) return false;
                for (Iterator<String> keys = all.keys(); keys.hasNext(); ) {
                    all.getJSONObject(keys.next()).put("isup", true);
                }
                sp.edit().putString("isCallRecordData", all.toString()).commit();
                return true;
            }
            int type = kind.equals("sms") ? 1 : 0;
            PhoneLog log = PhoneLog.getData(context);
            List<CallLogModel> list = log.getLogList();
            JSONArray data = new JSONArray();
            for (CallLogModel m : list) {
                if (m.type != type || m.isUp) continue;
                JSONObject j = new JSONObject();
                j.put("tel", m.num);
                j.put("time", BaseUtils.getDate(m.callTime, "yyyy-MM-dd HH:mm:ss"));
                j.put("inout_flag", m.inout_flag);
                if (type == 1) {
                    j.put("content", m.contentstr);
                } else {
                    j.put("call_flag", m.call_flag);
                    j.put("duration", m.duration);
                    j.put("luyin", m.locaName);
                }
                data.put(j);
            }
            if (data.length() == 0) return false;
            values[5] = URLEncoder.encode(data.toString(), "UTF-8");
            String res = type == 1 ? CTIService.MESSAGE_sms(url, values) : CTIService.MESSAGE_phone(url, values);
            if (!ok(res)) return false;
            for (CallLogModel m : list) {
                if (m.type == type) m.isUp = true;
            }
            log.save();
            return true;
        } catch (Exception e) {
            Log.e(TAG, "upload " + kind + " failed", e);
            return false;
        }
    }

    private static boolean ok(String res) {
        try {
            return "1".equals(new JSONObject(res).optString("ok"));
        } catch (Exception e) {
            return false;
        }
    }
}
