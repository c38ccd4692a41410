/*
 * Records a spoken daily report, shows its live transcription and uploads the text together with
 * an MP3 of the audio. The recorder delivers 16 kHz PCM buffers to onRecoedBuffer, which copies
 * each buffer into two queues. RecorderTranslation drains the byte queue into the cloud
 * SpeechRecognizer, and Mp3EncodeThread drains the short-sample queue into
 * fileOutPath/fileOutName. Worker threads for the status query and the upload write errmsg, tag or
 * gourl first and then post a code to the main-thread handler, which does all UI work. The status
 * query runs on creation, and the start button appears only after the server answers ret 1.
 */
package com.pelsazo.zzb.rzybao;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.mp3encodedemo.Mp3EncodeThread;
import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.record.PcmRecorderOut;
import com.iflytek.vad.VadEngine;
import com.pelsazo.zzb.R;
import com.pelsazo.zzb.login.doLogin;
import com.pelsazo.zzb.util.BaseUtils;
import com.pelsazo.zzb.util.HttpUtil;
import com.pelsazo.zzb.util.ListenDayrep;
import com.pelsazo.zzb.util.PlayMediaDialog;
import com.pelsazo.zzb.util.WifiUtil;

import java.io.File;
import java.net.URLEncoder;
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

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Implements PcmRecordListenerOut so that the recorder can push raw PCM buffers into
 * onRecoedBuffer.
 */
public class SayDayrepActivity extends AppCompatActivity implements View.OnClickListener, PcmRecorderOut.PcmRecordListenerOut {
    TextView saydayrep_record_tv;
    TextView saydayrep_time;
    Button savetextandrecord;
    Button listeningtest;
    Button rerecording;
    private static final String TAG = "##SayDayrepActivity";
    Chronometer chronometer;
    RecorderTranslation translate;
    Handler handler;
    SharedPreferences sp;
    String errmsg = "";
    ProgressDialog pd;
    Intent intent;
    String gourl;
    RelativeLayout sayDayrepStart;
    ImageButton startSaydayrep;
    /**
     * Set to 0 when the status query gets ok == -1 and to 1 when the upload does; handler code 2
     * reads it to repeat that request.
     */
    int tag;
    EditText saydayrep_et;
    String Path = Environment.getExternalStorageDirectory() + File.separator + "belnetia/zzb/saydayrep";
    /**
     * The encoder writes its MP3 here under fileOutName, and both playback and upload read the
     * file from this same path.
     */
    String fileOutPath = Environment.getExternalStorageDirectory() + File.separator + "belnetia/zzb/saydayrep";
    String fileOutName = "saydayrep.mp3";
    private Mp3EncodeThread mp3EncodeThread;
    String mPath;
    int ret = 0;
    static int totalIndex = 0;
    int startRecFailCnt = 0;
    private PcmRecorderOut mRecorder = null;

    /**
     * Holds the raw byte chunks for the recognizer task, which polls this queue without blocking.
     */
    private ConcurrentLinkedQueue<byte[]> mRecordQueue = new ConcurrentLinkedQueue<byte[]>();
    /**
     * Holds the same audio as 16-bit samples for the MP3 encoder.
     */
    private BlockingQueue<short[]> mRecordQueue_s = new LinkedBlockingQueue<>();
    private VadEngine vadengine = null;// 端点检测
    /**
     * Written from recognizer callbacks through the synchronized accessors getIsRunning and
     * setIsRunning.
     */
    private boolean isRunning = true;
    private boolean isUserEnd = false;
    private boolean isFirstStart = false;
    private PowerManager.WakeLock mWakeLock;
    private Toast mToast;
    /**
     * sdone is the committed transcript and sbuf is the latest text of the result numbered ibufsn;
     * updateSpan shows sdone + sbuf.
     */
    private String sdone = "";
    private String sbuf = "";
    private int ibufsn = 1;
    private int[] colors;

    /**
     * Wraps the base context with Calligraphy so that its font injection applies to the views of
     * this activity.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.saydayrep);
        // The "UserInfo" preferences supply the sid, ssn and ccn that both server requests send.
        sp = getSharedPreferences("UserInfo", MODE_PRIVATE);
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
        // Stays disabled until recording() enables it.
        saydayrep_et.setEnabled(false);
        // Created on the main thread, so its codes run UI work there: 0 shows errmsg, 1 queries
        // the status, 2 repeats the request chosen by tag, 7 reveals the start button and 9
        // returns the upload result.
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {

                    case 0:
                        if(pd!=null)pd.hide();
                        savetextandrecord.setVisibility(View.INVISIBLE);
                        // A login error starts auto-login and returns without a toast.
                        if(errmsg.equals(getString(R.string.loginerr))) {
                            doLogin.doLogin(getApplicationContext()).AutoLogin();
                            return;
                        }
                        // For the "report already submitted" message the activity closes after the
                        // toast.
                        if(errmsg.equals("日报已提交，无法操作")){
                            Toast.makeText(SayDayrepActivity.this, errmsg, Toast.LENGTH_LONG).show();
                            finish();
                            return;
                        }
                        Toast.makeText(SayDayrepActivity.this, errmsg, Toast.LENGTH_LONG).show();
                        break;
                    case 1:
                        getDayrepStatus();
                        break;
                    case 2:
                        if(tag==0)
                            getDayrepStatus();
                        else if(tag==1)
                            upFile();
                        break;
                    case 7:

                        sayDayrepStart.setVisibility(View.VISIBLE);
                        break;
                    case 9:
                        // The save branch of onClick creates pd before it calls upFile.
                        pd.hide();
                        intent.putExtra("imgurl",gourl);
                        // Hands the server's gourl back to the caller as the "imgurl" extra with
                        // result code 107.
                        setResult(107, intent);
                        finish();
                        break;

                }
            }
        };
        // The status check decides whether the start button is shown at all.
        handler.sendEmptyMessage(1);
        Date dt=new Date();
        saydayrep_time.setText(BaseUtils.getDay(dt.getTime())+"   "+ BaseUtils.getWeek(dt));
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.saydayrep_listeningtest:
                // Plays the file the encoder last wrote, titled with the displayed date.
                new PlayMediaDialog(this, fileOutPath + "/" + fileOutName, saydayrep_time.getText().toString());
                break;
            // Re-recording clears the text and starts again; the new encoder writes to the same
            // file name.
            case R.id.saydayrep_rerecording:
                saydayrep_et.setText("");
                listeningtest.setVisibility(View.INVISIBLE);
                rerecording.setVisibility(View.INVISIBLE);
                savetextandrecord.setVisibility(View.VISIBLE);
                startRecord();
                break;
            case R.id.saydayrep_savetextandrecord:
                String btn_tv = savetextandrecord.getText().toString();
                // The button label acts as the state: recording() sets "完成录音" (finish), and this
                // branch switches it to "保存文字和录音" (save).
                if(btn_tv.equals("完成录音")){
                    listeningtest.setVisibility(View.VISIBLE);
                    rerecording.setVisibility(View.VISIBLE);
                    saydayrep_record_tv.setText("已完成录音:");
                    savetextandrecord.setText("保存文字和录音");
                    chronometer.stop();
                    isUserEnd = true;
                    // The recorder stops first so no more buffers arrive. It is released and
                    // nulled so the next recording() builds a new one. Then the encoder stops, and
                    // finally the recognizer, whose loop still drains any bytes left in its queue.
                    mRecorder.stopRecord(); // 录音停止
                    mRecorder.release();
                    mRecorder =null;
                    mp3EncodeThread.stopMp3Encode();
                    translate.stop();
                }else if(btn_tv.equals("保存文字和录音")){
                    String time="";
                    try {
                        // The chronometer shows mm:ss. For example "05:01" parses to 5*60+1 = 301
                        // seconds, which exceeds 300 and is rejected, while "05:00" (300) is
                        // uploaded.
                        time=(String)chronometer.getText();
                        SimpleDateFormat dateFormat=new SimpleDateFormat("mm:ss");
                        Date parse = dateFormat.parse(time);
                        int second = parse.getSeconds();
                        int minute = parse.getMinutes();
                        if((minute*60+second)>(5*60)){
                            errmsg="时间大于5分钟咯";
                            handler.sendEmptyMessage(0);
                            break;
                        }
                        showProgressDialog("正在上传文字和录音...");
                        upFile();
                    } catch (ParseException e) {
                        // If the text does not parse, nothing is uploaded and no message is shown.
                        e.printStackTrace();
                    }
                }
                else if(btn_tv.equals("重录")){
                    saydayrep_et.setText("");
                    startRecord();
                }
                break;

            case R.id.saydayrep_startbtn:
                startRecord();
                savetextandrecord.setVisibility(View.VISIBLE);
            break;
       default:
           break;
        } 
    }
    
    public void startRecord(){
        String[] PERMISSIONS = {Manifest.permission.RECORD_AUDIO};
        // Without the microphone permission, this requests it with code 1, and recording continues
        // in onRequestPermissionsResult.
        if(ActivityCompat.checkSelfPermission(this,Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(this,PERMISSIONS,1);
        }
        else {
            recording();
        }
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode,@NonNull String[] permissions,@NonNull int[] grantResults){
        super.onRequestPermissionsResult(requestCode,permissions,grantResults);
        // Starts recording for request code 1 once the user has answered the permission dialog.
        if(requestCode==1){
         recording();
        }
    }
    
    /**
     * Resets the UI and transcript, then starts the recorder, the MP3 encoder and the recognizer
     * task in that order.
     */
    public void recording(){
        saydayrep_et.setEnabled(true);
        sayDayrepStart.setVisibility(View.INVISIBLE);
        chronometer.setVisibility(View.VISIBLE);
        // Setting the base to the current elapsed time makes the chronometer count from 00:00.
        chronometer.setBase(SystemClock.elapsedRealtime());
        chronometer.start();

        chronometer.setFormat("%s");
        saydayrep_record_tv.setText("正在录音识别:");
        savetextandrecord.setText("完成录音");
        clearSpan(true);
        // Both queues are emptied before the recorder starts, so leftover buffers from an earlier
        // take cannot reach the new file or transcript.
        mRecordQueue.clear();
        mRecordQueue_s.clear();
        
        isUserEnd = false;
        isFirstStart = true;
        
        // A recorder is created only when none exists; the 16000 Hz rate matches the rate given to
        // the VAD engine in onStart.
        if (null == mRecorder)
            mRecorder = new PcmRecorderOut( 16000 ,40);
        // 录制启动
        try {
            mRecorder.startRecording(this);
            mPath = fileOutPath+"/"+fileOutName;
            mp3EncodeThread = new Mp3EncodeThread(mRecordQueue_s,fileOutPath,fileOutName);
            mp3EncodeThread.start();
        }catch (Exception e){
            // If the recorder or encoder fails to start, this undoes the partial start, shows the
            // start button again and reports the error through handler code 0.
            Log.i(TAG,e.toString());
            chronometer.stop();
            if (null != mRecorder) {
                mRecorder.release();
                mRecorder = null;
            }
            sayDayrepStart.setVisibility(View.VISIBLE);
            errmsg = "录音启动失败";
            handler.sendEmptyMessage(0);
            return;
        }
        
        // The recognizer starts only after the recorder and encoder are running, and it reads the
        // same queue that onRecoedBuffer fills.
        translate = new RecorderTranslation(this);
        translate.execute(mRecordQueue);
    }
    
    @Override
    protected void onStart() {
        // A new wake lock is built on each start, acquired in onResume and released in onPause,
        // which keeps the screen bright while the activity is in front.
        PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
        mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "wakeLock");
        colors = new int[] {getResources().getColor(R.color.changing_text1),
                getResources().getColor(R.color.changing_text2), getResources().getColor(R.color.changing_text3)};
        mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        // Initializes the shared VAD engine with the 16000 Hz recording rate and resets it.
        vadengine = VadEngine.getInstance();
        vadengine.initialize(16000);// 端点检测算法初始化，传入采样率
        vadengine.reset();
        super.onStart();
    }
    
    /**
     * Reuses the single Toast, so a new tip replaces the text of the previous one.
     */
    private void showTip(String str)
    {
        mToast.setText(str);
        mToast.show();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        mWakeLock.acquire();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        mWakeLock.release();
    }
    
    /**
     * Releases whichever of the recorder, recognizer task and encoder were created.
     */
    @Override
    protected void onDestroy() {
        if (null != mRecorder)
            mRecorder.release();

        if (null != translate)
            translate.stop();

        if (null != mp3EncodeThread)
            mp3EncodeThread.stopMp3Encode();

        super.onDestroy();
    }
    
    /**
     * Returns a value from begin to end - 1; for example RandomInt(1, 6) gives 1 to 5.
     * Random.nextInt throws when end <= begin.
     */
    public static int RandomInt(int begin, int end) {
        Random rand = new Random();
        int random = rand.nextInt(end - begin);
        return begin + random;
    }
    
    /**
     * Called from recognizer callback threads, so the rebuild runs on the UI thread.
     */
    public void updateSpan()
    {
        runOnUiThread(new Runnable() {
            public void run() {
                // For example, with sdone "今天" and sbuf "天气", characters 0 to 2 get the
                // curruent_text colour and characters 2 to 4 get colors[1].
                SpannableString span = new SpannableString(sdone+sbuf);
                ForegroundColorSpan colorsdone = new ForegroundColorSpan(getResources().getColor(R.color.curruent_text));
                span.setSpan(colorsdone, 0, sdone.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                if(sbuf.length()>0)
                {
                    // x is only logged; the buffer colour is always colors[1].
                    int x = RandomInt(1,6);
                    Log.i(TAG,"random"+x);
                    ForegroundColorSpan color = new ForegroundColorSpan(colors[1]);
                    span.setSpan(color, sdone.length(), sdone.length()+sbuf.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                saydayrep_et.setText(span);
                // Moves the cursor to the end so the newest text stays visible.
                saydayrep_et.setSelection(span.length());
            }
        });
    }
    
    /**
     * Resetting ibufsn to 1 makes the first result, numbered 1, count as a continuation of the
     * empty buffer instead of a new sentence.
     */
    public void clearSpan(boolean flag)
    {
        sdone = "";sbuf = "";ibufsn = 1;
        if(flag)
            saydayrep_et.setText("");
    }
    
    /**
     * These accessors are synchronized because recognizer callbacks set the flag from threads
     * other than the UI thread.
     */
    protected synchronized boolean getIsRunning() {
        return isRunning;
    }
    
    protected synchronized void setIsRunning(boolean trueOrfalse) {
        isRunning = trueOrfalse;
    }
    
    @Override
    public void onRecoedBuffer(byte[] data, int offset, int length) {
        if (length > 0) {
            // Copies the slice from offset to offset + length into its own array so that each
            // queue entry holds its own bytes.
            byte[] temp = new byte[length];
            System.arraycopy(data, offset, temp, 0, length);
            if (data != null && data.length != 0){
                mRecordQueue.add(temp);
                // Converts length/2 samples; for example 640 bytes become 320 shorts, and an odd
                // trailing byte is dropped.
                mRecordQueue_s.add(byteToShort(temp,length/2));
            }
        }
    }
    
    @Override
    public void onError(int i) {
        Log.i(TAG, "" + i);
    }
    
    @Override
    public void onRecordStarted(boolean b) {
    }
    
    /**
     * Runs a recognition session on a background thread. It streams the queued audio into the
     * recognizer, and its listener merges the results into sdone and sbuf.
     */
    public class RecorderTranslation extends AsyncTask<ConcurrentLinkedQueue<byte[]>, Integer, String>
    {
        /**
         * Volatile because stop() runs on the UI thread while the loop in doInBackground reads the
         * flag.
         */
        private volatile boolean mStop = false;
        private SpeechRecognizer mSpeech; // 语音识别对象
        private Context mContext;
        
        public RecorderTranslation(Context ctx)
        {
            mContext = ctx;
            mStop = false;
        }
        
        @Override
        protected String doInBackground(ConcurrentLinkedQueue<byte[]>... params) {
            Log.d("##SayDayrepActivity", "doInBackground");
            // The recognizer is created here, so mSpeech stays null until the background thread
            // starts, which stop() checks for.
            mSpeech = SpeechRecognizer.createRecognizer(mContext, mInitListener);
            setParam();
            mSpeech.startListening(recognizerListener);
            
            ConcurrentLinkedQueue<byte[]> cache = params[0];
            // The loop runs until a stop has been requested and the queue is empty, so audio
            // queued before the stop is still written. It sleeps 5 ms when the queue is empty and
            // 10 ms after each write.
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
                // The audio comes from the queue through writeAudio, not from the recognizer's own
                // microphone input.
                mSpeech.writeAudio(data,0,data.length);
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            
            // Ends the session once the loop has drained the queue.
            mSpeech.stopListening();
            return null;
        }
        
        /**
         * Setting mStop first lets doInBackground finish draining the queue. Before
         * doInBackground has created mSpeech only the flag is set.
         */
        public void stop()
        {
            mStop = true;
            if (mSpeech != null) {
                mSpeech.stopListening();
                mSpeech.cancel();
            }
        }
        
        /**
         * Must run after createRecognizer and before startListening. It clears the old parameters
         * first, then sets the cloud engine, JSON results, language and domain.
         */
        public void setParam()
        {
            // 清空参数
            mSpeech.setParameter(SpeechConstant.PARAMS, null);
            // 设置识别引擎
            mSpeech.setParameter(SpeechConstant.ENGINE_TYPE, SpeechConstant.TYPE_CLOUD);
            // 设置返回结果格式
            mSpeech.setParameter(SpeechConstant.RESULT_TYPE, "json");
            
            // Sets audio_source=-1 because audio is fed through writeAudio, a very long
            // speech_timeout, and vad_enable=0 so the engine does not end the session on its own.
            mSpeech.setParameter(SpeechConstant.PARAMS,"audio_source=-1,plain_result=1,speech_timeout=1000000,vad_enable=0");
            // 设置语言
            mSpeech.setParameter(SpeechConstant.LANGUAGE, "zh_cn");
            // 设置语言区域
            mSpeech.setParameter(SpeechConstant.DOMAIN, "iat");
            mSpeech.setParameter("asr_ptt", "1");
        }
       
        /**
         * Only logs a failed initialization; the loop still proceeds with mSpeech.
         */
        private InitListener mInitListener = new InitListener() {
            @Override
            public void onInit(int code) {
                if (code != ErrorCode.SUCCESS) {
                    Log.d("##SayDayrepActivity","初始化失败,错误码："+code);
                }
            }
        };
        
        private RecognizerListener recognizerListener=new RecognizerListener(){
            @Override
            public void onVolumeChanged(int i, byte[] bytes) {
            }
            @Override
            public void onBeginOfSpeech() {
                // Marks recognition as running when speech begins.
                setIsRunning(true);
                if (isFirstStart)
                {
                    isFirstStart = false;
                }
            }
            @Override
            public void onEndOfSpeech() {
                
            }
            // Each result carries a sentence number sn. A result with the same sn as ibufsn
            // replaces sbuf, and a new sn first commits sbuf into sdone.
            @Override
            public void onResult(RecognizerResult results, boolean isLast){
                try{
                    if (null == results)
                    {
                        setIsRunning(false);
                        Thread.sleep(250);
                        mSpeech.startListening(recognizerListener);
                    }
                    else
                    {
                        // A null result restarts listening after 250 ms.
                        String text = results.getResultString();
                        Log.d("##SayDayrepActivity", "-->result:"+text);
                        
                        JSONTokener tokener = new JSONTokener(text);
                        JSONObject joResult = new JSONObject(tokener);

                        int sn = joResult.getInt("sn");
                        Log.d("##SayDayrepActivity", "text="+text);
                        Log.d("##SayDayrepActivity", "sn="+sn);
                        Log.d("##SayDayrepActivity", "ibufsn="+ibufsn);
                        
                        // For example, sn 1 "今天" then sn 1 "今天天气" leaves sbuf "今天天气", and a
                        // following sn 2 moves it into sdone before sbuf takes the new text.
                        if (sn!=ibufsn)
                        {
                            sdone = sdone + sbuf;
                            sbuf="";
                        }
                        
                        String stes="";
                        // Concatenates every "w" of every "cw" candidate of every word in "ws"
                        // into one string.
                        JSONArray words = joResult.getJSONArray("ws");
                        for (int i=0;i<words.length();i++)
                        {
                            JSONArray items = words.getJSONObject(i).getJSONArray("cw");
                            for (int j=0;j<items.length();j++)
                            {
                                JSONObject obj = items.getJSONObject(j);
                                stes = stes + obj.getString("w");
                            }
                        }
                        
                        sbuf = stes;
                        ibufsn = sn;
                        
                        updateSpan();

                        // After the last result of a session, listening restarts after 250 ms so
                        // recognition keeps going for the whole recording.
                        if (isLast)
                        {
                            setIsRunning(false);
                            Thread.sleep(250);
                            mSpeech.startListening(recognizerListener);
                        }
                    }
                }catch(Exception e){
                    // A malformed result is logged and dropped, leaving the transcript unchanged.
                    e.printStackTrace();
                }
            }
            // Shows the error text. Code 0 commits the buffered text, code 10118 restarts
            // listening, and other codes do nothing more.
            @Override
            public void onError(SpeechError error){
                showTip(error.getPlainDescription(true));
                
                if (error.getErrorCode() == 0)
                {
                    sdone = sdone + sbuf;
                    sbuf="";
                    updateSpan();
                }
                else if (error.getErrorCode() == 10118)
                {
                    mSpeech.startListening(recognizerListener);
                }
            }
            @Override
            public void onEvent(int eventType, int arg1, int arg2, Bundle obj){
            }
        };
    }
    
    /**
     * Runs the status query only when WifiUtil.HttpTest returns "ok"; otherwise it reports a
     * network error through code 0.
     */
    private void getDayrepStatus(){
        if(WifiUtil.HttpTest(this).equals("ok")){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String result="";
                    try {
                        String url=BaseUtils.getLocalProperty("URL", getApplicationContext())+"/inf2/mxdayrep.xt";
                        // Form-encoded body with key=getstatus and the stored session values; a
                        // missing preference becomes an empty string.
                        String param="key=getstatus&sid="+sp.getString("sid","")
                                +"&ssn="+sp.getString("ssn","")
                                +"&ccn="+sp.getString("ccn", "");
                        result= HttpUtil.httpPost(url, param);
                        JSONObject json=new JSONObject(result);
                        // A reply with ret 1 shows the start button, and any other ret shows
                        // errmsg. If "ret" is missing, getInt throws and the "ok" field is checked
                        // instead.
                        try{
                            int ret=json.getInt("ret");
                            if(ret==1){
                                handler.sendEmptyMessage(7);
                            }else{
                                errmsg=json.getString("errmsg");
                                handler.sendEmptyMessage(0);
                            }
                        }catch(Exception e){
                            // Only ok == -1 is reported, with tag 0. If "ok" is also missing, the
                            // JSONException reaches the outer catch below.
                            int ok=json.getInt("ok");
                            if(ok==-1){
                                tag=0;
                                errmsg=json.getString("err");
                                handler.sendEmptyMessage(0);
                            }
                        }
                        
                    } catch (JSONException e) {
                        // A body that is not JSON is shown as the error text as it is.
                        errmsg=result;
                        handler.sendEmptyMessage(0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }else{
            errmsg = "请检查网络...";
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * Uploads the transcript and the MP3 on a background thread. Success stores gourl and posts
     * code 9; failures post code 0 with errmsg.
     */
    private void upFile() {
        if (WifiUtil.HttpTest(this).equals("ok")) {
            new Thread(new Runnable() {
                JSONObject json;
                @Override
                public void run() {
                    String url = BaseUtils.getLocalProperty("URL", getApplicationContext()) + "/inf2/mxdayrep.xt";
                    try {
                        // The transcript is URL-encoded into the zj field, and the session values
                        // follow as in the status query.
                        String param="key=savedayrep&zj="+ URLEncoder.encode(saydayrep_et.getText().toString())+
                        "&sid="+ sp.getString("sid", "") +
                                "&ssn=" + sp.getString("ssn", "") +
                                "&ccn=" + sp.getString("ccn", "");
                        // Passes the MP3 path and the form parameters to
                        // ListenDayrep.httpPostBase64, which returns the server reply as a string.
                        String result=ListenDayrep.httpPostBase64(url,fileOutPath+"/"+fileOutName,param);
                        Log.i("#########result",result+"##");
                        json=new JSONObject(result);
                        // Like the status query, it first checks "ret", and if that is missing it
                        // falls back to "ok".
                        try{
                            int ret=json.getInt("ret");
                            if(ret==1){
                                gourl=json.getString("gourl");
                                handler.sendEmptyMessage(9);
                            }else{
                                errmsg=json.getString("errmsg");
                                handler.sendEmptyMessage(0);
                            }
                        }catch(Exception e){
                            // Nested so that a reply with neither field is only logged, while any
                            // earlier failure in the request or parse shows "上传失败" (upload
                            // failed).
                            try{
                                int ok=json.getInt("ok");
                                if(ok==-1){
                                    tag=1;
                                    errmsg=json.getString("err");
                                    handler.sendEmptyMessage(0);
                                }
                            }catch(Exception e1){
                                e1.printStackTrace();
                            }

                        }
                    } catch (Exception e) {
                        // Covers request errors and replies that are not JSON.
                        e.printStackTrace();
                        errmsg = "上传失败";
                        handler.sendEmptyMessage(0);
                    }
                }
            }).start();
        } else {
            // Runs on the calling thread, which is the UI thread for both onClick and the handler,
            // so the toast can be shown directly.
            if(pd!=null)pd.hide();
            Toast.makeText(this, "没有检测到网络", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Replaces pd with a new spinner that cannot be cancelled; handler codes 0 and 9 hide it.
     */
    private void showProgressDialog(String msg) {
        pd = new ProgressDialog(this);
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setMessage(msg);
        pd.setCancelable(false);
        pd.show();
    }

    /**
     * Starts auto-login only when err equals the login error string.
     */
    public void parseErr(String err) {
        if (err.equals(getString(R.string.loginerr))) {
            doLogin.doLogin(this.getApplicationContext()).AutoLogin();
        }
    }
    
    /**
     * Decodes little-endian 16-bit PCM. The low byte is masked to stop sign extension, while the
     * high byte keeps its sign. For example, 0x34, 0x12 gives 0x1234 = 4660, and 0xFF, 0xFF gives
     * -1.
     */
    public short[] byteToShort(byte[] data, int items)
    {
        short[] retVal = new short[items];
        // items must not exceed data.length / 2, or the read of (i<<1)+1 goes out of bounds.
        for(int i = 0; i < retVal.length; i++)
            retVal[i] = (short)(data[i<<1]&0xff | (data[(i<<1)+1] << 8));
        return retVal;
    }
}
