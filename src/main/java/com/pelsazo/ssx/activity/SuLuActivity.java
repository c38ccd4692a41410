/*
 * Records a voice note from the microphone into a file under FileManager.path. A dialog then lets
 * the user save, rename and tag the note with a customer found by search, or discard it. The
 * string field statu drives the record button: initali or save starts recording, and play stops it
 * and opens the dialog. Saving fills the shared Quick bean in writeDb, stores it through QuickDB
 * and may start thread() to upload the file in the background. The upload reads fileName and the
 * buffer that writeDb builds, so writeDb must run first.
 */
package com.pelsazo.ssx.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.belnetia.base.utils.BaseUtils;
import com.pelsazo.ssx.action.doCusSearch;
import com.pelsazo.ssx.bean.Quick;
import com.pelsazo.ssx.db.QuickDB;
import com.pelsazo.ssx.util.FileManager;
import com.pelsazo.ssx.util.HttpUtil;
import com.pelsazo.ssx.util.WifiUtil;
import com.pelsazo.zzb.R;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import xt.crm.mobi.c.base.Ctrler;
import xt.crm.mobi.o.util.PhoneInfo;

public class SuLuActivity extends Activity {
	/**
	 * Version code sent with each upload; it stays 0 if the package lookup in onCreate fails.
	 */
	private int vercode;
	
	private Chronometer chronometer; // 计时器
	private ImageButton image; // 录制语音按钮
	private Button check; // 录制列表按钮
	private TextView textView; // “停止录音”文字
	private MediaRecorder media = null; // 声明MediaRecorder 常用于录音
	private QuickDB quickDb;
	private Quick quick; // 快速记录实体类
	private Button newButton;
	/**
	 * Formatted creation time built by writeDb; thread() uses it with fileName to find the saved
	 * record again.
	 */
	private StringBuffer buffer;
	private ImageView back;
	private Handler handler;
	private ListView lv;                         //搜索名称
	private ArrayList<HashMap<String, Object>> listitems;
	
	/**
	 * Recording state, one of initali, play, stop or save; every click and back-key path branches
	 * on this string.
	 */
	private String statu = "initali"; // 初始化录音状态
	/**
	 * Static, so it is shared across instances; assigned in getById from the UserInfo preferences.
	 */
	private static SharedPreferences sp; // 共享文件
	private String part; // 登录人信息
	
	/**
	 * Name of the current recording file, relative to FileManager.path; set in redioPlay and
	 * replaced when the user renames it.
	 */
	private String fileName = null;
	private FileManager fileManager;
	
	String server_domain;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ssx_sulu);
		// getById must run first: it sets fileManager, sp, quickDb and quick, which the checks
		// below and all listeners use.
		getById();
		
		server_domain = BaseUtils.getLocalProperty("URL", this);
		
		try {
			vercode = this.getPackageManager().getPackageInfo(
					"cn.pelsazo", 0).versionCode;
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		
		
		/*
		 * 判断SD卡是否存在，要有空间
		 */
		if (fileManager.isSD()) {
			// 判断SD卡存储空间是否足够
			if (fileManager.isSDVOlumn()) {
				// 判断SD卡是否存在路径
				if (fileManager.isExistDir()) {
					onClickButton(); // 调用点击事件
				} else {
					// The missing directory is created before the listeners are attached; if
					// either SD check fails, neither button gets a listener and only a toast is
					// shown.
					fileManager.createDir();
					onClickButton();
				}
			} else {
				Toast.makeText(this, "SD卡空间不足！", 2000).show();
			}
		} else {
			Toast.makeText(this, R.string.sulu_toastmessage1, 2000).show();
		}
		// This handler is passed to doCusSearch.cusSearch in dialog(); its messages are told apart
		// by the simple class name of msg.obj, either ArrayList rows or a String.
		handler=new Handler(){
			@Override
			public void handleMessage(Message msg){
				super.handleMessage(msg);
				String className = msg.obj.getClass().getSimpleName();
				if (className.equals("ArrayList")) {
					// Kept in the field so the list's item click can read the chosen name by
					// position.
					listitems=(ArrayList<HashMap<String, Object>>) msg.obj;
  	
					// Each row shows only the name value of its map.
					SimpleAdapter adapter=new SimpleAdapter(SuLuActivity.this,listitems,R.layout.ssx_cussearch_list,
							new String[]{"name"},new int[]{R.id.ssx_suji_cussearch_name});
					lv.setAdapter(adapter);
				} else if (className.equals("String")) {
					String res = (String) msg.obj;
					// res is compared with the text of R.string.nologin to decide on auto-login.
					if (res.equals(getString(R.string.nologin))){
						Toast.makeText(SuLuActivity.this, "正在进行自动登录，稍后再试", Toast.LENGTH_LONG).show();
						Ctrler ctrler = Ctrler.getInstance(SuLuActivity.this);
	
						// Device info plus the stored screen size, defaulting to 480 and 800 when
						// none is saved.
						String info = PhoneInfo.getPhoneInfo(SuLuActivity.this)+"&x="+sp.getInt("x", 480)+"&y="+sp.getInt("y", 800);
						// Logs in again with the stored user, company and password; the search is
						// not repeated, so the user must try again.
						ctrler.doAction("action.doAutoLogin", sp.getString("user", ""), sp.getString("com", ""), sp.getString("pass", ""), info);
					} else {
						Toast.makeText(SuLuActivity.this, res, Toast.LENGTH_LONG).show();
					}
				}
			
			}
		};
	}
	
	
	/**
	 * 按钮点击事件
	 */
	public void onClickButton() {
		// 点击调用的语音录制和停止录制
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 停止状态下或者初始化状态下
				if (statu.equals("initali") || statu.equals("save")) {
					// Starts a new recording from either idle state; redioPlay resets statu to
					// initali if preparing the recorder fails.
					statu = "play";
					textView.setText(R.string.sulu_stoptext); // 显示“点击停止录音”
					image.setImageResource(R.drawable.ssx_sulu_stop01); // 修改录音按钮背景
					chronometer.setVisibility(View.VISIBLE); // 设置计时器可见
					redioPlay(); // 开始录音
				}
				// 录音状态
				else if (statu.equals("play")) {
					// The recorder is released and nulled, so onKeyDown's null check and the next
					// redioPlay start from a fresh instance.
					statu = "stop";
					chronometer.stop(); // MediaRecorder 录音停止时，chronometer也停止
					media.stop(); // 停止录制 （停止存放录音文件）
					media.release(); // 对MediaRecorder 释放，如果不会再用的话
					media = null; // MediaRecorder 释放后，就设置为null
					dialog(); // 调用弹出对话框
				}
			}
		});
		// 录音列表点击事件
		check.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (statu.equals("play")) { // 正在录音时只给出提示
					Toast.makeText(getApplicationContext(),
							R.string.sulu_messagepaly,
							5000).show();
				} else {
					// Records are looked up by the user's part value, and the list activity opens
					// only when at least one exists.
					List<Quick> li = quickDb.selectFile(part);
					if (li.size() == 0) { // 如果播放列表为空，就会出现提示语
						Toast.makeText(getApplicationContext(),
								R.string.sulu_toastmessage2,
								5000).show();
					} else { // 有的话就点击弹出播放列表
						Intent intent = new Intent();
						intent.setClass(SuLuActivity.this, SuLuListActivity.class);
						startActivity(intent);
					}
				}
			}
		});
	}

	/**
	 * 弹出对话框
	 */
	public void dialog() {
		// The dialog view holds a name field, a customer search button and a result list; picking
		// a result copies its name into the field, which then becomes the new file name.
		View DialogView = LayoutInflater.from(this).inflate(
				R.layout.ssx_sulilistbuilder, null);
		final EditText editText = (EditText) DialogView
				.findViewById(R.id.sululist_rename); // 修改的edittext控件
		Button search=(Button)DialogView.findViewById(R.id.ssx_sulilistbuilder_search);
		search.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View view) {
				String k=editText.getText().toString().trim();
				if(k.length()>0){
					// Search runs only for non-empty trimmed text; results reach handler and fill
					// lv.
					new doCusSearch(SuLuActivity.this).cusSearch(handler, k);
				}else{
					Toast.makeText(SuLuActivity.this, R.string.ssx_cussearch_tishi, Toast.LENGTH_LONG).show();
				}	
			}
		});
		lv=(ListView)DialogView.findViewById(R.id.ssx_sulilistbuilder_list);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {				
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// listitems is the list last delivered to the handler, so positions match the
				// adapter's rows.
				editText.setText(listitems.get(position).get("name").toString());
			}
		});
		
		AlertDialog.Builder dlg = new AlertDialog.Builder(this);
		dlg.setTitle(R.string.sulu_storedialog);
		dlg.setView(DialogView);
		dlg.setPositiveButton(R.string.sulu_affirmbuttondialog,
				new DialogInterface.OnClickListener() { // 确定
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String newFileName = editText
								.getText().toString().trim();
						System.out.println(newFileName+"++++++newFileName");
						// writeDb fills quick from the old fileName before the save, so the record
						// is saved under the old name and then renamed in both the database and on
						// disk.
						writeDb();
						quickDb.save(quick);
						if (!newFileName.equals("")) { // 填写了新文件名时重命名记录和文件
							quickDb.updateFileName(
									newFileName + ".amr",
									fileName);
							fileManager.changeFileName(fileName,newFileName+".amr"); // 重命名
							// Example: entering visit renames the record and file to visit.amr,
							// and fileName becomes visit.amr for the upload and the player below.
							fileName = newFileName + ".amr";
							
						}
						
						// This path joins FileManager.path and fileName with a separator, like
						// the recorder's output path.
						File file = new File(FileManager.path + File.separator + fileName);
						// Uploads only files under 1,500,000 bytes; larger files stay saved
						// locally and a toast explains why.
						if (file.length() < 1500000){
							if(WifiUtil.HttpTest(SuLuActivity.this).equals("ok")){
								// Network type 4 uploads at once; for any other type, the
								// ssx_wifi_isup preference (true by default) holds the upload
								// back, and false uploads anyway.
								if(WifiUtil.getNetWorkType(SuLuActivity.this) == 4){
									thread();
								} else if (sp.getBoolean("ssx_wifi_isup", true)) {
									Toast.makeText(SuLuActivity.this, "WiFi未开启。录音已保存在本机，WiFi连通时自动上传。", Toast.LENGTH_LONG).show();
								} else {
									thread();
								}
							} else {
								Toast.makeText(SuLuActivity.this, "没有可用网络。照片已保存在本机，网络可用时自动上传。", Toast.LENGTH_LONG).show();
							}
						}else {
							Toast.makeText(SuLuActivity.this, "文件太大，不能上传", 3000).show();
						}
						// Whatever the upload outcome, the UI returns to the ready state and the
						// player opens on the saved file.
						statu = "save";
						image.setImageResource(R.drawable.ssx_sulu_star);
						textView.setText(R.string.sulu_starttext);
						chronometer.setVisibility(View.GONE);
						Intent intent=new Intent();
						intent.setClass(SuLuActivity.this, SuLiMediaPlayerActivity.class);
						intent.putExtra("filename", fileName);
						startActivity(intent);
						dialog.dismiss();
					}
				});
		dlg.setNegativeButton(R.string.sulu_getupbuttondialog,
				new DialogInterface.OnClickListener() { // 取消
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Cancel deletes the recorded file; nothing was written to the database on
						// this path.
						fileManager.delectFile(fileName);
						statu = "save";
						image.setImageResource(R.drawable.ssx_sulu_star);
						textView.setText(R.string.sulu_starttext);
						chronometer.setVisibility(View.GONE);
						dialog.dismiss();
					}
				});
		dlg.create().show(); // 显示出对话框
	}

	/**
	 * 方法名 thread() 参数 无 功能 上传文件 异常 无
	 */
	public synchronized void thread() {
		// Name and time are copied before the thread starts, so a later recording that changes
		// fileName or buffer does not affect this upload.
		final String upName = fileName;
		final String upTime = buffer.toString();
		new Thread() {								
			@Override
			public void run() {
				super.run();
				// The thread opens its own QuickDB and closes it at the end instead of sharing the
				// activity's instance.
				QuickDB quickDb = new QuickDB(SuLuActivity.this);
				// Finds the saved record by file name and creation time; fileManager.download
				// turns it into the string that is sent URL-encoded as data.
				Quick quick = quickDb.select(upName,upTime);
				String json = fileManager.download(quick);
				System.out.println(json);
				SharedPreferences sp = getSharedPreferences("UserInfo",MODE_PRIVATE);
				String sid = sp.getString("sid", null);
				String ssn = sp.getString("ssn", null);
				String ccn = sp.getString("ccn", null);
				// Session values from UserInfo; a missing one appears as the text null in the
				// request.
				String str = "cmd=sync_u_mp&sid=" + sid + "&ssn=" + ssn + "&ccn="
				+ ccn + "&data=" + URLEncoder.encode(json) + "&version="+vercode;
				// Posts the form string together with the audio file at its full path to the
				// configured URL.
				String result = HttpUtil.httpPostBase64(server_domain, FileManager.path + File.separator + upName,
						str);
				
				try {
					JSONObject json2 = new JSONObject(result);
					// The response must hold an entry keyed by the record's id; a missing key
					// throws JSONException and leaves the flags unchanged.
					JSONObject j = new JSONObject(json2.getString(String.valueOf(quick
							.getId())));
					if (j.toString() != null) {
						// On success both flags are set to 2, and the id that jXJson reads from
						// the response is stored against the title.
						quickDb.updateAflag(upName,
								2,2);
						int id = fileManager.jXJson(quick, result);
						quickDb.updateTabId(id, quick.getTitle());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				quickDb.close();												
			}
		}.start();
	}

	/**
	 * 方法名 redioPlay() 参数 方法描述 （开始录音并写入录音文件） 异常 无
	 */
	public void redioPlay() {
		try {
			// The chronometer restarts from zero for each recording; writeDb later parses its
			// mm:ss text as the duration.
			chronometer.setBase(SystemClock.elapsedRealtime());// 启动Chronometer计时
			chronometer.start();
			chronometer.setFormat("%s");

			// The output path uses the same FileManager.path join as the saving and upload code.
			fileManager = FileManager.getFileManager();
			fileName = fileManager.fileName(statu); // 获取存放的文件
			media = new MediaRecorder(); // 实例化MediaRecorder
			media.setAudioSource(MediaRecorder.AudioSource.MIC);// 音频输入源
			media.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT); // 设置输出格式
			media.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
			media.setOutputFile(FileManager.path + File.separator + fileName); // 设置输出文件的

			media.prepare(); // 准备录制
			media.start(); // 开始录制
		} catch (IOException e) {
			// If prepare fails, the recorder is released and the state and UI go back to initali,
			// so the next click retries.
			e.printStackTrace();
			media.release();
			media = null;
			chronometer.stop();
			statu = "initali";
			image.setImageResource(R.drawable.ssx_sulu_star);
			textView.setText(R.string.sulu_starttext);
			chronometer.setVisibility(View.GONE);
		}
	}

	/**
	 * 方法名 writeDb() 参数 无 功能 （存取数据库的方法） 异常 无
	 */
	public void writeDb() {
		// Splits the 12-digit yyMMddHHmmss string into pairs and joins them as yy-MM-dd HH:mm:ss.
		buffer = new StringBuffer();
		Date date = new Date();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyMMddHHmmss");
		String time = dateFormat.format(date);
		// 存取文件时间
		buffer.append(time.substring(0, 2)).append("-")
				.append(time.substring(2, 4)).append("-")
				.append(time.substring(4, 6)).append(" ")
				.append(time.substring(6, 8)).append(":")
				.append(time.substring(8, 10)).append(":")
				.append(time.substring(10, 12));
		quick.setCreate_time(buffer.toString());
		quick.setLast_Modify(new Date().getTime());
		quick.setOwner(part);
		quick.setSync_status(0);
		try {
			// Example: chronometer text 02:05 gives 2 minutes and 5 seconds, so 125; a
			// ParseException leaves RecSecond as it was in quick.
			String sTime = (String) chronometer.getText(); // 得到录音时间
			SimpleDateFormat sim = new SimpleDateFormat("mm:ss");
			Date data = sim.parse(sTime);
			int s = data.getSeconds();
			int m = data.getMinutes();
			int timer = m * 60 + s;
			// 存入录音时长
			quick.setRecSecond(timer);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		quick.setAflag(1);
		quick.setDflag(0);
		// Title and company name are fileName without its last four characters, so visit.amr gives
		// visit.
		quick.setTitle(fileName.substring(0, fileName.length() - 4));
		quick.setComName(fileName.substring(0, fileName.length() - 4));
		quick.setType(1);
		quick.setFileName(fileName);
		// Size of the recorded file in bytes, cast to int.
		int size = (int) new File(FileManager.path + File.separator + fileName)
				.length();
		quick.setFileSize(size);
	}

	/**
	 * 方法名 onKeyDown(int keyCode, KeyEvent event) 参数 keyCode 功能 监听系统按钮的事件 异常
	 * 无
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back while idle releases any recorder and closes; back while recording stops first and
		// asks whether to save.
		if (keyCode == KeyEvent.KEYCODE_BACK) { // 监听是否是为返回键
			if (!statu.equals("play")) { // 不在录音时直接退出
				if (media != null) {
					// reset is called before release for a recorder that is still held.
					media.reset();
					media.release();
					media = null;
				}
				finish();
				return true;
			} else {
				// Recording stops before the dialog appears, so the file is complete whether it is
				// saved or deleted.
				media.stop();
				media.release();
				media = null;
				chronometer.stop();
				statu = "stop";
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(getResources().getString(
						R.string.sulu_messagedialog)
						+ fileName.substring(0, fileName.length() - 4));
				builder.setTitle(R.string.sulu_fanhui);
				builder.setPositiveButton(R.string.sulu_save,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// This path saves under the original name, with no rename and no
								// upload.
								writeDb();
								quickDb.save(quick);
								dialog.dismiss(); // 关闭对话框
								finish(); // 关闭当前
							}
						});
				builder.setNegativeButton(R.string.sulu_getupbuttondialog,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								fileManager.delectFile(fileName);
								dialog.dismiss(); // 取消对话框
								finish(); // 关闭当前
							}
						});
				builder.create().show(); // 显示当前
				return true;
			}
		}
		// Reached for keys other than back.
		chronometer.setVisibility(View.GONE);
		textView.setText(R.string.sulu_starttext);
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 方法名 getById() 参数 方法描述 （初始布局中的控件配置） 异常 无
	 */
	public void getById() {
		chronometer = (Chronometer) findViewById(R.id.sulu_chrononmeter);
		image = (ImageButton) findViewById(R.id.sulu_imagebutton);
		check = (Button) findViewById(R.id.sulu_checkbutton);
		newButton = (Button) findViewById(R.id.sulu_newbutton);
		newButton.setEnabled(false);
		check.setEnabled(true);
		textView = (TextView) findViewById(R.id.sulu_text);
		back=(ImageView)findViewById(R.id.ssx_sulu_back);
		back.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// The back image reuses the back-key logic; the null event is not read on that
				// path.
				onKeyDown(KeyEvent.KEYCODE_BACK, null);
			}});
		sp = getSharedPreferences("UserInfo", MODE_PRIVATE);
		String ccn = sp.getString("ccn", null);
		part = sp.getString("part", null);
		
		// The company code ccn goes to FileManager.getPath before the shared FileManager instance
		// is fetched.
		FileManager.getPath(ccn);
		fileManager = FileManager.getFileManager();
		// One Quick bean is reused for every save in this activity; writeDb overwrites its fields
		// each time.
		quick = new Quick();
		quickDb = new QuickDB(this);
	}

	@Override
	protected void onDestroy() {
		// Closes only the activity's QuickDB; upload threads open and close their own.
		quickDb.close();
		super.onDestroy();
	}

}
