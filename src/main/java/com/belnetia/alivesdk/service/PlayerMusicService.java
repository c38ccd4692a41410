package com.belnetia.alivesdk.service;

import android.app.Service;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.IBinder;

/**
 * 循环播放无声音频，让进程保持前台优先级。
 */
public class PlayerMusicService extends Service {
    private AudioTrack track;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (track == null) {
            try {
                byte[] silence = new byte[8000];
                track = new AudioTrack(AudioManager.STREAM_MUSIC, 8000, AudioFormat.CHANNEL_OUT_MONO,
                        AudioFormat.ENCODING_PCM_8BIT, silence.length, AudioTrack.MODE_STATIC);
                track.write(silence, 0, silence.length);
                track.setLoopPoints(0, silence.length, -1);
                track.play();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (track != null) {
            track.release();
            track = null;
        }
        super.onDestroy();
    }
}
