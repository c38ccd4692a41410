package com.pelsazo.zzb.jike;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.pelsazo.zzb.login.doLogin;

import java.net.URLEncoder;

/**
 * 集客的接口业务类: 按命令号在后台线程中请求服务器(带会话,见doLogin.sessionPost),
 * 返回的JSON字符串放入msg.obj,命令号放入msg.what,发给handler
 * 100 sync_d_jk_tongji, 101 sync_d_jk_sharel, 102 sync_d_jk_collectl, 103 sync_d_jk_collectd,
 * 104 sync_d_jk_act
 */
public class doJiKe {

    private Context context;

    public doJiKe(Context context) {
        this.context = context;
    }

    /**
     * @param handler 接收返回结果
     * @param code    命令号
     * @param arg     页码(可带"&status0=1"),集客id,或操作参数"&id=..&act=..&cu_id=.."
     */
    public void getJiKeByCmd(final Handler handler, final int code, final String arg) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String a = arg == null ? "" : arg;
                String params;
                switch (code) {
                    case 100:
                        params = "cmd=sync_d_jk_tongji";
                        break;
                    case 101:
                        params = "cmd=sync_d_jk_sharel&page=" + a;
                        break;
                    case 102:
                        params = "cmd=sync_d_jk_collectl&page=" + a;
                        break;
                    case 103:
                        params = "cmd=sync_d_jk_collectd&id=" + URLEncoder.encode(a);
                        break;
                    case 104:
                        params = "cmd=sync_d_jk_act" + a;
                        break;
                    default:
                        return;
                }
                String result = doLogin.doLogin(context).sessionPost("/inf/sync/d.xt", params).toString();
                Message msg = handler.obtainMessage(code, result);
                handler.sendMessage(msg);
            }
        }).start();
    }
}
