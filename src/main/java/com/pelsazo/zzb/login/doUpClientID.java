package com.pelsazo.zzb.login;

import android.content.Context;

import java.net.URLEncoder;

/**
 * 上传推送的 clientid（getui_id），服务器据此把消息推到这台手机。
 */
public class doUpClientID {
    private Context context;

    public doUpClientID(Context context) {
        this.context = context.getApplicationContext();
    }

    public void up(final String clientid) {
        new Thread() {
            public void run() {
                doLogin.doLogin(context).sessionPost("/inf/upclientid.xt", "clientid=" + URLEncoder.encode(clientid));
            }
        }.start();
    }
}
