package com.pelsazo.zzb;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.pelsazo.zzb.firstpage.ZZBActivity;
import com.pelsazo.zzb.login.LoginActivity;

/**
 * 启动页：没有会话时先登录，再取公司人员和菜单，然后进入首页。
 */
public class WelComeActivity extends Activity {

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            startActivity(new Intent(WelComeActivity.this, ZZBActivity.class));
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        if (doWelcome.doWelcome(this).isLogin()) {
            doWelcome.doWelcome(this).getUserData(handler, 0);
        } else {
            startActivityForResult(new Intent(this, LoginActivity.class), 0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (doWelcome.doWelcome(this).isLogin()) {
            doWelcome.doWelcome(this).getUserData(handler, 0);
        } else {
            finish();
        }
    }
}
