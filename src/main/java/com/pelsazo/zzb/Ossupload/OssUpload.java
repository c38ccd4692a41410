/*
 * Downloads objects from an OSS bucket into files on external storage, reuses a file already there
 * instead of fetching again, and shows image objects in ImageViews through Picasso. getInstance
 * records the calling Activity and the DCIM folder in static fields and creates one shared client.
 * The credential provider reads that Activity's saved session values to fetch temporary keys from
 * the app server whenever the SDK needs them. Each download adds an async task to ossAsyncTasks,
 * streams the body into its file, reports percent progress, and compares the written length with
 * the reported content length. cancle stops every task added so far.
 */
package com.pelsazo.zzb.Ossupload;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.widget.ImageView;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.alibaba.sdk.android.oss.common.utils.IOUtils;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.google.gson.Gson;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.belnetia.teamin.model.TeaminHttp;
import com.pelsazo.zzb.Application;
import com.pelsazo.zzb.Model.OssModel;
import com.pelsazo.zzb.util.FileUtil;
import com.pelsazo.zzb.util.MD;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class OssUpload {
        /**
         * Bucket name used by every GetObjectRequest and by formAliPath.
         */
        public static String Bucket = "xt-upload";
        public static String endpoint = "http://oss-cn-hangzhou.aliyuncs.com";
    /**
     * Base of the credential request; the query string is appended straight after the trailing
     * "?".
     */
    public static String httpurl = TeaminHttp.getZZBhost()+"/inf2/zzbapi.xt/?";
        /**
         * Activity from the latest getInstance call; the credential provider reads its
         * preferences, and image loading posts to its UI thread, so it must be set before any
         * request runs.
         */
        private static Activity swin;
        private static final int REQUEST_EXTERNAL_STORAGE = 1;
        private static String[] PERMISSIONS_STORAGE = {"android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE"};
        /**
         * Shared instance; created once by getInstance and reused by every later call.
         */
        private static OssUpload ossUpload;
        UploadListener uploadListener;
        /**
         * DCIM folder, set again on every getInstance call; Downloadvideo, PicShowProgress and
         * removep all build their file paths under it.
         */
        static File path;
        /**
         * Every started download is added here, and only cancle empties the list, so finished
         * tasks stay in it until then.
         */
        List<OSSAsyncTask> ossAsyncTasks = new ArrayList<>();
        /**
         * The SDK calls getFederationToken when it needs keys to sign a request; any failure in
         * the fetch is printed and null is returned.
         */
        public static OSSCredentialProvider credentialProvider = new OSSFederationCredentialProvider() {
            @Override
            public OSSFederationToken getFederationToken() {
                try {
                    JSONObject paramm = new JSONObject();
                    JSONObject sid = new JSONObject();

                    // Reads the "UserInfo" preferences of swin; a missing entry becomes an empty
                    // string.
                    SharedPreferences sp = swin.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
                    // Joins the three session values, for example sid "a", ssn "b", ccn "c" gives
                    // "sid=a&ssn=b&ccn=c"; MD.getMD5Str of this string is sent as cr.
                    String userdata = "sid=" + sp.getString("sid", "") + "&ssn=" + sp.getString("ssn", "") + "&ccn=" + sp.getString("ccn", "");

                    sid.put("sid",sp.getString("sid", ""));

                    String cmd = "STS";
                    String stime = String.valueOf(System.currentTimeMillis() / 1000);
                    String appid = "YOUR_APP_ID";
                    String appkey = "YOUR_APP_KEY";
                    String cr = userdata;

                    String jsoncr = URLEncoder.encode(String.valueOf(sid), "UTF-8");
                    String param = URLEncoder.encode(String.valueOf(paramm), "UTF-8");

                    // Query string for the credential call: command, the raw session values, the
                    // derived cr value and the app identifiers.
                    String params =
                            "cmd=" + cmd
                                    + "&sid=" + sp.getString("sid", "")
                                    + "&ssn=" + sp.getString("ssn", "")
                                    + "&ccn=" + sp.getString("ccn", "")
                                    + "&cr=" + MD.getMD5Str(cr)
                                    + "&appid=" + appid
                                    + "&appkey=" + appkey;

                    String url = httpurl + params;

                    URL getUrl = new URL(url);
                    HttpURLConnection connection = (HttpURLConnection) getUrl.openConnection();
                    InputStream input = connection.getInputStream();
                    String jsonText = IOUtils.readStreamAsString(input, "utf-8");
                    // The reply must hold a "Res" object whose "body" is itself a JSON string; a
                    // missing key throws a JSONException, which the catch below turns into a null
                    // token.
                    JSONObject jsonObject = new JSONObject(jsonText);
                    String result = jsonObject.getJSONObject("Res").getString("body");
                    Gson g = new Gson();
                    // Gson maps the body onto OssModel, whose credentials carry the access key
                    // pair, security token and expiration.
                    OssModel ossModel = g.fromJson(result, OssModel.class);

                    String ak = ossModel.getCredentials().getAccessKeyId();
                    String sk = ossModel.getCredentials().getAccessKeySecret();
                    String token = ossModel.getCredentials().getSecurityToken();
                    String expiration = ossModel.getCredentials().getExpiration();

                    // The expiration string goes into the token so the SDK can tell when to call
                    // this provider again.
                    OSSFederationToken ossFederationToken = new OSSFederationToken(ak, sk, token, expiration);


                    return ossFederationToken;
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }

            }
        };
        OSS oss;
        /**
         * Builds the single client: 20 s connect and socket timeouts, at most 3 requests at once
         * and up to 3 retries; the application context keeps the client independent of any one
         * Activity.
         */
        public OssUpload(){
            ClientConfiguration conf = new ClientConfiguration();
            conf.setConnectionTimeout(20 * 1000); // 连接超时
            conf.setSocketTimeout(20 * 1000); // socket超时
            conf.setMaxConcurrentRequest(3); // 最大并发请求数
            conf.setMaxErrorRetry(3); // 失败后最大重试次数
            oss = new OSSClient(Application.getContext(),endpoint,credentialProvider,conf);
        }
        /**
         * Rebinds swin and path on every call, even when the instance already exists, so callbacks
         * use the most recent Activity.
         */
        public static OssUpload getInstance(Activity swin1){
            swin =  swin1;
            path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            if(ossUpload == null){
                ossUpload = new OssUpload();
            }
            // A null Activity skips the permission check, but swin is still replaced by that null.
            if(swin1!=null) {
                int permission = ActivityCompat.checkSelfPermission(swin,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);

                // The permission request is asynchronous and its answer is not awaited, so a
                // download started right after this can run before the user responds.
                if (permission != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(swin,
                            PERMISSIONS_STORAGE,
                            REQUEST_EXTERNAL_STORAGE);
                }
            }
            return  ossUpload;


        }
    /**
     * Returns a signed URL for the object, valid for 10 * 60 * 60 = 36000 seconds (10 hours), or
     * null when signing throws a ClientException.
     */
    public String formAliPath(String objectkey){
            // 生成带有效期的签名访问地址
            String url;
            try {
                url = oss.presignConstrainedObjectURL(Bucket, objectkey, 10 * 60 * 60);
            } catch (ClientException e) {
                e.printStackTrace();
                url =null;
            }
            return url;

        }
        /**
         * Saves the object under DCIM with the given file name; if FileUtil.checkFile accepts an
         * existing file, the listener gets its path at once and no request is made.
         */
        public void  Downloadvideo(String objectKey,String filename, final jinduListener onUploadProgress, final UploadListener listener){

        final File file = new File(path, "/" + filename);
        if (FileUtil.checkFile(file)) {
            listener.onUploadComplete(true, file.getPath());

        } else {
            GetObjectRequest get = new GetObjectRequest(Bucket, objectKey);
            // The callbacks below call the listener directly, without posting to the UI thread.
            ossAsyncTasks.add(oss.asyncGetObject(get, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
                @Override
                public void onSuccess(GetObjectRequest request, GetObjectResult result) {
                    // 请求成功
                    InputStream inputStream = result.getObjectContent();

                    // Copies the body in chunks of up to 1 MiB.
                    byte[] buffer = new byte[1048576];
                    int len;
                    OutputStream outputStream = null;
                    try {
                        outputStream = new FileOutputStream(file);
                        while ((len = inputStream.read(buffer)) != -1) {
                            // 处理下载的数据
                            outputStream.write(buffer, 0, len);
                            // Percent from bytes written so far: 524288 of 2097152 bytes gives
                            // 524288 * 100 / 2097152 = 25.
                            onUploadProgress.onUploadProgress(file.length() * 100 / result.getContentLength());
                        }
                        inputStream.close();
                        outputStream.close();
                        // A file shorter or longer than the reported length counts as failed and
                        // is deleted, so the next call does not treat it as a finished download.
                        if(file.length()!=result.getContentLength()){
                            listener.onUploadComplete(false, "下载失败");
                            FileUtil.deleteFile(file.getPath());
                            return;
                        }
                        listener.onUploadComplete(true, file.getPath());

                    } catch (IOException e) {
                        e.printStackTrace();
                        // On a read or write error both streams are closed and the partial file is
                        // removed before failure is reported.
                        FileUtil.closeQuietly(inputStream);
                        FileUtil.closeQuietly(outputStream);
                        FileUtil.deleteFile(file.getPath());
                        listener.onUploadComplete(false, e.getMessage());
                    }

                }
                @Override
                public void onFailure(GetObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                    // 请求异常
                    if (clientExcepion != null) {
                        // 本地异常如网络异常等
                        clientExcepion.printStackTrace();
                        listener.onUploadComplete(false, clientExcepion.getMessage());
                    }
                    if (serviceException != null) {
                        // 服务异常
                        Log.e("ErrorCode", serviceException.getErrorCode());
                        Log.e("RequestId", serviceException.getRequestId());
                        Log.e("HostId", serviceException.getHostId());
                        Log.e("RawMessage", serviceException.getRawMessage());
                        listener.onUploadComplete(false, serviceException.getMessage());
                    }

                }
            }));


        }
    }
    /**
     * 下载附件,图片
     */
    public void  Downloadappendix(String objectKey,String filename,final jinduListener onUploadProgress,final UploadListener listener){

            // Same flow as Downloadvideo, but the file goes to the public Documents folder, which
            // is created first when missing.
            File downpath =  Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
            if(!downpath.exists()){
                downpath.mkdirs();
            }
            // The file name is used as given, so two different keys saved with the same name share
            // one file.
            final File file = new File(downpath, "/" + filename);
            if (FileUtil.checkFile(file)) {
                listener.onUploadComplete(true, file.getPath());

            } else {
                GetObjectRequest get = new GetObjectRequest(Bucket, objectKey);
                ossAsyncTasks.add(oss.asyncGetObject(get, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
                    @Override
                    public void onSuccess(GetObjectRequest request, GetObjectResult result) {
                        // 请求成功
                        InputStream inputStream = result.getObjectContent();

                        byte[] buffer = new byte[1048576];
                        int len;
                        OutputStream outputStream = null;
                        try {
                            outputStream = new FileOutputStream(file);
                            while ((len = inputStream.read(buffer)) != -1) {
                                // 处理下载的数据
                                outputStream.write(buffer, 0, len);
                                onUploadProgress.onUploadProgress(file.length() * 100 / result.getContentLength());
                            }
                            inputStream.close();
                            outputStream.close();
                            // A length mismatch reports failure and deletes the file so the next
                            // call fetches it again.
                            if(file.length()!=result.getContentLength()){
                                listener.onUploadComplete(false, "下载失败");
                                FileUtil.deleteFile(file.getPath());
                                return;
                            }
                            listener.onUploadComplete(true, file.getPath());

                        } catch (IOException e) {
                            e.printStackTrace();
                            // On an IO error both streams are closed and the partial file deleted
                            // before the listener hears of the failure.
                            FileUtil.closeQuietly(inputStream);
                            FileUtil.closeQuietly(outputStream);
                            FileUtil.deleteFile(file.getPath());
                            listener.onUploadComplete(false, e.getMessage());
                        }

                    }
                    @Override
                    public void onFailure(GetObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                        // 请求异常
                        if (clientExcepion != null) {
                            // 本地异常如网络异常等
                            clientExcepion.printStackTrace();
                            listener.onUploadComplete(false, clientExcepion.getMessage());
                        }
                        if (serviceException != null) {
                            // 服务异常
                            Log.e("ErrorCode", serviceException.getErrorCode());
                            Log.e("RequestId", serviceException.getRequestId());
                            Log.e("HostId", serviceException.getHostId());
                            Log.e("RawMessage", serviceException.getRawMessage());
                            listener.onUploadComplete(false, serviceException.getMessage());
                        }
                    }
                }));

            }
    }
    /**
     * Shows an object in target, caching it under DCIM as MD.getMD5Str(key), or MD.getMD5Str(key +
     * "s") for the thumbnail when issu is true; an empty key does nothing, and issu must not be
     * null because it is unboxed.
     */
    public void PicShowProgress(final String objectKey, final ImageView target,final Boolean issu, final jinduListener onUploadProgress) {
        if (!("").equals(objectKey)) {
            String filename = MD.getMD5Str(objectKey);
            if(issu)filename = MD.getMD5Str(objectKey+"s");
            final File file = new File(path, "/" + filename);
            if (FileUtil.checkFile(file)) {
                // A cached file is loaded on the UI thread; if Picasso fails to decode it, removep
                // deletes both cached files and PicShow starts again, now without a cache and so
                // with a download.
                swin.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Picasso.with(swin).load(file).fit().centerInside().into(target, new Callback() {
                            @Override
                            public void onSuccess() {
                                onUploadProgress.onUploadProgress(100);
                            }
                            @Override
                            public void onError() {
                                removep(objectKey);
                                PicShow(objectKey, target, issu);
                            }
                        });
                    }
                });

            } else {
                // 先显示缩略图
                if(!issu)PicShow(objectKey, target, true);
                GetObjectRequest get = new GetObjectRequest(Bucket, objectKey);
                if(issu){
                    // Asks the server for a copy scaled to fit within 300 by 300 pixels, keeping
                    // its aspect ratio.
                    get.setxOssProcess("image/resize,m_lfit,w_300,h_300");
                }

                ossAsyncTasks.add(oss.asyncGetObject(get, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
                    @Override
                    public void onSuccess(GetObjectRequest request, GetObjectResult result) {
                        // 请求成功
                        InputStream inputStream = result.getObjectContent();
                        byte[] buffer = new byte[1048576];
                        int len;
                        OutputStream outputStream = null;
                        try {
                            outputStream = new FileOutputStream(file);
                            while ((len = inputStream.read(buffer)) != -1) {
                                // 处理下载的数据
                                outputStream.write(buffer, 0, len);
                                // Same percent as in the other downloads: bytes written times 100
                                // over the content length.
                                onUploadProgress.onUploadProgress(file.length() * 100 / result.getContentLength());
                            }
                            inputStream.close();
                            outputStream.close();
                            // A short or long write deletes both cached files for the key so a
                            // later call downloads again.
                            if(file.length()!=result.getContentLength()){
                                removep(objectKey);
                            }
                            if (file != null) {
                                swin.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Picasso.with(swin).load(file).fit().centerInside().into(target, new Callback() {
                                            @Override
                                            public void onSuccess() {
                                            }
                                            @Override
                                            public void onError() {
                                                // A decode failure removes the cached files so the
                                                // next call fetches them anew.
                                                removep(objectKey);
                                            }
                                        });
                                    }
                                });
                            }

                        } catch (IOException e) {
                            // The partial file is deleted; no callback reports this failure, and
                            // only the stack trace is printed.
                            e.printStackTrace();
                            FileUtil.closeQuietly(inputStream);
                            FileUtil.closeQuietly(outputStream);
                            FileUtil.deleteFile(file.getPath());
                        }

                    }
                    @Override
                    public void onFailure(GetObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                        // 请求异常
                        if (clientExcepion != null) {
                            // 本地异常如网络异常等
                            clientExcepion.printStackTrace();
                            Log.e("本地错误",clientExcepion.getMessage());
                        }
                        if (serviceException != null) {
                            // 服务异常
                            Log.e("ErrorCode", serviceException.getErrorCode());
                            Log.e("RequestId", serviceException.getRequestId());
                            Log.e("HostId", serviceException.getHostId());
                            Log.e("RawMessage", serviceException.getRawMessage());
                        }

                    }
                }));

            }
        }
    }

    /**
     * Same as PicShowProgress, but progress only goes to the log, tagged with the object key.
     */
    public void PicShow(final String objectKey, final ImageView target,final Boolean issu) {
        PicShowProgress(objectKey,target,issu, new jinduListener() {
            @Override
            public void onUploadProgress(long Progress) {
                Log.i("下载进度+"+objectKey,Progress+"%");
            }
        });
    }
    /**
     * Shows the full-size image, with the thumbnail first while it downloads.
     */
    public void PicShow(final String objectKey, final ImageView target) {
        PicShow(objectKey,target,false);
    }

    /**
     * Deletes both cached image files for a key, the full image and the "s" thumbnail, when they
     * exist; an empty key is ignored, and files from Downloadvideo or Downloadappendix are
     * untouched.
     */
    public void removep(String objectKey){
        if (!("").equals(objectKey)) {
            String filename = MD.getMD5Str(objectKey);
            if(FileUtil.isExistFile(path.getPath()+"/"+filename)){
                FileUtil.deleteFile(path.getPath()+"/"+filename);
            }
            filename = MD.getMD5Str(objectKey+"s");
            if(FileUtil.isExistFile(path.getPath()+"/"+filename)){
                FileUtil.deleteFile(path.getPath()+"/"+filename);
            }
        }

    }
    /**
     * Cancels every task added so far, including ones already finished, then empties the list.
     */
    public void cancle(){
            for (int i = 0; i < ossAsyncTasks.size(); i++) {
                OSSAsyncTask task = ossAsyncTasks.get(i);
                task.cancel();
            }
            ossAsyncTasks.clear();

        }
}
