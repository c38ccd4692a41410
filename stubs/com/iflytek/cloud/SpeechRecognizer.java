/* Stand-in for the iFlytek speech SDK (com.iflytek.cloud, msc): dictation. No engine is here, so a session hears no words: it
 * ends with one final, empty result (when stopListening is called if audio comes through
 * writeAudio, audio_source=-1; else at once). */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class SpeechRecognizer {

    static final String EMPTY_RESULT = "{\"sn\":1,\"ls\":true,\"bg\":0,\"ed\":0,\"ws\":[]}";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Parameters parameters = new Parameters();
    private RecognizerListener listener;

    private SpeechRecognizer() {
    }

    public static SpeechRecognizer createRecognizer(Context context, final InitListener initListener) {
        SpeechRecognizer recognizer = new SpeechRecognizer();
        if (initListener != null) {
            recognizer.handler.post(new Runnable() {
                @Override
                public void run() {
                    initListener.onInit(ErrorCode.SUCCESS);
                }
            });
        }
        return recognizer;
    }

    public boolean setParameter(String key, String value) {
        return parameters.set(key, value);
    }

    public int startListening(final RecognizerListener l) {
        listener = l;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == l) {
                    l.onBeginOfSpeech();
                }
            }
        });
        if (!"-1".equals(parameters.get("audio_source"))) {
            finish();
        }
        return ErrorCode.SUCCESS;
    }

    /** Audio pushed in while listening; nothing recognizes it. */
    public int writeAudio(byte[] buffer, int offset, int length) {
        return listener == null ? 21004 : ErrorCode.SUCCESS;
    }

    public void stopListening() {
        if (listener != null) {
            finish();
        }
    }

    /** Whether a session is listening (started, not yet finished or cancelled). */
    public boolean isListening() {
        return listener != null;
    }

    public void cancel() {
        listener = null;
    }

    public boolean destroy() {
        listener = null;
        return true;
    }

    public int updateLexicon(final String lexiconName, String lexiconContents, final LexiconListener l) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                l.onLexiconUpdated(lexiconName, null);
            }
        });
        return ErrorCode.SUCCESS;
    }

    private void finish() {
        final RecognizerListener l = listener;
        listener = null;
        handler.post(new Runnable() {
            @Override
            public void run() {
                l.onVolumeChanged(0);
                l.onVolumeChanged(0, new byte[0]);
                l.onEndOfSpeech();
                l.onResult(new RecognizerResult(EMPTY_RESULT), true);
            }
        });
    }
}
