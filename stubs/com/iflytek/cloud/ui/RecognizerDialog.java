/* Stand-in for the iFlytek speech SDK (com.iflytek.cloud, msc): the dictation dialog. It shows a plain "请说话" dialog; no
 * engine hears anything, so the session ends with one final, empty result and the dialog closes. */
package com.iflytek.cloud.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerResult;

public class RecognizerDialog extends Dialog {

    private static final String EMPTY_RESULT = "{\"sn\":1,\"ls\":true,\"bg\":0,\"ed\":0,\"ws\":[]}";

    private RecognizerDialogListener listener;

    public RecognizerDialog(Context context, final InitListener initListener) {
        super(context);
        TextView text = new TextView(context);
        text.setText("请说话");
        text.setPadding(60, 60, 60, 60);
        setContentView(text);
        if (initListener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    initListener.onInit(ErrorCode.SUCCESS);
                }
            });
        }
    }

    public void setListener(RecognizerDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void show() {
        super.show();
        final RecognizerDialogListener l = listener;
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                if (isShowing()) {
                    dismiss();
                    if (l != null) {
                        l.onResult(new RecognizerResult(EMPTY_RESULT), true);
                    }
                }
            }
        });
    }
}
