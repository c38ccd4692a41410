package com.iflytek.record;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

/**
 * Reads 16-bit mono PCM from the microphone on its own thread and hands every block of
 * intervalMs milliseconds to the listener.
 */
public class PcmRecorderOut extends Thread {

    public interface PcmRecordListenerOut {
        void onRecoedBuffer(byte[] data, int offset, int length);

        void onError(int error);

        void onRecordStarted(boolean success);
    }

    public static final int ERROR_START = 20006;
    public static final int ERROR_READ = 20007;

    private final int mRate;
    private final int mInterval;
    private AudioRecord mRecorder;
    private PcmRecordListenerOut mListener;
    private volatile boolean mExit = false;

    public PcmRecorderOut(int sampleRate, int intervalMs) {
        mRate = sampleRate;
        mInterval = intervalMs;
    }

    public void startRecording(PcmRecordListenerOut listener) throws Exception {
        mListener = listener;
        int block = mRate * mInterval / 1000 * 2;
        int size = Math.max(block * 4, AudioRecord.getMinBufferSize(mRate,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT));
        mRecorder = new AudioRecord(MediaRecorder.AudioSource.MIC, mRate,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
        if (mRecorder.getState() != AudioRecord.STATE_INITIALIZED) {
            mListener.onError(ERROR_START);
            throw new Exception("AudioRecord init failed");
        }
        mRecorder.startRecording();
        mListener.onRecordStarted(true);
        start();
    }

    @Override
    public void run() {
        byte[] buffer = new byte[mRate * mInterval / 1000 * 2];
        long begin = System.currentTimeMillis(), bytes = 0;
        while (!mExit) {
            AudioRecord recorder = mRecorder;
            if (recorder == null) {
                break;
            }
            int count = recorder.read(buffer, 0, buffer.length);
            if (count > 0) {
                // read() blocks on a device; where it returns at once, keep to real time.
                bytes += count;
                long ahead = bytes * 500 / mRate - (System.currentTimeMillis() - begin);
                if (ahead > 0) {
                    try {
                        Thread.sleep(ahead);
                    } catch (InterruptedException e) {
                        break;
                    }
                }
                mListener.onRecoedBuffer(buffer, 0, count);
            } else if (count < 0) {
                mListener.onError(ERROR_READ);
                break;
            } else {
                try {
                    Thread.sleep(mInterval);
                } catch (InterruptedException e) {
                    break;
                }
            }
        }
    }

    public void stopRecord() {
        mExit = true;
        try {
            join(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (mRecorder != null && mRecorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
            mRecorder.stop();
        }
    }

    public void release() {
        mExit = true;
        if (mRecorder != null) {
            mRecorder.release();
            mRecorder = null;
        }
    }
}
