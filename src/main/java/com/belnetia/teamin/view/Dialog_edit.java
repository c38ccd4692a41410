/*
 * Full-screen dialog with one text input and cancel and OK buttons. The constructor loads
 * dialog_edit, binds the fields through ButterKnife and hooks up the buttons. show() sets the
 * caption and the OK action, then shows the dialog. While notEmpty is true, OK rejects empty input
 * with a prompt. Otherwise it runs the action without closing, so the caller reads getText() and
 * calls close() itself.
 */
package com.belnetia.teamin.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.belnetia.teamin.model.Sys;
import com.pelsazo.zzb.R;

import rxaa.df.df;

public class Dialog_edit {
    @Bind(R.id.editTextVoice)
    EditText editTextVoice = null;

    @Bind(R.id.btn_cancel)
    Button btn_cancel = null;

    @Bind(R.id.btn_ok)
    Button btn_ok = null;

    @Bind(R.id.textViewSoundTime)
    TextView textViewSoundTime;

    Context mCont = null;
    final int sendTimeOut = 5;
    Runnable onOkClick = null;
    public Runnable onCancel = null;
    boolean notEmpty = true;

    public Dialog dialog;

    public Dialog_edit(Context context) {
        mCont = context;
        dialog = new Dialog(context, R.style.DialogFull);
        dialog.setContentView(R.layout.dialog_edit);

        // Cancelling the dialog itself, as with the back key, also runs onCancel.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                df.catchLog(()->{

                    if (onCancel != null)
                        onCancel.run();
                    return null;
                });
            }
        });
        // Binding must come before initView(), which uses btn_cancel and btn_ok.
        ButterKnife.bind(this, dialog);
        initView(dialog);
    }

    public String getText() {
        return editTextVoice.getText().toString();
    }

    public void setText(String tit){
        editTextVoice.setText(tit);
    }

    /**
     * title goes into textViewSoundTime as the caption. Exceptions are swallowed, so a failure
     * just leaves the dialog unshown.
     */
    public void show(String title,Runnable onOk) {

        try {
            textViewSoundTime.setText(title);
            onOkClick = onOk;
            dialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * Hides the keyboard before dismissing. Errors are ignored.
     */
    public void close() {
        try {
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

    /**
     * dismiss() does not fire the cancel listener, so onCancel runs once here.
     */
    void on_btn_cancel_click(View view) {
        close();
        if (onCancel != null)
            onCancel.run();
    }

    void on_btn_ok_click(View view) {
        // Example: empty text with notEmpty true shows the prompt and returns without running
        // onOkClick.
        if (notEmpty && editTextVoice.getText().toString().equals("")) {
            df.msg("请输入文字内容");
            return;
        }

        if (onOkClick != null) {
            onOkClick.run();
        }

    }

}
