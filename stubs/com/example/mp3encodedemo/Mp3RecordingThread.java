/* Stand-in for com.example.mp3encodedemo.Mp3RecordingThread (mp3 encoder demo, not served): reads the microphone into the queue the encoder drains. */
package com.example.mp3encodedemo;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;

import java.util.concurrent.BlockingQueue;

/**
 * Records 16 kHz mono PCM into the queue. With stopOnSilence, three seconds of silence after the
 * speaker has been heard send message 0 to the handler, once.
 */
public class Mp3RecordingThread extends Thread {
    private static final int RATE = 16000;
    private static final int SILENCE = 500;
    private final Handler handler;
    private final BlockingQueue<short[]> queue;
    private final boolean stopOnSilence;
    private volatile boolean running = true;

    public Mp3RecordingThread(Handler handler, BlockingQueue<short[]> queue, boolean stopOnSilence) {
        this.handler = handler;
        this.queue = queue;
        this.stopOnSilence = stopOnSilence;
    }

    @Override
    public void run() {
        int size = Math.max(AudioRecord.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT), RATE / 25 * 2);
        AudioRecord record;
        try {
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, size);
            record.startRecording();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        short[] buf = new short[size / 2];
        boolean heard = false;
        long quietSince = System.currentTimeMillis();
        boolean told = false;
        long begin = System.currentTimeMillis(), samples = 0;
        while (running) {
            int n = record.read(buf, 0, buf.length);
            if (n <= 0) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    break;
                }
                continue;
            }
            // read() blocks on a device; where it does not, the loop keeps to real time.
            samples += n;
            long ahead = samples * 1000 / RATE - (System.currentTimeMillis() - begin);
            if (ahead > 0) {
                try {
                    Thread.sleep(ahead);
                } catch (InterruptedException e) {
                    break;
                }
            }
            short[] block = new short[n];
            System.arraycopy(buf, 0, block, 0, n);
            queue.add(block);
            int peak = 0;
            for (short s : block) {
                peak = Math.max(peak, Math.abs(s));
            }
            long now = System.currentTimeMillis();
            if (peak > SILENCE) {
                heard = true;
                quietSince = now;
            } else if (stopOnSilence && heard && !told && handler != null && now - quietSince > 3000) {
                told = true;
                handler.sendEmptyMessage(0);
            }
        }
        record.stop();
        record.release();
    }

    public void stopRecording() {
        running = false;
        try {
            join(2000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
