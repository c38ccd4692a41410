/* Stand-in for com.example.mp3encodedemo.Mp3EncodeThread (LAME mp3 encoder demo, not served): writes the PCM it is fed into the named file. */
package com.example.mp3encodedemo;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/** Drains 16 kHz 16-bit PCM blocks (short[], or little-endian byte[]) from the queue into path/name until stopMp3Encode(). */
public class Mp3EncodeThread extends Thread {
    public int sampleRate = 16000;
    private final BlockingQueue<?> queue;
    private final String path;
    private final String name;
    private volatile boolean running = true;

    public Mp3EncodeThread(BlockingQueue<?> queue, String path, String name) {
        this.queue = queue;
        this.path = path;
        this.name = name;
    }

    @Override
    public void run() {
        try {
            WavFile file = new WavFile(path, name, sampleRate);
            while (running || !queue.isEmpty()) {
                Object pcm = queue.poll(20, TimeUnit.MILLISECONDS);
                if (pcm instanceof short[]) {
                    file.write((short[]) pcm);
                } else if (pcm != null) {
                    file.write((byte[]) pcm);
                }
            }
            file.close(sampleRate);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Stops once the blocks already queued are written; returns when the file is complete. */
    public void stopMp3Encode() {
        running = false;
        try {
            join(2000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
