/*
 * Lists the recordings queued for upload, plays one on request, and uploads the whole queue from a
 * background thread. The queue is a JSON object saved under "upFile" in the "UserInfo"
 * preferences, and each entry names an mp3 under filepath by its id. getFile rebuilds the list
 * from preferences, and upFile posts the files and reports back through handler messages that run
 * on the main thread. Playback goes through progress, which uses playFile, then playstart, with
 * updateThread moving the seek bar until playstop.
 */
package com.pelsazo.zzb;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.pelsazo.zzb.login.doLogin;
import com.pelsazo.zzb.util.BaseUtils;
import com.pelsazo.zzb.util.FileUtil;
import com.pelsazo.zzb.util.ListenDayrep;
import com.pelsazo.zzb.util.WifiUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class UpAudioFileActivity extends AppCompatActivity {
	private ImageView btn_back;
	private Button btn_up;
	private SharedPreferences sp;
	private SimpleAdapter adapter;
	/**
	 * Backing list of the adapter; each row map holds "title", "id" and "img".
	 */
	private ArrayList<HashMap<String, Object>> listitems = new ArrayList();
	private ListView listView;
	ProgressDialog pd;
	Dialog dialog;
	SeekBar mypro;
	MediaPlayer player;
	ImageView btn;
	/**
	 * Queue keyed "0", "1", … whose values are JSON strings; keys may have gaps after removals.
	 * The upload thread mutates it while the main thread reads it later.
	 */
	JSONObject upFile;
	Handler handler;
	/**
	 * Created on the main thread, so updateThread touches the seek bar on the UI thread.
	 */
	Handler mhandler = new Handler();
	String filepath = Environment.getExternalStorageDirectory()+File.separator+"belnetia/zzb/dayrep/";
	/**
	 * Written by the upload thread just before message 2 and shown by the handler.
	 */
	String errmsg = "";

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.upaudiofile);
		sp = getSharedPreferences("UserInfo", MODE_PRIVATE);
		// Created in onCreate so that messages from the upload thread are handled on the main
		// thread.
		handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch(msg.what){
					case 0:
						// The upload loop compares i with a length that shrinks on each removal,
						// so it can stop early: with two entries, the first removal drops the
						// length to 1 and the loop ends at i=1. This branch therefore starts
						// another pass until the queue is empty.
						if(upFile.length()>0){
							upFile();
						}else{
							pd.dismiss();
							adapter.notifyDataSetChanged();
							// Rows are cleared before getFile because getFile appends to listitems
							// and installs a new adapter.
							listitems.clear();
							Toast.makeText(UpAudioFileActivity.this, "上传成功", Toast.LENGTH_LONG).show();
							getFile();
						}
						break;
					case 1:
						if(sp.getBoolean("isnewlogin", false)){
							upFile();
						}
						break;
					case 2:
						pd.dismiss();
						Toast.makeText(UpAudioFileActivity.this, errmsg, Toast.LENGTH_LONG).show();
						parseErr(errmsg);
						break;
					case 3:
						pd.dismiss();
						Toast.makeText(UpAudioFileActivity.this, "上传失败", Toast.LENGTH_LONG).show();
						break;
				}
			}
		};
		listView = (ListView) findViewById(R.id.upaudiofile_listview);
		btn_back = (ImageView) findViewById(R.id.upaudiofile_btn_back);
		btn_up=(Button) findViewById(R.id.upaudiofile_btn_up);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				File f=new File(filepath+listitems.get(position).get("id")+".mp3");
				if(f.exists()){
					progress(filepath + listitems.get(position).get("id") + ".mp3",listitems.get(position).get("title").toString());
				}else{
					Toast.makeText(UpAudioFileActivity.this, "文件不存在", Toast.LENGTH_LONG).show();
				}
			}
		});
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btn_up.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog must exist before upFile runs, because the no-network branch and the
				// handler dismiss pd.
				showProgressDialog("正在上传");
				upFile();
			}
		});
		getFile();
	}
	private void showProgressDialog(String message) {
		pd=new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage(message);
		pd.setCancelable(false);
		pd.show();
	}
	/**
	 * isNull is also true for absent keys, so j skips gaps. Example: keys "0" and "2" give length
	 * 2; i=0 reads "0", then j=1 is missing and j moves to "2". An empty queue produces one blank
	 * row.
	 */
	private void getFile() {
		try {
			//取出保存的值
			upFile = new JSONObject(sp.getString("upFile", "{}"));
			if (upFile.length() > 0) {
				btn_up.setEnabled(true);
				for (int i = 0, j = 0; i < upFile.length(); i++, j++) {
					while (upFile.isNull("" + j)) {
						j++;
					}
					JSONObject dayrep = new JSONObject(upFile.getString("" + j));
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("title", dayrep.getString("title"));
					map.put("id", dayrep.getString("id"));
					map.put("img", R.drawable.upaudiofile_list_play);
					listitems.add(map);
				}
			}else{
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("title", "");
				map.put("id", "");
				map.put("img", "");
				listitems.add(map);
			}
				adapter = new SimpleAdapter(this, listitems, R.layout.upaudiofile_list,
						new String[]{"title", "img"},
						new int[]{R.id.upaudiofile_list_title, R.id.upaudiofile_list_play});
				listView.setAdapter(adapter);
		}catch (JSONException e) {
			e.printStackTrace();
		}
	}
	private void upFile(){
		// The upload starts only when WifiUtil reports "ok".
		if(WifiUtil.HttpTest(this).equals("ok")){
			new Thread(new Runnable() {
				@Override
				public void run() {
					String url = BaseUtils.getLocalProperty("URL",
							getApplicationContext()) + "/inf2/mxdayrep.xt";
					try{
					// Uploads in key order. A successful entry is removed and its file deleted.
					// The first failure saves the shrunken queue and ends the pass with message 2
					// instead of message 0.
					for(int i=0,j=0;i<upFile.length();i++,j++){
						while(upFile.isNull(""+j)){
							j++;
						}
						JSONObject dayrep = new JSONObject(upFile.getString("" + j));
						String id=dayrep.getString("id");
						String params = "key=upaudiofile&id=" + id + "&sid="
								+ sp.getString("sid", "") + "&ssn="
								+ sp.getString("ssn", "") + "&ccn="
								+ sp.getString("ccn", "");
						String result = ListenDayrep.httpPostBase64(url, filepath+id+".mp3", params);
						Log.i("############",result);
						JSONObject json = new JSONObject(result);
						if(json.getInt("ret")==1){
							upFile.remove(""+j);
							FileUtil.deleteFile(filepath+id+".mp3");
						}else{
							errmsg=json.getString("errmsg");
							sp.edit().putString("upFile", upFile.toString()).commit();
							handler.sendEmptyMessage(2);
							return;
						}
					}
					// The shrunken queue is persisted so uploaded entries are not sent again.
					sp.edit().putString("upFile", upFile.toString()).commit();
					handler.sendEmptyMessage(0);
					}catch(Exception e){
						e.printStackTrace();
						handler.sendEmptyMessage(3);
					}
				}
			}).start();
		}else{
			pd.dismiss();
			Toast.makeText(this, "没有检测到网络", Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * Leaves player prepared but not started. On any of the three exceptions it is released and
	 * set to null, which progress checks.
	 */
	private void playFile(String path){
		try {
			player=new MediaPlayer();
			player.setDataSource(path);
			player.prepare();
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer player) {
					btn.setBackgroundResource(R.mipmap.jx_ic_win_play);
				}
			});
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			player.release();
			player=null;
		} catch (IllegalStateException e) {
			e.printStackTrace();
			player.release();
			player=null;
		} catch (IOException e) {
			e.printStackTrace();
			player.release();
			player=null;
		}
	}
	private void playstart(){
		player.start();
		// Starts the 100 ms seek-bar polling that playstop cancels.
		mhandler.post(updateThread);
	}
	private void playstop(){
		player.stop();
		// Callbacks are removed before release so updateThread does not query a released player.
		mhandler.removeCallbacks(updateThread);
		player.release();
	}
	public void progress(String path,String title){
		playFile(path);
		if(player==null){
			Toast.makeText(this, "无法播放", Toast.LENGTH_LONG).show();
			return;
		}
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.playfile_dia, null);
		// 初始化控件
		mypro = (SeekBar) view.findViewById(R.id.playfile_seekbar);
		// Duration is in milliseconds, so seek-bar values map directly onto positions in the
		// track.
		mypro.setMax(player.getDuration());
		mypro.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Only user drags seek; otherwise updateThread's setProgress would seek the player
				// to its own position.
				if (fromUser) {
					player.seekTo(progress); // 当进度改变时则改变音乐播放点.
				}
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}
		});
		btn = (ImageView) view.findViewById(R.id.playfiledia_btn_zt);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles pause and resume and swaps the icon to match. The completion listener
				// resets the icon to play.
				if(player.isPlaying()){
					player.pause();
					btn.setBackgroundResource(R.mipmap.jx_ic_win_play);
				}else{
					player.start();
					btn.setBackgroundResource(R.mipmap.jx_ic_win_stop);
				}
			}
		});
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		if(title.length()>0){
			builder.setTitle(title);
		}else{
			builder.setTitle("日报回复");
		}
		// Not cancelable, so the only way out is the button that runs playstop and stops the
		// polling.
		builder.setView(view).setCancelable(false)
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						playstop();
					}
				});
		dialog = builder.show();
		playstart();
	}
	/**
	 * Reschedules itself every 100 ms on mhandler until playstop removes it.
	 */
	Runnable updateThread = new Runnable() {
		public void run() {
			mypro.setProgress(player.getCurrentPosition());
			mhandler.postDelayed(updateThread, 100);
		}
	};
	/**
	 * Only an error text equal to the loginerr string triggers AutoLogin.
	 */
	public void parseErr(String err) {
		if (err.equals(getString(R.string.loginerr))) {
			doLogin.doLogin(getApplicationContext())
					.AutoLogin();
		}
	}
}
