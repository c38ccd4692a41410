package com.pelsazo.zzb;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * 启动页：没有会话时先登录（LoginActivity 以 setResult 结束），然后进入首页。
 */
public class WelComeActivity extends AppCompatActivity {
    private static final int LOGIN = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        if (doWelcome.doWelcome(getApplicationContext()).isLogin()) {
            goHome();
        } else {
            Intent login = new Intent();
            login.setClassName(this, "com.pelsazo.zzb.login.LoginActivity");
            startActivityForResult(login, LOGIN);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == LOGIN) {
            if (doWelcome.doWelcome(getApplicationContext()).isLogin()) {
                goHome();
            } else {
                finish();
            }
        }
    }

    private void goHome() {
        Intent intent = new Intent();
        intent.setClassName(this, "com.pelsazo.zzb.firstpage.ZZBActivity");
        startActivity(intent);
        finish();
    }
}
