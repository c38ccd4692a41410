package com.pelsazo.zzb;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.pelsazo.zzb.util.BaseUtils;
import com.pelsazo.zzb.util.HttpUtil_SSX;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * 设置：后台保活设置、自定义菜单、退出登录。
 */
public class SetActivity extends AppCompatActivity implements View.OnClickListener {
    private SharedPreferences sp;
    private ProgressDialog pd;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (pd != null) {
                pd.dismiss();
            }
            // 会话已清除，回到启动页重新登录
            Intent intent = new Intent(SetActivity.this, WelComeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
    };

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("设置");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        sp = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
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
                logout();
                break;
        }
    }

    private void logout() {
        pd = ProgressDialog.show(this, "", "正在退出...");
        final String str = "sid=" + sp.getString("sid", "") + "&ssn=" + sp.getString("ssn", "") + "&ccn=" + sp.getString("ccn", "");
        new Thread() {
            public void run() {
                HttpUtil_SSX.logout(BaseUtils.getLocalProperty("URL", getApplicationContext()), str);
                sp.edit().remove("sid").remove("ssn").remove("ccn").remove("key").commit();
                handler.sendEmptyMessage(0);
            }
        }.start();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
