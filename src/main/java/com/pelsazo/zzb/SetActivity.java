package com.pelsazo.zzb;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.pelsazo.zzb.util.BaseUtils;
import com.pelsazo.zzb.util.HttpUtil_SSX;

import java.net.URLEncoder;

/**
 * 设置：后台保活、自定义菜单、退出登录。
 */
public class SetActivity extends AppCompatActivity implements View.OnClickListener {
    private SharedPreferences sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("设置");
        setSupportActionBar(toolbar);
        sp = getSharedPreferences("UserInfo", 0);
        ((TextView) findViewById(R.id.set_user)).setText(sp.getString("username", "") + "  " + sp.getString("comname", ""));
        findViewById(R.id.set_live).setOnClickListener(this);
        findViewById(R.id.set_menu).setOnClickListener(this);
        findViewById(R.id.set_logout).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.set_live:
                startActivity(new Intent(this, LiveSetActivity.class));
                break;
            case R.id.set_menu:
                startActivity(new Intent(this, UserDefinedMenuActivity.class));
                break;
            case R.id.set_logout:
                final String session = "sid=" + URLEncoder.encode(sp.getString("sid", "")) + "&ssn="
                        + URLEncoder.encode(sp.getString("ssn", "")) + "&ccn=" + URLEncoder.encode(sp.getString("ccn", ""));
                final String url = BaseUtils.getLocalProperty("URL", this);
                new Thread() {
                    public void run() {
                        HttpUtil_SSX.logout(url, session);
                    }
                }.start();
                sp.edit().putBoolean("islogin", false).putString("sid", "").putString("ssn", "").putString("ccn", "").commit();
                startActivity(new Intent(this, WelComeActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                finish();
                break;
        }
    }
}
