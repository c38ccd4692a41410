package com.pelsazo.zzb.callrecord;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.util.Log;

import com.pelsazo.zzb.util.BaseUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * Uploads the call recordings listed under "callrecordlogup" that are not yet up, over Wi-Fi only.
 * The result reaches the handler as a String: ok, nowifi, nodataup or 网络异常！500.
 */
public class doCallRecord {
    private static final String TAG = "doCallRecord";
    private Context context;
    private SharedPreferences sp;

    private doCallRecord(Context context) {
        this.context = context;
        sp = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
    }

    public static doCallRecord doCallRecord(Context context) {
        return new doCallRecord(context);
    }

    public void up(final Handler handler) {
        new Thread() {
            @Override
            public void run() {
                String res = upAll();
                if (handler != null) {
                    handler.obtainMessage(0, res).sendToTarget();
                }
            }
        }.start();
    }

    String upAll() {
        synchronized (doCallRecord.class) {
            return upLocked();
        }
    }

    private String upLocked() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected() || info.getType() != ConnectivityManager.TYPE_WIFI) {
            return "nowifi";
        }
        try {
            JSONObject all = new JSONObject(sp.getString("callrecordlogup", "{}"));
            String url = BaseUtils.getLocalProperty("URL", context) + "/inf/cti.xt";
            int count = 0;
            for (Iterator<String> keys = all.keys(); keys.hasNext(); ) {
                String key = keys.next();
                JSONObject j = all.getJSONObject(key);
                if (j.optBoolean("isdataup")) continue;
                File file = new File(CallRecordActivity.filePath + j.getString("fname") + "." + j.getString("ftype"));
                if (!file.exists()) continue;
                String answer = post(url, j, file);
                if (!"1".equals(new JSONObject(answer).optString("ok"))) {
                    return "网络异常！500";
                }
                j.put("isdataup", true);
                all.put(key, j);
                sp.edit().putString("callrecordlogup", all.toString()).commit();
                count++;
            }
            return count == 0 ? "nodataup" : "ok";
        } catch (Exception e) {
            Log.e(TAG, "upload failed", e);
            return "网络异常！500";
        }
    }

    /** A multipart POST of the recording with its call's fields and the session. */
    private String post(String url, JSONObject j, File file) throws Exception {
        String boundary = "----callrecord" + System.currentTimeMillis();
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(30000);
        conn.setReadTimeout(30000);
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        OutputStream os = conn.getOutputStream();
        String[][] fields = {{"cmd", "CALLRECORD"}, {"sid", sp.getString("sid", "")}, {"ssn", sp.getString("ssn", "")},
                {"ccn", sp.getString("ccn", "")}, {"tel", j.optString("number")}, {"calltime", j.optString("calltime")},
                {"duration", j.optString("duration")}, {"inout_flag", j.optString("inout_flag")}};
        for (String[] f : fields) {
            os.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + f[0] + "\"\r\n\r\n" + f[1] + "\r\n").getBytes("UTF-8"));
        }
        os.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + file.getName()
                + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
        InputStream in = new FileInputStream(file);
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) os.write(buf, 0, n);
        in.close();
        os.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
        os.close();
        InputStream is = conn.getInputStream();
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        while ((n = is.read(buf)) > 0) bo.write(buf, 0, n);
        is.close();
        return bo.toString("UTF-8");
    }
}
