/*
 * Shows the templates stored locally for the current company as an icon grid, then asks the server
 * for fresh templates and redraws the grid when the reply arrives. Record_SuggestTypeList reads
 * database rows into listitems, and getData turns those rows into the maps the SimpleAdapter
 * shows, adding an icon to each. Both lists are cleared before each reload so rows are not
 * repeated. Tapping a cell opens SuJi_RecordActivity with that template's category, data and did,
 * and when that activity returns, this screen closes too.
 */
package com.pelsazo.zzb.sujisulukuaipai;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.pelsazo.zzb.R;
import com.pelsazo.zzb.db.Record_SuggestDB;

import java.util.ArrayList;
import java.util.HashMap;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SuJi_TemplateActivity extends AppCompatActivity {
    private GridView gView;
    private SimpleAdapter adapter;					//定义适配器
    /**
     * Raw database rows with keys category, data and did. The list is only appended to, never
     * replaced, so it must be cleared before a reload.
     */
    private ArrayList<HashMap<String, Object>> listitems = new ArrayList<HashMap<String, Object>>(); //初始化listitems
    /**
     * The list the adapter is built on. getData appends to this same object and returns it, so the
     * reassignments in onCreate and the handler keep the adapter pointing at the list it displays.
     */
    ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
    private SharedPreferences sp;
    private Handler handler;
    public ProgressDialog pBar;
    /**
     * Seven icons, indexed by getData in the same order as the category names it tests; index 0
     * also serves as the fallback.
     */
    private int[] image_array = new int[]{R.drawable.yd_mb_ccbf_icon,R.drawable.yd_mb_ckbf_icon,R.drawable.yd_mb_fzxs_icon,R.drawable.yd_mb_ksxs_icon,R.drawable.yd_mb_gjgcgj_icon,R.drawable.yd_mb_qdhjgj_icon,R.drawable.yd_mb_lkhwhgj_icon};//gridview的图片

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_build_customer__template);

        //定制ToolBar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        sp = getSharedPreferences("UserInfo", MODE_PRIVATE);
        gView = (GridView) findViewById(R.id.buildcustomer_template_gview);

        //加载并转换数据////////////////
        Record_SuggestTypeList();
        // Both loading steps must finish before the adapter is created, because SimpleAdapter
        // takes its rows from data.
        data = getData();
        adapter = new SimpleAdapter(this,
                data,
                R.layout.buildcustomer_gviewitem,
                new String[] { "img","category" },
                new int[] { R.id.buildcustomer_gview_img,R.id.buildcustomer_gview_title});
        gView.setAdapter(adapter);

        //////////////////////
        //为点击事件添加监听器
        gView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
                Intent intent = new Intent(SuJi_TemplateActivity.this,SuJi_RecordActivity.class);
                // The position indexes data directly, which matches the grid because the adapter
                // shows data in order.
                intent.putExtra("category",data.get(position).get("category").toString());
                intent.putExtra("data",data.get(position).get("data").toString());
                intent.putExtra("did",data.get(position).get("did").toString());
                startActivityForResult(intent,1);
            }

        });


        // A message with what 0 (the value passed to sync_d_mp below) drops the spinner, clears
        // both lists, re-reads the database and refreshes the grid, so the grid shows whatever is
        // stored at that moment.
        handler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        try {
                            // The cancel call is wrapped so that a failure closing the dialog does
                            // not stop the reload below.
                            pBar.cancel();
                        } catch (Exception e) {
                        }
                        if(listitems != null){
                            listitems.clear();
                            data.clear();
                        }
                        Record_SuggestTypeList();
                        data = getData();
                        adapter.notifyDataSetChanged();
                        Toast.makeText(SuJi_TemplateActivity.this,"数据已同步",Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        };
        //从服务器同步模板数据
        doSuJi doSJ = doSuJi.doSuJi(getApplicationContext());
        // The spinner cannot be cancelled by the user, so it stays until the handler receives
        // message 0.
        showBar();
        doSJ.sync_d_mp(handler,0);


    }

    private void showBar(){
        pBar = new ProgressDialog(SuJi_TemplateActivity.this);
        pBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pBar.setMessage("请稍候...");
        pBar.setCancelable(false);
        pBar.show();
    }

    //获取数据
    private void Record_SuggestTypeList(){
        //初始化数据库
        Record_SuggestDB record_SuggestDB = new Record_SuggestDB(SuJi_TemplateActivity.this);
        String category,did,data;

        try {
            //根据com查询数据
            Cursor cursor = record_SuggestDB.queryRecord_Suggest(sp.getString("com",""));
            if(cursor.getCount()!= 0 ){
                while(cursor.moveToNext()){
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    category = cursor.getString(cursor.getColumnIndex("category"));
                    map.put("category", category);
                    did = cursor.getString(cursor.getColumnIndex("did"));
                    data = cursor.getString(cursor.getColumnIndex("data"));
                    map.put("data",data);
                    map.put("did",did);
                    //将map数据加入到listitems
                    listitems.add(map);
                }
            }else{
                // When the query is empty, a toast is shown and listitems is left unchanged, so
                // the grid stays empty.
                Toast.makeText(SuJi_TemplateActivity.this,"没有数据！",Toast.LENGTH_SHORT).show();
            }
            // Any exception in this block skips both close calls and is only printed.
            cursor.close();
            record_SuggestDB.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    //转换数据
    private ArrayList<HashMap<String, Object>> getData(){
        String temp = null;
        if (listitems != null && listitems.size()>0){
            // listitems数据转换处理成map
            for (int i=0; i<listitems.size(); i++){
                // The icon is matched by exact category text; for example, the fifth name tested
                // gets image_array[4].
                temp =listitems.get(i).get("category").toString();
                HashMap<String, Object> map = new HashMap<String, Object>();
                //处理category图标
                if(temp.equals("初次拜访记录")){
                    map.put("img", image_array[0]);
                }else if(temp.equals("催款拜访")){
                    map.put("img", image_array[1]);
                }else if(temp.equals("复杂销售通用")){
                    map.put("img", image_array[2]);
                }else if(temp.equals("快速销售通用")){
                    map.put("img", image_array[3]);
                }else if(temp.equals("关键过程跟进")){
                    map.put("img", image_array[4]);
                }else if(temp.equals("签单环节跟进")){
                    map.put("img", image_array[5]);
                }else if(temp.equals("老客户维护跟进")){
                    map.put("img", image_array[6]);
                }else{
                    // Categories that match none of the names reuse the first icon.
                    map.put("img", image_array[0]);
                }
                //处理其他内容
                map.put("category", temp);
                map.put("data",listitems.get(i).get("data").toString());
                map.put("did",listitems.get(i).get("did").toString());
                data.add(map);
            }
        }
        return data;
    }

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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any return from SuJi_RecordActivity, whatever its result code, also closes this template
        // screen.
        finish();
    }
}
