/*
 * Wraps the server calls the app makes: login, logout, file download, sync download and upload,
 * update check, and generic GET and POST. Most methods pass the caller's actionCode through
 * MD.decode with the fixed key and mode below, strip newlines, and send the result as the action
 * parameter, either in the query string or as a form field. login, logout, sync_d_mp and httpGet
 * reuse one static DefaultHttpClient and overwrite the shared static request, params and response
 * fields on every call. httpPostBase64, httpPostup and httpPost build a fresh client each time.
 * Failures come back as a JSON string with an err key, an empty string, or false, depending on the
 * method.
 */
package com.pelsazo.ssx.util;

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
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class HttpUtil {
	
	/**
	 * Key and mode passed unchanged to every MD.decode call in this class, so changing either
	 * alters the action value sent by all of them.
	 */
	private static final String key = "xtcrm";
	
	private static final String action = "ENCODE";
	
	/**
	 * These request, response and params fields are static and are overwritten by each call of
	 * login, logout, sync_d_mp and httpGet; a call reads back only what it has just stored in
	 * them.
	 */
	private static HttpGet httpGet;
	
	private static HttpResponse httpResponse;
	
	private static HttpPost httpPost;
	
	private static HttpParams httpParameters;
	
	/**
	 * One client shared by login, logout, sync_d_mp and httpGet; timeouts are attached to each
	 * request rather than to this client.
	 */
	private static HttpClient httpClient = new DefaultHttpClient();
	
	/**
	 * Timeouts are in milliseconds. getFile and sync_d_mp_file apply them to URLConnection, while
	 * the shared-client methods set them on per-request HttpParams.
	 */
	private static final int CONNECT_TIME_OUT = 10000;//超时时间:10 秒钟
	
	private static final int READ_TIME_OUT = 20000;//超时时间:20 秒钟
	
	/**
	 * 登录
	 * @param server_domain
	 * @param actionCode
	 * @return
	 */
	public static String login(String server_domain,String actionCode){
		
		// Newlines are stripped from the decoded value before it is URL-encoded with the
		// one-argument URLEncoder.encode, which uses the platform default charset.
		String urlStr = server_domain+"/inf/loginok.xt?action="+URLEncoder.encode(MD.decode(actionCode, key, action).replace("\n", ""));
		
		// Fresh params for each call: 10 s to connect, and 20 s of socket inactivity before a read
		// fails.
		httpParameters = new BasicHttpParams();   
		
        HttpConnectionParams.setConnectionTimeout(httpParameters, CONNECT_TIME_OUT);   
        
        HttpConnectionParams.setSoTimeout(httpParameters, READ_TIME_OUT);
		
		httpGet = new HttpGet(urlStr);
		httpGet.setParams(httpParameters);
		
		String strResult = "";
		
		try {
			
			httpResponse = httpClient.execute(httpGet);
			
			// Only status 200 yields the body. Any other status consumes the entity, so the shared
			// client's connection is released, and returns the err JSON instead.
			if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK)

				strResult = EntityUtils.toString(httpResponse.getEntity(),"UTF-8");
			
			else {
				httpResponse.getEntity().consumeContent();
				strResult = "{\"err\":\"网络异常！\"}";
			}
			
		} catch (IOException e) {
			
			// On an I/O failure login returns the same err JSON as for a non-200 status, so
			// callers get parseable JSON in both failure paths.
			strResult = "{\"err\":\"网络异常！\"}";
			e.printStackTrace();
		}
		return strResult;
	}
	
	/**
	 * 登出
	 * @param server_domain
	 * @param actionCode
	 * @return
	 */
	public static String logout(String server_domain,String actionCode){
		
		String urlStr = server_domain + "/inf/logout.xt?action="+URLEncoder.encode(MD.decode(actionCode, key, action).replace("\n", ""));
		
		httpParameters = new BasicHttpParams();   
        
        HttpConnectionParams.setConnectionTimeout(httpParameters, CONNECT_TIME_OUT);   
        
        HttpConnectionParams.setSoTimeout(httpParameters, READ_TIME_OUT);
        
		httpGet = new HttpGet(urlStr);
		httpGet.setParams(httpParameters);
		
		String strResult = "";
		
		try {
			httpResponse = httpClient.execute(httpGet);
			
			if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) 
					
				strResult = EntityUtils.toString(httpResponse.getEntity(),"UTF-8");
			
			else {
				httpResponse.getEntity().consumeContent();
				strResult = "{\"err\":\"网络异常！\"}";
			}
			
		} catch (IOException e) {
			
			// Unlike login, an IOException here leaves strResult empty, so callers see an empty
			// string rather than the err JSON.
			e.printStackTrace();
		}
		
		return strResult;
	}
	
	/**
	 * 获取快拍文件
	 * @param server_domain
	 * @param actionCode
	 * @param savePath
	 * @return
	 */
	public static boolean getFile(String server_domain, String actionCode,
			String savePath) {

		// The decoded action is the same as in login but goes to the getfile endpoint; the
		// response body is written byte for byte to savePath.
		String urlStr = server_domain + "/inf/getfile.xt?action="+ URLEncoder.encode(MD.decode(actionCode, key, action).replace("\n", ""));
		
		boolean flag = false;
		try {
			URL url = new URL(urlStr);
			URLConnection conn = url.openConnection();
			if (conn != null) {
				 //设置超时间为10秒   
				conn.setConnectTimeout(CONNECT_TIME_OUT);   
				//设置下载超时时间
		        conn.setReadTimeout(READ_TIME_OUT); 
				InputStream is = null;
				FileOutputStream fos = null;
				BufferedOutputStream bos = null;
				// flag becomes true only after every byte has been copied and flushed. On any
				// exception the method returns false, and whatever was already written stays in
				// savePath.
				try {
					is = conn.getInputStream();
					fos = new FileOutputStream(savePath);
					bos = new BufferedOutputStream(fos);
					int offset;
					while ((offset = is.read()) != -1) {
						bos.write(offset);
					}
					bos.flush();
					flag = true;
				} finally {
					// Closing bos also closes fos, so the second close on the FileOutputStream has
					// no further effect.
					if (bos != null)
						bos.close();
					if (fos != null)
						fos.close();
					if (is != null)
						is.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return flag;
	}
	
	/**
	 * 同步数据
	 * @param server_domain
	 * @param actionCode
	 * @return
	 */
	public static String sync_d_mp(String server_domain, String actionCode) {
		
		// Unlike the GET methods, the decoded action travels as a UTF-8 url-encoded form field in
		// the POST body, so it is not URL-encoded by hand.
		String urlStr = server_domain + "/inf/sync/d.xt";
		
		String act = MD.decode(actionCode, key, action).replace("\n", "");
		
		httpParameters = new BasicHttpParams();   
		
        HttpConnectionParams.setConnectionTimeout(httpParameters, CONNECT_TIME_OUT);   
        
        HttpConnectionParams.setSoTimeout(httpParameters, READ_TIME_OUT); 
		
		httpPost = new HttpPost(urlStr);
		httpPost.setParams(httpParameters);
		
		String strResult = "";
			
		try {
			
			List<NameValuePair> pairs = new LinkedList<NameValuePair>();
			
			pairs.add(new BasicNameValuePair("action", act));
			
			httpPost.setEntity(new UrlEncodedFormEntity(pairs,HTTP.UTF_8));
			
			httpResponse = httpClient.execute(httpPost);
			
			if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) 
					
				strResult = EntityUtils.toString(httpResponse.getEntity(),"UTF-8");
			
			else {
				httpResponse.getEntity().consumeContent();
				strResult = "{\"err\":\"网络异常！\"}";
			}
			
		} catch (IOException e) {
			
			// An IOException leaves the result as an empty string.
			e.printStackTrace();
		}
		
		return strResult;
	}
	
	
	/**
	 * 下载同步用的压缩文件
	 * @param server_domain
	 * @param actionCode
	 * @param savePath
	 * @return
	 */
	public static boolean sync_d_mp_file(String server_domain, String actionCode,
			String savePath) {
		
		
		// actionCode is neither decoded nor URL-encoded here. It is placed verbatim before .gz as
		// the whole query string; for example, actionCode abc gives domain +
		// /system/mpinf_down.xt?abc.gz.
		String urlStr = server_domain+"/system/mpinf_down.xt?"+actionCode+".gz";

		boolean flag = false;
		try {
			URL url = new URL(urlStr);
			URLConnection conn = url.openConnection();
			if (conn != null) {
				//设置超时间为10秒   
				conn.setConnectTimeout(CONNECT_TIME_OUT);   
				//设置下载超时时间
		        conn.setReadTimeout(READ_TIME_OUT); 
				InputStream is = null;
				FileOutputStream fos = null;
				BufferedOutputStream bos = null;
				try {
					is = conn.getInputStream();
					fos = new FileOutputStream(savePath);
					bos = new BufferedOutputStream(fos);
					int offset;
					while ((offset = is.read()) != -1) {
						bos.write(offset);
					}
					bos.flush();
					flag = true;
				} finally {
					if (bos != null)
						bos.close();
					if (fos != null)
						fos.close();
					if (is != null)
						is.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
		
	}
	
	
	/**
	 * Reads fileName fully into memory, passes the bytes through Base64.encode, and posts them as
	 * upfile alongside the decoded action. It uses its own client with default parameters, so the
	 * class timeouts do not apply. Returns the body on 200, the err JSON on any other status, and
	 * an empty string after logging the stack on any exception, including a missing file.
	 */
	public static String httpPostBase64(String server_domain, String fileName,
			String actionCode) {
		String urlStr = server_domain + "/inf/sync/u.xt";
	
		String act = MD.decode(actionCode, key, action).replace("\n", "");
		try {
			File file = new File(fileName);
			FileInputStream in = new FileInputStream(file);
			// The buffer size comes from file.length cast to int; readFully throws EOFException if
			// the file yields fewer bytes than that.
			byte[] buffer = new byte[(int) file.length()];
			try {
				new DataInputStream(in).readFully(buffer);
			} finally {
				in.close();
			}
			String data = Base64.encode(buffer);

			HttpPost httpRequest = new HttpPost(urlStr);

			List<NameValuePair> pairs = new LinkedList<NameValuePair>();
			
			pairs.add(new BasicNameValuePair("action", act));
			
			pairs.add(new BasicNameValuePair("upfile", data));
			
			httpRequest.setEntity(new UrlEncodedFormEntity(pairs, HTTP.UTF_8));

			DefaultHttpClient httpClient = new DefaultHttpClient();
			
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				
				String strResult = EntityUtils.toString(httpResponse.getEntity(),HTTP.UTF_8);
				
				return strResult;
				
			} else {
				
				return "{\"err\":\"网络异常！\"}";
			}
		} catch (Exception e) {

			StackTraceElement[] stack = e.getStackTrace();
	         
	         for (int i = 0; i < stack.length; i++) {
	        	 
	        	 Log.d("Exception", stack[i].toString());
	         }
	         
	         Log.d("Exception",String.valueOf(e.getLocalizedMessage()));
		}

		return "";
	}
	
	/**
	 * Sends the same request to the same endpoint as httpPostBase64, but with only the action
	 * field and no upfile.
	 */
	public static String httpPostup(String server_domain, String actionCode) {
		
		String urlStr = server_domain + "/inf/sync/u.xt";
	
		String act = MD.decode(actionCode, key, action).replace("\n", "");
		try {

			HttpPost httpRequest = new HttpPost(urlStr);

			List<NameValuePair> pairs = new LinkedList<NameValuePair>();
			
			pairs.add(new BasicNameValuePair("action", act));
			
			httpRequest.setEntity(new UrlEncodedFormEntity(pairs, HTTP.UTF_8));

			DefaultHttpClient httpClient = new DefaultHttpClient();
			
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				
				String strResult = EntityUtils.toString(httpResponse.getEntity(),HTTP.UTF_8);
				
				return strResult;
				
			} else {
				
				return "{\"err\":\"网络异常！\"}";
			}
		} catch (Exception e) {

			StackTraceElement[] stack = e.getStackTrace();
	         
	         for (int i = 0; i < stack.length; i++) {
	        	 
	        	 Log.d("Exception", stack[i].toString());
	         }
	         
	         Log.d("Exception",String.valueOf(e.getLocalizedMessage()));
		}

		return "";
	}

	
	/**
	 * 检查更新
	 * @param url
	 * @return
	 * @throws Exception
	 */
    public static String updateGetContent(String url) throws Exception {  
        // 1.建立http请求  
        // 2.执行请求获得相应  
    	
        StringBuilder content = new StringBuilder();
        // A private client with a 3 s connect timeout and a 5 s socket timeout, both shorter than
        // the class constants.
        HttpClient client = new DefaultHttpClient();
        HttpParams httpParams = client.getParams();
        httpParams.setIntParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 3000);
        httpParams.setIntParameter(HttpConnectionParams.SO_TIMEOUT, 5000);
        // The url argument is not read; the request always goes to this fixed address.
        HttpUriRequest request = new HttpGet("http://update.example/3g/update/ver.json");
        // The status code is not checked, so an error-page body is returned as content too.
        // Exceptions from execute or from reading propagate to the caller.
        HttpResponse response = client.execute(request);
        HttpEntity entity = response.getEntity();
    	if (entity != null) {
    		BufferedReader reader = new BufferedReader(new InputStreamReader(entity.getContent(), "UTF-8"), 8192);
    		try {
    			for (String line = null; (line = reader.readLine()) != null;) {
    				// Each line gets a trailing newline, so the result ends with one unless the
    				// body is empty; a null entity yields an empty string.
    				content.append(line + "\n");
    			}
    		} finally {
    			reader.close();
    		}
    	}
    	return content.toString();
    } 
	
    /**
     * httpGet请求
     * @param url
     * @param actionCode
     * @return
     */
	public static String httpGet(String url, String actionCode) {
		
		// The url must carry no query string of its own, since ?action= is appended directly.
		String u = url+"?action="+URLEncoder.encode(MD.decode(actionCode, key, action).replace("\n", ""));
		
		httpParameters = new BasicHttpParams();   
        
        HttpConnectionParams.setConnectionTimeout(httpParameters, CONNECT_TIME_OUT);   
        
        HttpConnectionParams.setSoTimeout(httpParameters, READ_TIME_OUT);
		
		httpGet = new HttpGet(u);
		httpGet.setParams(httpParameters);
		
		String strResult = "";
		
		try {
			
			httpResponse = httpClient.execute(httpGet);
			
			Log.i("##debug", "getStatusCode:"+httpResponse.getStatusLine().getStatusCode());
			
			if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK)

				strResult = EntityUtils.toString(httpResponse.getEntity(),"UTF-8");
			
			else {
				httpResponse.getEntity().consumeContent();
				// The status code is appended to the message inside the err value; a 404, for
				// example, yields the message followed by 404.
				strResult = "{\"err\":\"网络异常！"+httpResponse.getStatusLine().getStatusCode()+"\"}";
			}
			
		} catch (IOException e) {
			
			// An I/O failure returns an empty string.
			e.printStackTrace();
		}
		return strResult;
		
	}
	
	/**
	 * httpPost请求
	 * @param urlStr
	 * @param actionCode
	 * @return
	 */
	public static String httpPost(String urlStr, String actionCode) {
	
		// Posts to urlStr exactly as given, building a new client with default params on each
		// call.
		String act = MD.decode(actionCode, key, action).replace("\n", "");
		
		String strResult = "";
		try {

			HttpPost httpRequest = new HttpPost(urlStr);

			List<NameValuePair> pairs = new LinkedList<NameValuePair>();
			
			pairs.add(new BasicNameValuePair("action", act));
			
			httpRequest.setEntity(new UrlEncodedFormEntity(pairs, HTTP.UTF_8));

			DefaultHttpClient httpClient = new DefaultHttpClient();
			
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				
				strResult = EntityUtils.toString(httpResponse.getEntity(),HTTP.UTF_8);
				
			} else {
				
				// The status code is kept in the err value, as in httpGet. The entity is left
				// unconsumed here; the client is local to this call.
				strResult = "{\"err\":\"网络异常！"+httpResponse.getStatusLine().getStatusCode()+"\"}";
			
			}
		} catch (Exception e) {
			
			// Any exception, runtime ones included, returns the empty result.
			e.printStackTrace();

		}
		return strResult;
	}
	
}
