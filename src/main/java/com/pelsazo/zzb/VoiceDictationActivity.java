/*
 * Runs a voice dictation session with the iFlytek recognizer as soon as the fragment is created,
 * and turns the spoken text into a customer search page. onCreate builds a SpeechRecognizer and a
 * RecognizerDialog, then iat_recognize applies setParam and shows the dialog. Text chunks from
 * either listener are appended to SB until the last one arrives. forResult then opens
 * WebViewActivity on a query URL built from the text, or shows the recognizer's error. onDestroy
 * cancels the dialog and releases the recognizer.
 */
package com.pelsazo.zzb;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.widget.Toast;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;
import com.pelsazo.zzb.util.BaseUtils;
import com.pelsazo.zzb.util.GetPinYin;
import com.pelsazo.zzb.util.JsonParser;

public class VoiceDictationActivity extends Fragment {
    private static String TAG = "##VoiceDictationActivity";
    // 语音听写对象
    private SpeechRecognizer mIat;
    private Toast mToast;
    // 引擎类型
    private String mEngineType = "cloud";

    Intent intent;
    int ret = 0; // 函数调用返回值
    /**
     * Collects text across the result chunks of a session, in arrival order; created in onCreate.
     */
    StringBuffer SB;


    @Override
    @SuppressLint("ShowToast")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        intent = getActivity().getIntent();
        SB = new StringBuffer();
        // 使用SpeechRecognizer对象，可根据回调消息自定义界面；
        mIat = SpeechRecognizer.createRecognizer(getActivity(), mInitListener);
        // 使用UI听写功能
        iatDialog = new RecognizerDialog(getActivity(), mInitListener);
        mToast = Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT);

        // Starts dictation at once in dialog mode, so the listener branch of iat_recognize is not
        // taken from here.
        iat_recognize(true);
    }

    // / <summary>
    // / 开始语音识别
    // / </summary>
    // / <param name = "usedialog" >是否使用语音对话框(true / false) </param>
    private void iat_recognize(boolean usedialog) {
        // Parameters are applied before either branch, so they govern the session that starts
        // next.
        setParam();
        if (usedialog) {
            iatDialog.setListener(recognizerDialogListener);
            //防止用户点击返回键关闭界面
            iatDialog.setCancelable(false);
            iatDialog.setCanceledOnTouchOutside(false);
            iatDialog.show();
            mToast.setText("请说出：公司名称");
            mToast.show();
        } else {
            // A non-zero return means listening did not start; the code is shown to the user.
            ret = mIat.startListening(recognizerListener);
            if (ret != 0) {
                showTip("听写失败,错误码：" + ret);
            }
        }
    }

    /*
     * 由用户主动停止
     */
    private void iat_stop() {
        mIat.stopListening();
    }

    /*
     * 由用户主动取消
     */
    private void iat_cancle() {
        mIat.cancel();
    }

    // / 识别结果处理
    private void forResult(String forresult, String err) {
        // Empty text marks the error path, since both onError handlers call here with empty text
        // and the SDK's description.
        if (forresult.length() > 0) {
            // 查询*
            queryCustomer(forresult);
        } else {
            try {
                Toast.makeText(getActivity(), err, Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 根据名字进行查询，把姓名转换成拼音进行查询
     *
     * @param str
     */
    public void queryCustomer(String str) {
        // 转拼音
        String pyzt = GetPinYin.getPinYinZiTou(str.replace("。", "").replace("，", "").replace("？", "")
                .replace("！", "").replace("、", "").replace("；", "").replace("：", "").trim());
        // The text was stripped of the full-width punctuation that asr_ptt "1" adds, then
        // converted by GetPinYin; the resulting query is shown to the user.
        Toast.makeText(getActivity(), "查询条件：" + pyzt, Toast.LENGTH_LONG).show();
        // The base address comes from the local "URL" property, and the converted text is appended
        // as the extend parameter of the customer list route.
        String url = BaseUtils.getLocalProperty("URL", getActivity()) + "/mx/run/#!/c=list&a=customer&extend=" + pyzt;
        Intent i = new Intent(getActivity(), WebViewActivity.class);
        // The page address travels under the "imgurl" extra.
        i.putExtra("imgurl", url);
        startActivity(i);
    }

    // 听写UI
    private RecognizerDialog iatDialog;

    // 听写监听器
    private RecognizerListener recognizerListener = new RecognizerListener() {
        @Override
        public void onVolumeChanged(int arg0, byte[] arg1) {

        }

        @Override
        public void onBeginOfSpeech() {

        }

        @Override
        public void onEndOfSpeech() {

        }

        @Override
        public void onError(SpeechError error) {
            // Errors go through forResult with empty text, so they end as a long toast.
            forResult("", error.getPlainDescription(true));
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {

        }

        @Override
        public void onResult(RecognizerResult results, boolean isLast) {

            String text = JsonParser.parseIatResult(results.getResultString());
            // Each chunk is appended; only the last one triggers the search with the full text.
            SB.append(text);
            if (isLast) {
                forResult(SB.toString(), "");
            }
        }

        public void onVolumeChanged(int i) {

        }
    };

    /**
     * 听写UI监听器
     */
    private RecognizerDialogListener recognizerDialogListener = new RecognizerDialogListener() {
        // Same accumulation as the listener path, but the full text is also shown as a tip before
        // searching.
        public void onResult(RecognizerResult results, boolean isLast) {
            String text = JsonParser.parseIatResult(results.getResultString());
            SB.append(text);
            if (isLast) {
                showTip(SB.toString());
                forResult(SB.toString(), "");
            }
        }

        /**
         * 识别回调错误。
         */
        public void onError(SpeechError error) {
            forResult("", error.getPlainDescription(true));
        }
    };

    private InitListener mInitListener = new InitListener() {

        @Override
        public void onInit(int code) {
            // A non-zero code means initialisation failed and is shown to the user.
            Log.d(TAG, "SpeechRecognizer init() code = " + code);
            if (code != 0) {
                showTip("初始化失败,错误码：" + code);
            }
        }
    };

    private void showTip(final String str) {
        // One reused Toast, so a new tip replaces the text of one still showing.
        mToast.setText(str);
        mToast.show();
    }

    /**
     * 参数设置
     */
    public void setParam() {
        // 清空参数
        mIat.setParameter("params", null);
        // 设置听写引擎
        mIat.setParameter("engine_type", mEngineType);
        // 设置返回结果格式
        mIat.setParameter("result_type", "json");

        // lag is fixed to "mandarin", so the else branch always runs: language zh_cn with accent
        // mandarin.
        String lag = "mandarin";
        if (lag.equals("en_us")) {
            // 设置语言
            mIat.setParameter("language", "en_us");
        } else {
            // 设置语言
            mIat.setParameter("language", "zh_cn");
            // 设置语言区域
            mIat.setParameter("accent", lag);
        }
        // 设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
        mIat.setParameter("vad_bos", "4000");
        // 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入，
        // 自动停止录音
        mIat.setParameter("vad_eos", "1000");
        // 设置标点符号,设置为"0"返回结果无标点,设置为"1"返回结果有标点
        mIat.setParameter("asr_ptt", "1");
        // 设置音频保存路径，保存音频格式支持pcm、wav，设置路径为sd卡请注意WRITE_EXTERNAL_STORAGE权限
        mIat.setParameter("asr_audio_path",
                Environment.getExternalStorageDirectory() + "/iflytek/wavaudio.pcm");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The dialog is cancelled first, then the recognizer is cancelled and destroyed; mIat is
        // created in onCreate, so it is not null-checked.
        if (iatDialog != null)
            iatDialog.cancel();
        // 退出时释放连接
        mIat.cancel();
        mIat.destroy();
    }
}
