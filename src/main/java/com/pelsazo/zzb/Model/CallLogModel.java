package com.pelsazo.zzb.Model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One entry of the call and SMS log that PhoneLog keeps and doCTIReceiver uploads.
 * type 0 is a call and 1 an SMS; inout_flag 0 is incoming (received), 1 outgoing (sent);
 * call_flag 0 is a missed call; locaName is the recording's file name under FileUtil.getRootCallPath().
 */
public class CallLogModel {
    public long callTime;
    public String num = "";
    public String contentstr = "";
    public int type;
    public int inout_flag;
    public int call_flag;
    public int duration;
    public String locaName = "";
    public boolean isUp;

    public CallLogModel() {
    }

    public CallLogModel(JSONObject json) {
        callTime = json.optLong("callTime");
        num = json.optString("num");
        contentstr = json.optString("contentstr");
        type = json.optInt("type");
        inout_flag = json.optInt("inout_flag");
        call_flag = json.optInt("call_flag");
        duration = json.optInt("duration");
        locaName = json.optString("locaName");
        isUp = json.optBoolean("isUp");
    }

    public JSONObject getJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("callTime", callTime);
        json.put("num", num);
        json.put("contentstr", contentstr);
        json.put("type", type);
        json.put("inout_flag", inout_flag);
        json.put("call_flag", call_flag);
        json.put("duration", duration);
        json.put("locaName", locaName);
        json.put("isUp", isUp);
        return json;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CallLogModel)) return false;
        CallLogModel m = (CallLogModel) o;
        return callTime == m.callTime && type == m.type && num.equals(m.num);
    }

    @Override
    public int hashCode() {
        return (int) callTime * 31 + type;
    }
}
