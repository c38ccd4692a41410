/* Stand-in for com.iflytek.vad.VadEngine (iFlytek speech endpoint detection, not served): a plain stand-in that detects nothing. */
package com.iflytek.vad;

public class VadEngine {
    private static VadEngine instance;

    public static synchronized VadEngine getInstance() {
        if (instance == null) {
            instance = new VadEngine();
        }
        return instance;
    }

    public void initialize(int sampleRate) {
    }

    public void reset() {
    }
}
