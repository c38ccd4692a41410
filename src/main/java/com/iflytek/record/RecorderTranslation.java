/*
 * Feeds queued audio chunks to a cloud speech recognizer on a background thread and returns the
 * text it recognized. doInBackground creates the recognizer, configures it through setParam,
 * starts listening, then drains the queue given as its first argument, writing each chunk to the
 * recognizer. Results arrive on the recognizer's listener callbacks, which append to a shared text
 * buffer. Another thread ends the session by calling stop(); end-of-speech callbacks restart
 * listening until then.
 */
package com.iflytek.record;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.pelsazo.zzb.util.JsonParser;

import java.util.concurrent.ConcurrentLinkedQueue;

public class RecorderTranslation extends AsyncTask<ConcurrentLinkedQueue<byte[]>, Integer, String> {
    protected static final String TAG = "RecorderTranslation";
    private Context mContext;
    /**
     * Written from recognizer callbacks and read at the end of doInBackground, so a synchronized
     * StringBuffer is used.
     */
    private StringBuffer mTextBuffer = new StringBuffer();
    private SpeechRecognizer mIat;
    private SpeechRecognizer mSpeech;
    private String mToken;

    /**
     * Volatile because stop() runs on a different thread from the loop in doInBackground that
     * reads it.
     */
    private volatile boolean mStop = false;

    public RecorderTranslation(Context context) {
        mContext = context;
        mStop = false;
    }

    @Override
    protected String doInBackground(ConcurrentLinkedQueue<byte[]>... params) {
        Log.d(TAG, "doInBackground");
        mSpeech = SpeechRecognizer.createRecognizer(mContext, mInitListener);
        setParam();
        mSpeech.startListening(recognizerListener);
        ConcurrentLinkedQueue<byte[]> cache = params[0];
        // The loop runs while not stopped, and after stop() it keeps going until the queue is
        // empty, so chunks queued before the stop are still written.
        while (!mStop || !cache.isEmpty()) {
            byte[] data = cache.poll();
            // An empty poll sleeps 5 ms and retries instead of spinning.
            if (data == null) {
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                continue;
            }

            // Each chunk is written whole, followed by a 10 ms pause.
            mSpeech.writeAudio(data, 0, data.length);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        mSpeech.stopListening();
        return mTextBuffer.toString();
    }

    public void stop() {
        mStop = true;
    }

    /**
     * Must run after mSpeech is created and before startListening; it clears any earlier params
     * first, then sets the rest one call at a time.
     */
    public void setParam() {
        // 清空参数
        mSpeech.setParameter("params", null);
        // 设置听写引擎
        mSpeech.setParameter("engine_type", "cloud");
        // 设置返回结果格式
        mSpeech.setParameter("result_type", "json");

        // 设置参数
        mSpeech.setParameter("params", "audio_source=-1,plain_result=1,speech_timeout=1000000,vad_enable=0");

        // 设置听写语言
        mSpeech.setParameter("language", "zh_cn");
        // 设置听写领域
        mSpeech.setParameter("domain", "iat");
        mSpeech.setParameter("asr_ptt", "1");
    }

    private InitListener mInitListener = new InitListener() {
        @Override
        public void onInit(int code) {
            Log.d(TAG, "SpeechRecognizer init() code = " + code);
            // A nonzero code is only logged; doInBackground carries on with the recognizer anyway.
            if (code != 0) {
                Log.d(TAG, "初始化失败,错误码："+code);
            }
        }
    };

    private RecognizerListener recognizerListener = new RecognizerListener() {

        @Override
        public void onVolumeChanged(int v) {

        }

        @Override
        public void onResult(RecognizerResult results, boolean isLast) {
            // A null result is ignored; every other result is appended, whether or not isLast is
            // set.
            if (null != results) {
                String text = JsonParser.parseIatResult(results.getResultString());
                mTextBuffer.append(text);
                Log.d(TAG, "onResult : " + text + " isLast : " + isLast);
            }
        }

        @Override
        public void onEndOfSpeech() {
            Log.d(TAG, "结束说话");
            Log.d(TAG, ">>>>>>>>>>>>>>> onEndOfSeech");
            // Restarting here lets dictation continue across several sessions until stop() sets
            // the flag.
            if (!mStop) {
                mSpeech.startListening(recognizerListener);
            }
        }

        @Override
        public void onBeginOfSpeech() {
            Log.d(TAG, ">>>>>>>>>>>>>>> onBegin");
        }

        @Override
        public void onEvent(int event, int arg1, int arg2, Bundle obj) {

        }

        @Override
        public void onError(SpeechError error) {
            Toast.makeText(mContext, error.getPlainDescription(true), Toast.LENGTH_LONG).show();
            Log.d(TAG, error.getPlainDescription(true));
            Log.d(TAG, ">>>>>>>>>>>>>>> onError");
        }
    };
}
