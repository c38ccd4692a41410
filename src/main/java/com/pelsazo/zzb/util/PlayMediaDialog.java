package com.pelsazo.zzb.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.view.Gravity;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Plays a recording in a dialog: the title, the play state, a play/pause button and "关闭". It
 * shows as soon as it is made; closing it stops and releases the player.
 */
public class PlayMediaDialog {

    private MediaPlayer player;
    private AlertDialog dialog;
    private TextView state;

    public PlayMediaDialog(Context context, String path, String title) {
        player = new MediaPlayer();
        try {
            player.setDataSource(path);
            player.prepare();
        } catch (Exception e) {
            player.release();
            player = null;
            Toast.makeText(context, "无法播放录音", Toast.LENGTH_LONG).show();
            return;
        }
        state = new TextView(context);
        state.setGravity(Gravity.CENTER);
        state.setPadding(0, 40, 0, 40);
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                state.setText("播放完毕");
                button().setText("播放");
            }
        });
        dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(state)
                .setPositiveButton("暂停", null)
                .setNegativeButton("关闭", null)
                .create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                stop();
            }
        });
        dialog.show();
        // set after show so that the button does not close the dialog
        button().setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                toggle();
            }
        });
        player.start();
        state.setText("正在播放");
    }

    private Button button() {
        return dialog.getButton(DialogInterface.BUTTON_POSITIVE);
    }

    private void toggle() {
        if (player == null) {
            return;
        }
        if (player.isPlaying()) {
            player.pause();
            state.setText("已暂停");
            button().setText("播放");
        } else {
            player.start();
            state.setText("正在播放");
            button().setText("暂停");
        }
    }

    private void stop() {
        if (player != null) {
            if (player.isPlaying()) {
                player.stop();
            }
            player.release();
            player = null;
        }
    }
}
