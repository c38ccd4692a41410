/*
 * Wraps the iFlytek cloud speech recognizer for dictation. Construction configures the recognizer
 * and uploads the names in peopleMap as a "contact" lexicon. Callers register handlers with the
 * chainable on* setters and then call startListening. Each parsed partial result is appended to
 * resultStr until the last one, when the whole text goes to the result handler. The listener and
 * stopListening share isStop, so stopListening runs the end-of-speech handler only while no final
 * result or error has arrived.
 */
package com.belnetia.teamin.util

import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import com.iflytek.cloud.ErrorCode
import com.iflytek.cloud.LexiconListener
import com.iflytek.cloud.RecognizerListener
import com.iflytek.cloud.RecognizerResult
import com.iflytek.cloud.SpeechConstant
import com.iflytek.cloud.SpeechError
import com.iflytek.cloud.SpeechRecognizer
import com.belnetia.teamin.model.peopleMap
import org.json.JSONObject
import org.json.JSONTokener
import rxaa.df.appContext
import rxaa.df.cacheDir
import rxaa.df.logException
import rxaa.df.msg
import rxaa.df.writeLog

/**
 * 语音操作
 */
class SpeechExt {

    private val mEngineType = "cloud"
    //语音配置对象初始化
    private val mIat: SpeechRecognizer by lazy {
        // The recognizer is created on first access of mIat, which happens in the constructor; a
        // nonzero init code is reported through msg.
        SpeechRecognizer.createRecognizer(appContext) { code ->
            if (code != ErrorCode.SUCCESS) {
                msg("初始化失败,错误码：$code")
            }
        }
    }

    fun hasPunc(has: Boolean): SpeechExt {
        // Passes 1 or 0 as a string under "asr_ptt" and returns this, so it can be chained with
        // the on* setters.
        mIat.setParameter("asr_ptt", "" + if (has) 1 else 0)
        return this
    }

    constructor() {
        // language is fixed to "mandarin", so the else branch runs: LANGUAGE is zh_cn and ACCENT
        // is mandarin.
        val language = "mandarin"
        //参数设置
        mIat.setParameter(SpeechConstant.PARAMS, null)
        //设置识别引擎
        mIat.setParameter(SpeechConstant.ENGINE_TYPE, mEngineType)
        if (language == "en_us") { //设置语言
            mIat.setParameter(SpeechConstant.LANGUAGE, "en_us")
        } else {
            mIat.setParameter(SpeechConstant.LANGUAGE, "zh_cn")
            // 设置语言区域
            mIat.setParameter(SpeechConstant.ACCENT, language)
        }
        // 设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
        mIat.setParameter(SpeechConstant.VAD_BOS, "20000")
        // 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入， 自动停止录音
        mIat.setParameter(SpeechConstant.VAD_EOS, "20000")
        // 设置标点符号,设置为"0"返回结果无标点,设置为"1"返回结果有标点
        mIat.setParameter(SpeechConstant.ASR_PTT, "1")
        // 设置音频保存路径，保存音频格式支持pcm、wav，设置路径为sd卡请注意WRITE_EXTERNAL_STORAGE权限
        mIat.setParameter(SpeechConstant.ASR_AUDIO_PATH, fileMenu())
        mIat.setParameter(SpeechConstant.TEXT_ENCODING, "utf-8")
        mIat.setParameter(SpeechConstant.SAMPLE_RATE, "16000")
        // Joins one name per line, so people named "Li" and "Wang" give "Li\nWang\n". Upload
        // errors are logged by the listener, and a nonzero immediate return code is written to the
        // log.
        var s = ""
        for ((key, value1) in peopleMap) {
            s += value1.name + "\n"
        }
        val ret1 = mIat.updateLexicon("contact", s, LexiconListener { _, error ->
            if (error != null) {
                error.logException(false)
            }
        })
        if (ret1 != 0) {
            writeLog("上传联系人失败:" + ret1)
        }
    }

    /**
     * 释放资源
     */
    fun release() {
        // cancel discards any active session before the recognizer is freed.
        mIat.cancel()
        mIat.destroy()
    }

    /** Whether it is listening now. */
    val isListening: Boolean
        get() = mIat.isListening

    /**
     * 取消: stops listening and drops what was heard
     */
    fun destroy() {
        // Only cancels the current session; unlike release, the recognizer stays usable.
        mIat.cancel()
    }

    /**
     * 主动关闭
     */
    fun stopListening() {
        mIat.stopListening()
        // isStop is false while a session has had no final result or error, so the end-of-speech
        // handler runs here. If either has already set it, the handler is skipped.
        if (!isStop) {
            try {
                onEndOfSpeechFunc()
            } catch (e: Throwable) {
                e.logException()
            }
        }
    }

    /**
     * Accumulated text of the current session.
     */
    var resultStr = ""


    private var resultFun: (String) -> Unit = {}

    private var onVolumeChangeFunc: (Int) -> Unit = {}
    private var onByteFunc: (ByteArray) -> Unit = {}
    private var onErrorFunc: (SpeechError?) -> Unit = {}
    private var onEndOfSpeechFunc: () -> Unit = {}


    /**
     *获取结果
     */
    fun onResult(f: (String) -> Unit): SpeechExt {
        resultFun = f
        return this
    }

    fun onVolumeChange(f: (Int) -> Unit): SpeechExt {
        onVolumeChangeFunc = f
        return this
    }

    fun onByte(f: (ByteArray) -> Unit): SpeechExt {
        onByteFunc = f
        return this
    }

    fun onError(f: (SpeechError?) -> Unit): SpeechExt {
        onErrorFunc = f
        return this
    }

    fun onEndOfSpeech(f: () -> Unit): SpeechExt {
        onEndOfSpeechFunc = f
        return this
    }

    /**
     * Set true by the last result or by an error, and read by stopListening.
     */
    private var isStop: Boolean = false

    fun startListening() {
        isStop = false
        // Cleared so that text from a previous session is not prepended.
        resultStr = ""
        mIat.startListening(object : RecognizerListener {
            override fun onBeginOfSpeech() {
                // 此回调表示：sdk内部录音机已经准备好了，用户可以开始语音输入

            }

            override fun onEndOfSpeech() {
                // 此回调表示：检测到了语音的尾端点，已经进入识别过程，不再接受语音输入
            }

            override fun onResult(result: RecognizerResult?, isLast: Boolean) {

                if (result != null) {
                    // Partial results are concatenated in arrival order, e.g. "你好" then "世界" give
                    // "你好世界". A null result is ignored, even when isLast is set.
                    resultStr += parseIatResult(result.resultString ?: "")
                    if (isLast) {
                        try {
                            // Set before the handler runs, so a stopListening call made from
                            // inside the handler does not fire end-of-speech.
                            isStop = true
                            resultFun(resultStr)
                        } catch (e: Throwable) {
                            e.logException()
                        }
                    }
                }
            }


            // Audio bytes go to onByteFunc before the volume; an exception in the first skips the
            // second and is logged.
            override fun onVolumeChanged(volume: Int, data: ByteArray?) {
                try {
                    if (data != null) {
                        onByteFunc(data)
                    }
                    onVolumeChangeFunc(volume)
                } catch (e: Throwable) {
                    e.logException()
                }
            }

            override fun onEvent(eventType: Int, arg1: Int, arg2: Int, obj: Bundle?) {
            }

            override fun onError(error: SpeechError?) {
                // An error also ends the session for stopListening's check.
                isStop = true
                try {
                    onErrorFunc(error)
                } catch (e: Throwable) {
                    e.logException()
                }
            }

        })
    }


    companion object {
        fun fileMenu(): String {
            // The same path is given to ASR_AUDIO_PATH in the constructor.
            return "${cacheDir}/iflytek/wavaudio.pcm"
        }

        /**
         * Created on first access, which is when the configuration and lexicon upload run.
         */
        val inst: SpeechExt  by lazy {
            SpeechExt()
        }

        /**
         * 得到音频长度
         * @param file
         */
        fun getVoiceLength(file: String): Int {
            var dur = 0
            try {
                // Returns 0 if MediaPlayer cannot open the file or throws; otherwise it returns
                // the duration in milliseconds and releases the player.
                val player = MediaPlayer.create(appContext, Uri.parse("file://" + file.toString()))
                if (player != null) {
                    dur = player.duration
                    player.release()
                }
            } catch (e: Exception) {
                e.logException(false)
            }

            return dur
        }

        /**
         * 解析语音
         */
        fun parseIatResult(json: String): String {
            // Takes the first candidate "w" of each "ws" entry's "cw" array, so two entries
            // holding "a" and "b" give "ab". On malformed JSON, whatever was appended before the
            // failure is returned.
            val ret = StringBuffer()
            try {
                val tokener = JSONTokener(json)
                val joResult = JSONObject(tokener)
                val words = joResult.getJSONArray("ws")
                for (i in 0 until words.length()) {
                    // 转写结果词，默认使用第一个结果
                    val items = words.getJSONObject(i).getJSONArray("cw")
                    val obj = items.getJSONObject(0)
                    ret.append(obj.getString("w"))
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return ret.toString()
        }
    }
}
