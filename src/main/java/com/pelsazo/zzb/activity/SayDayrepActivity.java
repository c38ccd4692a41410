/*
 * Records a spoken daily report and uploads it. Audio from PcmRecorderOut is copied into two
 * queues: the RecorderTranslation AsyncTask feeds one to an iFlytek SpeechRecognizer, which types
 * live dictation into the text box, and an Mp3EncodeThread turns the other into an MP3 file. The
 * label on one button steps through record, finish and save states and drives the start, stop and
 * upload steps. Worker threads report back through numbered messages to ctrler.mHandler, which
 * shows errors or logs in again and then retries the status check or the upload, chosen by the tag
 * field. On open, the activity asks the server for the day's report status and shows the start
 * button only when the reply has ret 1.
 */
package com.pelsazo.zzb.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.mp3encodedemo.Mp3EncodeThread;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.record.PcmRecorderOut;
import com.iflytek.vad.VadEngine;
import com.pelsazo.zzb.R;
import com.pelsazo.zzb.util.BaseSP;
import com.pelsazo.zzb.util.DateUtil;
import com.pelsazo.zzb.util.ListenDayrep;
import com.pelsazo.zzb.util.PlayMediaDialog;

import java.io.File;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import xt.crm.mobi.c.base.BaseActivity;
import xt.crm.mobi.c.base.Ctrler;
import xt.crm.mobi.o.util.HttpUtil;
import xt.crm.mobi.o.util.PhoneInfo;
import xt.crm.mobi.o.util.WifiUtil;

public class SayDayrepActivity  extends BaseActivity implements  View.OnClickListener,PcmRecorderOut.PcmRecordListenerOut{
	private final static String TAG = "##SayDayrepActivity";
	static int totalIndex = 0;
	Chronometer chronometer;
	Button savetextandrecord,listeningtest,rerecording;
	RelativeLayout sayDayrepStart;
	ImageButton startSaydayrep;
	EditText saydayrep_et;
	TextView saydayrep_record_tv,saydayrep_time;
	ProgressDialog pd;
	String errmsg = "";
	int tag;
	String gourl;
	Intent intent;
	String mPath;
	BaseSP bSP;
	RecorderTranslation translate;
    /**
     * Path and fileOutPath hold the same directory; recording, playback and upload all use
     * fileOutPath + "/" + fileOutName.
     */
    String Path = Environment.getExternalStorageDirectory()+File.separator+"belnetia/zzb/saydayrep";
    String fileOutPath = Environment.getExternalStorageDirectory()+File.separator+"belnetia/zzb/saydayrep" ;
	String fileOutName = "saydayrep.mp3";
	int ret=0;
	int startRecFailCnt= 0; 
	 //录音相关
	private PcmRecorderOut mRecorder = null;
	/**
	 * onRecoedBuffer puts every recorder buffer into both queues: raw bytes here for the
	 * recognizer task, and 16-bit samples in mRecordQueue_s for the MP3 encoder thread.
	 */
	private ConcurrentLinkedQueue<byte[]> mRecordQueue = new ConcurrentLinkedQueue<byte[]>();
	private BlockingQueue<short[]> mRecordQueue_s = new LinkedBlockingQueue<short[]>();
	private VadEngine vadengine = null;
	private Mp3EncodeThread mp3EncodeThread;
	/**
	 * Read and written only through the synchronized getIsRunning/setIsRunning; set true when
	 * speech begins and false when a recognizer session delivers its last or a null result.
	 */
	private boolean isRunning = true;
	private boolean isUserEnd = false;
	private boolean isFirstStart = false;
	private PowerManager.WakeLock mWakeLock;
	private Toast mToast;
	private int[] colors;

	/**
	 * sdone is committed dictation; sbuf is the newest result for session number ibufsn and is
	 * replaced while results keep the same sn.
	 */
	private String sdone = "";
	private String sbuf = "";
	private int ibufsn = 1;

	@Override
	protected void setContent() {
		super.setContent();
		setContentView(R.layout.saydayrep);
		bSP = new BaseSP(ctrler);
		intent = getIntent();
chronometer = (Chronometer)findViewById(R.id.saydayrep_chrononmeter);
		saydayrep_record_tv = (TextView) findViewById(R.id.saydayrep_record_tv);
		saydayrep_time = (TextView) findViewById(R.id.saydayrep_time);
		savetextandrecord = (Button) findViewById(R.id.saydayrep_savetextandrecord);
		savetextandrecord.setOnClickListener(this);
		listeningtest = (Button) findViewById(R.id.saydayrep_listeningtest);
		listeningtest.setOnClickListener(this);
		rerecording = (Button) findViewById(R.id.saydayrep_rerecording);
		rerecording.setOnClickListener(this);
		
		sayDayrepStart = (RelativeLayout) findViewById(R.id.saydayrep_start);
		startSaydayrep = (ImageButton) findViewById(R.id.saydayrep_startbtn);
		startSaydayrep.setOnClickListener(this);
		saydayrep_et = (EditText) findViewById(R.id.saydayrep_et);
		saydayrep_et.setEnabled(false);
		// Message codes: 0 shows errmsg, 1 fetches the report status, 2 retries after re-login, 7
		// shows the start button, 9 returns the upload result. Worker threads set errmsg, gourl
		// and tag before they send, so the handler reads those fields on the UI thread.
		ctrler.mHandler= new Handler(){
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch(msg.what){
				case 0:
					if(pd!=null){
						pd.hide();
					}
					savetextandrecord.setVisibility(View.INVISIBLE);
					
				// The not-logged-in text starts AutoLogin; the already-submitted text closes the
				// screen after the toast; any other text only shows a toast.
				if(errmsg.equals("NO LOGIN未登录")){
					
					 AutoLogin();
					 
				 }else if(errmsg.equals("日报已提交，无法操作")){
					 
					 Toast.makeText(SayDayrepActivity.this, errmsg, Toast.LENGTH_LONG).show();
					 finish();
					 
				 }
					else{
						
						Toast.makeText(SayDayrepActivity.this, errmsg, Toast.LENGTH_LONG).show();
								
					}
					break;
				case 1://获取日报状态
					getDayrepStatus(); 
					break;
				case 2:
					// saveLogin sends this message. tag is 0 when the status check failed and 1
					// when the upload failed, so the request that failed is the one repeated.
					if(tag==0){
					getDayrepStatus();
					}else if(tag==1){
						upFile();
					}
					break;
				case 7:	sayDayrepStart.setVisibility(View.VISIBLE);
					break;
				case 9:
					// Hands the server's gourl back to the caller under "imgurl" with result code
					// 107.
					pd.hide();
					intent.putExtra("imgurl", gourl);
					setResult(107, intent);
					finish();
					break;
				}

			}
			
		};
		
		// Posting code 1 runs getDayrepStatus from the handler, which checks the network and then
		// starts its worker thread.
		ctrler.mHandler.sendEmptyMessage(1);
		Date dt = new Date();
		saydayrep_time.setText(DateUtil.getDay(dt.getTime())+"   "+DateUtil.getWeek(dt));
	}

	
	
	@Override
	public void onClick(View v) {
	switch(v.getId()){
	case R.id.saydayrep_rerecording://重录
		saydayrep_et.setText("");
		listeningtest.setVisibility(View.INVISIBLE);
		rerecording.setVisibility(View.INVISIBLE);
		savetextandrecord.setVisibility(View.VISIBLE);
		recording();

		break;
	case R.id.saydayrep_listeningtest://试听
		new PlayMediaDialog(SayDayrepActivity.this, fileOutPath+"/"+fileOutName,saydayrep_time.getText().toString());
		break;
	case R.id.saydayrep_startbtn://开始录音听写
		recording();
		savetextandrecord.setVisibility(View.VISIBLE);

	break;
	case R.id.saydayrep_savetextandrecord:
		// The button's label is the only recording state. Start sets it to the finish label,
		// finishing sets it to the save label, and each press branches on the text it currently
		// shows.
		String btn_tv = savetextandrecord.getText().toString();
		 if(btn_tv.equals("完成录音")){//完成录音	
			 listeningtest.setVisibility(View.VISIBLE);	
			 rerecording.setVisibility(View.VISIBLE);
			 saydayrep_record_tv.setText("已完成录音:");
			 savetextandrecord.setText("保存文字和录音");

			 chronometer.stop();//停止计时

			  //停止录音线程
			 isUserEnd = true;
			 mRecorder.stopRecord();
			 mRecorder.release();
			 mRecorder = null;			
			 mp3EncodeThread.stopMp3Encode();
			 translate.stop();

		 }else if(btn_tv.equals("保存文字和录音")){//保存录音和文字
			 
		 try {
			// The chronometer text is parsed as mm:ss; "05:01" gives 5*60+1 = 301 seconds, which
			// is over the 300-second limit, so it is reported through message 0 instead of being
			// uploaded.
			String str_datetime = (String) chronometer.getText();
			DateFormat df2=new SimpleDateFormat("mm:ss");        
	        Date d2;
			
	        d2 = df2.parse(str_datetime); 
			int i_second = d2.getSeconds(); 
			 int	i_minute = d2.getMinutes(); 
		

			
			 if(i_minute*60+i_second>300){
				 
				 errmsg = "时间大于5分钟咯";
				 ctrler.mHandler.sendEmptyMessage(0);
				 
			 }else {
				 
				
				 
				 showProgressDialog("正在上传文字和录音...");
				 upFile();
			}
	
	
	} catch (ParseException e) {
		e.printStackTrace();
	}
		 
		 
			}else if(btn_tv.equals("重录")){//重录
				saydayrep_et.setText("");
				recording();
			} 
		
	
	break;
	}
	}
	
	/**
	 * Starts a new take: resets the timer and the dictation text, empties both audio queues,
	 * starts the recorder with this activity as its listener, and then starts the MP3 encoder and
	 * the recognizer task that drain the queues.
	 */
	public void recording(){
		saydayrep_et.setEnabled(true);
		sayDayrepStart.setVisibility(View.INVISIBLE);	
		chronometer.setVisibility(View.VISIBLE);
		 chronometer.setBase(SystemClock.elapsedRealtime());//计时器清零
		 chronometer.start();
		 chronometer.setFormat("%s");
		 saydayrep_record_tv.setText("正在录音识别:");
		 savetextandrecord.setText("完成录音");
		 clearSpan(true);
		 // Clearing the queues keeps leftover buffers from an earlier take out of the new MP3 and
		 // the new transcription.
		 mRecordQueue.clear();
		 mRecordQueue_s.clear();
		 isUserEnd = false;
		 isFirstStart = true;
		if(null == mRecorder){
			 mRecorder = new PcmRecorderOut(16000,40);	
			 }
		 try {
			
			 mRecorder.startRecording(this);
			 mPath = fileOutPath+"/"+fileOutName ;
			 mp3EncodeThread = new Mp3EncodeThread(mRecordQueue_s,fileOutPath,fileOutName);
			 mp3EncodeThread.start();
			
		 } catch (Exception e) {
			 // If the recorder fails to start, the timer stops, the recorder is released, the
			 // start button comes back and the error goes through message 0. The return skips
			 // starting the recognizer task.
			 Log.i(TAG,e.toString());
			 chronometer.stop();
			 if(null != mRecorder){
				 mRecorder.release();
				 mRecorder = null;
			 }
			 sayDayrepStart.setVisibility(View.VISIBLE);
			 errmsg = "录音启动失败";
			 ctrler.mHandler.sendEmptyMessage(0);
			 return;
		 }
		 
		 // A new task is made for each take because an AsyncTask can be executed only once.
		 translate = new RecorderTranslation(this);
		 translate.execute(mRecordQueue);
		
	}
	
	protected void onStart(){

		// The wake lock, the span colors, the reusable toast and the VAD engine (set to 16000 Hz,
		// the recorder's rate) are all prepared here, before onResume acquires the lock.
		PowerManager pm=(PowerManager)getSystemService(POWER_SERVICE);
		mWakeLock=pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK ,"wakeLock");
		colors = new int[]{
				getResources().getColor(R.color.changing_text1), 
				getResources().getColor(R.color.changing_text2), 
				getResources().getColor(R.color.changing_text3)
		};
		mToast = Toast.makeText(SayDayrepActivity.this, "", Toast.LENGTH_SHORT);
		vadengine = VadEngine.getInstance();
		vadengine.initialize(16000);
		vadengine.reset();
		super.onStart();
					
	}
			
	private void showTip(String str)
	{
		mToast.setText(str);
		mToast.show();
	}
	
	@Override
	protected void onResume() {		
		super.onResume();
		// Acquired here and released in onPause, so the screen stays bright only while the
		// activity is in the foreground.
		mWakeLock.acquire();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mWakeLock.release();
	}

	@Override
	protected void onDestroy(){

		// Releases the recorder and stops the recognizer and encoder if a take is still running
		// when the activity is destroyed.
		if (null != mRecorder) {
			mRecorder.release();;
		}
		
		if(translate!=null){
			translate.stop();
		}
		if(mp3EncodeThread!=null){
			mp3EncodeThread.stopMp3Encode();
		}
		super.onDestroy();
	}
		
	public static int RandomInt(int begin, int end)
	{
		// nextInt(end - begin) gives 0 to end-begin-1, so RandomInt(1, 6) returns 1 to 5.
		int rint = new Random().nextInt(end - begin);
		return begin + rint;
	}
	public void updateSpan()
	{
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				// Builds committed plus pending text in two colors; with sdone "ab" and sbuf "cd",
				// characters 0–2 get curruent_text and 2–4 get colors[1]. The caret moves to the
				// end. The work is posted to the UI thread because the recognizer callbacks call
				// this method.
				SpannableString span = new SpannableString(sdone + sbuf);
				ForegroundColorSpan grayBlue = new ForegroundColorSpan(
						getResources().getColor(R.color.curruent_text)); 
				span.setSpan(grayBlue, 0, sdone.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				if (sbuf.length() > 0) {
					// r is only written to the log; the pending text always uses colors[1].
					int r = RandomInt(1, 6);
					Log.i(TAG, "random" + r);
					ForegroundColorSpan mForegroundColorSpan = new ForegroundColorSpan(
							colors[1]); 
					span.setSpan(mForegroundColorSpan, sdone.length(), sdone
							.length() + sbuf.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				}

				saydayrep_et.setText(span);
				saydayrep_et.setSelection(span.length());
				
			}
		});

	}
	
	public void clearSpan(boolean clearEdit)
	{
		// ibufsn goes back to 1, so the first result of a new take is treated as continuing
		// session 1 rather than as a session change.
		sdone = "";
		sbuf = "";
		ibufsn = 1;
		if (clearEdit) {
			saydayrep_et.setText("");
		}
	}
	
	protected synchronized boolean getIsRunning()
	{
		return isRunning;
	}

	protected synchronized void setIsRunning(boolean trueOrfalse)
	{
		isRunning = trueOrfalse;
		
	}
	/**
	 * Runs the recognizer for one take. doInBackground creates it, sets parameters and streams
	 * queued audio into it, while the listener merges results into sdone/sbuf and restarts
	 * listening whenever a session ends.
	 */
	public class RecorderTranslation extends AsyncTask<ConcurrentLinkedQueue<byte[]>, Integer, String> {
		private volatile boolean mStop = false;
		private Context mContext;
		private SpeechRecognizer mSpeech;

		private InitListener mInitListener = new InitListener()  
		{
			@Override
			public void onInit(int code)
			{
				if (code != 0)
					Log.d(TAG, "初始化失败,错误码：" + code);
			}
		};

		private RecognizerListener recognizerListener = new RecognizerListener()
		{
			@Override
			public void onVolumeChanged(int volume)
			{
				
			}

			@Override
			public void onBeginOfSpeech()
			{
				// isFirstStart is set in recording() and cleared when the first speech begins.
				setIsRunning(true);
				if(isFirstStart)
				{
					isFirstStart = false;
				}
			}

			@Override
			public void onEndOfSpeech()
			{
			}

			@Override
			public void onResult(RecognizerResult results, boolean isLast)
			{
				try {
					
					if (null != results)
					{
						String text = results.getResultString();
						Log.d(TAG, "-->result:"+text);
						JSONTokener tokener = new JSONTokener(text);
						JSONObject joResult = new JSONObject(tokener);

						String stes = "";
						// A result with a new sn commits the previous pending text. With sn 1
						// "hel" then sn 1 "hello", sbuf becomes "hello"; a later sn 2 "world"
						// moves "hello" into sdone and sets sbuf to "world".
						int ii = joResult.getInt("sn");
						Log.d(TAG, "text=" + text);
						Log.d(TAG, "sn=" + ii);
						Log.d(TAG, "ibufsn=" + ibufsn);
						if (ii != ibufsn) {
							sdone += sbuf;
							sbuf = "";
						}

						JSONArray words = joResult.getJSONArray("ws");
						// The text of each result is the concatenation of every "w" string under
						// every "cw" entry of every "ws" word.
						for (int i = 0; i < words.length(); i++)
						{
							JSONArray items = words.getJSONObject(i).getJSONArray("cw");
							for(int j = 0; j < items.length(); j++)
							{
								JSONObject obj = items.getJSONObject(j);
								stes += obj.getString("w");

							}
						}
						sbuf = stes;
						ibufsn = ii;
						updateSpan();
						if (isLast)
						{
							// After a session's last result, listening starts again after a 250 ms
							// pause, so dictation goes on across sessions until stop() is called.
							setIsRunning(false);
							Thread.sleep(250);
							mSpeech.startListening(recognizerListener);
						}
						
						
					}
					else
					{
						setIsRunning(false);
						Thread.sleep(250);
						
						mSpeech.startListening(recognizerListener);
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(SpeechError error)
			{
				// Code 0 commits the pending text; code 10118 restarts listening. Every other code
				// only shows the tip.
				showTip(error.getPlainDescription(true));
				if (error.getErrorCode() == 0)
				{
					sdone += sbuf;
					sbuf = "";
					updateSpan(); 
				}
				else if(error.getErrorCode() == 10118) {
					mSpeech.startListening(recognizerListener);
				}
			}

			@Override
			public void onEvent(int eventType, int arg1, int arg2, Bundle obj)
			{

			}

		};

		public  RecorderTranslation(Context Context){
			mContext = Context;
			mStop = false;
		}
		@Override
		protected String doInBackground(ConcurrentLinkedQueue<byte[]>... params){
			Log.d(TAG, "doInBackground");
			// The recognizer is created on the background thread, so stop() checks mSpeech for
			// null when it is called before this line.
			mSpeech = SpeechRecognizer.createRecognizer(mContext, mInitListener);
			setParam();
			mSpeech.startListening(recognizerListener);		

			ConcurrentLinkedQueue<byte[]> cache = params[0];
			// The loop ends only after stop() is called and the queue is empty, so buffers already
			// queued are still sent. It sleeps 5 ms when the queue is empty and 10 ms after each
			// write.
			while (!mStop || !cache.isEmpty()) 
			{
				byte[] data = cache.poll();

				
				if (null == data) 
				{
					try {
						Thread.sleep(5);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					continue;
				}

				mSpeech.writeAudio(data, 0, data.length);

				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			mSpeech.stopListening();
			return null;
		}
		
		/**
		 * 停止录音翻译
		 */
		public void stop(){ 
			// mStop is volatile so the background loop sees it. Listening is stopped and cancelled
			// right away, not after the queue drains.
			mStop = true;
			if(mSpeech!=null){
				mSpeech.stopListening();
				mSpeech.cancel();
			}
		}
		
		
		/**
		 * 识别参数设置
		 */
		public void setParam(){
			
			// Passing null clears the "params" string before the new one is set. The audio is not
			// captured by the recognizer; doInBackground supplies it through writeAudio.
			mSpeech.setParameter("params", null);
			mSpeech.setParameter("engine_type", "cloud");
			mSpeech.setParameter("result_type", "json");

			mSpeech.setParameter("params", "audio_source=-1,plain_result=1,speech_timeout=1000000,vad_enable=0");
			// 设置听写语言
			mSpeech.setParameter("language", "zh_cn");
			// 设置听写领域
			mSpeech.setParameter("domain", "iat");
			mSpeech.setParameter("asr_ptt", "1");
			
			
		};

	}
	
	@Override
	public void onRecoedBuffer(byte[] data, int offset, int length) {
		// The bytes from offset are copied into a new array so that each queue entry holds its own
		// data. length/2 samples go to the encoder, so an odd final byte is dropped; a 1280-byte
		// buffer gives 640 shorts.
		if(length>0){
			byte[] temp = new byte[length];		
			System.arraycopy(data, offset, temp, 0, length);	
			if (null != data && data.length != 0) {
		
					
					mRecordQueue.add(temp);
					mRecordQueue_s.add(byteToShort(temp, length / 2));
					
				}
			
	}
}
	@Override
	public void onError(int Code) {
			Log.i(TAG,Code+"");
				
		
	}

	@Override
	public void onRecordStarted(boolean success) {
		

		
	}
	public short[] byteToShort(byte[] buffer, int len)
	{
		short[] retVal = new short[len];
		for (int i = 0; i < retVal.length; i++)
			retVal[i] = (short) ((0xff & buffer[i * 2]) | 0xff00 & (buffer[i * 2 + 1] << 8));
		return retVal;
	}
	
	/** 获取日报状态
	 * 
	 */
	private void getDayrepStatus(){
		// Posts key=getstatus with the session values sid, ssn and ccn from preferences, using
		// 30000 for each HttpUtil.post1 timeout.
		if(WifiUtil.HttpTest(this).equals("ok")){
			 new Thread(new Runnable() {
				 public void run() {
					 String result = "";
                try {
                	
                 String url = ctrler.getSystemProperty("URL")+"/inf2/mxdayrep.xt";
                 String params="key=getstatus&sid="+bSP.sp.getString("sid", "")+
             			"&ssn="+bSP.sp.getString("ssn", "")+
             			"&ccn="+bSP.sp.getString("ccn", "");
        
                 
                 result = HttpUtil.post1(url, params, 30000, 30000, 30000);                 		
				JSONObject dayrepResult = new JSONObject(result);
			
				
			try{
				// ret 1 shows the start button; any other ret puts the server's errmsg into
				// message 0. When "ret" is missing, the catch looks for ok == -1 and its "err"
				// text.
				if(dayrepResult.getInt("ret")==1){
					
					 ctrler.mHandler.sendEmptyMessage(7);
					
				}else{
					
					errmsg = dayrepResult.getString("errmsg");
					 ctrler.mHandler.sendEmptyMessage(0);

				}
			} catch(Exception e){
				 
			try{ 
			if (dayrepResult.getInt("ok") == -1) {
				tag = 0;
				

						errmsg = dayrepResult.getString("err");
						ctrler.mHandler.sendEmptyMessage(0);
						
					
				}
			}
			 catch (JSONException e1) {
				 
						// The reply has neither a usable ret nor an ok field, so the raw reply
						// text is shown as the error.
						errmsg = result;
						ctrler.mHandler.sendEmptyMessage(0);

					}
		
				
			 }	
										
		} catch (JSONException e) {
		 // The reply is not JSON, so the raw text is shown.
		 errmsg =result;
		 ctrler.mHandler.sendEmptyMessage(0);
		} catch (Exception e) {
		 
		 e.printStackTrace();
		}
				}
			}).start(); 
			
			
		}else{
			  errmsg="请检查网络...";
			  ctrler.mHandler.sendEmptyMessage(0);
						
			
		}
	
	}
	
	/**上传文字和录音
	 * 
	 */
	private void upFile(){
		if(WifiUtil.HttpTest(this).equals("ok")){
			 new Thread(new Runnable() {
				 public void run() {
					 
           String url = ctrler.getSystemProperty("URL")+"/inf2/mxdayrep.xt";
          
				try {
					// The dictated text is URL-encoded into zj. ListenDayrep.httpPostBase64 posts
					// it with the MP3 at fileOutPath/fileOutName.
					String params="key=savedayrep&zj="+URLEncoder.encode(saydayrep_et.getText().toString())+
					"&sid="+bSP.sp.getString("sid", "")+
					"&ssn="+bSP.sp.getString("ssn", "")+
					"&ccn="+bSP.sp.getString("ccn", "");

					String result = ListenDayrep.httpPostBase64(url, fileOutPath+"/"+fileOutName,params);
				
					Log.i("#########result",result+"##");
					JSONObject upFileResult = new JSONObject(result);
					
					try{
						if (upFileResult.getInt("ret") == 1) {
							 gourl =  upFileResult.getString("gourl");
							
							
							ctrler.mHandler.sendEmptyMessage(9);

							
						}else{
							// tag 1 makes message 2 repeat the upload once AutoLogin has stored
							// new session values.
							tag = 1;
							errmsg =  upFileResult.getString("errmsg");
							ctrler.mHandler.sendEmptyMessage(0);
							
						}
					} catch(Exception e){
						try{
							if (upFileResult.getInt("ok") == -1) {
							 tag = 1;
						
						
								errmsg = upFileResult.getString("err");
								ctrler.mHandler.sendEmptyMessage(0);
								
							}
					}
				 catch (Exception e1) {
							e1.printStackTrace();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Any network or parsing failure outside the inner checks ends up here as a
					// generic upload-failed message.
					errmsg = "上传失败";
					ctrler.mHandler.sendEmptyMessage(0);
				}	
				 
				 }
			}).start();
			 
			
		}else{
			
			// With no network, no thread starts, so the progress dialog is hidden here and the
			// toast is shown directly.
			if(pd!=null){
				pd.hide();
			}
			Toast.makeText(SayDayrepActivity.this,"没有检测到网络", Toast.LENGTH_LONG).show();
				
			}
		
		
	}
	
	private void showProgressDialog(String msg){
		// A new dialog is made on each call and kept in pd, so message 0 and message 9 hide the
		// most recent one. It cannot be cancelled, so it stays until a result message arrives.
		pd = new ProgressDialog(SayDayrepActivity.this);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage(msg);
		pd.setCancelable(false);// 设置点击进度对话框外的区域对话框不消失
		pd.show();
		}
	
	   
	 /*以下是自动登录方法*/
	public void AutoLogin() {
		// The handler takes the JSONObject that the login action returns. ok "1" saves the
		// session, "0" clears all stored preferences, and anything else goes to parseErr.
		ctrler.handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.obj != null) {
					if (msg.obj!=null&&msg.obj.getClass().getSimpleName()
							.equals("JSONObject")) {

						JSONObject result = (JSONObject) msg.obj;

						try {
							String ok = result.getString("ok");
							if (ok.equals("1")) {

								saveLogin(result,ctrler);

							} else if (ok.equals("0")) {
								
								BaseSP sp = new BaseSP(ctrler);
								sp.sp.edit().clear().commit();
								
							} else {
								parseErr(result.getString("errmsg"));
							}
						} catch (JSONException e) {
							try {
								parseErr(result.getString("errmsg"));
							} catch (JSONException e1) {
								e1.printStackTrace();
							}

						}

					}
				}

			}

		};

		// The screen width and height go into the phone info sent with the login and are also
		// stored as "x" and "y".
		Display localDisplay = getWindowManager().getDefaultDisplay();
		String phoneinfo = PhoneInfo.getPhoneInfo(this) + "&x="
				+ localDisplay.getWidth() + "&y=" + localDisplay.getHeight();

		ctrler.sp.edit().putInt("x", localDisplay.getWidth()).commit();
		ctrler.sp.edit().putInt("y", localDisplay.getHeight()).commit();

		// The login uses the user, company and password saved in preferences; the reply comes back
		// through ctrler.handler set above.
		ctrler.doAction("login.c.action.doLogin",
				ctrler.sp.getString("user", ""), ctrler.sp.getString("com", ""),
				ctrler.sp.getString("pass", ""), phoneinfo);
	}
	
	   public void parseErr(String err) {

			// Only the not-logged-in text starts another login attempt; any other error text is
			// ignored.
			if (err.equals("NO LOGIN未登录")) {
			
				AutoLogin();
			}
	   }

	   public void saveLogin(JSONObject result,Ctrler ctrler){
		   BaseSP SP = new BaseSP(ctrler);
			// islogin is set to true even if reading a field below throws, in which case the later
			// fields are not saved.
			SP.sp.edit().putBoolean("islogin", true).commit();
			try {
				SP.set("sid", result.getString("sid"));
				SP.set("ssn", result.getString("ssn"));
				SP.set("ccn", result.getString("ccn"));
				SP.set("part", result.getString("part"));

				
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		
		   // Message 2 makes the activity's handler repeat the status check or the upload, as
		   // chosen by tag.
		   ctrler.mHandler.sendEmptyMessage(2); 
	   
	   }

}
