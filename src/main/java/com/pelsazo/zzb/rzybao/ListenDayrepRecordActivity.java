package com.pelsazo.zzb.rzybao;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Chronometer;
import android.widget.TextView;

import com.example.mp3encodedemo.Mp3EncodeThread;
import com.example.mp3encodedemo.Mp3RecordingThread;
import com.pelsazo.zzb.R;
import com.pelsazo.zzb.util.FileUtil;
import com.pelsazo.zzb.util.ListenDayrep;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Screen that records a voice reply to an MP3 file while a chronometer shows elapsed time, then
 * reports the outcome and duration to ListenDayrep through its static handler and closes.
 */
public class ListenDayrepRecordActivity extends AppCompatActivity {
    TextView tv_title;
    private Chronometer chronometer;
    private TextView complete;
    private TextView giveup;
    private Handler mHandler;

    /**
     * Holds "initali" before recording, "play" while recording and "stop" afterwards; the buttons,
     * the handler and onDestroy act only in "play", so each recording is stopped at most once.
     */
    private String statu = "initali";
    private String fileName = null;
    private String title;
    private Mp3RecordingThread recordingThread;

    private Mp3EncodeThread mp3EncodeThread;
    /**
     * Shared between the two threads: the recording thread puts short[] audio buffers in and the
     * encode thread takes them out, so both must be given this same instance.
     */
    private BlockingQueue<short[]> recordQueue = new LinkedBlockingQueue<>();
    private String filepath;
    int minBufferSize;
    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so its font settings apply to this activity's
        // views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listendayreprecord);
        // filename is a base name, because record_start appends ".mp3"; filepath is the directory
        // the encoder writes into.
        Bundle bundle = this.getIntent().getExtras();
        fileName = bundle.getString("filename");
        filepath = bundle.getString("filepath");
        title = bundle.getString("title");
        tv_title = (TextView)this.findViewById(R.id.listendayreprecord_title);
        tv_title.setText("语音回复：" + title);
        chronometer = (Chronometer) findViewById(R.id.sulu_chrononmeter);
        complete = (TextView) findViewById(R.id.listendayreprecord_btn_complete);
        giveup = (TextView) findViewById(R.id.listendayreprecord_btn_giveup);

        complete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (statu.equals("play")){
                    stop(1);
                }
            }
        });
        giveup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (statu.equals("play")){
                    stop(0);
                }
            }
        });
        // Message 0 from the recording thread ends the recording as completed
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        if (statu.equals("play")) {
                            stop(1);
                        }
                        break;

                    default:
                        break;
                }
                super.handleMessage(msg);
            }
        };

        // Recording starts only when FileUtil.isSD reports storage, and the target directory is
        // created first so the encoder has somewhere to write; otherwise the dialog's button sends
        // ListenDayrep message 1, the same code stop sends for a given-up recording.
        if (FileUtil.isSD()) {
            if (!FileUtil.isExistDir(filepath)) {
                FileUtil.createDirs(filepath);
            }
            start();
        } else {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this)
                    .setTitle("提示")
                    .setMessage("没有检测到SD卡.")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            ListenDayrep.handler.sendEmptyMessage(1);
                        }
                    });
            alertDialog.show();
        }
    }

    private void start() {
        // Status is set before recording begins, so the buttons and handler message 0 work from
        // the first moment; the base set to the current time makes the display start at 00:00.
        statu = "play";
        chronometer.setVisibility(View.VISIBLE);
        chronometer.setBase(SystemClock.elapsedRealtime());
        chronometer.start();
        chronometer.setFormat("%s");
        record_start();
    }


    public void record_start() {

        // Drops any buffers left in the queue so the new file does not begin with old audio.
        recordQueue.clear();
        // mHandler is passed so the recording thread can post message 0, which ends the recording
        // through stop(1).
        recordingThread = new Mp3RecordingThread(mHandler, recordQueue, true);
        recordingThread.start();

        mp3EncodeThread = new Mp3EncodeThread(recordQueue, filepath, fileName + ".mp3");
        mp3EncodeThread.start();
    }

    public void record_stop() {

        // Requires record_start to have run, because both thread fields are set only there; the
        // recording thread is stopped before the encoder.
        recordingThread.stopRecording();
        mp3EncodeThread.stopMp3Encode();
    }


    // i == 0: recording given up, i == 1: recording completed
    public void stop(int i) {
        // Marking "stop" first makes a later button click or handler message 0 a no-op.
        statu = "stop";
        chronometer.stop();

        try {
            // The chronometer text is parsed back to seconds: for example "01:25" gives 1 * 60 +
            // 25 = 85, which is stored in ListenDayrep.audioTime; if parsing fails, audioTime
            // keeps its previous value.
            String timetamp = (String) chronometer.getText();
            DateFormat formatter = new SimpleDateFormat("mm:ss");
            Date date = formatter.parse(timetamp);
            int second = date.getSeconds();
            int minute = date.getMinutes();
            int audioTime = minute * 60 + second;
            ListenDayrep.audioTime = audioTime;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        record_stop();
        // ListenDayrep receives message 1 for a given-up recording and 5 for a completed one; any
        // other i sends nothing, but the activity still finishes.
        if (i == 0) {
            ListenDayrep.handler.sendEmptyMessage(1);
        }else if(i== 1){
            ListenDayrep.handler.sendEmptyMessage(5);
        }

        this.finish();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onDestroy() {
        // Leaving while still recording stops both threads without setting audioTime or sending
        // any message to ListenDayrep.
        if (statu.equals("play")) {
            statu = "stop";
            chronometer.stop();
            record_stop();
        }
        super.onDestroy();
    }
}
