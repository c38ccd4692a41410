package com.pelsazo.zzb.kuaisuqiyong;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelsazo.zzb.R;
import com.pelsazo.zzb.util.BaseUtils;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Invites colleagues (shown to the company's administrator, type 0): an SMS to the numbers given,
 * with the company code they log in with and where to get the app.
 */
public class InviteActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText invite_phone;
    private TextView invite_text;
    private SharedPreferences sp;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        sp = getSharedPreferences("UserInfo", MODE_PRIVATE);
        invite_phone = (EditText) findViewById(R.id.invite_phone);
        invite_text = (TextView) findViewById(R.id.invite_text);
        invite_text.setText(getInviteText());
        Button invite_send = (Button) findViewById(R.id.invite_send);
        invite_send.setOnClickListener(this);
    }

    private String getInviteText() {
        return sp.getString("username", "") + "邀请你加入" + sp.getString("comname", "") + "的掌中宝CRM，企业号："
                + sp.getString("com", "") + "，下载地址：" + BaseUtils.getLocalProperty("URL", getApplicationContext());
    }

    @Override
    public void onClick(View v) {
        // Several numbers may be given, separated by commas or spaces.
        String phones = invite_phone.getText().toString().trim().replaceAll("[,，\\s]+", ";");
        if (phones.length() == 0) {
            Toast.makeText(getApplicationContext(), "请输入同事的手机号", Toast.LENGTH_LONG).show();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phones));
        intent.putExtra("sms_body", invite_text.getText().toString());
        startActivity(intent);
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
