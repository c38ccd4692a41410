/*
 * Reads a given text aloud with the SDK's cloud speech synthesizer and shows a progress dialog
 * with pause/resume and cancel. The constructor creates the synthesizer. Its init listener then
 * calls showSynDialog(str), which sets fixed voice, speed, pitch, volume and audio stream
 * parameters, starts speaking, and opens the dialog. Progress callbacks move the bar. On
 * completion without error, the synthesizer is stopped, the dialog is dismissed, and the caller's
 * handler gets 3 for isShow "isShow" or 1 for "noShow". stop() destroys and nulls mTts, so an
 * instance speaks only once.
 */
package com.pelsazo.zzb.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;
import com.pelsazo.zzb.R;

/**
 * 语音合成类，合成语音效果包括暂停效果工具类.
 */

public class VoiceSynthesizer {

    StringBuilder builder = new StringBuilder();
    // 语音合成内容
    String str = "";
    // 合成对象.
    private SpeechSynthesizer mTts = null;
    // 播放进度
    ProgressBar mypro;
    // 完成后回调的类型("isShow"或"noShow")
    String isShow;
    // context
    Activity context;
    // handler
    Handler handler;
    // 对话框标题
    String title = "";
    // 声音播放状态(开始播放(play)、暂停播放(pause))
    String status = "play";


    // 初始化监听
    private InitListener mTtsInitListener = new InitListener() {
        @Override
        public void onInit(int code) {
            // Speaking starts only from here, once initialization succeeds. A failure only shows
            // the code in an error dialog.
            if (code != ErrorCode.SUCCESS) {
                showErr("初始化失败,错误码：" + code);
            } else {
                showSynDialog(str);
            }
        }
    };

    // 播放状态监听
    private SynthesizerListener mTtsListener = new SynthesizerListener() {

        @Override
        public void onSpeakBegin() {

        }

        @Override
        public void onSpeakPaused() {

        }

        @Override
        public void onSpeakResumed() {

        }

        @Override
        public void onBufferProgress(int percent, int beginPos, int endPos,
                                     String info) {
        }

        @Override
        public void onCompleted(SpeechError err) {
            // With an error, none of these steps run, so the dialog stays open until the user
            // presses cancel.
            if (err == null) {
                stop();
                dialog.dismiss();
                // Any isShow value other than "isShow" or "noShow" sends no message.
                if (isShow.equals("isShow")) {
                    handler.sendEmptyMessage(3);
                } else if (isShow.equals("noShow")) {
                    handler.sendEmptyMessage(1);
                }

            }
        }

        @Override
        public void onSpeakProgress(int percent, int beginPos, int endPos) {
            // percent is the playback progress reported by the synthesizer and is written straight
            // to the bar from progress().
            mypro.setProgress(percent);
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
        }
    };

    public VoiceSynthesizer(Activity context, String title, String str,
                            String isShow, Handler handler) {
        this.context = context;
        this.handler = handler;
        this.str = str;
        this.isShow = isShow;
        this.title = title;
        // Creation starts initialization asynchronously, and mTtsInitListener then starts speaking
        // with str.
        mTts = SpeechSynthesizer.createSynthesizer(context, mTtsInitListener);
    }

    /**
     * 播放进度对话框
     */
    Dialog dialog = null;

    /**
     * 开始语音合成并显示播放进度
     */
    public void showSynDialog(String str) {
        // 设置参数
        setParam();
        // startSpeaking returns a code at once. A non-success code frees the synthesizer and shows
        // the code, and no progress dialog is opened.
        int code = mTts.startSpeaking(str, mTtsListener);
        if (code != ErrorCode.SUCCESS) {
            stop();
            showErr(code + "");
        } else {
            progress();
        }
    }

    /**
     * 语音合成错误弹出框
     */
    public void showErr(String code) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context)
                .setTitle("提示")
                .setMessage(
                        "错误代码：" + code)
                .setNegativeButton("确定",
                        new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(
                                    android.content.DialogInterface dialog,
                                    int which) {

                            }
                        });
        // The button's listener is empty, and pressing it just closes the dialog.
        alertDialog.show();
    }

    /**
     * 显示播放进度对话框
     */
    @SuppressLint("InflateParams")
    public void progress() {
        View view = LayoutInflater.from(context).inflate(R.layout.dia, null);
        mypro = (ProgressBar) view.findViewById(R.id.myView_ProgressBar);
        final ImageView btn = (ImageView) view.findViewById(R.id.dia_btn_zt);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // status alternates between "play" and "pause". Each tap calls the matching pause
                // or resume and switches the icon to show the next action.
                if (status.equals("play")) { // 开始播放状态，点击后暂停播放
                    mTts.pauseSpeaking();
                    status = "pause";
                    btn.setBackgroundResource(R.drawable.listendayrep_play);
                } else if (status.equals("pause")) { // 暂停播放状态，点击后继续播放
                    mTts.resumeSpeaking();
                    status = "play";
                    btn.setBackgroundResource(R.drawable.listendayrep_stop);
                }

            }
        });
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // An empty title falls back to "日报".
        if (title.length() > 0) {
            builder.setTitle(title);
        } else {
            builder.setTitle("日报");
        }
        // Because the dialog can't be cancelled, the back key won't close it. The cancel button,
        // which also calls stop(), or completion in onCompleted are the ways it ends.
        builder.setView(view)
                .setCancelable(false)
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        stop();
                    }
                });
        // The shown dialog is kept so onCompleted can dismiss it.
        dialog = builder.show();
    }

    /**
     * 退出播放
     */
    public void stop() {
        mTts.stopSpeaking();
        mTts.destroy();
        // After this, any call that uses mTts needs a new VoiceSynthesizer, because the field is
        // null.
        mTts = null;
    }

    /**
     * 参数设置
     */
    private void setParam() {
        // 清空参数
        mTts.setParameter(SpeechConstant.PARAMS, null);
        // 根据合成引擎设置相应参数
        mTts.setParameter(SpeechConstant.ENGINE_TYPE, SpeechConstant.TYPE_CLOUD);
        // 设置在线合成发音人
        mTts.setParameter(SpeechConstant.VOICE_NAME, "xiaoyan");

        // 设置合成语速
        mTts.setParameter(SpeechConstant.SPEED,
                "50");
        // 设置合成音调
        mTts.setParameter(SpeechConstant.PITCH,
                "50");
        // 设置合成音量
        mTts.setParameter(SpeechConstant.VOLUME,
                "50");

        // 设置播放器音频流类型
        mTts.setParameter(SpeechConstant.STREAM_TYPE,
                "3");
    }

}
