package com.pelsazo.zzb.util;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * Posts to the CRM backend. Parameters come as one form string "a=1&b=2" (values already
 * URL-encoded where the caller needs it). A reply other than 200 gives {"err":"网络异常！"}, a
 * failed connection "".
 */
public class HttpUtil {

    private static final String TAG = "HttpUtil";

    private static final int CONNECT_TIME_OUT = 10000;

    private static final int READ_TIME_OUT = 30000;

    /** Key of the keyed "action" coding for the Base64 file upload. */
    private static final String key = "A7E276FA";

    private static final String NET_ERR = "{\"err\":\"网络异常！\"}";

    /**
     * Posts param as the form body of url.
     */
    public static String httpPost(String url, String param) {
        try {
            HttpPost post = new HttpPost(url);
            StringEntity entity = new StringEntity(param, HTTP.UTF_8);
            entity.setContentType("application/x-www-form-urlencoded; charset=UTF-8");
            post.setEntity(entity);
            return execute(post, CONNECT_TIME_OUT, READ_TIME_OUT, CONNECT_TIME_OUT);
        } catch (Exception e) {
            Log.d(TAG, "httpPost " + url + ": " + e);
        }
        return "";
    }

    /**
     * Posts the file at fileName Base64-encoded as "upfile", with the parameters str coded into
     * "action" (MD.strcode with this class's key).
     */
    public static String httpPostBase64(String url, String fileName, String str) {
        String act = MD.strcode(str, key, "ENCODE").replace("\n", "");
        try {
            String data = Base64.encode(readFile(new File(fileName)));
            HttpPost post = new HttpPost(url);
            List<NameValuePair> pairs = new LinkedList<NameValuePair>();
            pairs.add(new BasicNameValuePair("action", act));
            pairs.add(new BasicNameValuePair("upfile", data));
            post.setEntity(new UrlEncodedFormEntity(pairs, HTTP.UTF_8));
            return execute(post, CONNECT_TIME_OUT, READ_TIME_OUT, CONNECT_TIME_OUT);
        } catch (Exception e) {
            Log.d(TAG, "httpPostBase64 " + url + ": " + e);
        }
        return "";
    }

    /**
     * Posts the parameters of param and the file at filePath (field "upfile") as
     * multipart/form-data; with no file (null, empty or missing path) only the parameters go.
     */
    public static String uploadFile(String filePath, String url, String param) {
        File file = filePath == null || filePath.length() == 0 ? null : new File(filePath);
        try {
            return multpost(url, param, "upfile", file, CONNECT_TIME_OUT, READ_TIME_OUT, CONNECT_TIME_OUT);
        } catch (IOException e) {
            Log.d(TAG, "uploadFile " + url + ": " + e);
        }
        return "";
    }

    /**
     * Posts the parameters of param and file (as field fileField, left out when file is null or
     * missing) as multipart/form-data. connectTimeout and readTimeout bound the connection and each
     * read; poolTimeout bounds the wait for a free connection. All in milliseconds.
     */
    public static String multpost(String url, String param, String fileField, File file,
                                  int connectTimeout, int readTimeout, int poolTimeout) throws IOException {
        String boundary = "----zzb" + Long.toHexString(System.currentTimeMillis());
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if (param != null && param.length() > 0) {
            for (String pair : param.split("&")) {
                if (pair.length() == 0) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + name
                        + "\"\r\n\r\n").getBytes("UTF-8"));
                body.write(value.getBytes("UTF-8"));
                body.write("\r\n".getBytes("UTF-8"));
            }
        }
        if (file != null && file.isFile()) {
            body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fileField
                    + "\"; filename=\"" + file.getName()
                    + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
            body.write(readFile(file));
            body.write("\r\n".getBytes("UTF-8"));
        }
        body.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
        HttpPost post = new HttpPost(url);
        ByteArrayEntity entity = new ByteArrayEntity(body.toByteArray());
        entity.setContentType("multipart/form-data; boundary=" + boundary);
        post.setEntity(entity);
        return execute(post, connectTimeout, readTimeout, poolTimeout);
    }

    @SuppressWarnings("deprecation")
    private static String execute(HttpPost post, int connectTimeout, int readTimeout, int poolTimeout)
            throws IOException {
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, connectTimeout);
        HttpConnectionParams.setSoTimeout(params, readTimeout);
        ConnManagerParams.setTimeout(params, poolTimeout);
        DefaultHttpClient client = new DefaultHttpClient(params);
        try {
            HttpResponse response = client.execute(post);
            if (response.getStatusLine().getStatusCode() == 200) {
                return EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
            }
            return NET_ERR;
        } finally {
            client.getConnectionManager().shutdown();
        }
    }

    private static byte[] readFile(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream((int) file.length());
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
