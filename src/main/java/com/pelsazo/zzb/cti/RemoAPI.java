package com.pelsazo.zzb.cti;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * The caller-ID database's requests: the core-data answer (kept in the ClientContext's down JSON)
 * and the download of its file, with progress sent to the handler.
 */
public class RemoAPI {
    private static final String TAG = "cti.RemoAPI";
    private ClientContext context;

    public RemoAPI(ClientContext context) {
        this.context = context;
    }

    /** POSTs param to service_domain; the answer becomes the context's down JSON. */
    public void downAndup(String service_domain, String param) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(service_domain).openConnection();
        conn.setConnectTimeout(30000);
        conn.setReadTimeout(30000);
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        OutputStream os = conn.getOutputStream();
        os.write(param.getBytes("UTF-8"));
        os.close();
        InputStream is = conn.getInputStream();
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = is.read(buf)) > 0) bo.write(buf, 0, n);
        is.close();
        String result = bo.toString("UTF-8");
        Log.d(TAG, "downAndup : " + result);
        context.setDownJson(result);
    }

    /**
     * Downloads url into savepath + filename. size is the file's length as the server announced
     * it, used for the progress when the answer has no length.
     */
    public void downFile(String url, String savepath, String filename, Handler handler, String size) throws Exception {
        File dir = new File(savepath);
        if (!dir.exists() && !dir.mkdirs()) {
            send(handler, "创建下载目录失败，请检查重试。", "", "");
            return;
        }
        send(handler, "", "begin", "");
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(30000);
        conn.setReadTimeout(30000);
        int total = conn.getContentLength();
        if (total <= 0) {
            try {
                total = Integer.parseInt(size);
            } catch (NumberFormatException e) {
                total = 0;
            }
        }
        InputStream is = conn.getInputStream();
        OutputStream os = new FileOutputStream(new File(dir, filename));
        byte[] buffer = new byte[4096];
        int bytes, done = 0, last = -1;
        while ((bytes = is.read(buffer)) != -1) {
            os.write(buffer, 0, bytes);
            done += bytes;
            int jd = total > 0 ? (int) ((double) done / total * 100) : 0;
            if (jd != last) {
                send(handler, "", "downloading", "" + jd);
                last = jd;
            }
        }
        os.close();
        is.close();
        send(handler, "", "end", "");
    }

    private static void send(Handler handler, String err, String stat, String jd) throws Exception {
        Message msg = handler.obtainMessage();
        JSONObject obj = new JSONObject();
        obj.put("type", "df");
        obj.put("err", err);
        obj.put("stat", stat);
        obj.put("jd", jd);
        msg.obj = obj;
        msg.sendToTarget();
    }
}
