/*
 * Runs one speech-to-text session through the iFlytek recognizer and returns the text to the
 * calling activity. onCreate builds the recognizer and its dialog, applies setParam, and starts
 * listening at once with the dialog shown. Partial results are parsed and appended to SB. On the
 * last result, or on an error, forResult puts "result" and "err" on the launching intent, sets
 * result code 106 and finishes. onDestroy cancels the recognizer and destroys it.
 */
package com.pelsazo.zzb.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;
import com.pelsazo.zzb.R;
import com.pelsazo.zzb.util.JsonParser;

/**
 *  听写界面
 */
public class VoiceDictationActivity extends Activity {
	private static String TAG = "##VoiceDictationActivity";
	/**
	 * Recognizer that holds the parameters and listens without the built-in dialog.
	 */
	private SpeechRecognizer mIat;
	private RecognizerDialog iatDialog;
    /**
     * A single Toast is reused, so a new tip replaces the text already on screen.
     */
    private Toast mToast;
    private String mEngineType = "cloud"; 
    /**
     * Return code of the last startListening call.
     */
    int ret = 0;
    Intent intent;
    /**
     * Collects text across the partial results of a session.
     */
    StringBuffer SB;
    
	@SuppressLint("ShowToast")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.voicedictation);
		
		intent = getIntent();
		
		// 使用SpeechRecognizer对象，可根据回调消息自定义界面；
		SB=new StringBuffer();
		// Both objects share mInitListener, so an init failure code from either is shown as a tip.
		mIat = SpeechRecognizer.createRecognizer(this, mInitListener);

		iatDialog = new RecognizerDialog(this, mInitListener);

		mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		// Dialog mode is chosen, so results arrive through recognizerDialogListener.
		iat_recognize(true);  
	}

	/**
	 * 开始语音识别
	 * @param isShowDialog 是否显示默认Dialog界面
	 */
	private void iat_recognize(boolean isShowDialog){
		// Parameters are set on mIat before either mode starts.
		setParam(); 
		if (isShowDialog) {
			// 显示听写对话框
			iatDialog.setListener(recognizerDialogListener);  
			iatDialog.show();
		} else {
			// 不显示听写对话框
			ret = mIat.startListening(recognizerListener);
			if (ret != ErrorCode.SUCCESS) {
				showTip("听写失败,错误码：" + ret);
			}
		}
	}
	
	/**
	 * 停止录音
	 */
	private void iat_stop(){
		// 不显示Dialog录音
		mIat.stopListening();
	}

	private void iat_cancle() {
		mIat.cancel();
	}
	
	/**
	 * 识别结果回调
	 * @param result 结果
	 */
	private void forResult(String result,String err){
		// On success err is empty, and on error result is empty.
		intent.putExtra("result", result);
		intent.putExtra("err", err);
		// Result code 106 is the one the launching activity receives.
		setResult(106,intent);
		finish();
	}
	
	/**
	 * 初始化监听
	 */
	private InitListener mInitListener = new InitListener() {
		@Override
		public void onInit(int code) {
			Log.d(TAG, "SpeechRecognizer init() code = " + code);
			if (code != ErrorCode.SUCCESS) {
				showTip("初始化失败,错误码："+code);
			}
		}
	};


	private void showTip(final String str) {
		mToast.setText(str);
		mToast.show();
	}
	
	/**
	 * 听写监听
	 */
	private RecognizerListener recognizerListener = new RecognizerListener() {
		@Override
		public void onBeginOfSpeech() {
		}

		@Override
		public void onError(SpeechError error) {
			// An error ends the activity at once with an empty result.
			forResult("",error.getPlainDescription(true));
		}

		@Override
		public void onEndOfSpeech() {
		}

		@Override
		public void onResult(RecognizerResult results, boolean isLast) {
			String text = JsonParser.parseIatResult(results.getResultString());
			SB.append(text);
			// Text is returned only after the last chunk, so SB holds the whole phrase.
			if (isLast) {
				forResult(SB.toString(),"");
			}
		}

		@Override
		public void onVolumeChanged(int volume) {
		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
			
		}
	};

	/**
	 * 听写UI监听器
	 */
	private RecognizerDialogListener recognizerDialogListener = new RecognizerDialogListener() {
		@Override
		public void onResult(RecognizerResult results, boolean isLast) {
			String text = JsonParser.parseIatResult(results.getResultString());
			SB.append(text);
			if (isLast) {
				// The dialog path also shows the recognized text as a tip before returning it.
				showTip(SB.toString());
				forResult(SB.toString(),"");
			}
		}
		/**
		 * 识别回调错误.
		 */
		@Override
		public void onError(SpeechError error) {
			forResult("",error.getPlainDescription(true));
		}

	};
	
	public void setParam(){
		// 清空参数
		mIat.setParameter(SpeechConstant.PARAMS, null);
		// 设置听写引擎
		mIat.setParameter(SpeechConstant.ENGINE_TYPE, mEngineType);
		// 设置返回结果格式
		mIat.setParameter(SpeechConstant.RESULT_TYPE, "json");
		
		// lag is fixed to "mandarin", so the Chinese branch always runs, with that accent.
		String lag= "mandarin";
		if (lag.equals("en_us")) {
			// 设置语言
			mIat.setParameter(SpeechConstant.LANGUAGE, "en_us");
		}else {
			// 设置语言
			mIat.setParameter(SpeechConstant.LANGUAGE, "zh_cn");
			// 设置语言区域
			mIat.setParameter(SpeechConstant.ACCENT,lag);
		}
		
		// 设置语音前端点: 静音超时时间，即用户多长时间不说话则当做超时处理
		mIat.setParameter(SpeechConstant.VAD_BOS, "4000");
		// 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入， 自动停止录音
		mIat.setParameter(SpeechConstant.VAD_EOS, "1000");
		// 设置标点符号,设置为"0"返回结果无标点,设置为"1"返回结果有标点
		mIat.setParameter(SpeechConstant.ASR_PTT, "1");
		// 设置音频保存路径，设置路径为sd卡请注意WRITE_EXTERNAL_STORAGE权限
		mIat.setParameter(SpeechConstant.ASR_AUDIO_PATH, Environment.getExternalStorageDirectory()+"/iflytek/wavaudio.pcm");
	    
	}
	
    @Override  
    protected void onDestroy() {  
        super.onDestroy();  
        // The dialog is cancelled before the recognizer is cancelled and destroyed.
        if( null != iatDialog ){  
        	iatDialog.cancel();
        }  
        mIat.cancel();
		mIat.destroy();  
    }  
    
    @Override 
	protected void onResume() { 
		super.onResume(); 
	} 
	@Override 
	protected void onPause() { 
		super.onPause(); 
	} 
}
