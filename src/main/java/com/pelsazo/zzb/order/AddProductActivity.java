/*
 * Lets the user pick products for an order from a category tree, a text search or a scanned code,
 * and hands the picks back to the screen that opened it. onCreate first requests the settings
 * reply (categories, precision values, tax fields); its handler branch then issues a product
 * search, keyed by the launch "qrcode" extra or by an empty string. Each search reply rebuilds
 * listitems as an indented tree, and when exactly one product matches it opens
 * Prod_Details_AddActivity straight away. Products returned from that screen collect in
 * prod_array_select, which goes back to the caller as a JSON string with result code 2 on home, on
 * back, or when the detail screen reports "goon" false. The handler, pBar and the JSON fields are
 * shared by all callbacks, which run on the main thread.
 */
package com.pelsazo.zzb.order;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.pelsazo.zzb.R;
import com.zbar.lib.CaptureActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/*
 * 这貌似是添加销售清单
 * */
public class AddProductActivity extends AppCompatActivity implements View.OnClickListener {


    /**
     * 搜索栏EditText
     */
    private EditText addproduct_edit;
    /**
     * 搜索栏取消
     */
    private ImageView addproduct_img_x;
    /**
     * 搜索栏搜索
     */
    private ImageView addproduct_search;
    /**
     * ListVIew
     */
    private ListViewForScrollView addproduct_lv;

    /**
     * Takes the handler and a code in getOrderByCmd; its replies come back through handleMessage,
     * with the code in msg.what and a JSON string in msg.obj.
     */
    private doOrder mdoOrder;

    private Handler handler;
    /**
     * 适配器
     */
    SimpleAdapter adapter;

    /**
     * Rows behind the list. Category rows carry "title", product rows carry "title1", and both
     * keep the source object under "data"; the row-click handler relies on that difference.
     */
    private ArrayList<HashMap<String, Object>> listitems = new ArrayList<HashMap<String, Object>>();
    /**
     * The most recent progress dialog. showDialog replaces it, and each reply dismisses only the
     * dialog held here.
     */
    private ProgressDialog pBar;

    /**
     * Last search reply: a "count" plus products stored under the string keys "0", "1", … up to
     * count-1.
     */
    private JSONObject prod_json;
    /**
     * Settings reply, read for "class", "s_price", "s_product_tax" and "tax_rate".
     */
    private JSONObject ord_prod;
    /**
     * Flat category list. Each entry has "id", "title" and "upid", where 0 marks a top-level
     * category.
     */
    private JSONArray class_array;
    private TextView search_hint;
    private SharedPreferences sp;
    /**
     * Filled from s_price.pricen and s_price.num_n and forwarded to the detail screen; 2 and 0
     * stay if the settings reply can't be parsed.
     */
    private int pricen = 2;
    private int num_n = 0;
    private static final String TAG="##debug";
    /**
     * Id of the top-level category initData is currently expanding; get() compares each child's
     * upid with it.
     */
    int class_id = -1;
    /**
     * Indentation prefix for tree rows; get() adds three spaces each time it enters a level.
     */
    String enter = "   ";
    /**
     * Id of the category get() is handling. It is a field, so recursive calls overwrite it, but
     * each iteration reads it only before it recurses.
     */
    int id;
    /**
     * Products confirmed in this session. findIsAdd checks it, and it is serialized back to the
     * caller.
     */
    private JSONArray prod_array_select=new JSONArray();
    /**
     * Message codes, one per request type, used as msg.what to route replies in the handler.
     */
    public static final int sync_d_ord_searchprod = 12;
    public static final int sync_d_ord_prod = 16;
    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so the Calligraphy fonts apply to this activity's views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_product);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        //显示返回按钮
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        sp = getSharedPreferences("UserInfo", MODE_PRIVATE);
        initView();

        // Receives both replies. Settings arrive first and trigger the search; search replies
        // rebuild the list.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case sync_d_ord_prod:
                        if (pBar != null) {
                            pBar.dismiss();
                        }
                        // Parse failures here are only logged, and the search below is still sent.
                        try {
                            ord_prod = new JSONObject((String) msg.obj);
                            class_array = ord_prod.getJSONArray("class");
                            JSONObject s_price = ord_prod.getJSONObject("s_price");
                            pricen = s_price.getInt("pricen");
                            num_n = s_price.getInt("num_n");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            // When the caller passed a scanned code, the first search uses it so
                            // the match can open directly; otherwise the key is empty.
                            String qrcode = getIntent().getStringExtra("qrcode");
                            if (qrcode != null && qrcode.length() > 0) {
                                // This dialog replaces pBar, and the search reply dismisses it.
                                showDialog("正在获取数据");

                                mdoOrder.getOrderByCmd(handler, sync_d_ord_searchprod, qrcode);
                            } else {
                                mdoOrder.getOrderByCmd(handler, sync_d_ord_searchprod, "");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            mdoOrder.getOrderByCmd(handler, sync_d_ord_searchprod, "");
                        }
                        break;
                    case sync_d_ord_searchprod:
                        if (pBar != null) {
                            pBar.dismiss();
                        }
                        // An unparseable search reply empties the list and shows a toast meaning
                        // no products match.
                        try {
                            prod_json = new JSONObject((String) msg.obj);
                        } catch (Exception e) {
                            e.printStackTrace();
                            prod_json = null;
                            listitems.clear();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                            Toast.makeText(getApplicationContext(), "无符合条件产品", Toast.LENGTH_LONG).show();
                        }
                        if (prod_json != null) {
                            try {
                                // A single match skips the list: it gets the caller's "moneymult"
                                // and opens the detail screen with request code 2, so its result
                                // can start another scan.
                                if (prod_json.getInt("count") == 1) {
                                    JSONObject p = prod_json.getJSONObject("0");
                                    p.put("moneymult", getIntent().getStringExtra("moneymult"));
                                    // A duplicate shows a "product already added" dialog whose
                                    // button only closes it.
                                    if (findIsAdd(prod_json.getJSONObject("0").getInt("id"))) {
                                        AlertDialog.Builder ad = new AlertDialog.Builder(
                                                AddProductActivity.this);
                                        ad.setTitle("提示");
                                        ad.setCancelable(false);
                                        ad.setMessage("产品已添加！");
                                        ad.setPositiveButton("确定",
                                                new DialogInterface.OnClickListener() {

                                                    @Override
                                                    public void onClick(DialogInterface dialog,
                                                                        int which) {


                                                    }
                                                });
                                        ad.show();
                                    } else {
                                        Intent intent = new Intent(AddProductActivity.this,
                                                Prod_Details_AddActivity.class);
                                        intent.putExtra("data", p.toString());
                                        // If s_product_tax is missing, getString throws into the
                                        // outer catch and no detail screen opens; a missing
                                        // tax_rate is tolerated.
                                        intent.putExtra("s_product_tax",ord_prod.getString("s_product_tax"));
                                        intent.putExtra("pricen", pricen);
                                        intent.putExtra("num_n", num_n);
                                        try {
                                            intent.putExtra("tax_rate", ord_prod.getString("tax_rate"));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        startActivityForResult(intent,2);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // The list is rebuilt on every parsed reply, including a single match.
                            initData();
                            initLV();
                        }
                        break;
                }
            }
        };
        mdoOrder = new doOrder(getApplicationContext());
        showDialog("正在获取数据");
        // Settings are requested first. The search is chained from their reply, so ord_prod and
        // class_array are set before initData runs.
        mdoOrder.getOrderByCmd(handler, sync_d_ord_prod, null);
    }

    /**
     * A new adapter is made on each rebuild. "title" binds to searchcust_tv and "title1" to
     * searchcust_tv1; SimpleAdapter shows an empty text when a row lacks one of the keys.
     */
    private void initLV() {
        adapter = new SimpleAdapter(AddProductActivity.this, listitems,
                R.layout.ordersearchcust_item, new String[]{"title", "title1"},
                new int[]{R.id.searchcust_tv, R.id.searchcust_tv1});
        addproduct_lv.setAdapter(adapter);
    }

    private void initView() {
        search_hint = (TextView) findViewById(R.id.search_hint);
        addproduct_search = (ImageView) findViewById(R.id.addproduct_search);
        addproduct_search.setOnClickListener(this);
        addproduct_edit = (EditText) findViewById(R.id.addproduct_edit);
        // Shows the clear icon only while the field has text. Clearing through the icon hides it
        // again.
        addproduct_edit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    addproduct_img_x.setVisibility(View.VISIBLE);
                } else {
                    addproduct_img_x.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        addproduct_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Fires on the keyboard's search action or a hardware Enter; event is null for
                // keyboard actions, hence the null check.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    String key = addproduct_edit.getText().toString();
                    showDialog("正在获取数据");

                    mdoOrder.getOrderByCmd(handler, sync_d_ord_searchprod, key);
                    return true;
                }
                return false;
            }
        });
        addproduct_img_x = (ImageView) findViewById(R.id.addproduct_img_x);
        addproduct_img_x.setOnClickListener(this);
        addproduct_lv = (ListViewForScrollView) findViewById(R.id.addproduct_lv);
        addproduct_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // 分类行没有"title1"，此处抛出异常后不做处理
                    listitems.get(position).get("title1").toString();
                    // Rebuilding from toString gives a new object, so the "moneymult" added next
                    // does not change the stored row.
                    JSONObject p = new JSONObject(listitems.get(position).get("data").toString());
                    p.put("moneymult", getIntent().getStringExtra("moneymult"));
                    if (findIsAdd(p.getInt("id"))) {
                        AlertDialog.Builder ad = new AlertDialog.Builder(
                                AddProductActivity.this);
                        ad.setTitle("提示");
                        ad.setCancelable(false);
                        ad.setMessage("产品已添加！");
                        ad.setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {


                                    }
                                });
                        ad.show();
                    } else {
                        Intent intent = new Intent(AddProductActivity.this,
                                Prod_Details_AddActivity.class);
                        intent.putExtra("data", p.toString());
                        intent.putExtra("s_product_tax",ord_prod.getString("s_product_tax"));
                        intent.putExtra("pricen", pricen);
                        intent.putExtra("num_n", num_n);
                        try {
                            intent.putExtra("tax_rate", ord_prod.getString("tax_rate"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Request code 1: the result returns to the caller unless the detail
                        // screen asks to continue.
                        startActivityForResult(intent,1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * True if the id is among this session's picks or among the caller's "prod_array_select_all"
     * entries. This session's list is checked first, and a malformed entry is logged and skipped.
     */
    private boolean findIsAdd(int id) {
        for (int i = 0; i < prod_array_select.length(); i++) {
            try {
                if (prod_array_select.getJSONObject(i).getInt("id") == id) {
                    return true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        try {
            JSONArray prod_array = new JSONArray(getIntent().getStringExtra("prod_array_select_all"));
            if (prod_array != null) {
                for (int i = 0; i < prod_array.length(); i++) {
                    try {
                        if (prod_array.getJSONObject(i).getInt("id") == id) {
                            return true;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Row order: "无分类" header, then unclassified products (class 0), then each top-level category
     * header followed by its tree.
     */
    private void initData() {
        if (listitems != null) {
            listitems.clear();
        }
        if (ord_prod != null) {
            HashMap<String, Object> map;
            map = new HashMap<String, Object>();
            map.put("title", "无分类");
            map.put("data", "{}");
            listitems.add(map);
            try {

                // A count of 500 or more shows search_hint: 500 shows it, 499 hides it.
                if (prod_json.getInt("count") >= 500) {
                    search_hint.setVisibility(View.VISIBLE);
                } else {
                    search_hint.setVisibility(View.GONE);
                }
                // Products are looked up by the string keys "0" to count-1.
                for (int j = 0; j < prod_json.getInt("count"); j++) {
                    map = new HashMap<String, Object>();
                    try {
                        JSONObject prod_i = prod_json.getJSONObject(j + "");


                        Log.i(TAG, prod_i.toString());
                        if (prod_i.getInt("class") == 0) {
                            // Builds the suffix. For example name "Bolt", model "M6", spec "-",
                            // unit "pcs" gives "    Bolt/M6[pcs]"; a spec of "-" or an empty field
                            // is left out.
                            String prod_title = "";
                            if (prod_i.getString("model").length() > 0) {
                                prod_title += "/" + prod_i.getString("model");
                            }
                            if (prod_i.getString("spec").length() > 0 &&!(prod_i.getString("spec").equals("-")) ) {
                                prod_title += "/" + prod_i.getString("spec");
                            }
                            if (prod_i.getString("unit").length() > 0) {
                                prod_title += "[" + prod_i.getString("unit") + "]";
                            }
                            map.put("title1", "    " + prod_i.getString("name") + prod_title);
                            map.put("data", prod_i);
                            listitems.add(map);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Each top-level category's row is followed by its products and subcategories.
            for (int i = 0; i < class_array.length(); i++) {
                try {
                    JSONObject class_i = class_array.getJSONObject(i);
                    if (class_i.getInt("upid") == 0) {
                        class_id = class_i.getInt("id");
                        map = new HashMap<String, Object>();
                        map.put("title", class_i.getString("title"));
                        map.put("data", class_i);
                        listitems.add(map);
                        JSONArray array;
                        // A category's own products are listed before its subcategories.
                        getprod(class_id);
                        array = getchildByupid(class_id);
                        get(array);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Depth-first walk of subcategories. A subcategory row is added only when products sit
     * directly in it, but its products and children are walked either way. Example: top level A
     * (id 1) with child B (upid 1) and grandchild C: B's upid equals class_id, so enter resets to
     * three spaces and B shows as "   B"; in the call for C, enter grows to six spaces, giving "
     * C".
     */
    private void get(JSONArray array) {
        if (array.length() > 0) {
            JSONObject array_j;
            enter = enter + "   ";
            for (int j = 0; j < array.length(); j++) {
                try {
                    array_j = array.getJSONObject(j);
                    id = array_j.getInt("id");
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    // Direct children of the current top-level category always restart at three
                    // spaces, whatever depth the previous walk reached.
                    if (array_j.getInt("upid") == class_id) {
                        enter = "   ";
                    }


                        if (hasProdByClass(id)) {
                            map.put("title", enter + array_j.getString("title"));
                            map.put("data", array_j);
                            listitems.add(map);
                        }
                    getprod(id);
                    get(getchildByupid(id));


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

    }


    /**
     * Appends rows for products whose "class" equals id, in reply order. Each is indented by the
     * current enter plus five spaces so products sit below their category row.
     */
    private void getprod(int id) {
        try {
            JSONObject prod_i;
            for (int j = 0; j < prod_json.getInt("count"); j++) {
                try {
                    prod_i = prod_json.getJSONObject(j + "");
                    if (prod_i.getInt("class") == id) {
                        HashMap<String, Object> map = new HashMap<String, Object>();
                        String prod_title = "";
                        if (prod_i.getString("model").length() > 0) {
                            prod_title += "/" + prod_i.getString("model");
                        }
                        if (prod_i.getString("spec").length() > 0&&!(prod_i.getString("spec").equals("-"))) {
                            prod_title += "/" + prod_i.getString("spec");
                        }
                        if (prod_i.getString("unit").length() > 0) {
                            prod_title += "[" + prod_i.getString("unit") + "]";
                        }
                        map.put("title1", enter + "     " + prod_i.getString("name") + prod_title);
                        map.put("data", prod_i);
                        listitems.add(map);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Scans the whole category list on each call and returns the entries whose upid equals id; it
     * returns an empty array when there are none, which ends get()'s recursion.
     */
    private JSONArray getchildByupid(int id) {
        Log.i(TAG, "id: " + id);
        JSONArray json = new JSONArray();
        JSONObject class_i;
        for (int i = 0; i < class_array.length(); i++) {
            try {
                class_i = class_array.getJSONObject(i);
                Log.i(TAG,
                        "upid: " + class_i.getInt("upid"));
                if (class_i.getInt("upid") == id) {
                    json.put(class_i);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Log.i(TAG, json.toString());
        return json;
    }

    /**
     * True as soon as one product lies directly in the category. Any exception, such as a missing
     * prod_json, counts as false.
     */
    private boolean hasProdByClass(int id) {
        try {
            for (int j = 0; j < prod_json.getInt("count"); j++) {
                if (prod_json.getJSONObject(j + "").getInt("class") == id) {
                    return true;
                }
            }
        } catch (Exception e) {

        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.addproduct_img_x:
                // Clearing the text also hides this icon through the text watcher.
                addproduct_edit.setText("");
                break;
            case R.id.addproduct_search:
                // Same search as the keyboard action.
                String key = addproduct_edit.getText().toString();
                showDialog("正在获取数据");
                mdoOrder.getOrderByCmd(handler, sync_d_ord_searchprod, key);
                break;
        }
    }

    /**
     * 进度对话框
     */
    private void showDialog(String string) {
        // Each call builds a new dialog and overwrites the reference to the last one.
        pBar = new ProgressDialog(AddProductActivity.this);
        pBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pBar.setMessage(string);
        pBar.setCancelable(false);
        pBar.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The selections go back on the launch intent with result code 2, the same exit
                // used by back and by a "goon" false result.
                Intent i = getIntent();
                try {
                    i.putExtra("prod_array_select", prod_array_select.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                prod_array_select = null;
                setResult(2, i);
                finish();
                handled = true;
                break;

            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Codes 1 and 2 are detail results carrying "prod" JSON with a boolean "goon"; code 3 is a
        // scanner result. If a child closes without data, the exception is caught and nothing is
        // added.
        switch (requestCode) {
            case 1: {
                try {
                    JSONObject prod = new JSONObject(data.getStringExtra("prod"));
                    prod_array_select.put(prod);
                    // With "goon" true the screen stays open for more picks from the list.
                    if (!prod.getBoolean("goon")) {
                        Intent i = getIntent();
                        i.putExtra("prod_array_select", prod_array_select.toString());
                        prod_array_select = null;
                        setResult(2, i);
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case 2: {
                try {
                    JSONObject prod = new JSONObject(data.getStringExtra("prod"));
                    prod_array_select.put(prod);
                    // From a direct match, continuing opens CaptureActivity for another scan,
                    // which returns as request code 3.
                    if (prod.getBoolean("goon")) {
                        //继续扫描添加
                        Intent sys = new Intent(AddProductActivity.this, CaptureActivity.class);
                        startActivityForResult(sys, 3);
                    } else {
                        Intent i = getIntent();
                        i.putExtra("prod_array_select", prod_array_select.toString());
                        prod_array_select = null;
                        setResult(2, i);
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case 3: {

                try {
                    // The scanner returns its code under "qrCode"; a missing or empty code
                    // triggers no search.
                    String qrcode = data.getStringExtra("qrCode");
                    if (qrcode != null && qrcode.length() > 0) {
                        showDialog("正在获取数据");
                        mdoOrder.getOrderByCmd(handler, sync_d_ord_searchprod, qrcode);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }

    @Override

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event, not repeats, returns the selections, using the same steps as
        // the home button.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            Intent i = getIntent();
            i.putExtra("prod_array_select", prod_array_select.toString());
            prod_array_select = null;
            setResult(2, i);
            finish();
        }

        return super.onKeyDown(keyCode, event);
    }


}
