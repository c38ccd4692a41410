/*
 * Screen for the caller-info feature. It shows one of two panels depending on the "isinit" flag in
 * "UserInfo" preferences. The setup panel's button starts DownAndUpActivity in "down" mode. The
 * update panel shows the contact count and the days since the last sync, and has buttons to show a
 * FloatView, open FloatRecordActivity, or start DownAndUpActivity in "up" mode. Every launch uses
 * request code 1, and onActivityResult rechecks the flag to switch to the update panel once a sync
 * has set it. On API 23 and above without overlay permission, it shows a toast and opens the
 * system overlay settings.
 */
package com.pelsazo.zzb.cti;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelsazo.zzb.R;
import com.pelsazo.zzb.util.BaseUtils;

import java.text.ParseException;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class CTIActivity extends AppCompatActivity implements View.OnClickListener{
    private Button cti_yl;
    private Button cti_ckls;
    private Button cti_gx;
    private Button cti_ks;
    private Button cti_sc;
    private Button cti_ck;
    private TextView cti_infotime;
    private TextView contacts;
    private SharedPreferences sp;
    private RelativeLayout layout_csh;
    private LinearLayout layout_gx;
    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so its font handling applies to this activity's
        // views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cti);
        Log.i("##debug","#######");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        sp =getSharedPreferences("UserInfo",MODE_PRIVATE);
        layout_csh = (RelativeLayout) findViewById(R.id.cti_layout_csh);
        layout_gx = (LinearLayout) findViewById(R.id.cti_layout_gx);
        // Only one panel's buttons get listeners here; the update panel's buttons stay unbound
        // until initInfo runs.
        if(sp.getBoolean("isinit",false)){
            layout_gx.setVisibility(View.VISIBLE);
            initInfo();
        }
        else{
            layout_csh.setVisibility(View.VISIBLE);
            cti_ks = (Button) findViewById(R.id.cti_ks);
            cti_ks.setOnClickListener(this);
        }

        // Settings.canDrawOverlays exists only from API 23, so the version check must come first.
        if(Build.VERSION.SDK_INT >= 23 && !Settings.canDrawOverlays(this)) {
            Toast.makeText(this, "使用来电通请打开悬浮窗权限", Toast.LENGTH_LONG).show();

            try {
                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + this.getPackageName()));
                // Also uses request code 1, so returning from the settings screen also runs the
                // isinit check in onActivityResult.
                this.startActivityForResult(intent, 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Binds the update panel's views and fills its texts from preferences. It can run more than
     * once, from onCreate and from each result, and each run rereads the stored values.
     */
    private void initInfo(){
        cti_yl = (Button) findViewById(R.id.cti_yl);
        cti_yl.setOnClickListener(this);
        cti_ckls = (Button) findViewById(R.id.cti_ckls);
        cti_ckls.setOnClickListener(this);
        cti_gx = (Button) findViewById(R.id.cti_gx);
        cti_gx.setOnClickListener(this);
        contacts = (TextView) findViewById(R.id.cti_contacts);
        // The contact count is cached as a string under "size". The database is queried only when
        // that key is absent, and the result is then stored with apply. CTIService also rewrites
        // "size" after each sync.
        String count = sp.getString("size",null);
        if(count==null){
            count = String.valueOf(LDTDatabaseHelper.getInstance(this).getContactCount(sp.getString("part",null)));
            sp.edit().putString("size",count).apply();

        }
        contacts.setText("联系人数据:"+"共"+count+"条");
        this.cti_infotime = (TextView)findViewById(R.id.cti_infotime);
        // date stays 0 if parsing the stored "time" throws, and a result of -1 is shown as 0 days.
        int date = 0;
        try {
            date = BaseUtils.getDateBwttun( sp.getString("time",""));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        this.cti_infotime.setText("您有"+(date == -1 ? 0 : date)+"天没有更新数据了");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.cti_ks:{
                Intent i = new Intent(getApplicationContext(), DownAndUpActivity.class);
                Bundle b = new Bundle();
                // "down" in the "parm" extra selects the download mode of DownAndUpActivity; the
                // update button below passes "up".
                b.putSerializable("parm",
                        "down");
                i.putExtras(b);
                startActivityForResult(i,1);
                break;
            }
            case R.id.cti_yl:{
                FloatView f = new FloatView(this);
                // Builds a FloatView on this activity and shows it with an empty string and null
                // values for the other arguments.
                f.show("",true,null,null,null);
                break;
            }
            case R.id.cti_ckls:{
                Intent i = new Intent(getApplicationContext(), FloatRecordActivity.class);
                startActivity(i);
                break;
            }
            case R.id.cti_gx:{
                Intent i = new Intent(getApplicationContext(), DownAndUpActivity.class);
                Bundle b = new Bundle();
                b.putSerializable("parm",
                        "up");
                i.putExtras(b);
                startActivityForResult(i,1);
                break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 is handled, and resultCode is not checked, so any return
        // re-evaluates the stored flag.
        if(requestCode==1){
            if(sp.getBoolean("isinit",false)){
                layout_gx.setVisibility(View.VISIBLE);
                // Hides the setup panel, which onCreate showed only when the flag was false.
                layout_csh.setVisibility(View.GONE);
                initInfo();
            }
            else {
                try {
                    if(DownAndUpActivity.status.getText().equals("无数据")){

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }

        }
    }

}
