/*
 * Plays a queue of daily reports fetched from the server, lets the user record a spoken reply to
 * each, and keeps read marks and failed uploads in SharedPreferences so they can be retried later.
 * Most steps run through the static Handler built in init: network calls run on worker threads and
 * report back by message code, so fetching, parsing, speaking, marking read, recording and
 * uploading are chained by message numbers 0 to 8 rather than by direct calls. Saved JSON objects
 * keyed "0", "1", ... hold the pending report list, unsent read marks and unsent recordings. When
 * a request fails with the not-logged-in message, MsgWhat remembers which message to resend once
 * automatic login succeeds.
 */
package com.pelsazo.zzb.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.widget.Toast;

import com.pelsazo.zzb.UpAudioFileActivity;
import com.pelsazo.zzb.rzybao.ListenDayrepRecordActivity;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xt.crm.mobi.c.base.Ctrler;
import xt.crm.mobi.o.util.Base64;
import xt.crm.mobi.o.util.FileUtil;
import xt.crm.mobi.o.util.HttpUtil;
import xt.crm.mobi.o.util.MD;
import xt.crm.mobi.o.util.PhoneInfo;
import xt.crm.mobi.o.util.WifiUtil;

public class ListenDayrep {
	public static final String Str0 = "开始播放";
	public static final String Str1 = "继续上一次";
	public static final String Str2 = "上传回复";
	/**
	 * Shared by every instance and rebuilt on each init, so worker threads and callbacks post to
	 * whichever handler was created last.
	 */
	public static Handler handler;
	/**
	 * Length of the reply recording, checked by message 5; -1 means none, and it is reset to -1
	 * once a long enough recording is accepted.
	 */
	public static int audioTime = -1;
	/**
	 * Id of the report being played; stays -1 until parseJsonData reads one, and message 3 uses
	 * that to choose between marking read and fetching again.
	 */
	int dayrepID = -1;
	/**
	 * index is the key of the next entry in dayrepData to play; each parsed report advances it by
	 * one.
	 */
	int pos, index;
	String dayrepType, dayrepTitle, dayrepContent = "", filepath, filename;
	Activity context;
	Ctrler ctrler;
	SharedPreferences sp;
	JSONObject dayrepContentObj = new JSONObject();
	JSONObject dayrepData = new JSONObject();
	ProgressDialog pd;
	/**
	 * Set only when the user acknowledges the first-use notice, which adds welcome2 to the first
	 * report's greeting.
	 */
	boolean isFirst = false;
	boolean isUpStatus = false;
	/**
	 * Menu entries currently offered by SelectDialog; onClick maps the chosen label back to an
	 * action.
	 */
	String[] dialogStr;
	
	/**
	 * The "ListenDayrep" preference defaults to true, so the first use shows the notice dialog,
	 * which then calls init; later uses go straight to init with id 0, the menu path.
	 */
	public ListenDayrep(Activity context){
		this.context = context;
		sp = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		if(sp.getBoolean("ListenDayrep", true)){
			showDialogLJ(context,0);
		}else{
			init(context,0);
		}
	}
	
	/**
	 * Passing a report id skips the menu and fetches just that id; isGetByID keeps the fetched
	 * list out of the saved "dayrepData", so the resumable queue is not overwritten.
	 */
	public ListenDayrep(Activity context,int id){
		isGetByID = true;
		this.context = context;
		sp = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		if(sp.getBoolean("ListenDayrep", true)){
			showDialogLJ(context,id);
		}else{
			init(context,id);
		}
	}
	
	/**
	 * Builds the menu from saved state: resume is offered only if a saved report list exists, and
	 * manual upload only if unsent recordings exist. Example: a saved list and no recordings gives
	 * {start, resume}. When neither exists no list is built and control reaches the catch, which,
	 * like the single-option case, sends 7 to start fresh.
	 */
	private void SelectDialog(Context context) {
		String str1 = "",str2 = "";
		try {
			String dayrepDataStr = sp.getString("dayrepData","{}");
			dayrepData = new JSONObject(dayrepDataStr);
			if(dayrepData.length() > 0){
				str1 = Str1;
			}
			String upFileStr = sp.getString("upFile","{}");
			upFile = new JSONObject(upFileStr);
			if(upFile.length() > 0){
				str2 = Str2;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
		if(str2.length() > 0 && str1.length() > 0){
			dialogStr = new String[] {Str0, Str1,Str2};
		}else if(str2.length() > 0){
			dialogStr = new String[] {Str0,Str2};
		}else if(str1.length() > 0){
			dialogStr = new String[] {Str0, Str1};
		}
		if(dialogStr.length > 1){
			new AlertDialog.Builder(context).setTitle("请选择").setItems(dialogStr, new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int which) {
					String tag = dialogStr[which];
					// 7 refreshes the prompt texts and then fetches; 1 resumes parsing the saved
					// list from index 0.
					if(tag.equals(Str0)){
						handler.sendEmptyMessage(7);
					}else if(tag.equals(Str1)){
						handler.sendEmptyMessage(1);
					}else if(tag.equals(Str2)){
						Intent intent = new Intent(context, UpAudioFileActivity.class);
						context.startActivity(intent);
					}
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int which) {

				}
			}).show();
		}else{
			handler.sendEmptyMessage(7);
		}
		} catch (Exception e) {
			handler.sendEmptyMessage(7);
		}
	}
	
	/**
	 * The dialog cannot be cancelled, so init runs only through the button, which also clears the
	 * first-use flag so the notice appears once.
	 */
	public void showDialogLJ(final Activity context,int id){
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle("了解")
		.setMessage("本技术由科大讯飞提供。")
		.setCancelable(false)
		.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				isFirst = true;
				sp.edit().putBoolean("ListenDayrep", false).commit();
				init(context,id);
			}
		});
			
		builder.show();
	}
	
	public void showDialogXZ(final Context context){
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(context)
		.setTitle("提示")
		.setMessage("请在app市场中搜索并安装讯飞语音+后再使用(1.0.1011以上版本).")
		.setNegativeButton("确定", new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		alertDialog.show();
	}

	/**
	 * Resets the position counters and installs the handler before any request starts, because
	 * every worker thread reports through it.
	 */
	private void init(Activity context,int id){
		ctrler = Ctrler.getInstance(context);
		index = 0;
		pos = 0;
		handler = new Handler(){
			public void handleMessage(Message msg) {
				Log.i("##debug", msg.what + "###");
				super.handleMessage(msg);
					switch (msg.what) {
					// Before fetching, resends read marks that failed earlier. Queue keys can have
					// gaps after removals, so flag skips absent keys while i counts entries: for
					// {"0":12,"2":15} count is 2, the first pass sends 12 at flag 0, and the
					// second skips "1" and sends 15. Only entries answered with ret 1 are removed;
					// the rest are saved back.
					case 0://上传未同步的已读状态，然后获取日报
						if(WifiUtil.HttpTest(context).equals("ok")){
							try {
								upDayrepStatus = new JSONObject(sp.getString("upDayrepStatus","{}"));
							} catch (JSONException e) {
								e.printStackTrace();
							}
							if(upDayrepStatus.length() > 0){
								new Thread(new Runnable() {
									
									public void run() {
										String url = ctrler.getSystemProperty("URL") + "/inf2/mxdayrep.xt";
										String value = "";
										int flag = 0;
										try {
											int count = upDayrepStatus.length();
											for (int i = 0; i < count; i++) {
												while(upDayrepStatus.isNull(flag+"")){
													flag += 1;
												}
												int id = upDayrepStatus.getInt(flag+"");
												value = "key=upreadstatus&id="+id+"" +
														"&sid="+sp.getString("sid", "")+
														"&ssn="+sp.getString("ssn", "")+
														"&ccn="+sp.getString("ccn","");
												String result = HttpUtil.post1(url, value, 30000, 30000, 30000);
												JSONObject json = new JSONObject(result);
												int ret	= json.getInt("ret");
												if(ret == 1){
													upDayrepStatus.remove(flag+"");
												}
												flag += 1;
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
										sp.edit().putString("upDayrepStatus", upDayrepStatus.toString()).commit();
										// The fetch is posted back to the handler's thread because
										// getJsonData shows a dialog when offline.
										handler.post(new Runnable() {
											public void run() {
												getJsonData(0);
											}
										});
									}
								}).start();
							}else{
								getJsonData(0);
							}
						}else{
							showDialog(0);
						}
						break;
					// An empty list means everything has been played, so the end phrase is spoken
					// instead of parsing.
					case 1://解析数据
						if(dayrepData.length() > 0){
							parseJsonData();
						}else{
							new VoiceSynthesizer(context, "", "全部播放完毕。", "end", handler);
						}
						break;
					case 2://文本转语音
							if(pd != null){pd.dismiss();}
							new VoiceSynthesizer(context,dayrepTitle,dayrepContent,"isShow",handler);
						break;
					// Drops the entry just played (key index - 1) from the saved list so a later
					// resume skips it, then sends its read mark; if no report has been parsed yet,
					// it shows progress and fetches again.
					case 3://更新已读日报状态
						dayrepContent = "";
						if(index > 0){
							dayrepData.remove((index - 1) + "");
							sp.edit().putString("dayrepData", dayrepData.toString()).commit();
						}
						if(dayrepID != -1)
							upReadStatus();
						else{
							initProgressDialog();
							handler.sendEmptyMessage(0);
						}
						break;
					case 4://启动录音机
						recorder(context);
						break;
					// Only a recorded length above 4 leads to an upload; a shorter or absent
					// recording (-1) has its file deleted and the "no" prompt spoken before
					// playback continues.
					case 5://录音完毕后，上传语音文件
						if(audioTime != -1 && audioTime > 4){
							audioTime = -1;
							upRecorderFile();
						}else{
							FileUtil.delectFile(filepath + dayrepID + ".mp3");
							new VoiceSynthesizer(context, "", sp.getString("no", "未检测到声音，现在继续播放日报。"), "noShow", handler);
						}
						break;
					// Shared error exit; the not-logged-in text triggers AutoLogin, which resends
					// MsgWhat after success.
					case 6://提示错误信息
							if(pd != null){pd.dismiss();}
							Toast.makeText(context, errmsg, Toast.LENGTH_LONG).show();
							if(errmsg.equals("NO LOGIN未登录")){
								AutoLogin();
							}
						break;
					// Passes the stored prompt-text version so getText replaces the texts only
					// with newer ones.
					case 7://获取语音合成的接听语
						int ver = sp.getInt("ver", 0);
						getText(ver);
						break;
					// isUpFile is set only by a successful upload, so the acknowledgement is
					// spoken once; any other arrival moves straight on to the next report via 1.
					case 8://语音文件上传完成后
						if(isUpFile){
							isUpFile = false;
							new VoiceSynthesizer(context, "", sp.getString("uo", "已接收到您的回复。") + sp.getString("uoo", "下面继续播放日报。"), "noShow", handler);
						}else{
							handler.sendEmptyMessage(1);
						}
						break;
					}
				}
				
		};
		// id 0 means the menu path; any other id fetches that report directly.
		if(id == 0){
			SelectDialog(context);
		}else{
			getJsonData(id);
		}
	}
	
	/**
	 * 启动录音机录取回复语音
	 * @param context
	 */
	private void recorder(Context context) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("filename", dayrepID+"");
		// filepath is set only here, so message 5 and upRecorderFile depend on the recorder having
		// run first; the file is named after the report id plus ".mp3".
		filepath = Environment.getExternalStorageDirectory() + File.separator + "belnetia/zzb/dayrep/";
		bundle.putString("filepath", filepath);
		bundle.putString("title", dayrepTitle);
		intent.setClass(context, ListenDayrepRecordActivity.class);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}
	
	/**
	 * Stores the prompt texts only when the server's ver is newer than the stored one. Example:
	 * stored 3 and server 4 writes all seven texts and ver 4; server 3 leaves them as they are.
	 * Success continues to 0 either way, while a ret 0 reply goes to 6 with MsgWhat 7, so a
	 * relogin retries this step.
	 */
	private void getText(final int ver){
		if(WifiUtil.HttpTest(context).equals("ok")){
			new Thread(new Runnable() {
			public void run() {
					String url = ctrler.getSystemProperty("URL") + "/inf2/mxdayrep.xt";
					String value = "key=gettext&ver="+ver+
							"&sid=" + sp.getString("sid", "") +
							"&ssn=" + sp.getString("ssn", "") +
							"&ccn=" + sp.getString("ccn", "");
					JSONObject dayrepResult = null;
					try {
						String result = HttpUtil.post1(url, value, 30000, 30000, 30000);
						dayrepResult = new JSONObject(result);
						if(dayrepResult.getInt("ret") == 0){
							MsgWhat = 7;
							errmsg = dayrepResult.getString("errmsg");
							handler.sendEmptyMessage(6);
						}else if(dayrepResult.getInt("ret") == 1){
							JSONObject json = new JSONObject(dayrepResult.getString("data"));
							int ver = sp.getInt("ver", 0);
							if(ver < json.getInt("ver")){
								sp.edit().putString("welcome1", json.getString("welcome1")).commit();
								sp.edit().putString("welcome2", json.getString("welcome2")).commit();
								sp.edit().putString("welcome3", json.getString("welcome3")).commit();
								sp.edit().putString("no", json.getString("no")).commit();
								sp.edit().putString("uo", json.getString("uo")).commit();
								sp.edit().putString("uoo", json.getString("uoo")).commit();
								sp.edit().putString("uoerr", json.getString("uoerr")).commit();
								sp.edit().putInt("ver", json.getInt("ver")).commit();
							}
							handler.sendEmptyMessage(0);
						}
					} catch (Exception e) {
						// A null result means the request or its parse failed, so the fetch
						// proceeds with the prompts already saved.
						if(dayrepResult == null){
							handler.sendEmptyMessage(0);
							return;
						}
						try {
							MsgWhat = 7;
							errmsg = dayrepResult.getString("err");
							handler.sendEmptyMessage(6);
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					}
				}
			}).start();
		}else{
			handler.sendEmptyMessage(0);
		}
	}
	
	public boolean isGetByID = false;
	
	/**
	 * id 0 asks for the list, other ids for a single report. The returned array is re-keyed as
	 * {"0":..., "1":...} so entries can later be removed by position without shifting the rest.
	 * Failures go to 6 with MsgWhat 0, so a relogin restarts the fetch.
	 */
	private void getJsonData(final int id){//获取Json数据的方法
			if(WifiUtil.HttpTest(context).equals("ok")){
				new Thread(new Runnable() {
					
					public void run() {
						String url = ctrler.getSystemProperty("URL") + "/inf2/mxdayrep.xt";
						String value = "key=getdayrep&id="+id+"" +
								"&type=dayrep"+
								"&sid=" + sp.getString("sid", "") +
								"&ssn=" + sp.getString("ssn", "") +
								"&ccn=" + sp.getString("ccn", "");
						JSONObject dayrepResult = null;
						try {
							String result = HttpUtil.post1(url, value, 30000, 30000, 30000);
							dayrepResult = new JSONObject(result);
							if(dayrepResult.getInt("ret") == 0){
								MsgWhat = 0;
								errmsg = dayrepResult.getString("errmsg");
								handler.sendEmptyMessage(6);
							}else if(dayrepResult.getInt("ret") == 1){
								JSONArray data = new JSONArray(dayrepResult.getString("data"));
								dayrepData = new JSONObject();
								for (int i = 0; i < data.length(); i++) {
									dayrepData.put(i+"", data.getJSONObject(i));
								}
								if(!isGetByID)
									sp.edit().putString("dayrepData", dayrepData.toString()).commit();
								handler.sendEmptyMessage(1);
							}
						} catch (Exception e) {
							try {
								MsgWhat = 0;
								// A missing response falls back to a fixed network-error text.
								errmsg = dayrepResult != null ? dayrepResult.getString("err") : "网络异常！";
								handler.sendEmptyMessage(6);
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
						}
					}
				}).start();
			}else{
				showDialog(0);
			}
	}
	
	/**
	 * Reads the entry at index; welcome texts are prefixed only for index 0, and the body is
	 * joined from keys "c0", "c1", ... up to the object's length. dayrepContent is appended to, so
	 * it relies on message 3 clearing it between reports.
	 */
	private void parseJsonData(){//解析json数据
		try {
			if(dayrepData.length() > 0){
				JSONObject dayrep = new JSONObject();
				try{
					dayrep = new JSONObject(dayrepData.getString(index+""));
				}catch (Exception e) {
					index ++;
					handler.sendEmptyMessage(1);
				}
				dayrepID = dayrep.getInt("id");
				dayrepType = dayrep.getString("type");
				dayrepTitle = dayrep.getString("title");
				dayrepContentObj = new JSONObject(dayrep.getString("content"));
				String wel = "";
				if(index == 0){
					wel = sp.getString("welcome1", "");
					if(isFirst)
						wel += sp.getString("welcome2", "");
					wel += sp.getString("welcome3", "");
				}
				for (int i = 0; i < dayrepContentObj.length(); i++) {
					dayrepContent += dayrepContentObj.getString("c" + i);
				}
				dayrepContent = wel + dayrepTitle + dayrepContent;
				index ++;
				handler.sendEmptyMessage(2);
			}else{
				errmsg = "没有日报了";
				handler.sendEmptyMessage(6);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * On ret 1 it moves on to recording (4); otherwise the id is queued with addReadStatus for the
	 * resend in message 0 and an error is shown with MsgWhat 3. When offline it queues the id and
	 * still proceeds to recording.
	 */
	private void upReadStatus(){//上传已读状态的方法
			if(WifiUtil.HttpTest(context).equals("ok")){
				new Thread(new Runnable() {
					
					public void run() {
						String url = ctrler.getSystemProperty("URL") + "/inf2/mxdayrep.xt";
						String value = "key=upreadstatus&id="+dayrepID+"" +
								"&sid=" + sp.getString("sid", "") +
								"&ssn=" + sp.getString("ssn", "") +
								"&ccn=" + sp.getString("ccn", "");
						JSONObject json = null;
						try {
							String result = HttpUtil.post1(url, value, 30000, 30000, 30000);
							json = new JSONObject(result);
							if(json.getInt("ret") == 1){
								handler.sendEmptyMessage(4);
							}else{
								addReadStatus();
								MsgWhat = 3;
								errmsg = json.getString("errmsg");
								handler.sendEmptyMessage(6);
							}
						} catch (Exception e) {
							try {
								addReadStatus();
								MsgWhat = 3;
								errmsg = json.getString("err");
								handler.sendEmptyMessage(6);
							} catch (Exception e1) {
								handler.sendEmptyMessage(4);
							}
						}
					}
				}).start();
			}else{
				addReadStatus();
				handler.sendEmptyMessage(4);
			}
	}
	
	JSONObject upDayrepStatus;
	/**
	 * Appends dayrepID under the lowest unused integer key: {"0":5,"1":7} gets key "2", while
	 * {"1":7} gets key "0". The queue is reloaded from preferences first so it matches the last
	 * saved state.
	 */
	public void addReadStatus(){
		int flag = 0;
		try {
			upDayrepStatus = new JSONObject(sp.getString("upDayrepStatus", "{}"));
			while(!upDayrepStatus.isNull(flag+"")){
				flag += 1;
			}
			upDayrepStatus.put(flag+"", dayrepID);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		sp.edit().putString("upDayrepStatus", upDayrepStatus.toString()).commit();
	}
	
	JSONObject upFile;
	boolean isUpFile = false;
	
	/**
	 * 上传录音文件
	 */
	private void upRecorderFile() {
		if(WifiUtil.HttpTest(context).equals("ok")){
			new Thread(new Runnable() {
				public void run() {
					String url = ctrler.getSystemProperty("URL") + "/inf2/mxdayrep.xt";
					String value = "key=upaudiofile&id="+dayrepID+"" +
							"&sid=" + sp.getString("sid", "") +
							"&ssn=" + sp.getString("ssn", "") +
							"&ccn=" + sp.getString("ccn", "");
					try {
						String result = httpPostBase64(url, filepath+dayrepID+".mp3", value);
						JSONObject json = new JSONObject(result);
						if(json.getInt("ret") == 1){
							isUpFile = true;
							FileUtil.delectFile(filepath+dayrepID+".mp3");
							handler.sendEmptyMessage(8);
						}else if(json.getInt("ret") == 0){
							addRecorderFile();
							MsgWhat = 5;
							errmsg = json.getString("errmsg");
							handler.sendEmptyMessage(6);
						}
					} catch (Exception e) {
						addRecorderFile();
						handler.post(new Runnable() {
							public void run() {
								new VoiceSynthesizer(context, "", sp.getString("uoerr", "无法连接网络，请您稍后手动上传。") + sp.getString("uoo","下面继续播放日报。"), "noShow", handler);
							}
						});
					}
				}
			}).start();
		}else{
			addRecorderFile();
			new VoiceSynthesizer(context, "", sp.getString("uoerr", "无法连接网络，请您稍后手动上传。") + sp.getString("uoo","下面继续播放日报。"), "noShow", handler);
		}
	}
	
	/**
	 * Uses the same lowest-free-key scheme as addReadStatus, storing the id and title of each
	 * recording.
	 */
	public void addRecorderFile(){
		try {
			upFile = new JSONObject(sp.getString("upFile","{}"));
			JSONObject record = new JSONObject();
			record.put("id", dayrepID);
			record.put("title", dayrepTitle);
			int flag = 0;
			while(!upFile.isNull(flag+"")){
				flag += 1;
			}
			upFile.put(flag+"", record);
			sp.edit().putString("upFile", upFile.toString()).commit();
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}
	
	/**
	 * 以base64编码上传文件内容
	 */
	public static String httpPostBase64(String url, String fileName, String str){
		
		// The request parameters, encoded by MD.strcode, go in field "action", and the whole file,
		// Base64-encoded, goes in "upfile"; the file is read into one buffer sized by its length.
		// A non-200 status returns a JSON err object, and an exception returns an empty string, so
		// the caller's JSONObject parse fails into its catch.
		String act = MD.strcode(str, "A7E276FA", "ENCODE");
		// The encoded text may contain line breaks, which are removed before it is sent as a form
		// field.
		act = act.replace("\n", "");//删除http上传中的换行
		String s = "";  
		try {  
			File file = new File(fileName);  
			FileInputStream in = new FileInputStream(file);  
			byte[] data = new byte[(int) file.length()];  
			new DataInputStream(in).readFully(data);
			String encode = Base64.encode(data);
				 
			in.close();  
				 
			HttpPost httpRequest = new HttpPost(url);  
			List<NameValuePair> params = new LinkedList<NameValuePair>();  
			params.add(new BasicNameValuePair("action", act));  
			params.add(new BasicNameValuePair("upfile", encode));  
			HttpEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);  
			httpRequest.setEntity(entity);  
			HttpClient httpClient = new DefaultHttpClient();  
			HttpResponse httpResponse = httpClient.execute(httpRequest);  
			if(httpResponse.getStatusLine().getStatusCode() == 200){
				String strResult = EntityUtils.toString(httpResponse.getEntity(),HTTP.UTF_8);
				s = strResult;
			}else{
				s = "{\"err\":\"网络异常！\"}";
			}
			
		} catch (Exception e) {
		}  
		return s;
	}
	
	/**
	 * Speaks and shows the offline notice; the retry button acts by mark: 0 refetches the list, 1
	 * resends the read mark, 2 re-uploads the recording.
	 */
	private void showDialog(final int mark){
		new VoiceSynthesizer(context, "", "没有检测到网络连接", "noInternet", handler);
		AlertDialog.Builder ad = new AlertDialog.Builder(context);
        ad.setTitle("提示").setMessage("没有检测到网络连接!").setCancelable(false);
        ad.setPositiveButton("确定" ,
                new DialogInterface.OnClickListener() {

                   
                    public void onClick(DialogInterface dialog, int i) {
                    }
                }).setNegativeButton("重试",
                new DialogInterface.OnClickListener() {

                   
                    public void onClick(DialogInterface dialog, int i) {
                    	if(mark == 0)
                    		getJsonData(0);
                    	else if(mark == 1)
                    		upReadStatus();
                    	else if(mark == 2)
                    		upRecorderFile();
                    }
                }).show();
	}
	
	/**
	 * Kept in pd so messages 2 and 6 can dismiss it.
	 */
	private void initProgressDialog(){
		pd = new ProgressDialog(context);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage("正在获取日报数据...");
		pd.show();
	}
	
	/**
	 * Logs in again with the credentials saved in ctrler.sp, plus device and screen-size info. The
	 * replacement ctrler handler acts only on JSONObject replies: ok "1" saves the session and
	 * resumes, ok "0" clears the BaseSP preferences, and anything else goes through parseErr,
	 * which can start another login.
	 */
	public void AutoLogin() {
		int x;
		int y;
		ctrler.setHandler();
		ctrler.handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if(msg.obj != null){
					if (msg.obj.getClass().getSimpleName().equals("JSONObject")) {
						JSONObject result = (JSONObject) msg.obj;
						try {
							String ok = result.getString("ok");
							if (ok.equals("1")) {
								saveLogin(result, ctrler);
							} else if (ok.equals("0")) {
								BaseSP bSP = new BaseSP(ctrler);
								bSP.sp.edit().clear().commit();
							} else {
								String err = result.getString("errmsg");
								parseErr(err);
							}
						} catch (JSONException e) {
							try {
								String err = result.getString("errmsg");
								parseErr(err);
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
						}
					}
				}
			}
		};
		Display display= context.getWindowManager().getDefaultDisplay();
		x = display.getWidth();
		y = display.getHeight();
		String platInfo = PhoneInfo.getPhoneInfo(context)+ "&x=" + x+ "&y=" + y;
		ctrler.sp.edit().putInt("x", x).commit();
		ctrler.sp.edit().putInt("y", y).commit();
		ctrler.doAction("login.c.action.doLogin",
				ctrler.sp.getString("user", ""), ctrler.sp.getString("com", ""),
				ctrler.sp.getString("pass", ""), platInfo);
	}

	public void parseErr(String err) {
		if (err.equals("NO LOGIN未登录")) {
			AutoLogin();
		}
	}

	/**
	 * Stores the session fields through BaseSP, then resends MsgWhat to repeat the step that
	 * failed for lack of login.
	 */
	public void saveLogin(JSONObject result, Ctrler ctrler) {
		BaseSP bSP = new BaseSP(ctrler);
		bSP.sp.edit().putBoolean("islogin", true).commit();
		try {
			bSP.set("sid", result.getString("sid"));
			bSP.set("ssn", result.getString("ssn"));
			bSP.set("ccn", result.getString("ccn"));
			bSP.set("part", result.getString("part"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		handler.sendEmptyMessage(MsgWhat);
	}
	/**
	 * Text shown by message 6.
	 */
	String errmsg;
	/**
	 * Message code resent after a successful relogin; each failing request sets it to its own
	 * step.
	 */
	int MsgWhat;
}
