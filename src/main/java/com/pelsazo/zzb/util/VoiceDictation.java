/*
 * Runs speech dictation through the SDK's built-in recognizer dialog and sends the final text to
 * the caller's Handler. The constructor either shows a one-time tip dialog, whose button then
 * starts recognition, or starts it at once, depending on the "vd_dialog_ts" preference. Partial
 * results pile up in builder. On the last one, the joined text is stored in iattext and message 0
 * goes to dictationHandler, which forwards it to the caller as a message whose obj is the text.
 * Recognition errors appear as a reused Toast posted to the UI thread.
 */
package com.pelsazo.zzb.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;
import com.pelsazo.zzb.R;

@SuppressLint("ShowToast")
public class VoiceDictation {

    //语音转写的类
    private SpeechRecognizer mIat;
    // 语音听写UI
    private RecognizerDialog iatDialog;
    /**
     * Collects partial recognition results from one session. It is emptied after the final result,
     * so the next session starts blank.
     */
    StringBuilder builder = new StringBuilder();
    // 语音听写最终结果
    String iattext = "";
    // 上下文
    Activity context;
    // 用户配置
    SharedPreferences sp;
    /**
     * A single Toast is created and reused, so each error replaces the text shown instead of
     * queuing new toasts.
     */
    private Toast mToast;
    // 回调handler
    Handler handler;
    Handler dictationHandler;
    public static final String TITLE_CANCEL = "title_cancel";
    public static final String TITLE_DONE = "title_done";

    public VoiceDictation(final Activity context, Handler handler) {
        this.context = context;
        this.handler = handler;
        sp = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        mToast = Toast.makeText(context, "", Toast.LENGTH_LONG);
        // Defaults to true, so the tip dialog shows until the user ticks its checkbox once.
        if (sp.getBoolean("vd_dialog_ts", true)) {
            showDialog(context);
        } else {
            initRecognizerDialog();
        }

        // 将听写结果和状态转发给回调handler
        dictationHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                // what 0 forwards the text using the caller handler's default what of 0. Codes 1,
                // 2 and 3 are passed on shifted up by one, as 2, 3 and 4.
                switch (msg.what) {
                    case 0: // 数据返回
                        Message m = handler.obtainMessage();
                        m.obj = iattext;
                        m.sendToTarget();
                        break;
                    case 1:
                        handler.sendEmptyMessage(2);
                        break;
                    case 2:
                        handler.sendEmptyMessage(3);
                        break;
                    case 3:
                        handler.sendEmptyMessage(4);
                        break;
                    default:
                        break;
                }
                // The no-argument Handler() constructor binds this handler to the looper of the
                // thread running the constructor.
                super.handleMessage(msg);
            }

        };
    }

    public void showDialog(final Context context) {
        View view = LayoutInflater.from(context).inflate(
                R.layout.voicedictation_dialog, null);
        final CheckBox cb = (CheckBox) view
                .findViewById(R.id.vd_dialog_cb);
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context).setTitle("提示")
                .setView(view)
                .setPositiveButton("知道了",
                        new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(
                                    android.content.DialogInterface dialog,
                                    int which) {
                                initRecognizerDialog();
                                // Recognition starts whether or not the box is ticked. Ticking it
                                // only stores false, so later instances skip this dialog.
                                if (cb.isChecked()) {
                                    sp.edit().putBoolean("vd_dialog_ts", false)
                                            .commit();
                                }
                            }
                        });
        alertDialog.show();
    }

    public void initRecognizerDialog() {
        // 使用SpeechRecognizer对象，可根据回调消息自定义界面；
        mIat = SpeechRecognizer.createRecognizer(context, mInitListener);
        // 使用RecognizerDialog对象，显示自带听写对话框。
        iatDialog = new RecognizerDialog(context,
                mInitListener);
        // Must come after mIat is created above, because setParam writes every parameter to mIat.
        // Each call builds a new recognizer and dialog.
        setParam();
        iatDialog.setListener(recognizerDialogListener);
        Log.i("##debug", "" + iatDialog.toString());
        iatDialog.show();
    }

    /**
     * 初始化监听器。
     */
    private InitListener mInitListener = new InitListener() {

        @Override
        public void onInit(int code) {
            // A failed init is only logged. Nothing stops the dialog from being shown.
            if (code != ErrorCode.SUCCESS) {
                Log.i("##debug", "初始化失败,错误码：" + code);
            }
        }

    };

    /**
     * 听写UI监听器
     */
    private RecognizerDialogListener recognizerDialogListener = new RecognizerDialogListener() {
        public void onResult(RecognizerResult results, boolean isLast) {
            String text = JsonParser.parseIatResult(results.getResultString());
            Log.i("##debug", text);
            // The final text is the plain join of every chunk that JsonParser.parseIatResult
            // returns for this session.
            builder.append(text);
            if (isLast) {
                iattext = builder.toString();
                builder.setLength(0);
                dictationHandler.sendEmptyMessage(0);
            }
            return;
        }

        /**
         * 识别回调错误.
         */
        public void onError(SpeechError error) {
            // getPlainDescription(true) gives a readable message with the error code, shown
            // through showTip.
            showTip(error.getPlainDescription(true));
            return;
        }

    };

    /**
     * 参数设置
     */
    public void setParam() {
        // 清空参数
        mIat.setParameter(SpeechConstant.PARAMS, null);
        // 设置听写引擎
        mIat.setParameter(SpeechConstant.ENGINE_TYPE, SpeechConstant.TYPE_CLOUD);
        // 设置返回结果格式
        mIat.setParameter(SpeechConstant.RESULT_TYPE, "json");

        // lag is fixed to "mandarin", so the else branch always runs: language zh_cn with accent
        // mandarin. Clearing PARAMS first drops any earlier settings. After that, 4000 ms of
        // silence before speech times out, 1000 ms of silence after speech ends the recording,
        // punctuation is on, and the audio is saved under external storage in
        // iflytek/wavaudio.pcm.
        String lag = "mandarin";
        if (lag.equals("en_us")) {
            // 设置语言
            mIat.setParameter(SpeechConstant.LANGUAGE, "en_us");
        } else {
            // 设置语言
            mIat.setParameter(SpeechConstant.LANGUAGE, "zh_cn");
            // 设置语言区域
            mIat.setParameter(SpeechConstant.ACCENT, lag);
        }

        // 设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
        mIat.setParameter(SpeechConstant.VAD_BOS, "4000");

        // 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入，
        // 自动停止录音
        mIat.setParameter(SpeechConstant.VAD_EOS, "1000");

        // 设置标点符号,设置为"0"返回结果无标点,设置为"1"返回结果有标点
        mIat.setParameter(SpeechConstant.ASR_PTT, "1");

        // 设置音频保存路径，设置路径为sd卡请注意WRITE_EXTERNAL_STORAGE权限
        mIat.setParameter(SpeechConstant.ASR_AUDIO_PATH,
                Environment.getExternalStorageDirectory() + "/iflytek/"
                        + "wavaudio.pcm");
    }

    /**
     * runOnUiThread lets the Toast update run on the UI thread whatever thread the error callback
     * arrives on.
     */
    private void showTip(final String str) {
        context.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                mToast.setText(str);
                mToast.show();
            }
        });
    }
}
