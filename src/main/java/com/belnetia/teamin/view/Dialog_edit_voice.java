/*
 * Confirm dialog showing editable text and a length caption that sends on its own after a
 * countdown. show() fills both, shows the dialog and starts timeOut(5), which updates the OK
 * button label each second and, at zero, closes the dialog and runs the OK action. Tapping the
 * text box stops the countdown and switches to a larger layout, rebinding the views and buttons.
 * enableTimeOut is the flag that cancel, close and that tap clear to halt the countdown, and hand
 * holds the pending ticks.
 */
package com.belnetia.teamin.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.belnetia.teamin.model.Sys;
import com.pelsazo.zzb.R;

import rxaa.df.df;

public class Dialog_edit_voice {
    @Bind(R.id.editTextVoice)
    EditText editTextVoice = null;

    @Bind(R.id.btn_cancel)
    Button btn_cancel = null;

    @Bind(R.id.btn_ok)
    Button btn_ok = null;

    @Bind(R.id.textViewSoundTime)
    TextView textViewSoundTime;

    @Bind(R.id.imageViewPlay)
    ImageView imageViewPlay;

    Context mCont = null;
    /**
     * Number of seconds counted down before the OK action runs on its own.
     */
    final int sendTimeOut = 5;
    Runnable onOkClick = null;
    public Runnable onCancel = null;

    public Dialog dialog;
    boolean enableTimeOut = true;
    /**
     * Handler() uses the looper of the thread that builds this object, so ticks run on that
     * thread.
     */
    Handler hand = new Handler();

    public Dialog_edit_voice(Context context) {
        mCont = context;
        dialog = new Dialog(context, R.style.DialogFull);
        dialog.setContentView(R.layout.dialog_edit_voice);

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                df.catchLog(()->{

                    // Cancelling clears the flag so the next pending tick does nothing.
                    enableTimeOut = false;
                    if (onCancel != null)
                        onCancel.run();
                    return null;
                });
            }
        });

        ButterKnife.bind(this, dialog);
        initView(dialog);
    }

    public String getText() {
        return editTextVoice.getText().toString();
    }

    public void show(String text, String length, Runnable onOk) {

        try {
            textViewSoundTime.setText(length);
            onOkClick = onOk;
            editTextVoice.setText(text);
            // Clears ticks left from an earlier show() so two countdowns can't run at once, then
            // turns the countdown on again.
            hand.removeCallbacksAndMessages(null);
            enableTimeOut = true;
            // The listener keeps text and length from this call, so the larger layout shows the
            // original text, not any edits made since.
            editTextVoice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    enableTimeOut = false;
                    // setContentView() replaces the views, so the old field references are stale
                    // and must be rebound. The new editTextVoice has no click listener, so this
                    // switch happens at most once per show().
                    dialog.setContentView(R.layout.dialog_edit_voice_big);
                    ButterKnife.bind(Dialog_edit_voice.this, dialog);
                    initView(dialog);
                    btn_ok.setText("发送");
                    textViewSoundTime.setText(length);
                    editTextVoice.setText(text);
                    editTextVoice.requestFocus();

                    // -1 is MATCH_PARENT for both width and height.
                    dialog.getWindow().setLayout(-1, -1);

                }
            });
            dialog.show();
            timeOut(sendTimeOut);
        } catch (Exception e) {
            df.logException(e);
        }
    }

    /**
     * Recursive countdown: each call shows the remaining seconds, then schedules time - 1 one
     * second later. Example: timeOut(5) shows 5 at once, 4 after one second, and so on to 0 after
     * five seconds, which closes the dialog and runs onOkClick. A tick that runs after
     * enableTimeOut is cleared does nothing.
     */
    public void timeOut(int time) {
        if (enableTimeOut == true) {
            btn_ok.setText(Html.fromHtml("发送<font color='#a0a0a0'>(" + time + "秒)</font>"));
            if (time == 0) {
                close();
                try {
                    // A null onOkClick throws here, and the exception is logged.
                    onOkClick.run();
                } catch (Exception e) {

                    df.logException(e);
                }
            } else {
                hand.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        timeOut(time - 1);
                    }
                }, 1000);
            }
        }
    }

    public void close() {
        try {
            // Cleared first so any pending tick does nothing after the dialog is dismissed.
            enableTimeOut = false;
            //关闭键盘
            df.imeClose(editTextVoice);
            //关闭窗口
            dialog.dismiss();
        } catch (Exception e) {
        }
    }

    void initView(Dialog dlg) {

        Sys.setOnClick(btn_cancel, this::on_btn_cancel_click);
        Sys.setOnClick(btn_ok, this::on_btn_ok_click);
    }

    void on_btn_cancel_click(View view) {
        close();
        if (onCancel != null)
            onCancel.run();
    }

    void on_btn_ok_click(View view) {
        // Empty text blocks sending and shows a prompt instead.
        if (editTextVoice.getText().toString().equals("")) {
            df.msg("请输入文字内容");
            return;
        }

        //发送前关闭键盘
        close();

        if (onOkClick != null) {
            onOkClick.run();
        }

    }

}
