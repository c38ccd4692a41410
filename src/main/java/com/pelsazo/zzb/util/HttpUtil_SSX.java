/*
 * Sends requests to a server and returns the raw response text, or saves a download to disk. Most
 * methods first pass encrypted_data through MD.decode with the key and action constants, strip
 * newlines, and send the result as an "action" parameter. That parameter goes either URL-encoded
 * in a GET query string or as a UTF-8 form field in a POST. login, logout, sync_d_mp and httpGet
 * share one static client and overwrite the static request, response and params fields on each
 * call, while the other POST methods build their own client. A 200 response yields the body, and
 * other statuses yield an "err" JSON string; failures yield an empty string, that err string or
 * false, depending on the method.
 */
package com.pelsazo.zzb.util;

import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class HttpUtil_SSX {
    /**
     * One client reused by login, logout, sync_d_mp and httpGet. Each of them consumes a non-200
     * body so the connection is released before the next request on it.
     */
    private static HttpClient httpClient = new DefaultHttpClient();

    /**
     * These request, response and params fields are overwritten by every call that uses them, so
     * they only ever hold the latest such call's values.
     */
    private static HttpGet httpGet;

    private static HttpPost httpPost;

    private static HttpResponse httpResponse;

    private static HttpParams httpParameters;

    /**
     * In milliseconds; used as the connect timeout both for HttpClient requests and for
     * URLConnection downloads.
     */
    private static final int CONNECT_TIME_OUT = 10000;

    /**
     * In milliseconds; the socket read timeout for the same requests.
     */
    private static final int READ_TIME_OUT = 20000;

    /**
     * Passed as the second argument to every MD.decode call in this class.
     */
    private static final String key = "CIPHER_KEY_PLACEHOLDER";

    /**
     * Third MD.decode argument. It is separate from the "action" request parameter name, which
     * carries the decoded text.
     */
    private static final String action = "ENCODE";

    public static String login(String server_domain, String encrypted_data) {
        String result = "";
        // Newlines are removed before encoding so none reach the query string. The one-argument
        // URLEncoder.encode uses the platform default charset.
        String url = server_domain + "/inf/loginok.xt?action="
                + URLEncoder.encode(MD.decode(encrypted_data, key, action).replace("\n", ""));
        // Fresh params for each call, giving 10 s connect and 20 s socket timeouts that apply to
        // this request only.
        httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, CONNECT_TIME_OUT);
        HttpConnectionParams.setSoTimeout(httpParameters, READ_TIME_OUT);
        httpGet = new HttpGet(url);
        httpGet.setParams(httpParameters);
        try {
            httpResponse = httpClient.execute(httpGet);
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                result = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
            } else {
                // Reading out the unused body frees the shared client's connection for its next
                // request.
                httpResponse.getEntity().consumeContent();
                result = "{\"err\":\"网络异常！\"}";
            }
        } catch (IOException e) {
            e.printStackTrace();
            // A network failure returns the same err JSON as a bad status, so callers see one
            // error shape.
            result = "{\"err\":\"网络异常！\"}";
        }
        return result;
    }

    /**
     * Same as login but against the logout path, except that an IOException leaves result as an
     * empty string instead of the err JSON.
     */
    public static String logout(String server_domain, String encrypted_data) {
        String result = "";
        String url = server_domain + "/inf/logout.xt?action="
                + URLEncoder.encode(MD.decode(encrypted_data, key, action).replace("\n", ""));
        httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, CONNECT_TIME_OUT);
        HttpConnectionParams.setSoTimeout(httpParameters, READ_TIME_OUT);
        httpGet = new HttpGet(url);
        httpGet.setParams(httpParameters);
        try {
            httpResponse = httpClient.execute(httpGet);
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                result = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
            } else {
                httpResponse.getEntity().consumeContent();
                result = "{\"err\":\"网络异常！\"}";
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Downloads the getfile response to filePath. It returns true only once every byte has been
     * written and flushed; an exception before the flush is printed and leaves the result false.
     */
    public static boolean getFile(String server_domain, String encrypted_data, String filePath) {
        String url = server_domain + "/inf/getfile.xt?action="
                + URLEncoder.encode(MD.decode(encrypted_data, key, action).replace("\n", ""));
        URL u;
        boolean downres = false;
        try {
            // A plain URLConnection GET with no status check. getInputStream throws for HTTP error
            // statuses, which the outer catch turns into false.
            u = new URL(url);
            URLConnection conn = u.openConnection();
            if (conn != null) {
                conn.setConnectTimeout(CONNECT_TIME_OUT);
                conn.setReadTimeout(READ_TIME_OUT);
                InputStream in = null;
                FileOutputStream out = null;
                BufferedOutputStream bout = null;
                try {
                    in = conn.getInputStream();
                    // 构造一个保存文件的路径
                    out = new FileOutputStream(filePath);
                    bout = new BufferedOutputStream(out);
                    int offset = 0;
                    // 开始读取
                    while ((offset = in.read()) != -1) {
                        bout.write(offset);
                    }

                    bout.flush();
                    // Set only after the flush, so a copy broken off by an exception reports
                    // false.
                    downres = true;
                } finally {
                    // 完毕，关闭所有链接
                    if (bout != null)
                        bout.close();
                    if (out != null)
                        out.close();
                    if (in != null)
                        in.close();

                }// end try finally;

            }// end if(conn);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return downres;
    }

    /**
     * POSTs the decoded action as a UTF-8 form field to the sync download path. It returns the
     * body on 200, the err JSON on another status, and an empty string on IOException.
     */
    public static String sync_d_mp(String server_domain, String encrypted_data) {
        String result = "";
        String url = server_domain + "/inf/sync/d.xt";
        String action_temp = MD.decode(encrypted_data, key, action).replace("\n", "");
        httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, CONNECT_TIME_OUT);
        HttpConnectionParams.setSoTimeout(httpParameters, READ_TIME_OUT);
        httpPost = new HttpPost(url);
        httpPost.setParams(httpParameters);
        try {
            List<NameValuePair> params = new LinkedList<NameValuePair>();
            params.add(new BasicNameValuePair("action", action_temp));
            httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            httpResponse = httpClient.execute(httpPost);
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                result = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
            } else {
                httpResponse.getEntity().consumeContent();
                result = "{\"err\":\"网络异常！\"}";
            }
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
        return result;
    }

    // sync_d_mp_file
    public static boolean sync_d_mp_file(String server_domain, String mpinf_down, String filePath) {
        // Nothing is decoded here. mpinf_down is appended unencoded, followed by ".gz", as the
        // whole query string, so "abc" requests "/system/mpinf_down.xt?abc.gz". The copy-and-close
        // steps then match getFile.
        String url = server_domain + "/system/mpinf_down.xt?" + mpinf_down + ".gz";
        URL u;
        boolean downres = false;
        try {
            u = new URL(url);
            URLConnection conn = u.openConnection();
            if (conn != null) {
                conn.setConnectTimeout(CONNECT_TIME_OUT);
                conn.setReadTimeout(READ_TIME_OUT);
                InputStream in = null;
                FileOutputStream out = null;
                BufferedOutputStream bout = null;
                try {
                    in = conn.getInputStream();
                    // 构造一个保存文件的路径
                    out = new FileOutputStream(filePath);
                    bout = new BufferedOutputStream(out);
                    int offset = 0;
                    // 开始读取
                    while ((offset = in.read()) != -1) {
                        bout.write(offset);
                    }

                    bout.flush();
                    downres = true;
                } finally {
                    // 完毕，关闭所有链接
                    if (bout != null)
                        bout.close();
                    if (out != null)
                        out.close();
                    if (in != null)
                        in.close();

                }// end try finally;

            }// end if(conn);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return downres;
    }

    // sync_d_mp_file end

    public static String httpPostBase64(String server_domain, String name, String encrypted_data) {
        // Uploads a file. The whole file is read into memory, Base64-encoded and posted as the
        // "upfile" field alongside the decoded action.
        String url = server_domain + "/inf/sync/u.xt";
        String action_temp = MD.decode(encrypted_data, key, action).replace("\n", "");
        String json_str = "";// 用于存放转换为json格式文档
        try {
            FileInputStream in = null;
            File file = new File(name);
            in = new FileInputStream(file);
            // The buffer is sized from file.length() cast to int, and readFully must fill it
            // exactly; it throws EOFException if fewer bytes arrive.
            byte[] buffer = new byte[(int) file.length()];
            new DataInputStream(in).readFully(buffer);
            String encodedImage = Base64.encode(buffer);
            in.close();
            HttpPost httpRequest = new HttpPost(url);

            List<NameValuePair> params = new LinkedList<NameValuePair>();
            params.add(new BasicNameValuePair("action", action_temp));
            params.add(new BasicNameValuePair("upfile", encodedImage));
            httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            // A new client on which no timeouts are set, unlike the shared one.
            HttpClient httpClient = new DefaultHttpClient();
            // 取得HttpResponse
            HttpResponse httpResponse = httpClient.execute(httpRequest);
            // POST请求成功
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                HttpEntity httpEntity = httpResponse.getEntity();
                json_str = EntityUtils.toString(httpEntity, "UTF-8");
            } else {
                json_str = "{\"err\":\"网络异常！\"}";
            }
        } catch (Exception e) {
            // Logs each stack frame as a separate line under the "Exception" tag, then the
            // message; String.valueOf turns a null message into "null".
            StackTraceElement[] messages = e.getStackTrace();
            int length = messages.length;
            for (int i = 0; i < length; i++) {
                Log.d("Exception", messages[i].toString());
            }
            Log.d("Exception", String.valueOf(e.getLocalizedMessage()));
            return "";
        }
        return json_str;
    }

    /**
     * Posts to the same upload path as httpPostBase64 but sends only the action field, through its
     * own client.
     */
    public static String httpPostup(String server_domain, String encrypted_data) {
        String url = server_domain + "/inf/sync/u.xt";
        String action_temp = MD.decode(encrypted_data, key, action)
                .replace("\n", "");
        String json_str = "";// 用于存放转换为json格式文档
        try {
            HttpPost httpRequest = new HttpPost(url);
            List<NameValuePair> params = new LinkedList<NameValuePair>();
            params.add(new BasicNameValuePair("action", action_temp));
            httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            HttpClient httpClient = new DefaultHttpClient();
            // 取得HttpResponse
            HttpResponse httpResponse = httpClient.execute(httpRequest);
            // POST请求成功
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                HttpEntity httpEntity = httpResponse.getEntity();
                json_str = EntityUtils.toString(httpEntity, "UTF-8");
            } else {
                json_str = "{\"err\":\"网络异常！\"}";
            }
        } catch (Exception e) {
            StackTraceElement[] messages = e.getStackTrace();
            for (StackTraceElement st : messages) {
                Log.d("Exception", st.toString());
            }
            Log.d("Exception", String.valueOf(e.getLocalizedMessage()));
            return "";
        }
        return json_str;
    }

    /**
     * Fetches the version file from a fixed address, with shorter 3 s connect and 5 s read
     * timeouts. Any exception propagates to the caller.
     */
    public static String updateGetContent(String update_path) throws Exception {
        StringBuilder sb = new StringBuilder();
        HttpClient client = new DefaultHttpClient();
        HttpParams httpParams = client.getParams();
        // 设置网络超时参数
        HttpConnectionParams.setConnectionTimeout(httpParams, 3000);
        HttpConnectionParams.setSoTimeout(httpParams, 5000);
        // 版本信息地址，忽略传入的参数
        String LOCALE_URL = "http://www.crmvendor.example/3g/update/ver.json";

        HttpGet httpGet = new HttpGet(LOCALE_URL);
        // The status code is not checked, so the body of any response is returned.
        HttpResponse response = client.execute(httpGet);
        HttpEntity entity = response.getEntity();
        if (entity != null) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(entity.getContent(), "UTF-8"), 8192);

            String line = null;
            while ((line = reader.readLine()) != null) {
                // Each line gets a newline appended, so content with at least one line ends with
                // "\n". A response without an entity yields an empty string.
                sb.append(line + "\n");
            }
            reader.close();
        }
        return sb.toString();
    }

    /**
     * url must carry no query of its own, because "?action=" is appended to it directly. This
     * method uses the shared client.
     */
    public static String httpGet(String url, String encrypted_data) {
        String result = "";
        String action_temp = MD.decode(encrypted_data, key, action).replace(
                "\n", "");
        String u = url + "?action=" + URLEncoder.encode(action_temp);
        httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, CONNECT_TIME_OUT);
        HttpConnectionParams.setSoTimeout(httpParameters, READ_TIME_OUT);
        httpGet = new HttpGet(u);
        httpGet.setParams(httpParameters);
        try {
            httpResponse = httpClient.execute(httpGet);
            Log.i("##debug",
                    "getStatusCode:"
                            + httpResponse.getStatusLine().getStatusCode());
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                result = EntityUtils.toString(httpResponse.getEntity(),
                        "UTF-8");
            } else {
                httpResponse.getEntity().consumeContent();
                // The err value ends with the status code; a 404, for example, appends "404"
                // inside the err text.
                result = "{\"err\":\"网络异常！" + httpResponse.getStatusLine().getStatusCode() + "\"}";
            }
        } catch (IOException e) {
            e.printStackTrace();
            // An IOException yields an empty string rather than the err JSON, which lets callers
            // tell a transport failure from a bad status.
            result = "";
        }
        return result;
    }

    /**
     * POST counterpart of httpGet. It uses its own client, returns the err JSON with the status
     * code on non-200, and returns an empty string on any exception.
     */
    public static String httpPost(String url, String encrypted_data) {
        String action_temp = MD.decode(encrypted_data, key, action)
                .replace("\n", "");
        String json_str = "";// 用于存放转换为json格式文档
        try {
            HttpPost httpRequest = new HttpPost(url);
            List<NameValuePair> params = new LinkedList<NameValuePair>();
            params.add(new BasicNameValuePair("action", action_temp));
            httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            HttpClient httpClient = new DefaultHttpClient();
            // 取得HttpResponse
            HttpResponse httpResponse = httpClient.execute(httpRequest);
            // POST请求成功
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                HttpEntity httpEntity = httpResponse.getEntity();
                json_str = EntityUtils.toString(httpEntity, "UTF-8");
            } else {
                json_str = "{\"err\":\"网络异常！" + httpResponse.getStatusLine().getStatusCode() + "\"}";
            }
        } catch (Exception e) {

            e.printStackTrace();
            return "";
        }
        return json_str;
    }

}
