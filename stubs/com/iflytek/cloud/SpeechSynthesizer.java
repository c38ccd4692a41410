/* Stand-in for the iFlytek speech SDK (com.iflytek.cloud, msc): speech synthesis. No engine is here: each text is reported as
 * spoken through the listener's begin, progress and completed callbacks. */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class SpeechSynthesizer {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Parameters parameters = new Parameters();
    private SynthesizerListener listener;

    private SpeechSynthesizer() {
    }

    public static SpeechSynthesizer createSynthesizer(Context context, final InitListener initListener) {
        SpeechSynthesizer synthesizer = new SpeechSynthesizer();
        if (initListener != null) {
            synthesizer.handler.post(new Runnable() {
                @Override
                public void run() {
                    initListener.onInit(ErrorCode.SUCCESS);
                }
            });
        }
        return synthesizer;
    }

    public boolean setParameter(String key, String value) {
        return parameters.set(key, value);
    }

    public int startSpeaking(final String text, final SynthesizerListener l) {
        listener = l;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != l) {
                    return;
                }
                int end = text == null ? 0 : text.length();
                l.onSpeakBegin();
                l.onBufferProgress(100, 0, end, null);
                l.onSpeakProgress(100, 0, end);
                listener = null;
                l.onCompleted(null);
            }
        });
        return ErrorCode.SUCCESS;
    }

    public void pauseSpeaking() {
        if (listener != null) {
            listener.onSpeakPaused();
        }
    }

    public void resumeSpeaking() {
        if (listener != null) {
            listener.onSpeakResumed();
        }
    }

    public void stopSpeaking() {
        listener = null;
    }

    public boolean destroy() {
        listener = null;
        return true;
    }
}
