package com.pelsazo.zzb.callrecord;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.pelsazo.zzb.R;
import com.pelsazo.zzb.util.BaseUtils;
import com.pelsazo.zzb.util.FileUtil;
import com.pelsazo.zzb.util.PlayMediaDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Shows locally saved call recordings from the "callrecordlogup" preference and uploads them. It
 * also records changes to the recording on/off switch for upload.
 */
public class CallRecordActivity extends AppCompatActivity {
    private SharedPreferences sp;
    private SwitchCompat switchCompat;

    private ListView listView;
    public static String filePath = Environment.getExternalStorageDirectory() + File.separator+ "belnetia/zzb/callrecord/";    // 录音文件目录
    private ArrayList<HashMap<String, Object>> listitems = new ArrayList<>(); // 存放文字、图片信息
    private SimpleAdapter adapter;  // 适配器
    private Button up;      // 上传
    private Handler handler;    // 处理
    private ProgressDialog pd;  // 加载框

    private JSONObject j_callrecord;    // 存放电话记录的集合

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_record);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        sp = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);

        listView = (ListView) findViewById(R.id.callrecord_listview);
        // 设置listView监听
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Uploaded rows offer deletion. Rows not yet uploaded only attach a play listener
                // to the status icon, so playback takes a second tap, on that icon.
                boolean isdataup = (boolean) listitems.get(position).get("isdataup");
                if (isdataup) {
                    Dialog(position);
                } else {
                    ImageView i = (ImageView) view.findViewById(R.id.callrecord_upstatus);
                    i.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            String path = filePath + listitems.get(position).get("callrecordfilename");
                            if (FileUtil.isExistFile(path)) {
                                new PlayMediaDialog(CallRecordActivity.this, path, "电话录音");
                            } else {
                                Toast.makeText(CallRecordActivity.this, "录音文件不存在", Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                }
            }
        });
        // 上传
        up = (Button) findViewById(R.id.callrecord_btn_up);
        up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                initProgressDialog();   // 初始加载ProgressDialog
                // The result comes back through handler. pd is hidden there only for String
                // messages.
                doCallRecord.doCallRecord(getApplicationContext()).up(handler); // 开启电话记录上传数据服务
            }
        });
        switchCompat = (SwitchCompat) findViewById(R.id.callrecord_switchcompat);
        switchCompat.setChecked(sp.getBoolean("isCallRecord", true));
        switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Every toggle is stored, shows an info dialog, then queues an event and starts an
                // upload.
                sp.edit().putBoolean("isCallRecord", isChecked).commit();

                LayoutInflater inflater = LayoutInflater.from(CallRecordActivity.this);
                View v = inflater.inflate(R.layout.callrecordfile_dialog, null);

                AlertDialog.Builder build = new AlertDialog.Builder(CallRecordActivity.this);
                build.setTitle(R.string.callrecord_dialog_title);
                build.setView(v);
                build.setCancelable(false);
                build.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                });
                AlertDialog alert = build.create();
                alert.show();

                addIsCallRecordDataToSP(isChecked);
            }

        });

        // 处理上传结果
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.obj == null) {
                    return;
                }
                // Only String results are handled. Each known result code hides the progress
                // dialog, and an unknown string only hides it.
                if (msg.obj.getClass().getSimpleName().equals("String")) {
                    String res = (String) msg.obj;
                    if (res.equals("ok")) {
                        if (pd != null) {
                            pd.hide();
                        }
                        Toast.makeText(CallRecordActivity.this, "数据上传成功", Toast.LENGTH_LONG).show();
                        // Reloads the rows, so their new upload states show.
                        listitems.clear();
                        initListView();
                    } else if (res.equals("nowifi")) {
                        if (pd != null) {
                            pd.hide();
                        }
                        Toast.makeText(CallRecordActivity.this, "需在Wifi网络下上传数据", Toast.LENGTH_LONG).show();
                    } else if (res.equals("nodataup")) {
                        if (pd != null) {
                            pd.hide();
                        }
                        // 没有数据上传时显示提示
                        TextView wlytextView = (TextView) findViewById(R.id.callrecord_wly);
                        wlytextView.setVisibility(View.VISIBLE);
                        Toast.makeText(CallRecordActivity.this, "没有要上传的数据", Toast.LENGTH_LONG).show();
                    } else if (res.equals("网络异常！500")) {
                        if (pd != null) {
                            pd.hide();
                        }
                        Toast.makeText(CallRecordActivity.this, "网络异常！500", Toast.LENGTH_LONG).show();
                    } else {
                        if (pd != null) {
                            pd.hide();
                        }
                    }
                } else {
                    return;
                }
            }
        };

        initListView();
    }

    /**
     * 记录是否录音的开关变化，并开始上传。
     *
     * @param flag true 时 inout_flag 写入 "3"，false 时写入 "2"
     */
    private void addIsCallRecordDataToSP(boolean flag) {
        // inout_flag "3" means the switch was turned on and "2" that it was turned off, in the
        // same field as call direction 0/1.
        JSONObject switch_j = new JSONObject();
        try {
            if (flag) {
                switch_j.put("inout_flag", "3");
            } else {
                switch_j.put("inout_flag", "2");
            }
            switch_j.put("receive_time", BaseUtils.TimeStamp2Date2());
            switch_j.put("isup", false);
            JSONObject isCallRecordData = new JSONObject(sp.getString("isCallRecordData", "{}"));
            Log.i("##debug", isCallRecordData.length() + "");
            // Keys are "0", "1", ... chosen as the current count. If a key was removed elsewhere,
            // the next put overwrites the newest entry. For example, keys {"0","2"} give length 2,
            // so the new event replaces "2".
            isCallRecordData.put(isCallRecordData.length() + "", switch_j);
            // 保存待上传的是否录音数据
            sp.edit().putString("isCallRecordData", isCallRecordData.toString()).commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // 上传
        doCTIReceiver.doCTIReceiver(getApplicationContext()).up("isCallRecord");
    }


    /**
     * The highest numeric key of the stored records, or -1 when there is none.
     */
    public static int highestKey(JSONObject records) {
        int maxKey = -1;
        for (Iterator<String> keys = records.keys(); keys.hasNext(); ) {
            try {
                maxKey = Math.max(maxKey, Integer.parseInt(keys.next()));
            } catch (NumberFormatException e) {
            }
        }
        return maxKey;
    }

    /**
     * Records are stored under keys "0".."n-1". After a delete the keys have gaps, so the scan runs
     * up to the highest key present. For example, {"0","2"} scans 0, 1 and 2.
     */
    public void initListView() {
        String callrecord = sp.getString("callrecordlogup", "{}");
        try {
            j_callrecord = new JSONObject(callrecord);
            if (j_callrecord.length() > 0) {   // 是否有序列
                int maxKey = highestKey(j_callrecord);
                for (int i = 0; i <= maxKey; i++) {
                    // Any record missing a field is silently skipped by the inner catch, so one
                    // bad entry does not hide the rest.
                    boolean z = j_callrecord.isNull(i + "");
                    try {
                        if (!z) {
                            JSONObject c_callrecord = new JSONObject(j_callrecord.getString(i + ""));
                            HashMap<String, Object> item = new HashMap<>();

                            // "i" keeps the original JSON key, so delete can remove the right
                            // entry even after list positions shift.
                            item.put("i", i + "");
                            item.put("callrecordfilename", c_callrecord.getString("fname") + "." + c_callrecord.getString("ftype"));
                            item.put("duration", paressDuration(c_callrecord.getInt("duration")));
                            // 0 呼入,1 呼出
                            int inout_flag = c_callrecord.getInt("inout_flag");
                            // Any inout_flag other than 0 or 1 leaves the icon unset.
                            if (inout_flag == 0) {
                                item.put("inout_flag", R.mipmap.jx_ic_ru);
                            } else if (inout_flag == 1) {
                                item.put("inout_flag", R.mipmap.jx_ic_chu);
                            }
                            boolean isdataup = c_callrecord.getBoolean("isdataup");
                            if (isdataup) {
                                item.put("upstatus", "已上传");
                                item.put("callrecord_fileup", R.mipmap.jx_ic_ok);
                            } else {
                                item.put("upstatus", "未上传");
                                item.put("callrecord_fileup", R.mipmap.jx_ic_play);
                            }
                            item.put("cu_name", c_callrecord.getString("cu_name"));
                            item.put("name", c_callrecord.getString("name"));
                            item.put("phonenumber", c_callrecord.getString("number"));
                            item.put("calltime", c_callrecord.getString("calltime"));
                            item.put("isdataup", c_callrecord.getBoolean("isdataup"));
                            listitems.add(item);
                        }
                    } catch (Exception ex) {

                    }
                }

                // 生成适配器的Item和动态数组对应的元素
                if (listitems.size() > 0) {
                    adapter = new SimpleAdapter(this, listitems,// listitems数据源
                            R.layout.callrecord_item, // ListItem的XML布局
                            // 动态数组与ListItem对应的子项
                            new String[]{"duration", "inout_flag", "upstatus", "cu_name", "name", "phonenumber", "calltime", "callrecord_fileup"},
                            // ListItem的XML文件里对应的控件ID
                            new int[]{R.id.callrecord_duration, R.id.callrecord_icon, R.id.callrecord_status,
                                    R.id.callrecord_com, R.id.callrecord_name, R.id.callrecord_number, R.id.callrecord_time, R.id.callrecord_upstatus});
                    listView.setAdapter(adapter);
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Deletes the file, the stored JSON entry and the list row, in that order. The preference is
     * written before the in-memory list changes.
     */
    private void Dialog(final int position) {
        final CharSequence[] items = {"删除"};
        AlertDialog.Builder builder = new AlertDialog.Builder(CallRecordActivity.this);
        builder.setTitle("请选择");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                // 删除此文件
                FileUtil.deleteFile(filePath + listitems.get(position).get("callrecordfilename"));
                j_callrecord.remove(listitems.get(position).get("i") + "");
                sp.edit().putString("callrecordlogup", j_callrecord.toString()).commit();
                listitems.remove(position);
                adapter.notifyDataSetChanged();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    public void initProgressDialog() {
        pd = new ProgressDialog(CallRecordActivity.this);
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 设置进度条的形式为圆形转动的进度条
        pd.setMessage("数据上传中...");// 设置ProgressDialog 提示信息
        pd.setCancelable(false);// 设置ProgressDialog不能取消
        pd.show();  // 开启
    }

    /**
     * @param s:秒数
     * @return 时长文本
     */
    public String paressDuration(int s) {
        // 转换通信时间
        String res = "";
        int h = 0;
        int d = 0;
        int sec = 0;
        int time = s;

        h = time / 3600;                //h小时
        d = (time - h * 3600) / 60;    //m分钟
        sec = time - h * 3600 - d * 60; //s秒
        if (h > 0) {
            res += h + "小时 ";
        }
        if (d > 0) {
            res += d + "分钟 ";
        }
        if (sec > 0) {
            res += sec + "秒";
        }
        return res;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isRet = true;
        Intent intent = new Intent();
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                isRet = super.onOptionsItemSelected(item);
                break;
        }
        return isRet;
    }
}
