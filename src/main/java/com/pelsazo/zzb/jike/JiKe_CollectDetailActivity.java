/*
 * Shows one collected record fetched by the "id" extra and lets the user process it: add it as a
 * customer, add it under a customer picked from a list, add it under a customer from a search
 * dialog, or mark it as needing no processing. onCreate sets up the Handler and views, then asks
 * doJiKe for the record with code sync_d_jk_collectd; the reply goes into the shared `collect`
 * field and initData draws it. Each action sends a command through doJiKe with code sync_d_jk_act,
 * and a reply with ok == 1 fetches the record again so the buttons redraw. Customer choices come
 * back from Order_SearchCustActivity through onActivityResult, under request code 1 or 2.
 */
package com.pelsazo.zzb.jike;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.pelsazo.zzb.R;
import com.pelsazo.zzb.WebViewActivity;
import com.pelsazo.zzb.order.Order_SearchCustActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Acts as the click listener for the title and the four action rows, and branches on the clicked
 * view's id.
 */
public class JiKe_CollectDetailActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView jk_addcust, jk_addaction, jk_addorder, jk_userFlag;
    private LinearLayout jk_l_addcust, jk_l_addaction, jk_l_addorder, jk_l_useflag;

    /**
     * Every request passes `handler` and a what code, and handleMessage below branches on that
     * code.
     */
    private doJiKe mdoJiKe;
    private Handler handler;
    private ProgressDialog pBar;

    //料集 根据命令参数
    public final static int sync_d_jk_collectd = 103;
    //料集 根据命令参数 权限操作
    public final static int sync_d_jk_act = 104;

    //当前料集详情
    private JSONObject collect;
    /**
     * Read-only fields filled by initData from `collect`.
     */
    private TextView collect_title, collect_guishu, collect_content, collect_time, collect_status;

    //搜索用户
    private ListView searchcust_lv;
    private SimpleAdapter adapter;
    /**
     * Backs the customer result adapter, one map per customer with "id" and "name"; getData
     * refills it and never appends to old results.
     */
    private ArrayList<HashMap<String, Object>> list_data = new ArrayList<HashMap<String, Object>>();

    /**
     * The search dialog's text field; its text shows the chosen customer name and its tag holds
     * that customer's id for the request.
     */
    EditText editText;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the context so the Calligraphy library can apply its fonts to this screen's views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ji_ke__collect_detail);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //回调
        handler = new Handler() {
            // The Handler is created in onCreate, so these callbacks run on the main thread and
            // may touch views directly.
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {

                     //料集收集 搜索用户回调
                    case 17: {
                        // 隐藏进度条
                        if (pBar != null) {
                            pBar.dismiss();
                        }
                        // 获取提交后返回的结果
                        try {
                            // msg.obj must be JSON text; if parsing fails the old results are
                            // cleared so a stale list is not shown.
                            JSONObject result = new JSONObject(msg.obj.toString());
                            getData(result);
                        } catch (Exception e) {
                            list_data.clear();
                            if(adapter != null){
                                adapter.notifyDataSetChanged();
                            }
                            Toast.makeText(getApplicationContext(), "无符合条件客户", Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                        // 搜到客户
                        if (list_data.size() > 0) {
                            // 隐藏键盘
                            View view = getWindow().peekDecorView();
                            if (view != null) {
                                InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                                inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
                            }
                            // A new adapter is built over list_data on every hit; it maps each
                            // item's "name" into R.id.searchcust_tv.
                            adapter = new SimpleAdapter(getApplicationContext(),
                                    list_data, R.layout.ordersearchcust_item, new String[]{"name"},
                                    new int[]{R.id.searchcust_tv});
                            // 显示搜到的用户名称列表
                            searchcust_lv.setAdapter(adapter);
                        } else {
                            // 没搜到
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                            Toast.makeText(getApplicationContext(), "无符合条件客户", Toast.LENGTH_LONG).show();
                        }
                        break;
                    }

                    //料集根据料集命令参数获取料集json
                    case sync_d_jk_collectd: {
                        //隐藏进度条
                        if (pBar != null) {
                            pBar.dismiss();
                        }
                        //获取提交后返回的结果
                        try {
                            // The record sits under "data" in the reply. If parsing fails,
                            // `collect` keeps its previous value, which is null on the first load,
                            // and initData then does nothing.
                            JSONObject jk_collect = new JSONObject((String) msg.obj);
                            collect = jk_collect.getJSONObject("data");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        initData();
                        break;
                    }

                    //料集权限命令
                    case sync_d_jk_act: {
                        //隐藏进度条
                        if (pBar != null) {
                            pBar.dismiss();
                        }
                        try {
                            // The command reply, with "ok" and "msg", is kept apart from
                            // `collect` so the record stays in place.
                            JSONObject reply = new JSONObject((String) msg.obj);
                            if (reply.getInt("ok") == 1) {
                                Toast.makeText(JiKe_CollectDetailActivity.this, "数据已处理", Toast.LENGTH_LONG).show();
                                // Fetching again after success lets initData see the new add_* or
                                // use_flag values and disable the matching row.
                                mdoJiKe.getJiKeByCmd(handler, sync_d_jk_collectd, getIntent().getStringExtra("id"));
                            } else {
                                Toast.makeText(JiKe_CollectDetailActivity.this, reply.getString("msg"), Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                }
            }
        };

        // Views must exist before the first request, because its callback ends in initData, which
        // writes to them.
        initView();

        mdoJiKe = new doJiKe(this);
        //获取料集命令参数
        mdoJiKe.getJiKeByCmd(handler, sync_d_jk_collectd, getIntent().getStringExtra("id"));
    }

    private void initView() {
        collect_title = (TextView) findViewById(R.id.collect_title);collect_title.setOnClickListener(this);
        collect_guishu = (TextView) findViewById(R.id.collect_guishu);
        collect_content = (TextView) findViewById(R.id.collect_content);
        collect_time = (TextView) findViewById(R.id.collect_time);
        collect_status = (TextView) findViewById(R.id.collect_status);
        jk_l_addcust = (LinearLayout) findViewById(R.id.jk_collect_detail_l_addcust);
        jk_l_addcust.setOnClickListener(this);
        jk_l_addaction = (LinearLayout) findViewById(R.id.jk_collect_detail_l_addaction);
        jk_l_addaction.setOnClickListener(this);
        jk_l_addorder = (LinearLayout) findViewById(R.id.jk_collect_detail_l_addorder);
        jk_l_addorder.setOnClickListener(this);
        jk_l_useflag = (LinearLayout) findViewById(R.id.jk_collect_detail_l_userflag);
        jk_l_useflag.setOnClickListener(this);

        jk_addcust = (ImageView) findViewById(R.id.jk_collect_detail_addcust);
        jk_addaction = (ImageView) findViewById(R.id.jk_collect_detail_addaction);
        jk_addorder = (ImageView) findViewById(R.id.jk_collect_detail_addaorder);
        jk_userFlag = (ImageView) findViewById(R.id.jk_collect_detail_useflag);
    }


    /**
     * Each field has its own try, so a missing or malformed key skips only that field and the rest
     * still render.
     */
    private void initData() {
        if (collect != null) {
            try {
                collect_title.setText(Html.fromHtml("<u>" + this.collect.getString("title") + "</u>"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                collect_guishu.setText(this.collect.getString("name"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                String content = "";
                // "content" is a JSON array stored as a string, so it is parsed a second time.
                // Entries with an empty key are skipped. For example
                // [{"key":"a","val":"1"},{"key":"","val":"x"},{"key":"b","val":"2"}] gives
                // "a:1\nb:2".
                JSONArray con_array = new JSONArray(collect.getString("content"));
                for (int i = 0; i < con_array.length(); i++) {
                    JSONObject con_i = con_array.getJSONObject(i);
                    if (con_i.getString("key").length() > 0) {
                        content += con_i.getString("key") + ":" + con_i.getString("val");
                        // The newline test uses the array index, not the last written entry, so a
                        // skipped final entry leaves a trailing newline:
                        // [{"key":"a","val":"1"},{"key":"","val":"x"}] gives "a:1\n".
                        if (i < con_array.length() - 1) {
                            content += "\n";
                        }
                    }
                }
                collect_content.setText(content);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                collect_time.setText(this.collect.getString("creatdate"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                collect_status.setText(this.collect.getString("status"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            //载入1表示已处理 0代表未处理
            try {
                // A flag of 1 swaps in the done icon and stops the row responding to clicks.
                // initData only ever disables rows, so a later 0 does not re-enable one.
                if (collect.getInt("add_cust") == 1) {
                    jk_addcust.setImageResource(R.mipmap.jk_ic_addkh01);
                    jk_l_addcust.setClickable(false);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                if (collect.getInt("add_action") == 1) {
                    jk_addaction.setImageResource(R.mipmap.jk_ic_adddb01);
                    jk_l_addaction.setClickable(false);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                if (collect.getInt("add_order") == 1) {
                    jk_addorder.setImageResource(R.mipmap.jk_ic_adddd01);
                    jk_l_addorder.setClickable(false);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                // This flag works the other way: 0 marks the record as needing no processing and
                // disables that row.
                if (collect.getInt("use_flag") == 0) {
                    jk_userFlag.setImageResource(R.mipmap.jk_ic_xxwx01);
                    jk_l_useflag.setClickable(false);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: //返回键
                this.finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // Read once, before the switch, for the commands that need only the record id; the dialog
        // paths read it again when they send.
        if (collect == null) {
            return;
        }
        String id = null;
        try {
            this.collect.getString("status");
            id = this.collect.getString("id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        switch (v.getId()) {
            case R.id.collect_title://WebView
                try {
                    Intent intent = new Intent(JiKe_CollectDetailActivity.this, WebViewActivity.class);
                    intent.putExtra("imgurl", collect.getString("url"));
                    intent.putExtra("title", collect.getString("title"));
                    intent.putExtra("page_id",collect.getString("page_id"));
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.jk_collect_detail_l_addcust:
                // act=0 is sent at once, with no customer id and no confirmation.
                if (id != null) {
                    mdoJiKe.getJiKeByCmd(handler, sync_d_jk_act, "&id=" + id + "&act=0");
                }
                break;
            case R.id.jk_collect_detail_l_addaction:
                //act=1放入堂口，2以客户的方式添加，3无需处理
                selectCus(2);
                break;
            case R.id.jk_collect_detail_l_addorder:
                // Opens the search dialog, whose confirm button sends act=1 with the customer id
                // kept in editText's tag.
                search(1);
                break;
            case R.id.jk_collect_detail_l_userflag:
                // act=3, sent directly like act=0.
                if (id != null) {
                    mdoJiKe.getJiKeByCmd(handler, sync_d_jk_act, "&id=" + id + "&act=3");
                }
                break;
        }
    }

    /**
     * Choice 0 opens the customer search under request code 2, whose result is sent in
     * onActivityResult. Choice 1 sends `act` with cu_id=0 straight away, and choice 2 only closes
     * the dialog.
     */
    private void selectCus(final int act) {
        int[] selected = new int[1];
        selected[0] = -1;
        final String[] items = new String[]{"从系统选择", "不关联客户", "取消"};

        new AlertDialog.Builder(JiKe_CollectDetailActivity.this).setTitle("对应客户")
                .setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if(which == 0){
                            //搜索客户 接收回来的 客户名称与id
                            toSearchView(2);
                        }else if(which == 1) {
                            try {
                                String id = collect.getString("id");
                                mdoJiKe.getJiKeByCmd(handler, sync_d_jk_act, "&id=" + id + "&act=" + act+"&cu_id="+0);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }).show();
    }


    /**
     * The request code i decides which onActivityResult branch handles the picked customer: 1
     * fills the dialog field, 2 sends the command directly.
     */
    private void toSearchView(int i) {
        Intent intent = new Intent(JiKe_CollectDetailActivity.this,Order_SearchCustActivity.class);
        startActivityForResult(intent, i);
    }

    //搜索用户
    private void search(final int act) {
        // 搜索客户界面的布局，引用该布局当Dialog的显示内容
        View DialogView = LayoutInflater.from(JiKe_CollectDetailActivity.this).inflate(
                R.layout.search_dialog, null);
        // Kept in a field so onActivityResult can write the chosen name and id into this dialog
        // after the search screen returns.
        editText = (EditText) DialogView.findViewById(R.id.sululist_rename);
        // 搜索框点击 跳转到搜索页面
        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toSearchView(1);
            }
        });
        // 搜索按钮 跳转到搜索页面
        ImageView search = (ImageView) DialogView
                .findViewById(R.id.ssx_sulilistbuilder_search);
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toSearchView(1);
            }
        });
        // 新键dialog选择框
        AlertDialog.Builder dlg = new AlertDialog.Builder(JiKe_CollectDetailActivity.this);
        // 标题
        dlg.setTitle("客户名称");
        // 布局
        dlg.setView(DialogView);
        // The dialog cannot be cancelled, so it stays open while the search screen runs and closes
        // only through its buttons.
        dlg.setCancelable(false);
        // Only a non-empty tag, set by onActivityResult case 1, counts as a selection; text typed
        // into the field without the tag is refused with a toast.
        dlg.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 用户名已选定（从搜索页面带回）
                if (editText.getTag() != null
                        && editText.getTag().toString().length() > 0) {
                    try {
                        String id = collect.getString("id");
                        mdoJiKe.getJiKeByCmd(handler, sync_d_jk_act, "&id=" + id + "&act=" + act+"&cu_id="+editText.getTag().toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "请选择客户", Toast.LENGTH_LONG).show();
                }
            }
        });// 点击确认
        // 点击取消
        dlg.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        // 显示
        dlg.create().show();
    }

    /**
     * The reply holds "count" and one object per index under the string keys "0" to count-1, so
     * count 2 reads keys "0" and "1". Each item's "nm0" becomes "name". A JSON error stops the
     * loop and keeps the items read so far.
     */
    protected void getData(JSONObject data) {
        list_data.clear();
        try {
            for (int i = 0; i < data.getInt("count"); i++) {
                JSONObject data_i = data.getJSONObject(i + "");
                HashMap<String, Object> item = new HashMap<String, Object>();
                item.put("id", data_i.getString("id"));
                item.put("name", data_i.getString("nm0"));
                list_data.add(item);
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * resultCode is not checked, only requestCode, so any return from the search screen goes into
     * these branches.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
            // 选择用户（搜索）
            case 1:
                try {
                    String kehu_name = intent.getStringExtra("kehu_name");
                    String kehu_id = intent.getStringExtra("kehu_id");

                    if (editText != null) {
                        // 显示用户名
                        editText.setText(kehu_name);
                        // 设置TAG 用于提交后台
                        editText.setTag(kehu_id);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
                //选择用户（搜索）
            case 2:
                try {
                    String kehu_id = intent.getStringExtra("kehu_id");
                    // An empty id sends nothing; otherwise act=2 goes out with the picked customer
                    // as cu_id.
                    if (kehu_id.length() > 0) {
                        mdoJiKe.getJiKeByCmd(handler, sync_d_jk_act, "&id=" + collect.getString("id") + "&act=2&cu_id=" + kehu_id);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }
}
