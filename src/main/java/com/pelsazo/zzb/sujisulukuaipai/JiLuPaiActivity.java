/*
 * Shows a user's locally saved quick records (notes, recordings and photos) and uploads the
 * unsynced ones to a server. Opening the screen, returning to it and every refresh message rebuild
 * the history list from QuickDB through getData. The photo flow asks for camera permission, opens
 * the picker, then a dialog takes a customer name and a size choice, compresses the photo, saves a
 * record and starts its upload. Upload threads post form strings through HttpUtil_SSX, write the
 * returned server ids back into QuickDB and send message 10. Handling message 10 rebuilds the list
 * and calls upFile again, so each successful upload starts another pass over the records still
 * waiting.
 */
package com.pelsazo.zzb.sujisulukuaipai;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.pelsazo.zzb.R;
import com.pelsazo.zzb.bean.Quick;
import com.pelsazo.zzb.db.QuickDB;
import com.pelsazo.zzb.doCusSearch;
import com.pelsazo.zzb.photopicker.PhotoPickerActivity;
import com.pelsazo.zzb.util.BaseUtils;
import com.pelsazo.zzb.util.HttpUtil_SSX;
import com.pelsazo.zzb.util.WifiUtil;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class JiLuPaiActivity extends AppCompatActivity implements View.OnClickListener{

    /**
     * Set on each getData call and closed in onDestroy, which relies on onResume having run
     * getData at least once.
     */
    private QuickDB quickDB;
    private ListView lv_history;
    private LinearLayout suji;
    private LinearLayout sulu;
    private LinearLayout kuaipai;
    private SharedPreferences sp;
    /**
     * Rows of the history list; item clicks index into it by position, so it must stay the list
     * bound to lv_history's adapter.
     */
    private ArrayList<HashMap<String, Object>> listitems;
    private SimpleAdapter adapter;

    private static final int PICK_PHOTO = 1;
    private AppCompatCheckBox checkBox;
    /**
     * Created only by the refresh menu item; upFile dismisses it when there is nothing to upload
     * or an upload is held back.
     */
    private ProgressDialog pBar;
    /**
     * Row id returned by the last writeQuick save; thread() reloads the record through it, so
     * writeQuick must run first.
     */
    private int quickID;
    private Handler handler;
    /**
     * Size choice from the dialog's radio group: 1, 2 or 3 select the getPictrue arguments used on
     * confirm. It keeps its value between dialogs, so leaving the radio group untouched reuses the
     * last choice, starting at 2.
     */
    private int bt=2; //图片质量压缩大小
    String comName;
    /**
     * List inside the current customer dialog; each new dialog replaces it, and the handler fills
     * it with search results.
     */
    private ListView lv;
    /**
     * Folder for compressed photos; thread() uploads the file in this folder that has the picked
     * photo's file name.
     */
    private String filePath= Environment.getExternalStorageDirectory()+File.separator+"belnetia/zzb/kuaipai/";


    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so the fonts it configures are applied to this
        // screen's views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ji_lu_pai);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        //让标题栏有返回按钮
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The same "UserInfo" preferences hold the session values (sid, ssn, ccn), the owner keys
        // (part, com) and the upload checkbox state.
        sp = getSharedPreferences("UserInfo",MODE_PRIVATE);
        initView();
        // Created on the main thread, so upload threads and the customer search can hand results
        // back to the UI through it.
        handler= new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                try {
                    // Empty messages such as 10 have a null obj, so this check throws and the
                    // catch swallows it; the switch below still runs.
                    if (msg.obj.getClass().getSimpleName().equals("ArrayList")) {
                        // The search results fill only the dialog's list; listitems stays the
                        // history list's rows.
                        ArrayList<HashMap<String, Object>> found = (ArrayList<HashMap<String, Object>>) msg.obj;
                        SimpleAdapter adapter = new SimpleAdapter(JiLuPaiActivity.this, found,
                                R.layout.ssx_cussearch_list, new String[]{"name"}, new int[]{R.id.ssx_suji_cussearch_name});
                        lv.setAdapter(adapter);
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }

                // Message 10 means the records changed: the list is reloaded from the database and
                // upFile looks for more records to send.
                switch (msg.what){
                    case 10:
                        if (listitems != null) {
                            listitems.clear();
                        }
                        // A new list is built instead of refilling the old one, and the adapter is
                        // rebuilt around it so positions match listitems.
                        listitems = getData();
                        adapter = new SimpleAdapter(JiLuPaiActivity.this, listitems, R.layout.ssx_wdlishi_list, new String[] { "type_icon","title", "create_time","upflag" }, new int[] {R.id.type_icon, R.id.title, R.id.create_time,R.id.upflag });
                        lv_history.setAdapter(adapter);
                        upFile();
                        break;
                }
            }
        };

    }

    private void initView() {
        suji = (LinearLayout)findViewById(R.id.jilupai_suji);
        suji.setOnClickListener(this);
        sulu = (LinearLayout)findViewById(R.id.jilupai_sulu);
        sulu.setOnClickListener(this);
        kuaipai = (LinearLayout)findViewById(R.id.jilupai_kuaipai);
        kuaipai.setOnClickListener(this);

        lv_history = (ListView)findViewById(R.id.ls_listview);
        lv_history.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                // The row's type picks the viewer: 0 opens the note view by id, 1 the audio player
                // and 2 the photo view, both by file name.
                int type = (Integer) listitems.get(arg2).get("type");
                String s = (String) listitems.get(arg2).get("title");
                int id = (int) listitems.get(arg2).get("id");
                Intent intent = new Intent();
                if (type == 0) {
                    intent = new Intent(JiLuPaiActivity.this, Suji_LookActivity.class);
                    intent.putExtra("title", listitems.get(arg2).get("title").toString());
                    intent.putExtra("id", (int) listitems.get(arg2).get("id"));
                    startActivity(intent);
                } else if (type == 1) {
                    intent = new Intent(JiLuPaiActivity.this, SuLuPlayerActivity.class);
                    intent.putExtra("title", listitems.get(arg2).get("title").toString());
                    intent.putExtra("filename", listitems.get(arg2).get("file_name").toString());
                    startActivity(intent);
                } else if (type == 2) {
                    intent = new Intent(JiLuPaiActivity.this, KuaiPaiLookActivity.class);
                    intent.putExtra("title", listitems.get(arg2).get("title").toString());
                    intent.putExtra("filename", listitems.get(arg2).get("file_name").toString());
                    startActivity(intent);
                }
            }
        });
        //仅在WiFi下上传
        checkBox = (AppCompatCheckBox) findViewById(R.id.iswifi_update);
        // The key defaults to true, so before the box is ever touched, non-type-0 uploads are held
        // back unless getNetWorkType returns 4.
        Boolean cb = sp.getBoolean("jlp_wifi_isup", true);
        checkBox.setChecked(cb);

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // commit writes synchronously, so upFile and the photo dialog read the new value
                // right away.
                sp.edit().putBoolean("jlp_wifi_isup", isChecked).commit();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.jilupai, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                return true;
            case R.id.jilupai_refresh:
                // The spinner stays until upFile dismisses it; when it starts upload threads,
                // upFile leaves it showing.
                pBar = new ProgressDialog(this);
                pBar.setMessage("请稍候...");
                pBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                pBar.show();
                upFile();
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * 往服务器上传数据
     *
     */
    private synchronized void upFile() {
        QuickDB  quickDB = new QuickDB(getApplicationContext());
        // Each record returned here is sent on its own thread, so several uploads can run at once.
        final ArrayList<Quick> quicks = quickDB.selectBysync_status();
        if (quicks.size() > 0) {
            for (int i = 0; i < quicks.size(); i++) {
                final Quick quick = quicks.get(i);
                // Type 0 records go as a JSON text with tpl_id; the other types go through updata,
                // which also sends a file.
                if (quick.getType() == 0) {
                    new Thread() {
                        public void run() {
                            super.run();
                            try {
                                String upJson = (SB(quick)).toString();
                                // URLEncoder.encode keeps characters such as & and = in the JSON
                                // from splitting the form fields; the version comes from the
                                // installed package.
                                String str = "cmd=yd_u_mp&sid=" + sp.getString("sid", null) + "&ssn=" + sp.getString("ssn", null) + "&ccn=" + sp.getString("ccn", null) + "&tpl_id=" + quick.getTpl_id() + "&data=" + URLEncoder.encode(upJson) + "&version=" + getPackageManager().getPackageInfo("com.pelsazo.zzb", 0).versionCode;
                                String result = HttpUtil_SSX.httpPostup(BaseUtils.getLocalProperty("URL", getApplicationContext()), str);
                                JSONObject json = new JSONObject(result);
                                // The reply is keyed by the local record id as text, e.g. record 7
                                // reads json.getString("7") and parses that value again as a JSON
                                // object.
                                JSONObject json1 = new JSONObject(json.getString(quick.getId() + ""));
                                if (json1.toString() != null) {
                                    String dtname = json1.getString("dtname");
                                    int did = json1.getInt("did");
                                    // Stores the server's table name and id for the record, then
                                    // message 10 refreshes the list and runs upFile again.
                                    quickDB.updateDT(quick.getId(), dtname, did);
                                    handler.sendEmptyMessage(10);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }.start();
                } else {
                    // Only when getNetWorkType returns 4, or when the checkbox is cleared, does a
                    // non-type-0 record upload; otherwise it waits for a later pass.
                    if (WifiUtil.getNetWorkType(this)==4){
                        updata(quick, quickDB);
                    } else if (!sp.getBoolean("jlp_wifi_isup",true)){
                        updata(quick, quickDB);
                    } else {
                        // Each held-back record closes this QuickDB; the loop goes on, and any
                        // later record handed to updata gets the same instance.
                        quickDB.close();
                        if (pBar!=null) {
                            pBar.dismiss();
                        }
                    }
                }
            }
        } else {
            quickDB.close();
            if (pBar!=null) {
                pBar.dismiss();
            }
        }
    }

    /**
     * Uploads one recorded or photo record with its file and marks it as sent when the server
     * replies with that record's id.
     */
    private void updata(final Quick quick,final QuickDB quickDB){
        new Thread(){
            public void run(){
                super.run();
                // The metadata is built by photoUpLoad, with the record itself as the "row" value.
                String json= photoUpLoad(quick);
                String str = "cmd=sync_u_mp&sid="+ sp.getString("sid","")+"&ssn="+sp.getString("ssn","")+"&ccn="+
                        sp.getString("ccn","")+"&data="+URLEncoder.encode(json)+"&version=11";
                String filepath="";
                // The file folder depends on the type: 1 reads from belnetia/zzb/sulu/ and 2 from
                // belnetia/zzb/kuaipai/; any other type leaves the path empty.
                if(quick.getType()==1){
                    filepath = Environment.getExternalStorageDirectory()+File.separator+"belnetia/zzb/sulu/"
                            + quick.getFileName();
                }
                if(quick.getType()==2){
                    filepath = Environment.getExternalStorageDirectory()+File.separator+"belnetia/zzb/kuaipai/"
                            + quick.getFileName();
                }
                // The form string and the file at filepath go to the URL read by
                // BaseUtils.getLocalProperty.
                String result = HttpUtil_SSX.httpPostBase64(BaseUtils.getLocalProperty("URL", getApplicationContext()), filepath,str);
                JSONObject json1 = null;
                try {
                    json1=new JSONObject(result);
                    // Same reply layout as the type 0 path: a value under the record id, holding
                    // the server id in "did".
                    JSONObject j =new JSONObject(json1.getString(quick.getId()+""));
                    if(j.toString()!=null) {
                        // Both flags become 2 here; getData labels sync_status 2 as synced, so the
                        // row shows as done after the refresh.
                        quickDB.updateAflag(quick.getId(), 2, 2);
                        int id = j.getInt("did");
                        quickDB.updateTabId(id, quick.getId());
                        handler.sendEmptyMessage(10);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Builds the type 0 upload JSON by hand: top-level id, the fixed table name quick_record, did
     * from getTabId, tpl_id and dflag, and a row object with the record's fields. Every field is
     * written as a quoted string except data, which is appended unquoted, so getData must already
     * hold JSON text for the result to parse.
     */
    public StringBuffer SB(Quick q ){
        StringBuffer SB = new StringBuffer();
        SB.append("{\"id\":\"").append(q.getId()+"\"")
                .append(",\"dtname\":").append("\"quick_record\",")
                .append("\"did\":\"").append(q.getTabId()+"\",")
                .append("\"tpl_id\":\"").append(q.getTpl_id()+"\",")
                .append("\"dflag\":\"").append(q.getDflag()+"\"")
                .append(",\"row\":").append("{\"create_time\":\"")
                .append(q.getCreate_time()+"\",")
                .append("\"last_modify\":\"").append(q.getLast_Modify()+"\",")
                .append("\"com_name\":\"").append(q.getComName()+"\",")
                .append("\"owner\":\"").append(q.getOwner()+"\",")
                .append("\"aflag\":\"").append(q.getDflag()+"\",")
                .append("\"type\":\"").append(q.getType()+"\",")
                .append("\"title\":\"").append(q.getTitle()+"\",")
                .append("\"data\":").append(q.getData()+"}}");
        return SB;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        // Each tile opens a different capture screen; only the photo tile needs a permission
        // first.
        switch (v.getId()){
            case R.id.jilupai_suji:
                intent.setClass(this,SuJi_TemplateActivity.class);
                startActivity(intent);
                break;
            case R.id.jilupai_sulu:
                intent.setClass(this, SuLuActivity.class);
                startActivity(intent);
                break;
            case R.id.jilupai_kuaipai:
                String[] PERMISSIONS = {android.Manifest.permission.CAMERA};
                // Camera permission is checked first; if it is missing, the request reuses
                // PICK_PHOTO as its request code.
                if(ActivityCompat.checkSelfPermission(this,android.Manifest.permission.CAMERA)!= PackageManager.PERMISSION_GRANTED){
                    ActivityCompat.requestPermissions(this,PERMISSIONS,PICK_PHOTO);
                }else {
                    openImageSelector();
                }
                break;
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode){
            case PICK_PHOTO:
                // Runs for any result with this request code; grantResults is not read here.
                openImageSelector();
                break;
            default:
                break;
        }
    }

    /**
     * 开启图片选择
     */
    private void openImageSelector() {
        Intent intent = new Intent(this, PhotoPickerActivity.class);
        intent.putExtra("is_show_camera", true);
        // The picker gets the flag to show a camera entry and select_mode 0; its paths come back
        // in onActivityResult.
        intent.putExtra("select_mode", 0);
        startActivityForResult(intent, PICK_PHOTO);
    }

    /**
     * 接收图片
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
            case PICK_PHOTO:
                if (resultCode == RESULT_OK) {
                    List<String> result = intent.getStringArrayListExtra("picker_result");	//接收图片返回值
                    // Only the first path in picker_result is used.
                    String path = result.get(0).toString();	//图片路径
                    KuaiPaiDiaLog(path);
                }
                break;
            default:
                break;
        }
    }

        /*
    点击提交选择 大 中 小 尺寸后的dialog
     */
    private void KuaiPaiDiaLog(final String  path){
        View DialogView = LayoutInflater.from(this).inflate(R.layout.ssx_kuaipaidialog, null);
        final EditText editText = (EditText) DialogView.findViewById(R.id.sululist_renames);
        RadioGroup radioGroup = (RadioGroup) DialogView.findViewById(R.id.sululist_radio);
        final RadioButton radioButton1 = (RadioButton) DialogView.findViewById(R.id.redaiobutton1);
        final RadioButton radioButton2 = (RadioButton) DialogView.findViewById(R.id.redaiobutton2);
        final RadioButton radioButton3 = (RadioButton) DialogView.findViewById(R.id.redaiobutton3);
        // The chosen button sets bt, which is read only when the dialog is confirmed.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == radioButton1.getId()) {
                    bt=1;
                } else if (checkedId == radioButton2.getId()) {
                    bt=2;
                } else if (checkedId == radioButton3.getId()) {
                    bt=3;
                }
            }
        });
        //根据客户名称搜索客户
        ImageView search = (ImageView) DialogView.findViewById(R.id.ssx_sulubulidergroup_search);
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String k = editText.getText().toString().trim();
                // An empty field shows a toast; otherwise doCusSearch gets this activity's
                // handler, and its ArrayList result fills the dialog list below.
                if(k.length()>0){
                    doCusSearch cusSearch = new doCusSearch(JiLuPaiActivity.this);
                    cusSearch.cusSearch(handler,k);
                }else {
                    Toast.makeText(JiLuPaiActivity.this,"请输入要搜索的内容",Toast.LENGTH_LONG).show();
                }
            }
        });
        //根据客户名称搜索客户T结束--------------------------------------------------
        // 客户列表-------------------
        lv = (ListView) DialogView.findViewById(R.id.ssx_sulubulidergroup_list);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // The row is read from the dialog list's own adapter, which holds the search results.
                editText.setText(((HashMap<String, Object>) arg0.getItemAtPosition(arg2)).get("name").toString());
            }
        });

        AlertDialog.Builder dlg = new AlertDialog.Builder(this);
        dlg.setTitle("客户名称");
        dlg.setView(DialogView);
        dlg.setCancelable(false);
        dlg.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The current time is the default name, e.g. "2020-01-05 093012"; any non-blank
                // text in the field replaces it.
                comName = BaseUtils.getDate(System.currentTimeMillis(), "yyyy-MM-dd HHmmss");
                String newComName = editText.getText().toString().trim();
                if (!newComName.equals("")) {
                    comName =newComName;
                }
                // bt picks the getPictrue arguments: 1 gives 320 and 30, 2 gives 480 and 50, 3
                // gives 480 and 90; the output goes to filePath.
                if(bt==1){
                    BaseUtils.getPictrue(320, 30, path, filePath);//第二个参数30 表示压缩比例
                }else if(bt==2){
                    BaseUtils.getPictrue(480, 50, path, filePath);//第二个参数50 表示压缩比例
                }else if(bt==3){
                    BaseUtils.getPictrue(480, 90, path, filePath);//第二个参数90 表示压缩比例
                }
                // The record is saved before any upload starts, so thread() can reload it by
                // quickID.
                writeQuick(comName,path);
                // 开启线程上传数据到服务器----
                String isWiFi = WifiUtil.HttpTest(JiLuPaiActivity.this);
                // An upload starts only if HttpTest returns "ok" and then the same
                // getNetWorkType/checkbox rule as upFile lets it through.
                if (isWiFi.equals("ok")) {
                    if (WifiUtil.getNetWorkType(JiLuPaiActivity.this)==4){
                        thread(path);
                    }else if (!sp.getBoolean("jlp_wifi_isup", true)) {
                        thread(path);
                    } else {
                        Toast.makeText(JiLuPaiActivity.this,"WiFi未开启,照片已保存.",Toast.LENGTH_LONG).show();
                        handler.sendEmptyMessage(10);
                    }
                } else {
                    Toast.makeText(JiLuPaiActivity.this,"没有可用网络,照片已保存.",Toast.LENGTH_LONG).show();
                    handler.sendEmptyMessage(10);
                }
                // Without an upload the list refreshes right away to show the new record as
                // unsynced. With one, thread() refreshes it when it ends, as the refresh runs
                // upFile, which would upload the same record a second time.
                dialog.dismiss();
            }
        });

        dlg.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dlg.create().show();
    }
    /**
     * Saves a new photo record (type 2) for the current owner and company with sync_status 0, so
     * upFile treats it as not yet uploaded. Title and customer name both take comName. The stored
     * data and size come from the picked original file, not the compressed copy.
     */
    public void writeQuick(String comName, String data) {
        Quick quick = new Quick();
        quick.setCreate_time(BaseUtils.getDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm"));
        quick.setLast_Modify(new Date().getTime());
        quick.setOwner(sp.getString("part", ""));
        quick.setCom(sp.getString("com", ""));
        quick.setSync_status(0);
        quick.setAflag(1);
        quick.setDflag(0);
        quick.setTitle(comName);
        quick.setComName(comName);
        // The name after the last slash, e.g. "/sdcard/DCIM/IMG_1.jpg" gives "IMG_1.jpg".
        quick.setFileName(data.substring(data.lastIndexOf("/") + 1));// 截取字符串，得到文件名
        quick.setFileSize((int) new File(data).length());
        quick.setType(2);
        quick.setData(data);//把图片路径存进去，先不压缩传进去。
        QuickDB quickDB = new QuickDB(getApplicationContext());
        // save returns the new row id, which thread() uses to reload the record.
        quickID = quickDB.save(quick);
    }

    /*
     * 开启线程上传文件到服务器
     */
    public void thread(final String path) {
        // Uploads the record just saved by writeQuick, together with its compressed copy, on a
        // worker thread.
        new Thread() {
            public void run() {
                super.run();

                    QuickDB kuaipaiDb1 = new QuickDB(JiLuPaiActivity.this);
                    Quick quick1 = kuaipaiDb1.select(quickID);
                    String json = photoUpLoad(quick1);
                    SharedPreferences sp = getSharedPreferences("UserInfo", MODE_PRIVATE);
                    String str = "cmd=sync_u_mp&sid=" + sp.getString("sid", "") + "&ssn=" + sp.getString("ssn", "") + "&ccn=" + sp.getString("ccn", "") + "&data=" + URLEncoder.encode(json) + "&version=11";
                    // The uploaded file is filePath plus the picked file's name, e.g. "IMG_1.jpg"
                    // inside belnetia/zzb/kuaipai/.
                    String result = HttpUtil_SSX.httpPostBase64(BaseUtils.getLocalProperty("URL", getApplicationContext()), filePath + path.substring(path.lastIndexOf("/") + 1), str);
                    JSONObject json1 = null;
                    try {
                        json1 = new JSONObject(result);
                        JSONObject j = new JSONObject(json1.getString(quick1.getId() + ""));
                        if (j.toString() != null) {
                            // Same success handling as updata: flags set to 2, then the server's
                            // "did" is stored as the record's table id.
                            kuaipaiDb1.updateAflag(quick1.getId(), 2, 2);
                            int id = j.getInt("did"); //后台上传返回成功后，更新表id
                            kuaipaiDb1.updateTabId(id, quick1.getId());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    kuaipaiDb1.close();

                // Sent whether or not the upload succeeded, so the list refreshes and upFile
                // retries anything still unsynced.
                handler.sendEmptyMessage(10);
            }
        }.start();
    }
    /**
     * Builds the JSON for a file upload: the record id, table name quick_record, did and dflag
     * fixed at "0", and the record's toString output placed unquoted as "row".
     */
    public static String photoUpLoad(Quick quick) {
        StringBuffer SB = new StringBuffer();
        SB.append("{\"id\":\"").append(quick.getId()+"\",")
                .append("\"dtname\":\"").append("quick_record\",")
                .append("\"did\":\"").append("0\",")
                .append("\"dflag\":\"").append("0\",")
                .append("\"row\":").append(quick.toString()+"}");
        return SB.toString();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, so rows added or changed by the capture screens show
        // up.
        if (listitems != null) {
            listitems.clear();
        }
        listitems = getData();
        adapter = new SimpleAdapter(this, listitems, R.layout.ssx_wdlishi_list, new String[] { "type_icon","title", "create_time","upflag" }, new int[] {R.id.type_icon, R.id.title, R.id.create_time,R.id.upflag });
        lv_history.setAdapter(adapter);
    }

    /**
     * Reads the current owner's and company's records from QuickDB into list rows; on any failure
     * it prints the error and returns what it has, possibly an empty list.
     */
    public ArrayList<HashMap<String, Object>> getData() {
        ArrayList<HashMap<String, Object>> listitems = new ArrayList<>();
        Cursor cursor;
        try {
            quickDB = new QuickDB(getApplicationContext());
            cursor = quickDB.queryQuick_recordByType(sp.getString("part", ""), sp.getString("com", "") );
            if(cursor.getCount()!=0){
                while (cursor.moveToNext()) {
                    HashMap<String, Object> item = new HashMap<>();
                    item.put("type", cursor.getInt(cursor.getColumnIndex("type")));
                    // Photo rows (type 2) show the customer name; other types show their stored
                    // title.
                    if (cursor.getInt(cursor.getColumnIndex("type")) == 2) {
                        item.put("title", cursor.getString(cursor.getColumnIndex("com_name")));
                    } else {
                        item.put("title", cursor.getString(cursor.getColumnIndex("title")));
                    }
                    item.put("create_time", cursor.getString(cursor.getColumnIndex("create_time")));
                    item.put("id", cursor.getInt(cursor.getColumnIndex("id")));
                    // The type picks the row icon: 0, 1 and 2 each have their own image, and other
                    // types get none.
                    if (cursor.getInt(cursor.getColumnIndex("type")) == 0) {
                        item.put("type_icon", R.mipmap.jlp_ic_sj_01);
                    } else if (cursor.getInt(cursor.getColumnIndex("type")) == 1) {
                        item.put("type_icon", R.mipmap.jlp_ic_sl);
                    } else if (cursor.getInt(cursor.getColumnIndex("type")) == 2) {
                        item.put("type_icon", R.mipmap.jlp_ic_kp);
                    }
                    // Only sync_status 0 and 2 get a label, unsynced or synced; other values leave
                    // upflag unset.
                    if (cursor.getInt(cursor.getColumnIndex("sync_status")) == 0) {
                        item.put("upflag", "未同步");
                    } else if (cursor.getInt(cursor.getColumnIndex("sync_status")) == 2) {
                        item.put("upflag", "已同步");
                    }
                    item.put("file_name", cursor.getString(cursor.getColumnIndex("file_name")));
                    item.put("RecSecond", cursor.getString(cursor.getColumnIndex("rec_second")));
                    listitems.add(item);
                }
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return listitems;
    }

    @Override
    protected void onDestroy() {

        // Closes the QuickDB from the last getData call.
        quickDB.close();
        super.onDestroy();
    }
}
