package com.pelsazo.zzb.shake;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.pelsazo.zzb.util.BaseUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * The shake requests to the CRM (URL + /inf/shake.xt): getShakeData sends the ids the phone holds
 * and answers the new SMS batches, tasks and schedules (JsonShakeData); updateShakeDataSuccess
 * reports the handled ids. Both answer the raw JSON, or null when the request failed.
 */
public class NetworkController {
    private static final String TAG = "NetworkController";
    private Context mContext;
    private SharedPreferences sp;

    public NetworkController(Context context) {
        mContext = context;
        sp = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
    }

    public String getShakeData(String ids) {
        return post("getshakedata", ids);
    }

    public String updateShakeDataSuccess(String ids) {
        return post("updateshakedata", ids);
    }

    /** Logs in again with the saved account, so the next request carries a live session. */
    public void updateSid() {
        try {
            com.pelsazo.zzb.login.doLogin.doLogin(mContext).AutoLogin();
        } catch (Exception e) {
            Log.e(TAG, "updateSid", e);
        }
    }

    private String post(String cmd, String data) {
        try {
            String param = "cmd=" + cmd + "&sid=" + URLEncoder.encode(sp.getString("sid", ""), "UTF-8")
                    + "&ssn=" + URLEncoder.encode(sp.getString("ssn", ""), "UTF-8")
                    + "&ccn=" + URLEncoder.encode(sp.getString("ccn", ""), "UTF-8")
                    + "&data=" + URLEncoder.encode(data, "UTF-8");
            HttpURLConnection conn = (HttpURLConnection) new URL(BaseUtils.getLocalProperty("URL", mContext)
                    + "/inf/shake.xt").openConnection();
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream os = conn.getOutputStream();
            os.write(param.getBytes("UTF-8"));
            os.close();
            if (conn.getResponseCode() != 200) {
                return null;
            }
            InputStream is = conn.getInputStream();
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = is.read(buf)) > 0) bo.write(buf, 0, n);
            is.close();
            return bo.toString("UTF-8");
        } catch (Exception e) {
            Log.e(TAG, cmd + " failed", e);
            return null;
        }
    }
}
