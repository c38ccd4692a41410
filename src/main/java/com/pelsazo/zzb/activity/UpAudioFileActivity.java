/*
 * Lists queued voice daily-report recordings, plays them back, and uploads them one by one to the
 * server. The queue is a JSON object stored under "upFile" in the "UserInfo" preferences, keyed by
 * numeric strings whose values are JSON text holding "title" and "id". getFile loads the queue
 * into the list, and upFile posts each id's .mp3 on a worker thread, removing sent entries and
 * saving the rest. The worker reports to handler: 0 repeats the pass or finishes, and 2 shows the
 * error and can lead through AutoLogin and saveLogin to message 1, which retries.
 */
package com.pelsazo.zzb.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.pelsazo.zzb.R;
import com.pelsazo.zzb.util.BaseSP;
import com.pelsazo.zzb.util.ListenDayrep;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import xt.crm.mobi.c.base.BaseActivity;
import xt.crm.mobi.c.base.Ctrler;
import xt.crm.mobi.o.util.FileUtil;
import xt.crm.mobi.o.util.PhoneInfo;
import xt.crm.mobi.o.util.WifiUtil;

/**
 *	语音日报
 */
public class UpAudioFileActivity extends BaseActivity {
	private ListView listView;
	private Button btn_back;
	private Button btn_up;
	/**
	 * Rows for the list; each map holds "title", "id" and "img" (a drawable id), but only title
	 * and img are bound to views.
	 */
	private ArrayList<HashMap<String, Object>> listitems = new ArrayList<HashMap<String,Object>>();
	private SimpleAdapter adapter;
    private SharedPreferences sp;
	Dialog dialog;
	Handler handler;
	ProgressDialog pd;
	SeekBar mypro;
	MediaPlayer player;
	/**
	 * Created with the activity, so it posts to the main thread; it drives updateThread.
	 */
	Handler mhandler = new Handler();
	ImageView btn;
	/**
	 * Folder of recordings; a queue entry with id X plays and uploads filepath + X + ".mp3".
	 */
	String filepath = Environment.getExternalStorageDirectory()+ java.io.File.separator+"belnetia/zzb/dayrep/";//保存文件路径
	/**
	 * Set by the worker thread before it sends message 2, then read by the handler.
	 */
	String errmsg = "";
	/**
	 * In-memory queue, loaded by getFile, shrunk by the upload thread and saved after each pass.
	 */
	JSONObject upFile;
	
	protected void setContent() {
		super.setContent();
		setContentView(R.layout.upaudiofile);
		
		// The same preferences file holds the queue, the "islogin" flag and the session values
		// sid, ssn and ccn.
		sp = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		
		handler = new Handler(){
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0://成功
					// The upload loop can end before every entry is sent, so entries can remain; a
					// success with entries left starts another upload pass rather than reporting
					// completion.
					if(upFile.length()>0){
						upFile();
					}else {
						pd.dismiss();
						adapter.notifyDataSetChanged();
						// Clearing the rows before getFile stops the reloaded queue being appended
						// to the old rows; getFile then sets a fresh adapter.
						listitems.clear();
						Toast.makeText(UpAudioFileActivity.this, "上传成功", Toast.LENGTH_LONG).show();
						getFile();
					}
					break;
				case 1://信息正确
					// Message 1 comes from saveLogin after automatic login, and the upload is
					// retried only when the login flag is set.
					if (sp.getBoolean("islogin", false)) {
						upFile();
					}
					break;
				case 2://报错
					pd.dismiss();
					Toast.makeText(UpAudioFileActivity.this, errmsg, Toast.LENGTH_LONG).show();
					// Only the not-logged-in error text leads on to AutoLogin; any other error
					// ends here.
					parseErr(errmsg);
					break;
				}
			};
		};
		
		listView = (ListView) findViewById(R.id.upaudiofile_listview);
		btn_back = (Button) findViewById(R.id.upaudiofile_btn_back);
		btn_up = (Button) findViewById(R.id.upaudiofile_btn_up);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				
				// Row ids map to files by name; the blank row shown for an empty queue has an
				// empty id, so it looks for filepath + ".mp3".
				File f = new File(filepath+listitems.get(arg2).get("id")+".mp3");
				if (f.exists()) {
					progress(filepath+listitems.get(arg2).get("id")+".mp3", listitems.get(arg2).get("title").toString());
				}else {
					Toast.makeText(UpAudioFileActivity.this, "文件不存在", Toast.LENGTH_LONG).show();
				}
			}
		});
		
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				UpAudioFileActivity.this.finish();
			}
		});
		
		btn_up.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The dialog is created before upFile, which dismisses it on the no-network
				// branch.
				showProgressDialog("正在上传");
				upFile();
			}
		});
		
		getFile();
		
	}
	
	private void showProgressDialog(String str){
		pd = new ProgressDialog(this);
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 设置进度条的形式为圆形转动的进度条
        pd.setMessage(str);
        pd.setCancelable(false);
        pd.show();
	}

	private void getFile(){
		try {
			// A missing key yields "{}", so an empty queue shows the blank row.
			upFile = new JSONObject(sp.getString("upFile", "{}"));
			if (upFile.length() > 0) {
				btn_up.setEnabled(true);
				// Uploads remove keys and leave gaps, so i counts entries read while j walks the
				// key numbers and the inner loop skips absent keys. Example: keys "0" and "2" give
				// i=0,j=0 reading "0", then i=1,j=1, which is skipped to j=2, reading "2".
				for (int i = 0,j=0; i < upFile.length(); i++,j++) {
					for (; upFile.isNull(j+""); j++) {}
					JSONObject dayrep = new JSONObject(upFile.getString(j+""));
					HashMap<String,Object> item = new HashMap<String,Object>();
					item.put("title", dayrep.getString("title"));
					item.put("id", dayrep.getString("id"));
					item.put("img", R.drawable.upaudiofile_list_play);
					listitems.add(item);
				}
			}else{
				// A single blank row is shown when the queue is empty, and this branch does not
				// enable the upload button.
				HashMap<String, Object> item = new HashMap<String, Object>();
		        item.put("title", "");
		        item.put("id", "");
		        item.put("img", "");
		        listitems.add(item);
			}
			// Only title and img are bound; id stays in the map for the playback lookup.
			adapter = new SimpleAdapter(this, listitems, R.layout.upaudiofile_list, new String[]{"title","img"}, new int[]{R.id.upaudiofile_list_title,R.id.upaudiofile_list_play});
			listView.setAdapter(adapter);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 上传文件
	 */
	private void upFile(){
		// The network probe runs before the thread starts; without a connection a toast is
		// shown and the progress dialog is closed.
		if (WifiUtil.HttpTest(UpAudioFileActivity.this).equals("ok")) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					// The endpoint is the base "URL" system property plus the report path.
					String url = ctrler.getSystemProperty("URL")+ "/inf2/mxdayrep.xt";
					boolean failed = false;
					try {
						// upFile.length() shrinks as entries are removed, so the bound drops
						// during the pass. Example: keys 0, 1 and 2 all succeed; i=0 removes "0"
						// (length 2), i=1 removes "1" (length 1), i=2 is not below 1, so "2" waits
						// for the pass that message 0 starts.
						for (int i = 0,j=0; i < upFile.length(); i++,j++) {
							for (; upFile.isNull(j+""); j++) {}
							JSONObject dayrepfile = new JSONObject(upFile.getString(j+""));
							String id = dayrepfile.getString("id");
							// Session values come from the stored login; missing ones are sent as
							// empty strings.
							String param = "key=upaudiofile&id="+ id +"&sid="+sp.getString("sid", "")+"&ssn="+sp.getString("ssn", "")+"&ccn="+sp.getString("ccn", "");
							String r;
							r = ListenDayrep.httpPostBase64(url, filepath+id+".mp3", param);
							Log.i("############", r);
							JSONObject json = new JSONObject(r);
							int ret = json.getInt("ret");
							// ret 1 means the file was accepted, and only then are the entry and
							// the local mp3 removed.
							if(ret==1){
								upFile.remove(j+"");
								FileUtil.delectFile(filepath+id+".mp3");
							}else{
								errmsg = json.getString("errmsg");
								failed = true;
								handler.sendEmptyMessage(2);
								// After the first failure the rest are not attempted; the partly
								// reduced queue is still saved below, but message 0 is not sent.
								break;
							}
						}
						// Saving after the loop keeps the stored queue in step with the removals
						// made so far, including after a failed break.
						sp.edit().putString("upFile", upFile.toString()).commit();
						if (!failed) {
							handler.sendEmptyMessage(0);
						}
					} catch (Exception e) {
						e.printStackTrace();
						errmsg = "上传失败";
						handler.sendEmptyMessage(2);
					}
				}
			}).start();
		}else{
			pd.dismiss();
			Toast.makeText(UpAudioFileActivity.this, "没有检测到网络", Toast.LENGTH_LONG).show();
		}
	}
	
	
	/**
	 * 播放文件
	 * @param path
	 */
	private void playFile(String path) {
		try {
			// A new player is made for each playback, and playstop releases it when the dialog
			// closes.
			player = new MediaPlayer();
			player.setDataSource(path);;
			// Synchronous prepare(); on failure the exception is logged, the player is released
			// and set to null, and progress() then returns.
			player.prepare();
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer arg0) {
					// Resets the toggle icon to play when the file ends.
					btn.setBackgroundResource(R.drawable.listendayrep_play);
				}
			});
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			player.release();
			player = null;
		} catch (IllegalStateException e) {
			e.printStackTrace();
			player.release();
			player = null;
		} catch (IOException e) {
			e.printStackTrace();
			player.release();
			player = null;
		}
	}

	// 开始播放 
	private void playstart() {
		player.start();
        // Starts the 100 ms SeekBar refresh loop.
        mhandler.post(updateThread);
	}

	// 停止播放 
	private void playstop() {
		player.stop();
        // Callbacks are removed before release so updateThread no longer reads the player.
        mhandler.removeCallbacks(updateThread);
        player.release();
	}

    // 播放进度条线程
    Runnable updateThread = new Runnable() {

        @Override
        public void run() {
            // 更新SeekBar 
        	mypro.setProgress(player.getCurrentPosition());
            // 每100毫秒更新一次位置 
            mhandler.postDelayed(updateThread, 100);
        }
    };
	
    public void progress(String path,String title) {
		playFile(path);
		if (player == null) {
			return;
		}
		View view = LayoutInflater.from(this).inflate(R.layout.playfile_dia,null);
		mypro = (SeekBar) (view.findViewById(R.id.playfile_seekbar));
		// The bar works in milliseconds, matching getCurrentPosition and seekTo.
		mypro.setMax(player.getDuration());
		mypro.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Only user drags seek; the updates from updateThread also fire this listener and
				// are ignored.
				if (fromUser == true) {
					player.seekTo(progress);
				}
			}
		});
		btn = (ImageView) view.findViewById(R.id.playfiledia_btn_zt);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Pauses or resumes, and swaps the icon to match.
				if (player.isPlaying()) {
					player.pause();
					btn.setBackgroundResource(R.drawable.listendayrep_play);
				}else {
					player.start();
					btn.setBackgroundResource(R.drawable.listendayrep_stop);
				}
			}
		}); 
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		if (title.length()>0) {
			builder.setTitle(title);
		}else {
			builder.setTitle("日报回复");
		}
		// The dialog is not cancelable, so it closes through the negative button, which runs
		// playstop.
		builder.setView(view).setCancelable(false).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				playstop();
			}
		});
		dialog = builder.show();
		// Playback starts after the dialog is shown.
		playstart();
	}
    
    /**
	 * 自动登录
	 */
	public void AutoLogin() {
		// Replaces the controller's handler so the login reply arrives here.
		ctrler.handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Only JSONObject replies are handled, checked by simple class name; other
				// messages are ignored.
				if (msg.obj != null
						&& msg.obj.getClass().getSimpleName()
								.equals("JSONObject")) {
					JSONObject result = (JSONObject) msg.obj;
					try {
						String ok = result.getString("ok");
						// "1" stores the session and retries, "0" clears the BaseSP preferences,
						// and any other value passes errmsg to parseErr.
						if (ok.equals("1")) {
							saveLogin(result, ctrler);
						}else if (ok.equals("0")) {
							//本地登录出错
							BaseSP bSP = new BaseSP(ctrler);
							bSP.sp.edit().clear().commit();
						} else {
							parseErr(result.getString("errmsg"));
						}
					} catch (JSONException e) {
						// If "ok" is missing, the reply's errmsg is still passed on.
						try {
							parseErr(result.getString("errmsg"));
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					}
				}
			};
		};
		Display display = getWindowManager().getDefaultDisplay();
		// The screen size is appended to the device info and also saved as "x" and "y".
		String phoneInfo = PhoneInfo.getPhoneInfo(UpAudioFileActivity.this)+"&x="+display.getWidth()+"&y="+display.getHeight();
		ctrler.sp.edit().putInt("x", display.getWidth()).commit();
		ctrler.sp.edit().putInt("y", display.getHeight()).commit();
		ctrler.doAction("login.c.action.doLogin",
				ctrler.sp.getString("user", ""),
				ctrler.sp.getString("com", ""),
				ctrler.sp.getString("pass", ""),phoneInfo);
	}

	public void parseErr(String err) {
		// Exact string match; any other error text does nothing.
		if (err.equals("NO LOGIN未登录")) {
			AutoLogin();
		}
	}

	public void saveLogin(JSONObject result, Ctrler ctrler) {
		BaseSP bSP = new BaseSP(ctrler);
		// The flag is committed before the fields are read, and message 1 is sent even if a field
		// is missing.
		bSP.sp.edit().putBoolean("islogin", true).commit();
		try {
			bSP.set("sid", result.getString("sid"));
			bSP.set("ssn", result.getString("ssn"));
			bSP.set("ccn", result.getString("ccn"));
			bSP.set("part", result.getString("part"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		handler.sendEmptyMessage(1);
	}
	
}
