/*
 * Records audio to an MP3 file, then lets the user name it after a customer, stores a matching
 * Quick row in the local database and, when size and network allow, uploads the file along with
 * that row. The record button steps status through START, RECORDING and FINISH. The first tap
 * starts a capture thread that fills recordQueue and an encoder thread that drains it into
 * filePath plus fileName. The second tap stops both threads and opens the naming dialog, whose
 * search reuses the shared handler to fill the dialog's list with customer names. The confirm path
 * must call writeDb before thread(), because the upload reads the row by the quickID that writeDb
 * sets.
 */
package com.pelsazo.zzb.sujisulukuaipai;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.example.mp3encodedemo.Mp3EncodeThread;
import com.example.mp3encodedemo.Mp3RecordingThread;
import com.pelsazo.zzb.R;
import com.pelsazo.zzb.bean.Quick;
import com.pelsazo.zzb.db.QuickDB;
import com.pelsazo.zzb.doCusSearch;
import com.pelsazo.zzb.util.BaseUtils;
import com.pelsazo.zzb.util.FileUtil;
import com.pelsazo.zzb.util.HttpUtil_SSX;
import com.pelsazo.zzb.util.WifiUtil;

import java.io.File;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SuLuActivity extends AppCompatActivity implements View.OnClickListener {
    private static final int START = 0;
    private static final int RECORDING = 1;
    private static final int FINISH = 2;
    /**
     * Holds START, RECORDING or FINISH. onClick acts only on the first two, so after FINISH the
     * button does nothing.
     */
    private int status;
    private Chronometer chronometer;

    private ImageView imageView;


    /**
     * Starts as a timestamp name and is replaced by the chosen name on confirm; writeDb, the size
     * check and the upload all read it after that.
     */
    private String fileName = null;
    private StringBuffer buffer;
    private String filePath = Environment.getExternalStorageDirectory() + File.separator + "belnetia/zzb/sulu/";

    /**
     * Carries short sample buffers from the recording thread to the encoding thread. It is cleared
     * before each recording so that leftovers are not encoded into the new file.
     */
    private BlockingQueue<short[]> recordQueue = new LinkedBlockingQueue<>();
    private Mp3RecordingThread recordingThread;
    private Mp3EncodeThread mp3EncodeThread;

    private TextView status_tv;
    private QuickDB quickDb;
    private Quick quick;
    /**
     * The id returned by quickDb.save in writeDb; the upload thread looks the row up by this id.
     */
    private int quickID;
    private SharedPreferences sp;
    private Handler handler;
    public ProgressDialog pBar;
    /**
     * Set by the handler from search results; the dialog list's click listener reads names from it
     * by position.
     */
    private ArrayList<HashMap<String, Object>> listitems;
    private ListView listView;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_su_lu);

        //定制ToolBar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        sp = getSharedPreferences("UserInfo", MODE_PRIVATE);
        quick = new Quick();
        quickDb = new QuickDB(this);
        status = 0;//默认为初始状态
        chronometer = (Chronometer) findViewById(R.id.sulu_chrononmeter);

        imageView = (ImageView) findViewById(R.id.sulu_btn);
        imageView.setOnClickListener(this);
        status_tv = (TextView) findViewById(R.id.sulu_status);


        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                try {
                    //判断返回的ArrayList数据
                    if (msg.obj.getClass().getSimpleName().equals("ArrayList")) {
                        listitems = (ArrayList<HashMap<String, Object>>) msg.obj;
                        //创建适配器
                        SimpleAdapter adapter = new SimpleAdapter(
                                SuLuActivity.this,
                                listitems,//数据来源
                                R.layout.ssx_cussearch_list,//ListItem XML实现
                                new String[]{"name"},
                                new int[]{R.id.ssx_suji_cussearch_name});
                        listView.setAdapter(adapter);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                switch (msg.what) {
                    // The upload thread sends 10 when it ends, whether or not the server reply
                    // parsed. It closes the spinner and the screen.
                    case 10:
                        pBar.cancel();
                        finish();
                        break;
                }
            }
        };
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 1 matches the request made in onClick, and startRecord is called only when that
        // request is granted.
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startRecord();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sulu_btn:
                if (status == START) {
                    String[] PERMISSIONS = {Manifest.permission.RECORD_AUDIO};
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this, PERMISSIONS, 1);
                    } else {
                        startRecord();
                    }
                } else if (status == RECORDING) {
                    stopRecord();
                }
                break;
        }
    }

    private void startRecord() {
        try {
            // Status changes first, so the next tap on the button goes to stopRecord.
            status = RECORDING;
            imageView.setImageResource(R.mipmap.slp_btn_stop);
            status_tv.setText(getResources().getString(R.string.su_lu_recording));
            chronometer.setVisibility(View.VISIBLE);//显示时间控件
            // Resetting the base makes the text show time elapsed since this tap; writeDb later
            // parses that text as the recording length.
            chronometer.setBase(SystemClock.elapsedRealtime());
            chronometer.start();
            chronometer.setFormat("%s");

            // 存入文件夹里开始录制
            File file = new File(filePath);
            // mkdirs creates the whole belnetia/zzb/sulu path the first time it is used.
            if (!file.exists()) {
                file.mkdirs();
            }

            // The default name uses the pattern yyyy-MM-dd HHmmss plus .mp3, so the time part
            // contains no colons.
            fileName = BaseUtils.getDate(System.currentTimeMillis(), "yyyy-MM-dd HHmmss") + ".mp3";

            recordQueue.clear();
            // The recorder and encoder are started as a pair on the same queue, and stopRecord
            // stops them in the same order.
            recordingThread = new Mp3RecordingThread(null, recordQueue, false);
            recordingThread.start();

            mp3EncodeThread = new Mp3EncodeThread(recordQueue, filePath, fileName);
            mp3EncodeThread.start();


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //每次停止录音 首先要选择录音名
    private void stopRecord() {
        chronometer.stop();
        recordingThread.stopRecording();
        mp3EncodeThread.stopMp3Encode();

        //改名弹出框
        View DialogView = LayoutInflater.from(SuLuActivity.this).inflate(R.layout.ssx_sulilistbuilder, null);
        final EditText editText = (EditText) DialogView.findViewById(R.id.sululist_rename);
        ImageView search = (ImageView) DialogView.findViewById(R.id.ssx_sulilistbuilder_search);
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String cusinfo = editText.getText().toString().trim();
                if (cusinfo.length() > 0) {
                    doCusSearch doSJ = new doCusSearch(SuLuActivity.this);
                    // Results come back through the handler, which fills listView; listView is
                    // assigned below, while the dialog is built and before any click can happen.
                    doSJ.cusSearch(handler, cusinfo);
                } else {
                    Toast.makeText(SuLuActivity.this, "请输入要搜索的内容", Toast.LENGTH_LONG).show();
                }
            }
        });
        listView = (ListView) DialogView.findViewById(R.id.ssx_sulilistbuilder_list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Copies the picked customer name into the text box, and the confirm button then
                // uses it as the file name.
                editText.setText(listitems.get(position).get("name").toString());
            }
        });

        AlertDialog.Builder dlg = new AlertDialog.Builder(SuLuActivity.this);
        dlg.setTitle("客户名称");
        dlg.setView(DialogView);
        dlg.setCancelable(false);
        dlg.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String showName = editText.getText().toString().trim();
                // A blank name keeps the timestamp name. Otherwise the file is renamed to
                // showName.mp3 and fileName is updated, so writeDb records the new name.
                if (!showName.equals("")) {
                    FileUtil.changeFileName(filePath + fileName, filePath + showName + ".mp3");
                    fileName = showName + ".mp3";
                }
                writeDb();
                File file = new File(filePath + fileName);
                // Only files under 1,500,000 bytes are uploaded. For example, a 1,200,000-byte
                // file goes on to the network checks, while a 1,600,000-byte file shows a toast
                // and the screen stays open with the row saved.
                if (file.length() < 1500000) {
                    if (WifiUtil.HttpTest(SuLuActivity.this).equals("ok")) {
                        // The file is uploaded when the network type is 4, or for any other type
                        // when jlp_wifi_isup is false. With that preference at its default of
                        // true, other types only save the recording locally and close the screen.
                        if (WifiUtil.getNetWorkType(SuLuActivity.this) == 4) {
                            thread();
                        } else if (!sp.getBoolean("jlp_wifi_isup", true)) {
                            thread();
                        } else {
                            Toast.makeText(
                                    SuLuActivity.this,
                                    "WiFi未开启,录音已保存.",
                                    Toast.LENGTH_LONG).show();
                            finish();
                        }
                    } else {
                        Toast.makeText(
                                SuLuActivity.this,
                                "没有可用网络,录音已保存.",
                                Toast.LENGTH_LONG).show();
                        finish();
                    }
                } else {
                    Toast.makeText(
                            SuLuActivity.this,
                            "文件太大，不能上传", Toast.LENGTH_LONG).show();
                }
                // FINISH is set for every confirm outcome, including the too-large case where the
                // screen stays open.
                status = FINISH;
            }
        });
        dlg.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancelling calls deleteFile with fileName and resets the UI to START, so another
                // recording can be made.
                FileUtil.deleteFile(fileName);
                status = START;
                imageView.setImageResource(R.mipmap.slp_btn_play);
                status_tv.setText(getResources().getString(R.string.su_lu_start));
                chronometer.setVisibility(View.GONE);//隐藏时间控件
                dialog.dismiss();
            }
        });
        dlg.create().show();
    }

    public void writeDb() {
        buffer = new StringBuffer();

        // create_time is stored as text to the minute, and Last_Modify as epoch milliseconds.
        quick.setCreate_time(BaseUtils.getDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm"));
        quick.setLast_Modify(new java.util.Date().getTime());//日期转long型
        quick.setOwner(sp.getString("part", ""));
        quick.setCom(sp.getString("com", ""));
        quick.setSync_status(0);

        //chronometer的时间转long类型（主要time/第一次通过start刷出来与点击开始时候才是零时间稍微有一丢丢差异）
        try {
            // The chronometer text is parsed as mm:ss into seconds; for example, "03:25" gives
            // 3*60+25 = 205. On a parse failure the exception is printed and RecSecond is not set.
            String time = (String) chronometer.getText();

            DateFormat fmt = new SimpleDateFormat("mm:ss");
            Date date = fmt.parse(time);

            int second = date.getSeconds();
            int minute = date.getMinutes();
            int time_int = minute * 60 + second;
            quick.setRecSecond(time_int);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Aflag starts at 1; after a successful upload, thread() calls updateAflag with 2 and 2
        // for this row.
        quick.setAflag(1);
        quick.setDflag(0);

        // Title and ComName are both the file name without its extension: the chosen customer name
        // or the timestamp.
        quick.setTitle(fileName.replace(".mp3", ""));
        quick.setComName(fileName.replace(".mp3", ""));
        quick.setType(1);
        quick.setFileName(fileName);
        // The file length in bytes is cast to int before it is stored.
        int fileSize = (int) new File(filePath + fileName).length();
        quick.setFileSize(fileSize);
        //quick 对象信息都和文件相关联（除了did）

        quickID = quickDb.save(quick);

    }

    //同步录音信息//////////////////////////
    private void showBar() {
        pBar = new ProgressDialog(SuLuActivity.this);
        pBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pBar.setMessage("正在上传请稍候...");
        pBar.setCancelable(false);
        pBar.show();
    }

    /**
     * Shows the spinner on the calling thread, then does the database read, the HTTP post and the
     * database updates on a new thread. The only way back to the UI is message 10.
     */
    public synchronized void thread() {
        showBar();

        new Thread() {

            @Override
            public void run() {
                super.run();

                // The worker opens its own QuickDB and closes it at the end; the activity's
                // quickDb is not used here.
                QuickDB quickDb = new QuickDB(SuLuActivity.this);
                Quick quick1 = quickDb.select(quickID);
                //转换bean处理的数据（Aflag 0 1 2）
                String data = download(quick1);

                String sid = sp.getString("sid", null);
                String ssn = sp.getString("ssn", null);
                String ccn = sp.getString("ccn", null);

                String prestr = null;
                try {
                    // Builds the form body from cmd, the session values in UserInfo (a missing
                    // value becomes the text "null"), the JSON from download and the app's
                    // versionCode. If the package lookup fails, prestr stays null.
                    prestr = "cmd=sync_u_mp&sid=" + sid + "&ssn=" + ssn + "&ccn=" + ccn + "&data=" + URLEncoder.encode(data) + "&version=" + getPackageManager().getPackageInfo("com.pelsazo.zzb", 0).versionCode;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                // Posts to the URL local property together with the recording file at filePath
                // plus fileName.
                String result=HttpUtil_SSX.httpPostBase64(BaseUtils.getLocalProperty("URL",getApplicationContext())
                        , filePath+fileName, prestr);

                //回调返回成功赋予相关did内容
                try {
                    JSONObject json = new JSONObject(result);
                    // The reply is read as an object keyed by the local record id; for example,
                    // {"7":{"did":123}} for id 7 stores 123 as the row's tab id.
                    JSONObject resultjson = new JSONObject(json.getString("" + quick1.getId()));
                    if (resultjson.toString() != null) {
                        //修改上传状态
                        quickDb.updateAflag(quick1.getId(), 2, 2);
                        int did = resultjson.getInt("did");
                        quickDb.updateTabId(did, quick1.getId());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                quickDb.close();

                handler.sendEmptyMessage(10);

            }
        }.start();
    }

    public String download(Quick quick) {
        //根据quick生成上传的json数据

        StringBuffer sb = new StringBuffer();
        // Builds a JSON string such as
        // {"id":"7","dtname":"quick_record","did":"0","dflag":"0","row":...}. Here row is
        // Quick.toString() inserted without quotes, so that text must already be JSON.
        sb.append("{\"id\":\"" + quick.getId() + "\",")
                .append("\"dtname\":\"" + "quick_record" + "\",")
                .append("\"did\":\"" + "0" + "\",")
                .append("\"dflag\":\"" + "0" + "\",")
                .append("\"row\":" + quick.toString() + "")
                .append("}");

        return sb.toString();
    }
    //////////////////////////////////////////////

    //为ToolBar设置返回键click监听并实现
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    //为菜单返回键设置截取
    @Override
    public void onBackPressed() {
        // While the upload spinner is showing, back only dismisses it. The upload thread keeps
        // running, and its message 10 still finishes the activity.
        if (pBar == null || !pBar.isShowing()) {
            super.onBackPressed();
        } else {
            pBar.dismiss();
        }
    }
}
