/* Stand-in for the iFlytek speech SDK (com.iflytek.cloud, msc): the dictation callbacks (volume in both SDK generations' forms). */
package com.iflytek.cloud;

import android.os.Bundle;

public interface RecognizerListener {

    void onBeginOfSpeech();

    void onEndOfSpeech();

    void onResult(RecognizerResult results, boolean isLast);

    void onError(SpeechError error);

    default void onVolumeChanged(int volume) {
    }

    default void onVolumeChanged(int volume, byte[] data) {
    }

    default void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
    }
}
