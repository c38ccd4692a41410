/*
 * Builds form-encoded bodies for remote commands, posts them, and returns the server's reply text.
 * Most methods share one pattern: append cmd, sid, ssn, ccn and command-specific fields into a
 * StringBuffer, then post with 30000 timeouts through either HttpUtil. On any exception most
 * return a fixed Chinese network-error string instead of throwing, so callers must inspect the
 * returned text. getFile and downFile stream a URL to a file; downFile reports progress to a
 * Handler as JSON objects with type "df" and fields err, stat and jd. getVerInfo returns the first
 * element of a JSON array, or null.
 */
package com.pelsazo.zzb.remoapi;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.pelsazo.zzb.util.FileUtil;
import xt.crm.mobi.o.util.HttpUtil;

public class RemoAPI {

	// remoapi的get cmd方法
	public String buildCustomer_sync_d_rs1(String url, String cmd, String sid,
			String ssn, String ccn, String ls_stamp) {

		String result = "";
		try {


			StringBuffer str = new StringBuffer();
			// cmd, sid, ssn and ccn are URL-encoded, but ls_stamp is appended raw and must already
			// be URL-safe.
			str = str.append("cmd=" + URLEncoder.encode(cmd));
			str = str.append("&sid=" + URLEncoder.encode(sid));
			str = str.append("&ssn=" + URLEncoder.encode(ssn));
			str = str.append("&ccn=" + URLEncoder.encode(ccn));
			str = str.append("&ls_stamp=" + ls_stamp);

			// 用post将获得的json串保存在result
			result = HttpUtil.post1(url, str.toString(), 30000, 30000,30000);
			return result;
		} catch (Exception e) {
			// The error text is returned in the same String as a server reply, so callers can tell
			// them apart only by content.
			result = "网络异常,请重试";
			e.printStackTrace();
		}
		return result;
	}

	// remoapi的consumer 新建,送sid就好了
	public String buildCustomer_sync_d_cu_type(String url,
			 String cmd, String sid, String ssn,
			String ccn, String ls_stamp) {

		String result = "";
		try {

			StringBuffer str = new StringBuffer();
			str = str.append("cmd=" + URLEncoder.encode(cmd));
			str = str.append("&sid=" + URLEncoder.encode(sid));
			str = str.append("&ssn=" + URLEncoder.encode(ssn));
			str = str.append("&ccn=" + URLEncoder.encode(ccn));
			str = str.append("&ls_stamp=" + ls_stamp);

			// 用post将获得的json串保存在result
			result = HttpUtil.post1(url, str.toString(), 30000, 30000,30000);

			return result;
		} catch (Exception e) {
			result = "网络异常,请重试";
			e.printStackTrace();
		}
		return result;
	}

	public String buildCustomer_sync_u_qcu(String url, String cmd, String sid, String ssn,
			String ccn, String s) {

		String result = "";
		try {

			StringBuffer str = new StringBuffer();
			// The command sent is always sync_u_qcu, whatever cmd is passed.
			str = str.append("cmd=sync_u_qcu");
			str = str.append("&sid=" + URLEncoder.encode(sid));
			str = str.append("&ssn=" + URLEncoder.encode(ssn));
			str = str.append("&ccn=" + URLEncoder.encode(ccn));
			// s: 已拼好的客户字段参数
			str = str.append("&" + s);

			// 用post将获得的json串保存在result
			result = HttpUtil.post1(url, str.toString(), 30000, 30000,30000);
			return result;
		} catch (Exception e) {
			result = "网络异常,请重试";
			e.printStackTrace();
		}
		return result;
	}
	
	public String buildCustomer_sync_u_qcu(String url, String cmd, String sid, String ssn,
			String ccn, String s,String picPath) {

		String result = "";
		try {

			StringBuffer str = new StringBuffer();
			str = str.append("cmd=sync_u_qcu");
			str = str.append("&sid=" + URLEncoder.encode(sid));
			str = str.append("&ssn=" + URLEncoder.encode(ssn));
			str = str.append("&ccn=" + URLEncoder.encode(ccn));
			// s: 已拼好的客户字段参数
			str = str.append("&" + s);

			// 用post将获得的json串保存在result
			result =com.pelsazo.zzb.util.HttpUtil.httpPostBase64(url, picPath, str.toString());
			return result;
		} catch (Exception e) {
			result = "网络异常,请重试";
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * @param picUrl
	 *            要下载的图片路径，本地路径也能用。
	 * @param savePath
	 *            图片保存地址
	 * @return boolean 是否成功保存图片
	 */
	public boolean getFile(String picUrl, String savePath) {
		BufferedOutputStream bos = null;
		InputStream r = null;
		try {
			FileOutputStream fos = new FileOutputStream(savePath);
			bos = new BufferedOutputStream(fos);
			// Copies one byte per read; the BufferedOutputStream batches the writes. The method
			// returns true only after flush succeeds; any exception returns false, and both
			// streams are closed in finally either way.
			r = HttpUtil.get(picUrl);
			int i;
			while ((i = r.read()) != -1) {
				bos.write(i);
			}
			bos.flush();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			FileUtil.closeQuietly(bos);
			FileUtil.closeQuietly(r);
		}

		return false;
	}

	public String CTI_CHECKTEL(String url, String cmd, String sid, String ssn,
			String ccn, String phonenumber) {
		
		String result = "";
		Log.i("CTI_CHECKTEL", url+"#"+cmd+"#"+sid+"#"+ssn+"#"+ccn+"#"+phonenumber);
		try {
			StringBuffer str = new StringBuffer();
			// cmd and tel are appended without encoding, unlike sid, ssn and ccn.
			str = str.append("cmd=" + cmd);
			str = str.append("&sid=" + URLEncoder.encode(sid));
			str = str.append("&ssn=" + URLEncoder.encode(ssn));
			str = str.append("&ccn=" + URLEncoder.encode(ccn));
			str = str.append("&tel=" + phonenumber);
			// 用post将获得的json串保存在result
			result = com.pelsazo.zzb.util.HttpUtil.httpPost(url, str.toString());
			return result;
		} catch (Exception e) {
			result = "网络异常,请重试";
			e.printStackTrace();
		}
		return result;
	}

	public String CTI_MESSAGE_phone(String url, String cmd, String sid,
			String ssn, String ccn, String data) {
		String result = "";
		try {
			StringBuffer str = new StringBuffer();
			str = str.append("cmd=" + cmd);
			// kind=1 here versus kind=2 in CTI_MESSAGE_sms; CTI_MESSAGE_IsCallRecord also sends
			// kind=1, so for the same arguments it builds the same body as this method.
			str = str.append("&kind=1");
			str = str.append("&sid=" + URLEncoder.encode(sid));
			str = str.append("&ssn=" + URLEncoder.encode(ssn));
			str = str.append("&ccn=" + URLEncoder.encode(ccn));
			// data is appended unencoded and must already be URL-safe.
			str = str.append("&data=" + data);

			Log.i("##debug", data);
			Log.i("#######re", str.toString());

			// 用post将获得的json串保存在result
			result = HttpUtil.post1(url, str.toString(), 30000, 30000,30000);
			return result;
		} catch (Exception e) {
			result = "网络异常,请重试";
			e.printStackTrace();
		}
		return result;
	}

	public String CTI_MESSAGE_sms(String url, String cmd, String sid,
			String ssn, String ccn, String data) {
		String result = "";
		try {
			StringBuffer str = new StringBuffer();
			str = str.append("cmd=" + cmd);
			str = str.append("&kind=2");
			str = str.append("&sid=" + URLEncoder.encode(sid));
			str = str.append("&ssn=" + URLEncoder.encode(ssn));
			str = str.append("&ccn=" + URLEncoder.encode(ccn));
			str = str.append("&data=" + data);

			Log.i("#######re", str.toString());

			// 用post将获得的json串保存在result
			result = HttpUtil.post1(url, str.toString(), 30000, 30000,30000);
			return result;
		} catch (Exception e) {
			result = "网络异常,请重试";
			e.printStackTrace();
		}
		return result;
	}

	public String CTI_MESSAGE_IsCallRecord(String url, String cmd, String sid,
			String ssn, String ccn, String data) {
		String result = "";
		try {
			StringBuffer str = new StringBuffer();
			str = str.append("cmd=" + cmd);
			str = str.append("&kind=1");
			str = str.append("&sid=" + URLEncoder.encode(sid));
			str = str.append("&ssn=" + URLEncoder.encode(ssn));
			str = str.append("&ccn=" + URLEncoder.encode(ccn));
			str = str.append("&data=" + data);

			Log.i("##debug", data);
			Log.i("#######re", str.toString());
			// 用post将获得的json串保存在result
			result = HttpUtil.post1(url, str.toString(), 30000, 30000,30000);
			return result;
		} catch (Exception e) {
			result = "网络异常,请重试";
			e.printStackTrace();
		}
		return result;
	}

	// 检查升级：获取最新版本信息（返回数组中的第一项）
	public JSONObject getVerInfo(String url) {
		JSONObject jsono = null;
		JSONArray json = null;
		try {
			// Any failure leaves json null, so the method returns null. An empty array makes
			// getJSONObject(0) throw, which is caught, and null is also returned.
			json = new JSONArray(HttpUtil.updateGetContentS(url));
		} catch (JSONException e1) {
			e1.printStackTrace();
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		if (json != null) {
			try {
				jsono = json.getJSONObject(0);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return jsono;
	}

	/*
	 * ----------------------------- 从网络下载文件包括升级包
	 * ----------------------------- filename 将下载的文件名称
	 * downLoadurl版本文件的下载网址
	 * savepath 要存放的地址
	 */
	/*
	 * 通过Handler发送的消息：
	 * err = 文件下载后附带的错误信息 stat = begin下载重新开始, downloading下载中 , end下载结束
	 * jd = 下载进度(%)
	 */
	public void downFile( String downLoadurl,String savepath,String filename,Handler zheHandler) throws Exception {
		
		Message err;
		// This message is obtained up front and is used by whichever of the two error branches
		// runs.
		err = zheHandler.obtainMessage();
		
		URL url;
		URLConnection urlc;
		
		if (FileUtil.isSD() == true) {
			url = new URL( downLoadurl);
			urlc = url.openConnection();
			int timeOut =	urlc.getReadTimeout();

			// The branch is skipped only when the read timeout equals 5; a new URLConnection
			// reports 0 by default, so it is normally taken.
			if (timeOut != 5) {
				// 查看指定文件夹是否存在
				File file = new File( savepath);
				if (file.exists() == false) {
					// When mkdirs fails, an error message is sent but the method does not stop and
					// goes on to create the file.
					boolean b = file.mkdirs();
					if (b == false){
						Message star;
						star = zheHandler.obtainMessage();
						star.obj = new JSONObject(
								"{\"type\":\"" + "df" + "\",\"err\":\""
										+ "创建下载目录失败，请检查重试。" + "\",\"stat\":\""
										+ "" + "\",\"jd\":\"" + ""
										+ "\"}");
						star.sendToTarget();
					}					
				}
				// 创建文件
				File apkFile = new File(savepath + filename);
				// createNewFile returns false if the file exists; the FileOutputStream below then
				// truncates it.
				apkFile.createNewFile();

				Message star;
				star = zheHandler.obtainMessage();
				star.obj = new JSONObject("{\"type\":\"" + "df" + "\",\"err\":\""
						+ "" + "\",\"stat\":\"" + "begin" + "\",\"jd\":\""
						+ "" + "\"}");
				star.sendToTarget();
				
				InputStream inputStream = urlc.getInputStream();
				OutputStream os = null;
				try {
					os = new FileOutputStream(apkFile);
					// 创建数据缓冲池
					byte[] buffer = new byte[1024];
					// 每次等到的网络流数据量
					//bytes为了保持循环接收字流用的。
					int FileLength = urlc.getContentLength();

					int bytes = 0;
					int DownedFileLength = 0;

					// One "downloading" message is sent per read of up to 1024 bytes, not per
					// percentage step.
					while ((bytes = inputStream.read(buffer)) != -1) {
						DownedFileLength += bytes;
						os.write(buffer, 0, bytes);
						Message msg = zheHandler.obtainMessage();

						msg.obj = new JSONObject(
								"{\"type\":\"" + "df" + "\",\"err\":\""
										+ "" + "\",\"stat\":\"" + "downloading"
										+ "\",\"jd\":\""
										+ (int) ((double) DownedFileLength / FileLength * 100) + "\"}");
						msg.sendToTarget();
					}
					os.flush();
				} finally {
					FileUtil.closeQuietly(os);
					FileUtil.closeQuietly(inputStream);
				}
			} else {
				err.obj = new JSONObject(
						"{\"type\":\"" + "df" + "\",\"err\":\""
								+ "远端连接有误，请检查重试。" + "\",\"stat\":\""
								+ "" + "\",\"jd\":\"" + "" + "\"}");
				err.sendToTarget();
			}

			// "end" follows both the download and the read-timeout error, but not the SD error.
			// Exceptions propagate out of the method, so a failed download sends no "end".
			Message msge;
			msge = zheHandler.obtainMessage();
			msge.obj = new JSONObject("{\"type\":\"" + "df" + "\",\"err\":\""
					+ "" + "\",\"stat\":\"" + "end" + "\",\"jd\":\"" + "" + "\"}");
			msge.sendToTarget();
		} else {
			err.obj = new JSONObject("{\"type\":\"" + "df" + "\",\"err\":\""
					+ "SD卡有误，请检查重试。" + "\",\"stat\":\"" + "" + "\",\"jd\":\"" + ""
					+ "\"}");
			err.sendToTarget();
		}
	}

	/**
	 * 上传文件并统计
	 * @param url 使用的URL地址
	 * @param sid sid
	 * @param ssn ssn
	 * @param ccn ccn
	 * @param cmd cmd
	 * @param type kind
	 * @param vcf 可选参数
	 * @param fild 文件参数名称
	 * @param pic 文件在手机中的路径
	 * @return 结果字符串，error：时；可自行分析。
	 */
	public String upContacts(String url,String sid,String ssn,String ccn,String cmd,String type,String vcf,String fild,String pic){
		String result = "";
		StringBuffer str = new StringBuffer();
		// Only vcf is URL-encoded; it is encoded outside the try, so a null vcf throws to the
		// caller instead of returning "".
		str.append("sid=" + sid);
		str.append("&ssn=" + ssn);
		str.append("&ccn=" + ccn);
		str.append("&cmd=" + cmd);
		str.append("&type=" + type);
		str.append("&vcardinfo=" + URLEncoder.encode(vcf));
		str.append("&datatype=json");

		try {
			// Multipart post that sends the file at pic under the field name fild; on failure the
			// method returns "".
			result =com.pelsazo.zzb.util.HttpUtil.multpost(url,str.toString(),fild,new File(pic),30000, 30000, 30000);
			Log.i("##debug", "upContacts_result"+result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	
	public String post2crm(String url,String sid,String ssn,String ccn,String cmd,String type,String vcf,String fild,String pic){
		String result = "";
		StringBuffer str = new StringBuffer();
		str.append("sid=" + sid);
		str.append("&ssn=" + ssn);
		str.append("&ccn=" + ccn);
		str.append("&cmd=" + cmd);
		str.append("&type=" + type);
		str.append("&vcardinfo=" + URLEncoder.encode(vcf));
		// datatype carries the pic argument here, while upContacts fixes it to json.
		str.append("&datatype="+pic);

		try {
			// Exceptions are swallowed silently, leaving "" as the result.
			result =HttpUtil.post1(url,str.toString(),30000, 30000, 30000);
		} catch (Exception e) {
		}
		return result;
	}
}
