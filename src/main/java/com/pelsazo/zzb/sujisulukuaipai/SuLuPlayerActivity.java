/*
 * Plays one recorded audio file from external storage under belnetia/zzb/sulu, named by the
 * "filename" extra, behind a single play/pause button. A string field, state, drives the button:
 * empty or "success" starts playback from the beginning, "start" pauses, and "pause" resumes. play
 * builds the MediaPlayer and its listeners; prepared starts playback and the handler's message 1
 * loop, which refreshes the elapsed and total time labels every 100 ms until completion removes
 * it. The back key stops and releases the player before finishing.
 */
package com.pelsazo.zzb.sujisulukuaipai;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelsazo.zzb.R;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SuLuPlayerActivity extends AppCompatActivity {

	private ImageView player;
	private TextView textView, currentTime, countTime;
	private MediaPlayer media;
	private String path;
	/**
	 * Playback phase read by the click listener, the update loop and the completion callback; it
	 * starts empty, which the click listener handles the same way as "success".
	 */
	private String state = "";

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_su_lu_player);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(getIntent().getStringExtra("title"));
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		player = (ImageView) findViewById(R.id.sulu_mediaplayerimagebutton);
		player.setImageResource(R.mipmap.slp_btn_play);
		currentTime = (TextView) findViewById(R.id.currentTime);
		countTime = (TextView) findViewById(R.id.countTime);
		textView = (TextView) findViewById(R.id.sulu_mediaplayertext);
		// 获取保存文件名
		String fileName = getIntent().getStringExtra("filename");
		Log.i("##debug", "filename " + fileName);
		// 文件保存目录
		path = Environment.getExternalStorageDirectory() + File.separator
				+ "belnetia/zzb/sulu/" + fileName;
		File file = new File(path);
		// 判断该文件是否存在，不存在弹出提示信息
		if (!file.exists()) {
			Toast.makeText(getApplicationContext(), "文件不存在", Toast.LENGTH_LONG)
					.show();
		}

		buttonListener();
	}

	// 事件监听
	public void buttonListener() {
		player.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (state.equals("start")) {// 检测是否是开始,是的话暂停
					media.pause();
					textView.setText("点击继续播放");
					state = "pause";
					player.setImageResource(R.mipmap.slp_btn_play);


				} else if (state.equals("pause")) { // 检测是否是暂停,是的话继续播放
					state = "start";
					media.start();
					// Resuming restarts the time loop, which stopped rescheduling itself once
					// state became "pause"; the 300 ms delay only postpones the first refresh.
					handler.removeMessages(1);
					handler.sendMessageDelayed(handler.obtainMessage(1), 300);
					textView.setText("点击暂停播放");
					player.setImageResource(R.mipmap.slp_btn_stop);

				} else if (state.equals("success")) {// 检测是否播放完成，是的话重新播放
					play(path);
				} else {
					play(path);
				}
			}
		});
	}

	// 播放音频文件
	private void play(String path) {
		try {
			// Listeners are attached only when the player is first created; every call then resets
			// and prepares the same instance again with the path, and playback itself starts in
			// prepared.onPrepared rather than here. An IOException is only logged, leaving state
			// unchanged.
			if (media == null) {
				media = new MediaPlayer();
				media.setOnPreparedListener(new prepared());
				media.setOnCompletionListener(new completion());
				media.setOnErrorListener(new error());
				media.reset();
				media.setDataSource(path);
				media.prepare();
			}
			media.reset();
			media.setDataSource(path);
			media.prepare();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 实现了MediaPlayer.OnPreparedListener接口，准备完成后开始播放
	 * 
	 */
	private class prepared implements MediaPlayer.OnPreparedListener {
		@Override
		public void onPrepared(MediaPlayer mp) {
			// Sends message 1 at once so the time labels start updating without delay.
			media.start();// 开始播放
			handler.sendMessage(handler.obtainMessage(1));
			textView.setText("点击暂停播放");
			state = "start";
			player.setImageResource(R.mipmap.slp_btn_stop);
		}

	}

	/**
	 * 实现了MediaPlayer.OnCompletionListener接口，播放完成后停止更新并重置显示
	 * 
	 */
	private class completion implements MediaPlayer.OnCompletionListener {
		@Override
		public void onCompletion(MediaPlayer mp) {
			textView.setText("点击开始播放");
			state = "success";
			player.setImageResource(R.mipmap.slp_btn_play);
			// Stops the refresh loop, whose own check only stops it on "pause".
			handler.removeMessages(1);
			// 初始化显示
			java.text.DateFormat formatter = new SimpleDateFormat("mm:ss");
			formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
			Log.i("##debug", media.getDuration() + "##");
			String endTime = formatter.format(new Date(media.getDuration()));
			if (media.getCurrentPosition() == 0) {
				endTime = formatter.format(new Date(0));
			}
			countTime.setText(endTime);
			currentTime.setText("00:00");
		}
	}

	private class error implements MediaPlayer.OnErrorListener {
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			// The player is released before finishing; returning true marks the error handled,
			// so the completion listener is not called.
			handler.removeMessages(1);
			mp.release();
			media = null;
			SuLuPlayerActivity.this.finish();
			return true;
		}

	}

	/**
	 * 定义一个UI更新Handler，当播放时更新UI
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				update();
				break;
			}
		}

		private void update() {
			// 获取播放所在位置
			java.text.DateFormat formatter = new SimpleDateFormat("mm:ss");
			formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
			String startTime = formatter.format(new Date(
					media.getCurrentPosition()));
			String endTime = formatter.format(new Date(media.getDuration()));
			currentTime.setText(startTime);
			if (media.getCurrentPosition() == 0) {
				endTime = formatter.format(new Date(0));
			}
			countTime.setText(endTime);
			// 是否开始下个循环
			if (!state.equals("pause")) {
				handler.sendMessageDelayed(handler.obtainMessage(1), 100);// 利用消息处理机制100毫秒后再次发送消息
			}
		}
	};

	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// media is null if play was never called. The player is stopped and released first,
			// then queued update messages are removed so they do not run against the released
			// player.
			if (media != null) {
				media.seekTo(0);
				media.stop();
				media.release();
			}
			// 移除所有未处理的更新消息
			handler.removeMessages(1);
			// 关闭播放Activity
			SuLuPlayerActivity.this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Like the back key, the toolbar's up arrow stops and releases the player and removes
			// queued update messages before finishing.
			if (media != null) {
				media.stop();
				media.release();
			}
			handler.removeMessages(1);
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

}
