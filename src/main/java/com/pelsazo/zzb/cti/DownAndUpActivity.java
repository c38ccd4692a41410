package com.pelsazo.zzb.cti;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelsazo.zzb.R;

import java.net.URLEncoder;

import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Downloads ("down") or updates ("up") the company caller-ID database: asks the server for the core
 * data, then CTIService.parseAndDown fetches, unpacks and parses its file into table Contact.
 */
public class DownAndUpActivity extends AppCompatActivity {
    /** The worker's last message: parseAndDown has returned, the stamp and count are saved. */
    private static final int DONE = 100;
    public static TextView status;
    private ProgressBar progressBar;
    private TextView percent;
    private SharedPreferences sp;
    private boolean parsed, finished;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_down_and_up);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        status = (TextView) findViewById(R.id.cti_down_status);
        progressBar = (ProgressBar) findViewById(R.id.cti_down_progress);
        percent = (TextView) findViewById(R.id.cti_down_percent);
        sp = getSharedPreferences("UserInfo", MODE_PRIVATE);
        final boolean update = "up".equals(getIntent().getSerializableExtra("parm"));
        status.setText("正在连接服务器");
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.obj instanceof JSONObject) {
                    JSONObject j = (JSONObject) msg.obj;
                    if (j.optString("err").length() > 0) {
                        status.setText(j.optString("err"));
                    } else if ("downloading".equals(j.optString("stat"))) {
                        status.setText("正在下载数据");
                        progress(j.optInt("jd"));
                    } else if ("pf".equals(j.optString("type"))) {
                        status.setText(j.optString("stat"));
                    }
                    return;
                }
                switch (msg.what) {
                    case 9:
                        status.setText("无数据");
                        parsed = true;
                        break;
                    case 15:
                        status.setText("正在解压数据");
                        break;
                    case 8:
                        status.setText("正在保存数据");
                        break;
                    case DONE:
                        finished = true;
                        done();
                        break;
                    case 20:
                        if (msg.arg1 == -1) {
                            parsed = true;
                            done();
                        } else {
                            status.setText("正在做数据处理");
                            progress(msg.arg1);
                        }
                        break;
                    case 1:
                        status.setText(String.valueOf(msg.obj));
                        break;
                }
            }
        };
        final ClientContext context = new ClientContext(getApplicationContext());
        final String ls_stamp = update ? sp.getString("lsstamp", "") : "";
        new Thread() {
            @Override
            public void run() {
                String param = "cmd=cti_core_data&sid=" + URLEncoder.encode(sp.getString("sid", ""))
                        + "&ssn=" + URLEncoder.encode(sp.getString("ssn", ""))
                        + "&ccn=" + URLEncoder.encode(sp.getString("ccn", ""))
                        + "&lsstamp=" + URLEncoder.encode(ls_stamp);
                CTIService.downAndUp(context, context.getSystemProperty("URL") + "/inf/cti.xt", param);
                if ("1".equals(context.getDownJson("ok"))) {
                    CTIService.parseAndDown(context, sp, handler, getApplicationContext(), ls_stamp);
                    handler.sendEmptyMessage(DONE);
                } else {
                    String err = context.getDownJson("errmsg");
                    handler.obtainMessage(1, err.length() > 0 ? err : "网络异常，请重试").sendToTarget();
                }
            }
        }.start();
    }

    private void progress(int p) {
        progressBar.setProgress(p);
        percent.setText(p + "%");
    }

    private void done() {
        if (parsed && finished) {
            progress(100);
            status.setText("数据更新完成");
            setResult(RESULT_OK);
            finish();
        }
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
