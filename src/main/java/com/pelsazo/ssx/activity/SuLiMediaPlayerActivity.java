/*
 * Plays audio files with MediaPlayer and shows progress on a seek bar and two time labels.
 * onCreate picks the file from intent extras in one of three ways. It may use a title plus ".amr"
 * under a folder built from a stored preference, a "path" extra under FileManager.path, or a
 * "filename" that waits for the play button. The string field state drives the play button; play()
 * resets and prepares the player, and the prepared listener starts playback and begins a handler
 * loop that refreshes progress every 100 ms until paused. The previous and next buttons step
 * through the list that QuickDB returns for the stored "part", wrapping at both ends.
 */
package com.pelsazo.ssx.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.pelsazo.ssx.bean.Quick;
import com.pelsazo.ssx.db.QuickDB;
import com.pelsazo.ssx.util.FileManager;
import com.pelsazo.zzb.R;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * 类说明：使用MediaPlayer播放音频流
 */
public class SuLiMediaPlayerActivity extends Activity implements OnSeekBarChangeListener{
	private ImageButton player,front,next;
	private TextView textView,currentTime,countTime,musicName;
	private QuickDB quickDb;
	/**
	 * Replaced in findId by the rows QuickDB returns; the previous and next buttons index into it.
	 */
	private List<Quick> list = new ArrayList<Quick>();
	private FileManager fileManager;
	private String fileName,path;
	private ImageView back;
	private MediaPlayer media;
	private SeekBar seekBar;
	/**
	 * Index in list of the file now loaded; it stays 0 when onCreate finds no matching name.
	 */
	private int current=0;
	private SharedPreferences sp;
	/**
	 * Takes the values "", "initali", "start", "pause" or "success", and the play button branches
	 * on it.
	 */
	private String part,state="";
	/**
	 * Set on the first touch of the bar and never cleared.
	 */
	private boolean isSeekBar=false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ssx_sulimediaplayer);
		// Must run first, because setSeekBar needs seekBar and the branches below need sp.
		findId();
		setSeekBar();
		Bundle bundle = this.getIntent().getExtras();
		if(bundle.getBoolean("boolean")){
			fileName = bundle.getString("title")+".amr";
			// Uses the folder FileManager derives from the "ccn" preference, not FileManager.path
			// as the other branches do.
			path = FileManager.getPath(sp.getString("ccn", ""))+File.separator+fileName;
			play(path);
		}else if(getIntent().getStringExtra("path") != null){
			fileName = getIntent().getStringExtra("path");
			path = FileManager.path+File.separator+fileName;
			play(path);
		}else{
		    fileName = getIntent().getStringExtra("filename");
		    state = "initali";
		    // Drops the last four characters, the extension: "memo.amr" becomes "memo". The name
		    // needs at least four characters.
		    musicName.setText(fileName.substring(0,fileName.length()-4));
		}
		// Finds the opened file in the list so that previous and next step from it.
		for(int i=0;i<list.size();i++){
			if(fileName.equals(list.get(i).getFileName())){
				current=i;
				break;
			}
		}
		buttonListener();
	}
	/**
	 * 按钮点击事件
	 */
	public void buttonListener(){
		//开始
		player.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(state.equals("start")){
					media.pause();
					textView.setText(R.string.sulu_mediaplayertext_pause);
					state="pause";
					player.setImageResource(R.drawable.ssx_sulu_star01);
				}else if(state.equals("pause")){
					state="start";
					media.start();
					// Clears any pending refresh before queuing one, so that only one update loop
					// runs.
					handler.removeMessages(1);
					handler.sendMessageDelayed(handler.obtainMessage(1), 300);
					textView.setText(R.string.sulu_mediaplayertext_start);
					player.setImageResource(R.drawable.ssx_sulu_stop);
				}else if(state.equals("success")){
					// After playback finished, the same file is played again.
					play(path);
				}else{
				//初进入播放流程
				if(state.equals("initali")){
					// The "filename" extra only becomes a full path on this first press.
					path = FileManager.path+File.separator+fileName;
				}
				play(path);
				}
			}
		});
		//前一首
		front.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(list.size()<=1){
					Toast.makeText(SuLiMediaPlayerActivity.this, "只有一个文件", 2000).show();
				}else{
					front();
				}
			}
		});
		//下一首
		next.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(list.size()<=1){
					Toast.makeText(SuLiMediaPlayerActivity.this, "只有一个文件", 2000).show();
				}else{
					next();
				}
			}
		});
	}
	/**
	 * @param path
	 * 开始播放
	 */
	private void play(String path){
		try {
			// The first call creates the player and registers the listeners. Every call then
			// resets the player, sets the source and prepares it synchronously. Playback itself is
			// started by the prepared listener.
			if(media==null){
				media  = new MediaPlayer();
				media.setOnPreparedListener(new prepared());
				media.setOnCompletionListener(new completion());
				media.setOnErrorListener(new error());
				media.setOnSeekCompleteListener(new seekOn());
				media.reset();//re-initial mediaplayer
				media.setDataSource(path);
				media.prepare();
				}
			media.reset();//re-initial mediaplayer
			media.setDataSource(path);
			media.prepare();
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(SuLiMediaPlayerActivity.this, "播放失败", Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * 设置SeekBar属性
	 */
	public void setSeekBar(){
		// A maximum of 100 makes progress a percentage of the duration.
		seekBar.setMax(100);
		seekBar.setProgress(0);
		seekBar.setOnSeekBarChangeListener(this);
	}
	/**
	 * findViewById
	 */
	public void findId(){
		player = (ImageButton)findViewById(R.id.sulu_mediaplayerimagebutton);
		front = (ImageButton)findViewById(R.id.front);
		textView = (TextView)findViewById(R.id.sulu_mediaplayertext);
		next = (ImageButton)findViewById(R.id.next);
		seekBar = (SeekBar)findViewById(R.id.seekBar);
		currentTime = (TextView)findViewById(R.id.currentTime);
		countTime = (TextView)findViewById(R.id.countTime);
		musicName = (TextView)findViewById(R.id.musicName);
		quickDb = new QuickDB(this);
		sp = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		part = sp.getString("part", null);
		list = quickDb.selectFile(part);
		fileManager = FileManager.getFileManager();
		//返回
		back = (ImageView) this.findViewById(R.id.ssx_sulimediaplayer_back);
		back.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if(media != null){
					// Stops and releases the player and cancels the refresh loop before closing
					// the screen.
					media.seekTo(0);
					media.stop();
					media.release();
					}
					handler.removeMessages(new Integer(1));
					SuLiMediaPlayerActivity.this.finish();
				}
			});
	}
	/**
	 * 下一首
	 */
	private void next(){
		// With three files, current 2 becomes 3 and wraps to 0.
		current++;
		if(current>=list.size()){
			current=0;
		}
		fileName = list.get(current).getFileName();
		path = FileManager.path+File.separator+fileName;
		play(path);
	}
	/**
	 * 前一首
	 */
	private void front(){
		// From index 0 this wraps to the last file, size minus one.
		current--;
		if(current<0){
			current=list.size()-1;
		}
		fileName = list.get(current).getFileName();
		path = FileManager.path+File.separator+fileName;
		play(path);
	}
	/**
	 * back键监听
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean retVal = true;
		// 4 is KeyEvent.KEYCODE_BACK. It is handled like the back image and consumed by returning
		// true.
		if((keyCode == 4)){
			if(media != null){
			media.seekTo(0);
			media.stop();
			media.release();
			}
			handler.removeMessages(new Integer(1));
			SuLiMediaPlayerActivity.this.finish();
		}else{
			retVal = super.onKeyDown( keyCode, event );
		}
		return retVal;
	}
	/**
	 * 播放监听
	 * */
	private class prepared implements MediaPlayer.OnPreparedListener{
		@Override
		public void onPrepared(MediaPlayer mp) {
			media.start();
			// Runs the first progress refresh at once; update() then schedules the rest.
			handler.sendMessage(handler.obtainMessage(1));
			textView.setText(R.string.sulu_mediaplayertext_start);
			state = "start";
			player.setImageResource(R.drawable.ssx_sulu_stop);
			musicName.setText(fileName.substring(0,fileName.length()-4));
		}
	}
	/**
	 * 播放完毕监听
	 * */
	private class completion implements MediaPlayer.OnCompletionListener{
		@Override
		public void onCompletion(MediaPlayer mp) {
			textView.setText(R.string.sulu_mediaplayertext);
			// "success" makes the next press of the play button replay the file.
			state = "success";
			player.setImageResource(R.drawable.ssx_sulu_star01);
			handler.removeMessages(new Integer(1));
			seekBar.setProgress(0);
			countTime.setText("");
			currentTime.setText("");
		}
	}
	/**
	 * 播放错误监听
	 * */
	private class error implements MediaPlayer.OnErrorListener {
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			SuLiMediaPlayerActivity.this.finish();
			// Returning false makes MediaPlayer also call the completion listener.
			return false;
		}
	}
	/**
	 * SeekBar监听
	 * */
	private class seekOn implements MediaPlayer.OnSeekCompleteListener {
		@Override
		public void onSeekComplete(MediaPlayer mp) {
		}
	}
	/**
	 * 音乐播放进度显示方式
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				update();
				break;
			}
		};
		/**
		 * 刷新进度条和时间，未暂停时100毫秒后再次刷新
		 */
		private void update(){
			// With UTC, a millisecond count formats as elapsed time: 75000 becomes "01:15".
			// Minutes wrap past an hour.
			DateFormat dateFormat = new SimpleDateFormat("mm:ss");
			dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
			String time = dateFormat.format(new Date(media.getCurrentPosition()));
			String time1 = dateFormat.format(new Date(media.getDuration()));
			// Position 30000 of 120000 ms gives 30000*100/120000 = 25.
			seekBar.setProgress(media.getCurrentPosition() * 100 / media.getDuration());
			currentTime.setText(time);
			// While the position is 0, the total label shows "00:00" in place of the duration.
			if(media.getCurrentPosition()==0){
				time1 = dateFormat.format(new Date(0));
			}
			countTime.setText(time1);
			// The loop stops while paused; the play button restarts it on resume.
			if(!state.equals("pause")){
			handler.sendMessageDelayed(handler.obtainMessage(1), 100);
			}
		}
	};
	@Override
	public void onProgressChanged(SeekBar seek, int progress,boolean fromUser) {
		if(media!=null){
			int sMax = seekBar.getMax(); 
			int mMax = media.getDuration(); 
			// Computed in int and then widened. Progress 25 of 100 on a 120000 ms file gives
			// 30000, shown as "00:30".
			long mlength = progress * mMax / sMax ;
			DateFormat formar = new SimpleDateFormat("mm:ss");
			formar.setTimeZone(TimeZone.getTimeZone("UTC"));
			String time = formar.format(new Date(mlength));
			currentTime.setText(time);
		}
	}
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		isSeekBar = true;
	}
	@Override
	public void onStopTrackingTouch(SeekBar seek) {
		if(isSeekBar){
		if(media!=null){
		int dest = seek.getProgress(); 
		int mMax = media.getDuration(); 
		int sMax = seekBar.getMax(); 
		// Seeks to the same share of the duration: progress 50 of 100 on 120000 ms gives 60000.
		media.seekTo(mMax * dest / sMax); 
				}
		}
	}
	
	@Override
	protected void onDestroy() {
		// Pending refreshes are removed before the player is released.
		handler.removeMessages(1);
		if(media != null){
			media.release();
			media = null;
		}
		// Closes the QuickDB opened in findId.
		quickDb.close();
		super.onDestroy();
	}
}
