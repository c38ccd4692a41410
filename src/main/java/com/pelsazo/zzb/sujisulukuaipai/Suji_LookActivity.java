/*
 * Shows one saved shorthand record, loaded from QuickDB by the "id" extra, as a list of top-level
 * categories, each paired with its selected option. onCreate must load the record first, because
 * createButton needs sync_status and initData parses the JSON in jsonStr; buildListView then binds
 * the rows that initData put into list. Edit hands the record's fields to SuJi_RecordActivity and
 * closes this screen. Delete asks for confirmation, removes the record by title and closes. The
 * QuickDB opened while loading is closed in onDestroy.
 */
package com.pelsazo.zzb.sujisulukuaipai;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.pelsazo.zzb.R;
import com.pelsazo.zzb.bean.Quick;
import com.pelsazo.zzb.db.QuickDB;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class Suji_LookActivity extends AppCompatActivity {

    private QuickDB quickDB;
    private Quick quick;
    private String jsonStr;
    private ListView listView;
    private Button edit;
    private Button del;
    private String category;
    private String title;
    private String com_name;
    /**
     * Record id from the intent, -1 when the extra is missing.
     */
    private int id;
    private int did;
    /**
     * A value of 2 hides both edit and delete; any other value, including the default 0 when
     * loading fails, leaves them visible.
     */
    private int sync_status;
    private Intent intent;
    /**
     * One map per level-1 node, with keys "title" and "selected" matching the adapter's from
     * array.
     */
    private ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_suji__look);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        intent = getIntent();
        getIntent().getExtras();
        title = intent.getStringExtra("title");
        id = intent.getIntExtra("id", -1);
        toolbar.setTitle(title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        listView = (ListView) findViewById(R.id.suji_look_listview);
        getDataFromDB();
        createButton();
        initData();
        buildListView();

    }

    /*
     * 创建按钮
     */
    private void createButton() {
        edit = (Button) findViewById(R.id.sujiedit);
        del = (Button) findViewById(R.id.sujidel);

        // Relies on getDataFromDB having run first; otherwise sync_status is still 0 here.
        if (sync_status == 2) {
            edit.setVisibility(View.INVISIBLE);
            del.setVisibility(View.INVISIBLE);
        }
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the raw JSON string and the identifying fields so the record screen can
                // edit this record; finishing here means returning from that screen does not land
                // back on this view.
                Intent intent = new Intent(Suji_LookActivity.this, SuJi_RecordActivity.class);
                intent.putExtra("category", category);
                intent.putExtra("data", jsonStr); // data准备为json格式
                intent.putExtra("did", did);
                intent.putExtra("id", id);
                intent.putExtra("com_name", com_name);
                startActivity(intent);
                finish();
            }
        });
        del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialog dialog = new AlertDialog.Builder(Suji_LookActivity.this).setTitle("提示")
                        .setMessage("您确定要删除该速记吗？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                                // The record is removed by its title string, not by id, before the
                                // screen closes.
                                quickDB.deleteSuJi(title);
                                finish();
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.cancel();
                            }
                        }).create();// 创建
                // 显示对话框
                dialog.show();
            }
        });
    }

    /*
     * 从DB获取数据
     */
    private void getDataFromDB() {
        quick = new Quick();
        quickDB = new QuickDB(this);
        // Any exception, including a null query result, is only logged; fields not yet set keep
        // their defaults (jsonStr null, sync_status 0, did 0).
        try {
            quick = quickDB.queryQuick_recordById(id);
            jsonStr = quick.getData();
            category = quick.getCategory();
            com_name = quick.getComName();
            sync_status = quick.getSync_status();
            did = quick.getTabId();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * 初始化显示 data
     */
    private void initData() {
        // For each level-1 node, the whole array is scanned for children with level > 1 and pId
        // equal to its id, so the work grows with the square of the node count. Example:
        // [{id:1,level:1,name:"Size"},{id:7,level:2,pId:1,name:"Large",selected:"T"}] gives one
        // row titled Size with selected Large; child nodes never become rows of their own.
        if (jsonStr == null) {
            return;
        }
        try {
            // 将json字符串转换为json数组
            // 获取数组的长度，也就是有数据有多少类别
            JSONArray jsonArray = new JSONArray(jsonStr);
            for (int i = 0; i < jsonArray.length(); i++) {
                HashMap<String, Object> item = new HashMap<String, Object>();
                // 分解数组中的每一条json记录
                JSONObject jsonObject = new JSONObject(jsonArray.getString(i));
                // 先提取ID和level，首先显示level=1 的名称
                int id = jsonObject.getInt("id");
                int level = jsonObject.getInt("level");
                // **将id 对应名称，放入MAP 之后继续处理level >1的数据**
                if (level == 1) {
                    item.put("title", jsonObject.getString("name"));
                    // 遍历数组寻找level >1 pId 为id 的子节点
                    for (int j = 0; j < jsonArray.length(); j++) {

                        JSONObject json_j;
                        json_j = new JSONObject(jsonArray.getString(j));
                        try {
                            if (json_j.getInt("level") > 1 && json_j.getInt("pId") == id) {
                                // id和名称对比成功
                                if (json_j.getString("selected").equals("T")) {
                                    // 如果T，把名称放入
                                    item.put("selected", json_j.getString("name"));
                                }
                            }
                        } catch (Exception e) {
                            // 忽略缺少字段的节点
                        }
                    }

                    list.add(item);

                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void buildListView() {
        // 新建适配器
        String[] from = {"title", "selected"};
        int[] to = {R.id.suji_look_title, R.id.suji_look_selected};
        // Each map's "title" goes to suji_look_title and its "selected" to suji_look_selected in
        // the suji_look_item row layout.
        SimpleAdapter adapter = new SimpleAdapter(this, list, R.layout.suji_look_item, from, to);
        // 配置适配器
        listView.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        // Closes the QuickDB opened by getDataFromDB before the activity is torn down.
        quickDB.close();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
