/*
 * One process-wide player that plays one audio file at a time and keeps the matching play icon's
 * selected state in step with it. Calling startPlaying() on the file already loaded pauses or
 * resumes it. On a new file it deselects the previous icon, selects the new one, replays from the
 * file and sets a stop callback that clears the state and runs the caller's completion. prevName
 * and prevIcon record the current file and icon, and stopPlaying() clears both.
 */
package com.belnetia.teamin.util;

import android.util.Log;
import android.widget.ImageView;

import java.io.File;

import rxaa.df.MediaPlayEx;

public class AudioUtil {
    private static final String TAG = "AudioUtil";
    private static AudioUtil mInstence;
    MediaPlayEx mPlayer;

    private AudioUtil() {
        mPlayer = new MediaPlayEx();
    }

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public synchronized static AudioUtil getInstence() {
        if (mInstence == null) {
            mInstence = new AudioUtil();
        }
        return mInstence;
    }

    /**
     * Reads the duration from the player. Any exception gives 0.
     */
    public int getLength(){
        int length = 0;
        try {
            length = mPlayer.getDuration();
        }catch (Exception e){}
        return length;
    }

    public void stopPlaying() {
        // Resetting prevName makes the next startPlaying() on the same file reload it instead of
        // toggling pause.
        prevName = "";
        if (prevIcon != null)
            prevIcon.setSelected(false);
        prevIcon = null;
        if(mPlayer != null){
            mPlayer.clearOnStop();
            mPlayer.stop();
        }
    }
    public boolean isPlaying(){
        boolean playing = false;
        try {
            playing = mPlayer.isPlaying();
        }catch (Exception e){}
        return playing;
    }
    /**
     * True only while playing and when the stored file name equals f.toString(). Any exception,
     * such as a null f, gives false.
     */
    public boolean isPlaying(File f){
        boolean playing = false;
        try {
            if (isPlaying() && prevName.equals(f.toString()))
                playing = true;
        }catch (Exception e){}
        return playing;
    }

    String prevName = "";
    ImageView prevIcon;
    public void startPlaying(final ImageView icon ,String fileName,final Runnable onComp) {
        Log.d(TAG, ">>>> file : " + fileName);

        // The same file name as the current one toggles between pause and resume without
        // reloading, and the icon selection follows.
        if (fileName.equals(prevName)) {
            if (mPlayer.isPlaying()) {
                mPlayer.pause();
                if(icon!=null)
                    icon.setSelected(false);
            } else {
                mPlayer.start();
                if(icon!=null)
                    icon.setSelected(true);
            }
            return;
        }

        if (prevIcon != null)
            prevIcon.setSelected(false);
        if(icon!=null)
            icon.setSelected(true);
        // Recorded before replay so a repeat call with this name is seen as a toggle.
        prevName = fileName;
        prevIcon = icon;

        mPlayer.replay(fileName);
        // When playback stops, prevName is cleared so the same file reloads next time. The icon
        // passed to this call is deselected and onComp runs.
        mPlayer.setOnStop(new Runnable() {
            @Override
            public void run() {
                prevName = "";
                mPlayer.clearOnStop();
                if(icon!=null)
                    icon.setSelected(false);
                if(onComp!=null)
                    onComp.run();
            }
        });
    }

}
