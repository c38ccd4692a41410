/*
 * Keeps an in-memory list of call-log records mirrored to a JSON array string in the "UserInfo"
 * preferences, stored under a key made by joining the stored "com" and "part" values. getData
 * lazily builds one shared instance. Its constructor and getLogList both reload the list from
 * preferences. setCalllogList, addCallModel, addCallModelList and deleteCallModel each change the
 * list and then call save, which rewrites the whole array with a synchronous commit. isHaved looks
 * for an entry with the same number, call time and type.
 */
package com.pelsazo.zzb.callrecord;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.pelsazo.zzb.Model.CallLogModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhoneLog {
    /**
     * The shared instance lives in a static field; once built, it is reused whatever Context later
     * getData calls pass in.
     */
    private static PhoneLog phoneLog = null;
    /**
     * Preference key for the stored array. getLogList recomputes it, so a change of "com" or
     * "part" switches lists, and save writes under the key from the most recent load.
     */
    private  String userKey = "";
    private  List<CallLogModel> calllogList = new ArrayList<CallLogModel>();
    SharedPreferences sp;
    /**
     * Package-private constructor reached through getData. Any parse exception is swallowed, so a
     * bad element partway through leaves only the records parsed before it.
     */
    PhoneLog(Context context) {
        sp = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        userKey = sp.getString("com", "") + sp.getString("part", "");
        String phone = sp.getString(userKey,"[]");
        JSONArray phoneJson;
        try {
            phoneJson = new JSONArray(phone);
            for(int i = 0 ; i < phoneJson.length();i++){
                JSONObject tmpJson = phoneJson.getJSONObject(i);
                CallLogModel callLogModel = new CallLogModel(tmpJson);
                calllogList.add(callLogModel);
            }
        } catch (Exception e) {

        }

    }

    public static PhoneLog getData(Context context) {
        if (phoneLog == null) {
            phoneLog = new PhoneLog(context);
        }
        return phoneLog;
    }

    /**
     * Rereads preferences on every call and refills the same list object in place. Because clear
     * runs only after the array text parses, malformed text keeps the previous contents. The live
     * list is returned, so a caller's edits change this instance without saving.
     */
    public List<CallLogModel> getLogList() {
        try {
            userKey = sp.getString("com", "") + sp.getString("part", "");
            String phone = sp.getString(userKey,"[]");
            JSONArray phoneJson = new JSONArray(phone);
            calllogList.clear();
            for(int i = 0 ; i < phoneJson.length();i++){
                JSONObject tmpJson = phoneJson.getJSONObject(i);
                CallLogModel callLogModel = new CallLogModel(tmpJson);
                calllogList.add(callLogModel);
            }

        } catch (Exception e) {

        }

        return calllogList;
    }

    public void setCalllogList(List<CallLogModel> list) {
        // Keeps the caller's list object itself, so the caller and this class share one list from
        // here on.
        calllogList = list;
        save();
    }

    @SuppressLint("ApplySharedPref")
    public void save() {
        JSONArray phoneJson = new JSONArray();
        for(int i = 0 ; i < calllogList.size(); i++ ){
            try {
                phoneJson.put(i,calllogList.get(i).getJson());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // commit blocks until the write finishes, which is why the ApplySharedPref lint warning is
        // suppressed.
        sp.edit().putString(userKey, phoneJson.toString()).commit();

    }

    public void addCallModel(CallLogModel callLogModel) {
        calllogList.add(callLogModel);
        save();
    }

    public void addCallModelList(List<CallLogModel> list) {
        for (CallLogModel tmpModel: list) {
            calllogList.add(tmpModel);
        }
        save();
    }

    public void deleteCallModel(CallLogModel callLogModel) {
        // Removes only the first element equal to the argument; if none matches, the list is
        // unchanged but is still saved.
        calllogList.remove(callLogModel);
        save();
    }

    /**
     * Returns true at the first entry whose num matches by equals and whose callTime and type
     * match by ==. For example, a record with the same number and time but a different type does
     * not count. An empty list gives false.
     */
    public boolean isHaved(CallLogModel callLogModel) {
        CallLogModel tmpCallLog ;
        boolean ishaved = false;

        for(int i = 0; i< calllogList.size(); i++) {
            tmpCallLog = calllogList.get(i);
            if(tmpCallLog.num.equals(callLogModel.num)
                    &&
                    tmpCallLog.callTime == callLogModel.callTime
                    &&
                    tmpCallLog.type == callLogModel.type) {
                ishaved = true;
                break;
            } else {
                ishaved = false;
            }
        }

        return ishaved;
    }
}
