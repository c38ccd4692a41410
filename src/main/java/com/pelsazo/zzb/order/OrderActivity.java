/*
 * Runs a form for creating or editing a sales order and sends it to the server. doOrder sends each
 * request, and the Handler receives the reply, with the command code in msg.what and a JSON string
 * in msg.obj. The order is: command 10 loads base settings, then command 16 loads tax and decimal
 * settings, and then either command 14 loads an existing order or a saved draft is read from
 * SharedPreferences. Picker dialogs store a key field beside each displayed label. Child
 * activities return product lines into prod_array_select_all, which initMingxiList shows and
 * totals. Saving builds JSON in saveData and sends command 15; onDestroy writes a draft while
 * isCache is true.
 */
package com.pelsazo.zzb.order;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.pelsazo.zzb.R;
import com.pelsazo.zzb.WebViewActivity;
import com.pelsazo.zzb.util.BaseUtils;
import com.zbar.lib.CaptureActivity;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/*
 订单,打开需要两个请求,
 1.初始化0的时候是新建.sync_d_ord_base:10
 2.订单详情,初始化非0的时候.sync_d_ord_data:14
 */
public class OrderActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * 初始化订单的数据请求,id===0
     */
    public final static int sync_d_ord_base = 10;

    /**
     * Request code for customer details: opportunities, contacts and address. It is sent after a
     * customer is picked under request 1. The handler only stores the reply in ord_cuinfo, and the
     * pickers read it later.
     */
    public final static int sync_d_ord_cuinfo = 11;

    /**
     * 订单详情,请求
     */
    public final static int sync_d_ord_data = 14;

    /**
     * Save request code. The reply must carry "id" for the order page to open; otherwise its "err"
     * text is shown in a toast.
     */
    public final static int sync_u_ord_save = 15;

    /**
     * 订单缩起,
     */
    private LinearLayout shouqi;
    /**
     * Section that opens and collapses when shouqi is tapped. initView starts it as GONE, and
     * onClick switches it between GONE and VISIBLE.
     */
    private LinearLayout layout_hide;
    /**
     * The icon and label are swapped together with layout_hide's visibility, so they always match
     * its current state.
     */
    private ImageView shouqi_img;
    private TextView shouqi_tv;

    /**
     * 订单所有者
     */
    private TextView owner;
    /**
     * Tapping this row opens the owner picker. The owner TextView holds the display name, and
     * owner_part holds the key that is saved.
     */
    private RelativeLayout syz;

    /**
     * 客户,主体,单号,分类
     */
    private TextView kehu;
    private EditText zhuti;
    private EditText danhao;
    private TextView type;
    /**
     * Shown only after a customer is chosen in new-order mode. Tapping it clears the displayed
     * customer name and cu_id and hides the icon.
     */
    private ImageView kehu_del;

    /**
     * 币种汇率
     */
    private LinearLayout order_bzhl;
    /**
     * bizhong shows the currency name and huilv its rate. bizhong takes clicks only when ord_base
     * sets moneymult_setup to 1; otherwise initData hides the whole row.
     */
    private TextView bizhong;
    private TextView huilv;


    /**
     * 机会,签约人,收货人,联系方式,收货地址,付款方式,日期,最晚发货
     */
    private TextView opport;
    /**
     * Picking a signer through showSelectContact also sets qianyueren_id, qianyueren_mp and
     * qianyueren_ad. Only the displayed text is saved, as cu_sub.
     */
    private TextView qianyueren;
    private ImageView qyr_add;
    /**
     * Picking a consignee sets shouhr_id, copies the contact's phone into lianxifs, and keeps the
     * contact's address in shouhr_ad for the second address tag.
     */
    private TextView shouhr;
    private ImageView shouhr_add;
    private EditText lianxifs;
    private EditText shouhuodz;
    private TextView fukuanfs;
    /**
     * Both date fields start at today's date as yyyy-MM-dd, are changed through showSelectData,
     * and are saved as begin_date and end_date.
     */
    private TextView riqi;
    private TextView zuiwanfh;

    /**
     * 收货地址来源标签,明细,添加按钮,扫码按钮
     */
    private TagFlowLayout mFlowLayout;

    /**
     * mingxi_add starts product selection (request 2). mingxi_sys starts the barcode scanner
     * (request 4) once the camera permission is granted. A tap on a row of mingxi_list starts line
     * editing (request 3).
     */
    private ImageView mingxi_add;
    private ImageView mingxi_sys;
    private ListViewForScrollView mingxi_list;


    /**
     * 合计
     */
    private TextView heji_num;
    /**
     * Shows the grand total and can be edited. saveData strips the currency prefix and sends a
     * separate "sum" only when the value here differs from the sum of the lines.
     */
    private EditText heji_tv;
    /**
     * Tax total. initEdit always fills it when goods exist; initMingxiList fills it only when the
     * last visible line has s_product_tax 1.
     */
    private TextView shui_tv;

    /**
     * 订单备注
     */
    private EditText beizhu;


    /**
     * 定义一个进度条对话框
     */
    private ProgressDialog pBar;
    /**
     * Receives doOrder replies keyed by command code. It is created on the main thread in
     * onCreate, so its callbacks run there and can update views directly.
     */
    private Handler handler;

    /**
     * 操作接口的业务类
     */
    private doOrder mdoOrder;
    /**
     * The "UserInfo" preferences. They give the logged-in user's name and part as the default
     * owner, and they hold the "order_cache" draft JSON.
     */
    private SharedPreferences sp;

    /**
     * 请求接口的JOSN对象,base,cuinfo,data
     */
    private JSONObject ord_base;
    /**
     * Stays null until a customer is picked and command 11 answers. The opportunity, contact and
     * address-tag code falls back to ord_data while it is null.
     */
    private JSONObject ord_cuinfo;
    /**
     * Holds either the restored draft or the server's order detail. The contact pickers and the
     * customer address tag read it after initEdit has finished.
     */
    private JSONObject ord_data;


    /**
     * 收货地址来源的TAG
     */
    private String[] mVals = {"临时", "联系人", "客户"};

    /**
     * 所有者,选取的所有者part号,
     * opport_id机会编号:
     * type_k分类:
     * fukuanfs_k付款方式key:
     * qianyueren_id		contact_id号(签约人和收货人不一样)
     * shouhr_id	contact_id号(签约人和收货人不一样)
     * qianyueren_mp,qianyueren_ad联系人的电话和地址
     * shouhr_mp,shouhr_ad联系人的电话和地址
     */
    private String owner_part = "";
    /**
     * Each of these keeps the key or id of the chosen option, while the matching TextView shows
     * its label. saveData and onDestroy read these fields, so any code that sets a label must also
     * set its key.
     */
    private String type_k = "";
    private String bizhong_k = "";
    private String opport_id = "";
    private String fukuanfs_k = "";
    private String qianyueren_id = "";
    private String qianyueren_mp = "";
    private String qianyueren_ad = "";
    private String shouhr_id = "";
    private String shouhr_mp = "";
    private String shouhr_ad = "";


    /**
     * isEdit是否为编辑模式
     * ord_base:初始化和接口返回需要的数据
     * ord_base.getInt("contract_no"),值:0或1,1为自动生成!
     * ord_base.getInt("moneymult_setup"),值:0或1,1为币种汇率设置!
     * ord_base.getString("user"),所有者,part,name
     * ord_base.getString("type"),类型,k,v
     * ord_base.getString("pay_mode"),付款方式,k,v
     * ord_base.getString("moneymult"),币种名称和汇率
     */

    private boolean isEdit = false;

    /**
     * 选择时的列表项
     */
    ArrayList<HashMap<String, Object>> listitems_search = new ArrayList<HashMap<String, Object>>();

    Bitmap bitmap;
    /**
     * 0 means a new order. It comes from the "order_id" intent extra, and initEdit replaces it
     * with the loaded data's "id". The value is sent with the save and kept in the draft.
     */
    private int order_id = 0;
    //价格小数位数
    private int pricen = 2;
    //数量小数位数
    private int num_n = 0;

    /**
     * Currency prefix for money text. It starts as "¥", initData changes it to "RMB" when currency
     * setup is on, and initEdit sets it from a non-empty money_type. saveData removes this exact
     * prefix from heji_tv before parsing the total.
     */
    String moneymult = "¥";

    /**
     * Master list of order lines, and the source for both saving and display. Lines with dflag 1
     * are hidden from the list but still sent when saving. Once the list is non-empty, the
     * currency picker is blocked.
     */
    private JSONArray prod_array_select_all = new JSONArray();

    /**
     * Empty means no customer has been picked yet. In that case saveData returns an empty object
     * and shows a toast instead of building the order.
     */
    private String cu_id = "";

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with the font library's wrapper so the activity's text views use
        // its configured fonts.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);
        /*
        设置toolbar 为ActionBar
		 */
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        /**
         * 设置显示返回按钮,返回键已在onOptionsItemSelected方法中处理
         */
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // sp must be set before initView runs, because initView reads username and part from it to
        // fill in the default owner.
        sp = getSharedPreferences("UserInfo", MODE_PRIVATE);

        // Views are bound before the Handler exists, because every handler branch writes to them
        // through initData or initEdit.
        initView();


        // Messages arrive on the main thread. Each case parses msg.obj as JSON, and a parse
        // failure is logged and leaves the earlier state unchanged.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {

                    /**
                     * sync_d_ord_base: 初始化0的时候是新建!,10
                     * 首先保存ord_base,
                     * 再调用接口发送cmd=16!获取价格,税率等
                     * 如果是编辑的状态,再调用14获取订单详情,否则读取缓存的订单
                     */
                    case sync_d_ord_base:
                        // Closes the spinner opened in onCreate before the base request was sent.
                        if (pBar != null) {
                            pBar.dismiss();
                        }
                        try {
                            String ord_base_string = (String) msg.obj;
                            // If parsing fails, ord_base stays null. initData then changes
                            // nothing, and the pickers that need ord_base do nothing.
                            ord_base = new JSONObject(ord_base_string);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // initData must run before initEdit, because initEdit looks up owner, type
                        // and pay-mode labels in ord_base. A new spinner then covers the follow-up
                        // requests.
                        initData();
                        showDialog("正在获取数据");

                        // Command 16 is always requested. Its reply sets s_product_tax, tax_rate,
                        // pricen and num_n and closes the spinner.
                        mdoOrder.getOrderByCmd(handler, 16, null);
                        // A positive order_id switches to edit mode. isEdit locks the customer
                        // field, and clearing isCache stops onDestroy from writing this order over
                        // the new-order draft.
                        if (order_id > 0) {
                            isEdit = true;
                            isCache = false;
                            mdoOrder.getOrderByCmd(handler, 14, "" + order_id);
                        }
                        // New order: the stored draft is restored. The default "{}" parses to an
                        // empty object, so with no draft initEdit is skipped and the form keeps
                        // its defaults.
                        if (!isEdit) {
                            try {
                                ord_data = new JSONObject(sp.getString("order_cache", "{}"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (ord_data != null && ord_data.length() > 0) {
                                initEdit(ord_data);
                            }
                        }
                        break;
                    // The customer details are only stored here. The opportunity, contact and
                    // address-tag handlers read them when tapped.
                    case sync_d_ord_cuinfo:
                        try {
                            String data_string = (String) msg.obj;
                            ord_cuinfo = new JSONObject(data_string);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    // Order detail reply in edit mode. The spinner is closed first, so an
                    // exception inside initEdit cannot leave it open.
                    case sync_d_ord_data:
                        if (pBar != null) {
                            pBar.dismiss();
                        }
                        try {

                            String data_string = msg.obj.toString();
                            ord_data = new JSONObject(data_string);
                            initEdit(ord_data);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    // On success the server's "id" is added to the configured base URL to build
                    // the order page address. That page opens in WebViewActivity, and this screen
                    // finishes.
                    case sync_u_ord_save:
                        if (pBar != null) {
                            pBar.dismiss();
                        }
                        try {
                            String data_string = msg.obj.toString();
                            JSONObject res = new JSONObject(data_string);
                            Intent intent = new Intent(OrderActivity.this, WebViewActivity.class);
                            intent.putExtra("imgurl", BaseUtils.getLocalProperty("URL",getApplicationContext()) + "/mx/run/#!/c=view&a=contract&id=" + res.getString("id"));
                            intent.putExtra("title", "订单");
                            startActivity(intent);
                            finish();

                        } catch (Exception e) {
                            e.printStackTrace();
                            // Fallback when the reply cannot be parsed or has no "id": the reply's
                            // "err" message is shown. If that fails too, the error is only logged.
                            try {
                                Toast.makeText(OrderActivity.this, new JSONObject(msg.obj.toString()).getString("err"), Toast.LENGTH_LONG).show();
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                        }
                        break;
                    /**
                     *  cmd=16的返回
                     *  ord_prod.getString("s_product_tax"),产品是否含税：0 不含，1 含税
                     *  ord_prod.getString("tax_rate")
                     *  s_price:获取产品数量与价格的小数点设置，num_n 数量,pricen 产品价格
                     */
                    case 16:
                        if (pBar != null) {
                            pBar.dismiss();
                        }
                        // Stays null if parsing fails. Each getString that follows then throws,
                        // the empty catches swallow it, and the fields keep their earlier values.
                        JSONObject ord_prod = null;
                        try {
                            ord_prod = new JSONObject((String) msg.obj);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            s_product_tax = ord_prod.getString("s_product_tax");
                        } catch (Exception e) {

                        }
                        try {
                            tax_rate = ord_prod.getString("tax_rate");
                        } catch (Exception e) {

                        }
                        try {
                            JSONObject s_price = ord_prod.getJSONObject("s_price");
                            // pricen is assigned before num_n is read. If num_n is missing, pricen
                            // still takes the new value and num_n keeps its default of 0.
                            pricen = s_price.getInt("pricen");
                            num_n = s_price.getInt("num_n");
                        } catch (Exception e) {

                        }
                        break;

                    default:
                        break;
                }
            }
        };

        // Spinner for the base request; the sync_d_ord_base case closes it.
        showDialog("正在获取数据");

        try {
            // The default 0 means new-order mode when the intent has no extra.
            order_id = getIntent().getIntExtra("order_id", 0);
        } catch (Exception e) {

        }

        // Created after the Handler so the first request can be given a handler that already
        // exists. The base reply starts the rest of the loading order.
        mdoOrder = new doOrder(getApplicationContext());

        /**
         * sync_d_ord_base = 10;
         * 请求订单的初始化数据
         */
        mdoOrder.getOrderByCmd(handler, sync_d_ord_base, null);
    }

    /**
     * True by default. It is cleared in edit mode and when saving, so onDestroy writes a draft
     * only for a new order that was left unsaved.
     */
    private boolean isCache = true;

    /**
     * 初始化订单详情,数据为接口返回的订单或缓存的订单
     * 需要ord_base
     * owner_part = data.getString("who");:所有者的key
     * isEdit:是否为编辑模式
     * data.getJSONArray("opport"),机会
     * data.getJSONArray("contact"),收货人
     * data.getJSONArray("goods"),明细
     */
    private void initEdit(JSONObject data) {

        try {

            // "cust" is required. If it is missing, the outer catch ends the method, and the
            // fields after this point and the product list stay unfilled.
            JSONObject cust = data.getJSONObject("cust");
            // For a restored new-order draft this is the draft's stored id (0), so a later save
            // still creates a new order.
            order_id = data.getInt("id");
            //机会id
            opport_id = data.getString("op_id");
            try {
                // The opportunity name is found by matching ids. An inner try means a missing or
                // malformed "opport" list does not stop the rest of the form from loading.
                JSONArray arr = data.getJSONArray("opport");
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject obj = arr.getJSONObject(i);
                    if (obj.getInt("id") == data.getInt("op_id")) {
                        opport.setText(obj.getString("name"));
                    }
                }
            } catch (Exception e) {

            }

            cu_id = data.getString("cu_id");
            kehu.setText(cust.getString("cu_name"));
            // The delete icon shows only for a non-empty customer name in new-order mode, because
            // edit mode does not allow changing the customer.
            if (cust.getString("cu_name").length() > 0 && !isEdit) {
                kehu_del.setVisibility(View.VISIBLE);

            }
            //主体
            zhuti.setText(data.getString("subject"));
            danhao.setText(data.getString("number"));
            //所有者
            owner_part = data.getString("who");

            // ord_base keeps "user" as a JSON array in string form, so it is parsed again here.
            // The entry whose part equals "who" gives the displayed owner name.
            try {
                //所有者
                JSONArray arr = new JSONArray(ord_base.getString("user"));
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject obj = arr.getJSONObject(i);
                    if (obj.getString("part").equals(data.getString("who"))) {
                        owner.setText(obj.getString("name"));
                    }
                }

            } catch (Exception e) {

            }
            //类型
            type_k = data.getString("type");
            // Compared as text, so an empty type (none picked) matches no entry and is passed over.
            JSONArray type_array = new JSONArray(ord_base.getString("type"));
            for (int i = 0; i < type_array.length(); i++) {
                JSONObject obj = type_array.getJSONObject(i);
                if (obj.getString("k").equals(data.getString("type"))) {
                    type.setText(obj.getString("v"));
                }
            }

            shouhr_id = data.getString("con_id");
            shouhr.setText(data.getString("name"));

            // Restores shouhr_ad from the contact whose id equals con_id, so the second address
            // tag can fill the address again after loading.
            try {
                JSONArray contact = data.getJSONArray("contact");
                for (int i = 0; i < contact.length(); i++) {
                    JSONObject obj = contact.getJSONObject(i);
                    if (obj.getInt("id") == data.getInt("con_id")) {
                        shouhr_ad = obj.getString("ad");
                    }
                }

            } catch (Exception e) {

            }
            shouhuodz.setText(data.getString("addr"));
            lianxifs.setText(data.getString("mphone"));
            //日期
            riqi.setText(data.getString("begin_date"));
            zuiwanfh.setText(data.getString("end_date"));
            //付款方式
            fukuanfs_k = data.getString("pay_mode");
            try {
                JSONArray obj = new JSONArray(ord_base.getString("pay_mode"));
                for (int i = 0; i < obj.length(); i++) {
                    JSONObject cc = obj.getJSONObject(i);
                    if (cc.getInt("k") == data.getInt("pay_mode")) {
                        fukuanfs.setText(cc.getString("v"));
                    }
                }
            } catch (Exception e) {
            }
            qianyueren.setText(data.getString("cu_sub"));
            //备注
            beizhu.setText(data.getString("memo"));
            bizhong.setText(data.getString("money_type"));
            //币种
            if (data.getString("money_type").length() > 0) {
                moneymult = data.getString("money_type");
            }
            bizhong_k = data.getString("money_type");
            huilv.setText(data.getString("money_rate"));

            // Each server line is rewritten into the field names that initMingxiList, saveData and
            // onDestroy read: un_price→price, amount→prod_num, sum→prod_hj, memo→bz,
            // tax_rate→prod_tax_rate, tax_money→prod_tax_rate_all.
            JSONArray goods = data.getJSONArray("goods");
            //合计和税
            Double hj_all = 0.00;
            Double tax_rate_all = 0.00;
            int num_all = 0;
            for (int i = 0; i < goods.length(); i++) {
                try {

                    JSONObject prod = goods.getJSONObject(i);
                    JSONObject prod_i = prod.getJSONObject("prod");

                    // Puts the currency prefix on each line, because initMingxiList takes the
                    // prefix from each line instead of from the field.
                    prod.put("moneymult", moneymult);

                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("prod", prod);

                    // Builds the row title as name, two spaces, model, then the unit in brackets.
                    // Name "Pump", model "A1" and unit "pcs" give "Pump  A1[pcs]". Parts that are
                    // empty or missing are left out.
                    String str = "";
                    try {
                        //型号
                        if (prod_i.getString("model").length() > 0) {
                            prod.put("model", prod_i.getString("model"));
                            str = "  " + prod_i.getString("model");
                        }
                    } catch (Exception e) {

                    }
                    try {
                        //单位
                        if (prod_i.getString("unit").length() > 0) {
                            prod.put("unit", prod_i.getString("unit"));
                            str += "[" + prod_i.getString("unit") + "]";
                        }
                    } catch (Exception e) {

                    }
                    // Copies name and lnum from the nested "prod" object to the top level, where
                    // the line editor and onDestroy expect them.
                    prod.put("name", prod_i.getString("name"));
                    prod.put("lnum", prod_i.getString("lnum"));

                    map.put("title", prod_i.getString("name") + str);


                    //单价,数量,合计,备注,税率,税额转换为明细所需的字段

                    prod.put("price", prod.getString("un_price"));
                    prod.put("prod_num", prod.getString("amount"));
                    prod.put("prod_hj", prod.getString("sum"));
                    prod.put("bz", prod.getString("memo"));
                    prod.put("prod_tax_rate", prod.getString("tax_rate"));
                    prod.put("prod_tax_rate_all", prod.getString("tax_money"));

                    String detail = "";

                    // Detail text adds price, tax rate and memo, each only when it is non-empty.
                    // With price "10" and tax "13" it reads "单价:¥10;税率:13.00%;" when getTwopoint
                    // gives two decimals.
                    if (prod.getString("un_price").length() > 0) {
                        detail += "单价:" + moneymult + prod.getString("un_price") + ";";
                    }
                    if (prod.getString("tax_rate").length() > 0) {
                        detail += "税率:" + BaseUtils.getTwopoint(prod.getString("tax_rate")) + "%;";
                    }

                    if (prod.getString("memo").length() > 0) {
                        detail += "备注" + prod.getString("memo");
                    }
                    map.put("detail", detail);
                    map.put("num", Double.parseDouble(prod.getString("amount")));
                    map.put("hj", moneymult + BaseUtils.getTwopoint(prod.getString("sum")));
                    map.put("prod_tax_rate_all", "税" + moneymult + BaseUtils.getTwopoint(prod.getString("tax_money")));

                    num_all += prod.getInt("amount");
                    // Commas are removed before parsing, so a formatted sum such as "1,200.50"
                    // adds 1200.5 to the total.
                    hj_all += Double.parseDouble(prod.getString("sum").replace(",", ""));
                    tax_rate_all += Double.parseDouble(prod.getString("tax_money").replace(",", ""));

                    // Added to the existing lists, which are not cleared here. A line that fails
                    // to parse is skipped and appears in neither list.
                    prod_array_select_all.put(prod);

                    prod_listitems.add(map);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            Log.i("##debug", "prod_array_select_all  " + prod_array_select_all.toString());
            // Totals are written only when there are lines. With no goods, the total views keep
            // their layout defaults.
            if (goods.length() > 0) {
                heji_num.setText("合计:(" + num_all + ")  ");
                heji_tv.setVisibility(View.VISIBLE);
                heji_tv.setText(moneymult + BaseUtils.getTwopoint(hj_all + ""));
                shui_tv.setText("  税:" + moneymult + BaseUtils.getTwopoint(tax_rate_all + ""));
            }

            // The adapter is rebuilt with the full list each time instead of being notified of
            // changes.
            LoaderAdapter adapter = new LoaderAdapter(this, prod_listitems);
            mingxi_list.setAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * 2.显示提示数据获取的条
     *
     * @param tips
     */
    private void showDialog(String tips) {
        // 开启一个进度条
        //ProgressDialog对象
        pBar = new ProgressDialog(OrderActivity.this);
        //设置进度条风格
        pBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        //设置ProgressDialog 提示信息
        pBar.setMessage(tips);
        //设置ProgressDialog 是否可以按退回键取消
        pBar.setCancelable(false);
        //让ProgressDialog显示
        pBar.show();
    }

    /**
     * 初始化统一数据
     * 根据ord_base设置单号是否自动生成和是否可选择币种
     */
    private void initData() {
        // contract_no 1 disables the number field and shows the auto-generate text. For a new
        // order, saveData then sends an empty number. moneymult_setup 1 makes the currency
        // clickable and sets the prefix to "RMB"; any other value hides the currency row.
        if (ord_base != null) {
            try {
                if (ord_base.getInt("contract_no") == 1) {
                    danhao.setText("自动生成");
                    danhao.setEnabled(false);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                if (ord_base.getInt("moneymult_setup") == 1) {
                    //币种汇率设置
                    bizhong.setOnClickListener(this);
                    moneymult = "RMB";
                } else {
                    order_bzhl.setVisibility(View.GONE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 初始化控件
     * 订单中要用到的控件都初始化!
     * 1订单的缩起和打开!
     * 2syz:可以选择所有者
     * 3kehu_del,客户,可以删除和查询
     * 币种汇率:bizhong,order_bzhl
     */

    private void initView() {

        // The layout starts collapsed, so the icon and label are set to their "expand" state to
        // match.
        shouqi = (LinearLayout) findViewById(R.id.shouqi);
        shouqi.setOnClickListener(this);
        shouqi_img = (ImageView) findViewById(R.id.shouqi_img);
        shouqi_tv = (TextView) findViewById(R.id.shouqi_tv);

        layout_hide = (LinearLayout) findViewById(R.id.layout_hide);
        layout_hide.setVisibility(View.GONE);

        shouqi_img.setImageResource(R.mipmap.dingdan_ic_zk);
        shouqi_tv.setText("展开");

        owner = (TextView) findViewById(R.id.owner);

        // isEdit is always false at this point, because initView runs before any reply. The owner
        // therefore defaults to the logged-in user, and initEdit later replaces it with the loaded
        // "who".
        if (!isEdit) {
            owner.setText(sp.getString("username", ""));
            owner_part = sp.getString("part", "");
        }
        syz = (RelativeLayout) findViewById(R.id.syz);
        syz.setOnClickListener(this);

        kehu = (TextView) findViewById(R.id.kehu);
        kehu.setOnClickListener(this);
        zhuti = (EditText) findViewById(R.id.zhuti);
        kehu_del = (ImageView) findViewById(R.id.kehu_del);
        kehu_del.setVisibility(View.GONE);
        kehu_del.setOnClickListener(this);
        danhao = (EditText) findViewById(R.id.danhao);
        danhao.setOnClickListener(this);
        type = (TextView) findViewById(R.id.type);
        type.setOnClickListener(this);

        order_bzhl = (LinearLayout) findViewById(R.id.order_bzhl);
        bizhong = (TextView) findViewById(R.id.bizhong);
        huilv = (TextView) findViewById(R.id.huilv);

        opport = (TextView) findViewById(R.id.opport);
        opport.setOnClickListener(this);
        qianyueren = (TextView) findViewById(R.id.qianyueren);
        qianyueren.setOnClickListener(this);
        qyr_add = (ImageView) findViewById(R.id.qyr_add);
        qyr_add.setOnClickListener(this);
        shouhr = (TextView) findViewById(R.id.shouhr);
        shouhr.setOnClickListener(this);
        shouhr_add = (ImageView) findViewById(R.id.shouhr_add);
        shouhr_add.setOnClickListener(this);
        lianxifs = (EditText) findViewById(R.id.lianxifs);
        shouhuodz = (EditText) findViewById(R.id.shouhuodz);
        fukuanfs = (TextView) findViewById(R.id.fukuanfs);
        fukuanfs.setOnClickListener(this);
        riqi = (TextView) findViewById(R.id.riqi);
        riqi.setOnClickListener(this);
        riqi.setText(BaseUtils.getDate(System.currentTimeMillis(), "yyyy-MM-dd"));
        zuiwanfh = (TextView) findViewById(R.id.zuiwanfahuo);
        zuiwanfh.setOnClickListener(this);
        zuiwanfh.setText(BaseUtils.getDate(System.currentTimeMillis(), "yyyy-MM-dd"));

        mingxi_add = (ImageView) findViewById(R.id.mingxi_add);
        mingxi_add.setOnClickListener(this);
        mingxi_sys = (ImageView) findViewById(R.id.mingxi_sys);
        mingxi_sys.setOnClickListener(this);
        mingxi_list = (ListViewForScrollView) findViewById(R.id.mingxi_list);
        // Sends the row's stored product JSON and the tax and decimal settings to the line editor.
        // The row position indexes prod_listitems, which leaves out dflag 1 lines, so request 3
        // matches lines by "id" instead of by position.
        mingxi_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(OrderActivity.this, Prod_Details_EditActivity.class);
                intent.putExtra("data", prod_listitems.get(position).get("prod").toString());
                intent.putExtra("s_product_tax", s_product_tax);
                intent.putExtra("pricen", pricen);
                intent.putExtra("num_n", num_n);
                startActivityForResult(intent, 3);
            }
        });
        heji_num = (TextView) findViewById(R.id.heji_num);
        heji_tv = (EditText) findViewById(R.id.heji);
        shui_tv = (TextView) findViewById(R.id.shui);


        beizhu = (EditText) findViewById(R.id.beizhu);
        //收货地址来源
        mFlowLayout = (TagFlowLayout) findViewById(R.id.id_flowlayout);

        // Only one address-source tag can be selected at a time, and the first one is selected at
        // the start.
        mFlowLayout.setMaxSelectCount(1);

        final TagAdapter<String> tagAdapter = new TagAdapter<String>(mVals) {
            @Override
            public View getView(FlowLayout parent, int position, String s) {

                LayoutInflater mInflater = LayoutInflater.from(getApplicationContext());
                TextView tv = (TextView) mInflater.inflate(R.layout.flowlayout_tv, mFlowLayout, false);
                tv.setText(s);
                return tv;
            }
        };
        mFlowLayout.setAdapter(tagAdapter);
        tagAdapter.setSelectedList(new int[]{0});
        mFlowLayout.getSelectedList();
        mFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                // The first tag leaves the address as typed. The second copies the chosen
                // consignee's address. The third uses the customer address from ord_cuinfo, or
                // else the draft's "addr", or else the draft customer's "address".
                switch (position) {
                    case 0:
                        break;
                    case 1:
                        shouhuodz.setText(shouhr_ad);
                        break;
                    case 2:
                        try {
                            if (ord_cuinfo != null) {
                                shouhuodz.setText(ord_cuinfo.getString("address"));
                            } else {
                                if (ord_data.getString("addr").length() > 0) {
                                    shouhuodz.setText(ord_data.getString("addr"));
                                } else {
                                    JSONObject cust = ord_data.getJSONObject("cust");
                                    shouhuodz.setText(cust.getString("address"));
                                }

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        break;
                }
                // Returning true marks the tag click as handled by this listener.
                return true;
            }
        });
    }

    /**
     * 3 OnClickListener的响应事件
     */


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //打开客户查询页面
            case R.id.kehu:
                // The customer can be changed only for a new order. The pick returns under request
                // 1.
                if (!isEdit) {
                    try {
                        Intent intent = new Intent(OrderActivity.this, Order_SearchCustActivity.class);
                        startActivityForResult(intent, 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.syz:
                //选择所有者!
                try {
                    // ord_base is null until the base reply arrives, so a tap before then does
                    // nothing.
                    if (ord_base != null) {
                        JSONArray user = new JSONArray(ord_base.getString("user"));
                        showSelectsyz(user);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.kehu_del:
                //取消查询的结果
                kehu.setText("");
                cu_id = "";
                kehu_del.setVisibility(View.GONE);
                break;

            case R.id.type:
                //选择分类
                try {
                    if (ord_base != null) {
                        JSONArray type = new JSONArray(ord_base.getString("type"));
                        showSelectType(type);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.bizhong:
                //选择币种,选择汇率
                try {
                    if (ord_base != null) {
                        // A currency change is refused once lines exist, because each line already
                        // carries its own currency prefix and the lines are summed together.
                        if (prod_array_select_all.length() > 0) {
                            Toast.makeText(OrderActivity.this, "订单明细已存在,不允许改变币种", Toast.LENGTH_LONG).show();
                        } else {
                            JSONObject moneymult = new JSONObject(ord_base.getString("moneymult"));
                            showSelectMoneymult(moneymult);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            case R.id.opport:
                // 3 需要参数,依赖cu_id
                JSONArray opport = new JSONArray();
                if (isEdit) {
                    try {
                        if (ord_data != null) {
                            opport = ord_data.getJSONArray("opport");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                } else {
                    try {
                        if (ord_cuinfo != null) {
                            opport = new JSONArray(ord_cuinfo.getString("opport"));
                        } else if (ord_data != null) {
                            opport = ord_data.getJSONArray("opport");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                showSelectOpport(opport);
                break;

            case R.id.qianyueren:
                // 4 需要参数,依赖cu_id
                JSONArray contact = new JSONArray();
                if (isEdit) {
                    try {
                        if (ord_data != null)
                            contact = ord_data.getJSONArray("contact");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                } else {
                    try {
                        if (ord_cuinfo != null) {
                            contact = new JSONArray(ord_cuinfo.getString("contact"));
                        } else {
                            contact = ord_data.getJSONArray("contact");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                showSelectContact(contact, qianyueren, "签约人");
                break;
            case R.id.shouqi:
                //折叠
                if (layout_hide.getVisibility() == View.VISIBLE) {
                    layout_hide.setVisibility(View.GONE);
                    shouqi_img.setImageResource(R.mipmap.dingdan_ic_zk);
                    shouqi_tv.setText("展开");
                } else if (layout_hide.getVisibility() == View.GONE) {
                    layout_hide.setVisibility(View.VISIBLE);
                    shouqi_img.setImageResource(R.mipmap.dingdan_ic_sq);
                    shouqi_tv.setText("收起");
                }
                break;
            case R.id.mingxi_add:
                //添加明细
                Intent intent = new Intent(this, AddProductActivity.class);
                intent.putExtra("prod_array_select_all", prod_array_select_all.toString());
                // The chosen currency key is preferred over the display prefix when telling the
                // product picker which currency to use.
                if (bizhong_k.length() > 0) {
                    intent.putExtra("moneymult", bizhong_k);
                } else {
                    intent.putExtra("moneymult", moneymult);
                }
                startActivityForResult(intent, 2);
                break;
            case R.id.mingxi_sys:
                //扫一扫
                String[] PERMISSIONS = {Manifest.permission.CAMERA};
                // Request code 1 here is a permission request code and belongs to
                // onRequestPermissionsResult, not onActivityResult.
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, PERMISSIONS, 1);
                } else {
                    Intent sys = new Intent(this, CaptureActivity.class);
                    startActivityForResult(sys, 4);
                }
                break;

            case R.id.shouhr:
                JSONArray shouh = new JSONArray();
                if (isEdit) {
                    try {
                        if (ord_data != null)
                            shouh = ord_data.getJSONArray("contact");
                    } catch (JSONException e) {

                        e.printStackTrace();
                    }


                } else {
                    try {
                        if (ord_cuinfo != null) {
                            shouh = new JSONArray(ord_cuinfo.getString("contact"));
                        } else {
                            shouh = ord_data.getJSONArray("contact");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                showSelectContact(shouh, shouhr, "收货人");
                break;
            case R.id.shouhr_add:
                //添加收货人
                showEditDialog(shouhr, "收货人");
                break;
            case R.id.riqi:
                showSelectData(riqi);
                break;
            case R.id.zuiwanfahuo:
                //最晚发货日期
                showSelectData(zuiwanfh);
                break;
            case R.id.fukuanfs:
                //选择付款方式
                try {
                    if (ord_base != null) {
                        JSONArray pay_mode = new JSONArray(ord_base.getString("pay_mode"));
                        showSelectPay_mode(pay_mode);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;
            default:
                break;
        }

    }

    /**
     * 相机权限申请的结果,允许后打开扫一扫
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked, because only the camera permission is requested.
        if (requestCode == 1 && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Intent sys = new Intent(this, CaptureActivity.class);
            startActivityForResult(sys, 4);
        }
    }

    /******************* 选择条目的日期 ********************/
    private void showSelectData(final TextView tv) {
        // The picker always opens on today's date, not on the date already shown in the field.
        Calendar c = Calendar.getInstance();
        Dialog dialog = new DatePickerDialog(OrderActivity.this,
                new DatePickerDialog.OnDateSetListener() {
                    //单击对话框中的设置按钮时回发日期设置
                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        //选定的日期
                        String theDate = String.format("%d-%02d-%02d", year, monthOfYear + 1, dayOfMonth);
                        tv.setText(theDate);
                    }
                },
                c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                c.get(Calendar.DAY_OF_MONTH));
        dialog.show();
    }

    /******************* 对收货人的新增 ********************/
    private void showEditDialog(final TextView tv, String title) {
        // A name typed here only replaces the displayed text. The consignee id, phone and stored
        // address keep their earlier values.
        AlertDialog.Builder dlg = new AlertDialog.Builder(this);
        LayoutInflater factory = LayoutInflater.from(this);//提示框
        final View DialogView = factory.inflate(R.layout.order_edit, null);
        final EditText edittext = (EditText) DialogView.findViewById(R.id.edit_name);//获得输入框对象
        dlg.setTitle(title);//提示框标题
        dlg.setView(DialogView);
        dlg.setCancelable(false);
        dlg.setPositiveButton("确定",//提示框的两个按钮
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(android.content.DialogInterface dialog, int which) {
                        // Empty input is ignored, so confirming a blank dialog leaves the field
                        // unchanged.
                        if (edittext.getText().toString().length() > 0) {
                            tv.setText(edittext.getText().toString());
                        }
                    }
                });
        dlg.setNegativeButton("取消",
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(android.content.DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        dlg.create().show();
    }

    /**
     * 显示选项的列表,**选择签约人或收货人
     *
     * @param
     */
    private void showSelectContact(JSONArray contact_array, final TextView tv, String title) {
        /**
         * 判断依据,联系人名
         */
        int selected = 0;

        // Parallel arrays indexed by contact position. An entry that fails to parse leaves null at
        // its index, and it shows as a blank choice.
        final String[] str_id = new String[contact_array.length()];
        final String[] str_name = new String[contact_array.length()];
        final String[] str_mp = new String[contact_array.length()];
        final String[] str_ad = new String[contact_array.length()];
        for (int i = 0; i < contact_array.length(); i++) {

            try {
                JSONObject obj = contact_array.getJSONObject(i);
                String name = obj.getString("nm");
                str_id[i] = obj.getString("id");
                str_name[i] = name;
                str_mp[i] = obj.getString("mp");
                str_ad[i] = obj.getString("ad");
                //设置默认选中文本框已选中的状态
                if (tv.getText().toString().equals(name)) {
                    // Preselects the contact whose name equals the current text. If none matches,
                    // the first entry stays preselected.
                    selected = i;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        AlertDialog mDialog = new AlertDialog.Builder(this)
                .setTitle(title)
                .setSingleChoiceItems(str_name, selected,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                tv.setText(str_name[which]);

                                // The target view's id decides which set of fields is updated.
                                // Only the consignee branch also fills the phone field.
                                switch (tv.getId()) {
                                    case R.id.qianyueren:
                                        qianyueren_id = str_id[which];
                                        qianyueren_mp = str_mp[which];
                                        qianyueren_ad = str_ad[which];
                                        break;
                                    case R.id.shouhr:
                                        shouhr_id = str_id[which];
                                        shouhr_mp = str_mp[which];
                                        shouhr_ad = str_ad[which];
                                        lianxifs.setText(shouhr_mp);
                                        break;
                                }
                                dialog.dismiss();
                            }
                        }).create();
        mDialog.show();


    }

    /**
     * 显示选项的列表,**选择机会
     * JSONArray opport_array,选项
     * order_opport编号
     */
    private void showSelectOpport(JSONArray opport_array) {
        /**
         * 判断依据,机会名
         */
        int selected = -1;
        final String[] str_id = new String[opport_array.length()];
        final String[] str_name = new String[opport_array.length()];
        for (int i = 0; i < opport_array.length(); i++) {

            try {
                JSONObject obj = opport_array.getJSONObject(i);
                String id = obj.getString("id");
                String name = obj.getString("name");
                str_id[i] = id;
                str_name[i] = name;
                //设置默认选中文本框已选中的状态
                if (opport.getText().toString().equals(name)) {
                    selected = i;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        AlertDialog mDialog = new AlertDialog.Builder(this)
                .setTitle("机会")
                .setSingleChoiceItems(str_name, selected,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                opport.setText(str_name[which]);
                                opport_id = str_id[which];
                                dialog.dismiss();
                            }
                        }).create();
        mDialog.show();
    }


    /**
     * 5 选择币种
     * 依赖于moneymult,返回key
     */
    private void showSelectMoneymult(JSONObject mon) {
        /**
         * 判断依据,币种名
         */
        int selected = 0;
        // Expects "name" and "rate" to be arrays of {k, v} objects. The key of the picked name is
        // matched against the rate entries.
        JSONArray name = null;
        JSONArray rate = null;
        try {
            name = mon.getJSONArray("name");
            rate = mon.getJSONArray("rate");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        final String[] str_k = new String[name.length()];
        final String[] str_v = new String[name.length()];
        for (int i = 0; i < name.length(); i++) {
            try {
                JSONObject obj = name.getJSONObject(i);
                String k = obj.getString("k");
                String v = obj.getString("v");

                str_k[i] = k;
                str_v[i] = v;

                //外部默认的币种
                if (bizhong.getText().toString().equals(v)) {
                    selected = i;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        //根据币种,选择汇率
        final JSONArray finalRate = rate;

        AlertDialog mDialog = new AlertDialog.Builder(this)
                .setTitle("币种")
                .setSingleChoiceItems(str_v, selected,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                //str_v选定的是名字,
                                bizhong.setText(str_v[which]);
                                //bizhong_k是选定的币种key
                                bizhong_k = str_k[which];

                                // Sets the rate text from the rate entry whose k equals the chosen
                                // key. If several entries match, the last one wins; if none does,
                                // the old rate stays.
                                for (int i = 0; i < finalRate.length(); i++) {
                                    try {
                                        JSONObject obj = finalRate.getJSONObject(i);
                                        if (bizhong_k.equals(((JSONObject) obj).getString("k"))) {

                                            huilv.setText(obj.getString("v"));
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                dialog.dismiss();
                            }
                        }).create();
        mDialog.show();
    }


    /**
     * 6 选择所有者
     */
    private void showSelectsyz(JSONArray user) {
        /**
         * 判断依据,所有者的名字
         */
        int selected = 0;
        // Names are shown and parts are stored, paired by index, so the picked row's part becomes
        // owner_part.
        final String[] str_name = new String[user.length()];
        final String[] str_part = new String[user.length()];
        for (int i = 0; i < user.length(); i++) {

            try {
                JSONObject obj = user.getJSONObject(i);
                String name = obj.getString("name");
                String part = obj.getString("part");
                str_name[i] = name;
                str_part[i] = part;
                //设置默认选中文本框已选中的状态(选中owner)
                if (owner.getText().toString().equals(name)) {
                    selected = i;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        AlertDialog mDialog = new AlertDialog.Builder(this)
                .setTitle("所有者")
                .setSingleChoiceItems(str_name, selected,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                owner.setText(str_name[which]);
                                owner_part = str_part[which];
                                dialog.dismiss();
                            }
                        }).create();
        mDialog.show();
    }


    /**
     * 7 选择分类
     * type_k:类型的key
     * <p>
     * JSONArray type_array,所有类型
     */
    private void showSelectType(JSONArray type_array) {
        /**
         * 判断依据,分类名
         */
        int selected = 0;
        // Labels are shown and keys are stored, paired by index, so type_k always matches the
        // picked label.
        final String[] str_k = new String[type_array.length()];
        final String[] str_v = new String[type_array.length()];
        for (int i = 0; i < type_array.length(); i++) {

            try {
                JSONObject obj = type_array.getJSONObject(i);
                String k = obj.getString("k");
                String v = obj.getString("v");

                str_k[i] = k;
                str_v[i] = v;

                //设置默认选中文本框已选中的状态
                if (type.getText().toString().equals(v)) {
                    selected = i;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        AlertDialog mDialog = new AlertDialog.Builder(this)
                .setTitle("分类")
                .setSingleChoiceItems(str_v, selected,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                //选中的文本v,key存入type_k
                                type.setText(str_v[which]);
                                type_k = str_k[which];
                                dialog.dismiss();
                            }
                        }).create();
        mDialog.show();
    }

    /**
     * 8 选择付款方式
     * 返回的key存入fukuanfs_k
     */
    private void showSelectPay_mode(JSONArray pay_mode_array) {
        /**
         * 判断依据,付款方式名
         */
        int selected = 0;
        // Same label-and-key pairing as the type picker, but writing fukuanfs_k.
        final String[] str_k = new String[pay_mode_array.length()];
        final String[] str_v = new String[pay_mode_array.length()];
        for (int i = 0; i < pay_mode_array.length(); i++) {
            try {
                JSONObject obj = pay_mode_array.getJSONObject(i);
                String k = obj.getString("k");
                String v = obj.getString("v");
                str_k[i] = k;
                str_v[i] = v;
                //设置默认选中文本框已选中的状态
                if (fukuanfs.getText().toString().equals(v)) {
                    selected = i;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        AlertDialog mDialog = new AlertDialog.Builder(this)
                .setTitle("付款方式")
                .setSingleChoiceItems(str_v, selected,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {

                                //选中的文本v,key存入fukuanfs_k
                                fukuanfs.setText(str_v[which]);
                                fukuanfs_k = str_k[which];
                                dialog.dismiss();
                            }
                        }).create();
        mDialog.show();
    }

    @Override
    @TargetApi(19)
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        //1选择客户,2添加明细,3编辑明细,4扫码
        switch (requestCode) {
            case 1:
                try {
                    if (kehu.getText().toString() != intent.getStringExtra("nm0")) {
                        opport.setText("");
                        opport_id = "";
                    }
                    // Saves the picked customer's name and id, then requests command 11 so the
                    // customer's opportunities, contacts and address are loaded.
                    kehu.setText(intent.getStringExtra("kehu_name"));
                    cu_id = intent.getStringExtra("kehu_id");
                    kehu_del.setVisibility(View.VISIBLE);

                    mdoOrder.getOrderByCmd(handler, sync_d_ord_cuinfo, cu_id + "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 2:
                try {
                    // New selections are appended to the existing lines, and the list and totals
                    // are then rebuilt.
                    JSONArray array = new JSONArray(intent.getStringExtra("prod_array_select"));
                    for (int i = 0; i < array.length(); i++) {
                        prod_array_select_all.put(array.getJSONObject(i));
                    }
                    initMingxiList();

                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case 3:
                try {
                    // The edited line replaces the stored line with the same "id". When it has
                    // dflag 1 and "_id" 0 the stored line is removed. When it has dflag 1 and no
                    // "_id" it replaces the stored line, flag included, so it stays hidden but is
                    // still sent to the server as deleted.
                    JSONObject j = new JSONObject(intent.getStringExtra("prod"));

                    for (int i = 0; i < prod_array_select_all.length(); i++) {
                        JSONObject obj = prod_array_select_all.getJSONObject(i);

                        try {
                            if (j.getInt("id") == obj.getInt("id")) {
                                if (j.getInt("dflag") == 1) {
                                    try {
                                        if (j.getInt("_id") == 0) {
                                            prod_array_select_all.remove(i);
                                        }
                                    } catch (Exception e) {
                                        prod_array_select_all.put(i, j);
                                    }
                                } else {

                                    prod_array_select_all.put(i, j);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    initMingxiList();

                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case 4:
                try {
                    // The scanned code goes to the product picker with the current lines and
                    // currency. Its result returns as request 2, so it is merged the same way as a
                    // manual add.
                    String qrCode = intent.getStringExtra("qrCode");

                    Intent sys = new Intent(this, AddProductActivity.class);
                    sys.putExtra("prod_array_select_all", prod_array_select_all.toString());
                    sys.putExtra("qrcode", qrCode);

                    if (bizhong_k != null && bizhong_k.length() > 0) {
                        sys.putExtra("moneymult", bizhong_k);
                    } else {
                        sys.putExtra("moneymult", moneymult);
                    }
                    startActivityForResult(sys, 2);
                } catch (Exception e) {
                    e.printStackTrace();
                }


                break;
        }
    }

    /**
     * 填写明细初始化,在这儿也要有初始化
     */
    private void initMingxiList() {
        //合计和税
        Double hj_all = 0.00;
        Double tax_rate_all = 0.00;

        int num_all = 0;
        String moneymult = "";
        int s_product_tax = 0;
        prod_listitems.clear();
        Log.i("##debug", "initMingxiList_select_all" + prod_array_select_all.toString());

        for (int i = 0; i < prod_array_select_all.length(); i++) {

            try {
                JSONObject prod_i = prod_array_select_all.getJSONObject(i);
                int dflag = 0;
                try {
                    dflag = prod_i.getInt("dflag");
                } catch (Exception e) {

                }
                if (dflag != 1) {

                    try {
                        s_product_tax = prod_i.getInt("s_product_tax");
                    } catch (Exception e) {

                    }
                    HashMap<String, Object> map = new HashMap<String, Object>();

                    String str = "";
                    try {
                        //型号
                        if (prod_i.getString("model").length() > 0) {
                            // Title parts are "/model", "/spec" and "[unit]", with a spec of "-"
                            // left out. Name "Bolt", model "M8", spec "-" and unit "box" give
                            // "Bolt/M8[box]".
                            str = "/" + prod_i.getString("model");
                        }
                    } catch (Exception e) {

                    }
                    try {
                        //spec
                        if (prod_i.getString("spec").length() > 0 && !prod_i.getString("spec").equals("-")) {
                            str += "/" + prod_i.getString("spec");
                        }
                    } catch (Exception e) {

                    }
                    try {
                        //单位
                        if (prod_i.getString("unit").length() > 0) {
                            str += "[" + prod_i.getString("unit") + "]";
                        }
                    } catch (Exception e) {

                    }
                    moneymult = prod_i.getString("moneymult");
                    map.put("prod", prod_i);

                    // The nested product id is preferred over the line's own id. It names the
                    // cached icon file, and the default icon is used when that file is missing.
                    String key_id = "";
                    try {
                        key_id = prod_i.getJSONObject("prod").getString("id");
                    } catch (Exception e) {
                        key_id = prod_i.getString("id");
                    }

                    String filepath = Prod_Details_AddActivity.iconPath + key_id + ".jpg";
                    File file = new File(filepath);
                    //文件存在则直接显示,否则设置默认图标
                    if (file.exists()) {
                        map.put("prod_icon", BitmapFactory.decodeFile(filepath));
                    } else {
                        map.put("prod_icon", R.mipmap.dd_tx_moren);
                    }


                    map.put("title", prod_i.getString("name") + str);

                    String detail = "";

                    if (prod_i.getString("price").length() > 0) {
                        detail += "单价:" + moneymult + prod_i.getString("price") + ";";
                    }
                    try {
                        if (prod_i.getString("prod_discount").length() > 0) {
                            detail += "折扣:" + prod_i.getString("prod_discount") + "%;";
                        }
                    } catch (Exception e) {

                    }
                    //是否是税体系公司
                    if (s_product_tax == 1) {
                        if (prod_i.getString("prod_tax_rate").length() > 0) {
                            detail += "税率:" + prod_i.getString("prod_tax_rate") + "%;";
                        }
                    }
                    if (prod_i.getString("bz").length() > 0) {
                        detail += "备注" + prod_i.getString("bz");
                    }
                    map.put("detail", detail);
                    map.put("num", prod_i.getString("prod_num"));
                    map.put("hj", prod_i.getString("moneymult") + BaseUtils.getTwopoint(prod_i.getString("prod_hj").replace(",", "")));


                    // Commas are removed before parsing. A prod_hj that is not numeric throws
                    // NumberFormatException, which the JSONException catch does not handle.
                    hj_all += Double.parseDouble(prod_i.getString("prod_hj").replace(",", ""));


                    if (s_product_tax == 1) {
                        map.put("prod_tax_rate_all", "税" + prod_i.getString("moneymult") + BaseUtils.getTwopoint(prod_i.getString("prod_tax_rate_all").replace(",", "")));

                    } else {
                        map.put("prod_tax_rate_all", "");
                    }

                    // Tax is added for every visible line, even when it is not displayed.
                    tax_rate_all += Double.parseDouble(prod_i.getString("prod_tax_rate_all").replace(",", ""));

                    num_all += prod_i.getInt("prod_num");

                    prod_listitems.add(map);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // With no visible lines the totals are cleared, so removing the last line leaves no old
        // total on screen.
        if (prod_listitems.size() > 0) {
            heji_num.setText("合计:(" + num_all + ")  ");
            heji_tv.setText(moneymult + BaseUtils.getTwopoint(hj_all + ""));
            heji_tv.setVisibility(View.VISIBLE);
            if (s_product_tax == 1) {
                shui_tv.setText("  税:" + moneymult + BaseUtils.getTwopoint(tax_rate_all + ""));
            }
        } else {
            heji_num.setText("合计:(0)  ");
            heji_tv.setText("");
            shui_tv.setText("");
        }
        LoaderAdapter adapter = new LoaderAdapter(this, prod_listitems);
        mingxi_list.setAdapter(adapter);
    }

    /**
     * 产品是否含税：0 不含，1 含税
     */
    private String s_product_tax;
    private String tax_rate;

    /**
     * One map per visible row. The "prod" key holds the line's JSONObject, which the row click and
     * onDestroy read back.
     */
    private ArrayList<HashMap<String, Object>> prod_listitems = new ArrayList<HashMap<String, Object>>();


    /**
     * 设置ListView的高度
     */
    public void setListViewHeightBasedOnChildren(
            ListView listView) {
        // 获取ListView对应的Adapter
        SimpleAdapter listAdapter = (SimpleAdapter) listView.getAdapter();
        // An adapter that is not a SimpleAdapter causes a ClassCastException in the cast before
        // this null check is reached.
        if (listAdapter == null) {
            // 如果没有设置数据适配器，则ListView没有高度
            return;
        }
        // Adds up the measured child heights plus the dividers between rows. Three rows of 100 px
        // with 2 px dividers give 300 + 2×2 = 304.
        int totalHeight = 0;
        // 有多少项，就需要循环多少次
        int len = listAdapter.getCount();
        for (int i = 0; i < len; i++) {
            View listItem = listAdapter.getView(i, null, listView);
            // 计算listItem的宽高
            listItem.measure(0, 0);
            // 统计所有子项的总高度
            totalHeight += listItem.getMeasuredHeight();
        }
        // 获取listView的布局参数
        ViewGroup.LayoutParams params = listView
                .getLayoutParams();
        // 设置高度
        params.height = totalHeight
                + (listView.getDividerHeight() * (len - 1));
        // 设置参数
        listView.setLayoutParams(params);
    }

    /**
     * Same height calculation as the method above, but the list's adapter must be a LoaderAdapter.
     */
    public void setListViewHeightLoadadapter(
            ListView listView) {
        // 获取ListView对应的Adapter
        LoaderAdapter listAdapter = (LoaderAdapter) listView.getAdapter();
        if (listAdapter == null) {
            // 如果没有设置数据适配器，则ListView没有高度
            return;
        }
        int totalHeight = 0;
        // 有多少项，就需要循环多少次
        int len = listAdapter.getCount();
        for (int i = 0; i < len; i++) {
            View listItem = listAdapter.getView(i, null, listView);
            // 计算listItem的宽高
            listItem.measure(0, 0);
            // 统计所有子项的总高度
            totalHeight += listItem.getMeasuredHeight();
        }
        // 获取listView的布局参数
        ViewGroup.LayoutParams params = listView
                .getLayoutParams();
        // 设置高度
        params.height = totalHeight
                + (listView.getDividerHeight() * (len - 1));
        // 设置参数
        listView.setLayoutParams(params);
    }


    /**
     * 加载订单菜单
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.order_menu, menu);
        return true;
    }

    /**
     * onActionBar的点击事件
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.save:
                // The draft is cleared and isCache turned off before sending, so onDestroy keeps
                // no draft once a save has been tried.
                isCache = false;
                sp.edit().putString("order_cache", "{}").commit();
                showDialog("正在上传数据");
                JSONObject order_save = saveData(order_id);
                Log.i("##debug", "order_save  " + order_save.toString());
                // An empty object means no customer was set; saveData has already shown a toast,
                // so only the spinner is closed.
                if (order_save.length() > 0) {
                    mdoOrder.getOrderByCmd(handler, sync_u_ord_save, order_save.toString());
                } else {
                    pBar.dismiss();
                }
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private JSONObject saveData(int order_id) {
        JSONObject order = new JSONObject();

        // Every field is built only when a customer id is present; otherwise the returned object
        // is empty.
        if (cu_id.length() > 0) {

            try {
                order.put("dflag", "0");
                order.put("dtname", "contract");
                order.put("id", order_id);

                order.put("cu_id", cu_id);
                if (zhuti.getText().toString().length() > 0) {
                    order.put("subject", zhuti.getText().toString());
                } else {
                    // With no subject entered, a BaseUtils timestamp string is sent in its place.
                    order.put("subject", BaseUtils.TimeStamp2Date2());
                }

                // In edit mode the number field is always sent. A new order with automatic
                // numbering sends an empty number instead of the placeholder text.
                if (isEdit) {
                    order.put("number", danhao.getText().toString());
                } else {

                    if (ord_base.getInt("contract_no") == 1) {
                        order.put("number", "");
                    } else {
                        order.put("number", danhao.getText().toString());
                    }
                }


                order.put("who", owner_part);

                order.put("op_id", opport_id);
                order.put("type", type_k);
                order.put("con_id", shouhr_id);
                order.put("name", shouhr.getText().toString());
                order.put("addr", shouhuodz.getText().toString());
                order.put("money_type", "" + bizhong_k);
                order.put("money_rate", huilv.getText().toString());
                order.put("mphone", lianxifs.getText().toString());
                order.put("begin_date", riqi.getText().toString());
                order.put("end_date", zuiwanfh.getText().toString());
                //支付方式
                order.put("pay_mode", fukuanfs_k);
                order.put("memo", beizhu.getText().toString());
                order.put("cu_sub", qianyueren.getText().toString());


                JSONArray goodss = new JSONArray();
                double sum = 0;
                for (int i = 0; i < prod_array_select_all.length(); i++) {

                    JSONObject prod_i = prod_array_select_all.getJSONObject(i);

                    JSONObject goods = new JSONObject();
                    // The line id is taken from "_id" if present, then from "id", and is 0 when
                    // neither exists.
                    try {
                        //优先_id,其次id
                        goods.put("id", prod_i.getString("_id"));
                    } catch (Exception e) {
                        try {
                            goods.put("id", prod_i.getString("id"));
                        } catch (Exception e1) {
                            goods.put("id", 0);
                        }
                    }
                    // The "name" field carries a product id, taken from the nested product object
                    // if there is one, else from the line's own id.
                    try {
                        goods.put("name", prod_i.getJSONObject("prod").getString("id"));
                    } catch (Exception e) {
                        goods.put("name", prod_i.getString("id"));
                    }

                    goods.put("un_price", prod_i.getString("price"));
                    goods.put("amount", prod_i.getString("prod_num"));
                    goods.put("sum", prod_i.getString("prod_hj"));

                    sum += Double.parseDouble(prod_i.getString("prod_hj").replace(",", ""));

                    goods.put("memo", prod_i.getString("bz"));
                    // The index is sent as sort_cd, so the server keeps the on-screen order of the
                    // lines, including lines flagged as deleted.
                    goods.put("sort_cd", i);
                    try {
                        goods.put("dflag", prod_i.getString("dflag"));
                    } catch (Exception e) {
                        goods.put("dflag", 0);
                    }
                    goods.put("tax_rate", prod_i.getString("prod_tax_rate"));
                    goods.put("tax_money", prod_i.getString("prod_tax_rate_all"));

                    goodss.put(goods);
                }
                order.put("goods", goodss);
                try {
                    // The prefix is removed and the text compared with the summed lines. Lines of
                    // 100 and 50 with heji_tv showing "¥120" send "sum" of 120. If parsing fails,
                    // no sum is sent.
                    if (Double.parseDouble(heji_tv.getText().toString().replace(moneymult, "")) != sum) {
                        order.put("sum", heji_tv.getText().toString().replace(moneymult, ""));
                    }
                } catch (Exception e) {

                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(this, "请填写客户", Toast.LENGTH_LONG).show();
        }
        return order;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Runs only for a new order that was not saved. The draft uses the same field names that
        // initEdit reads back.
        if (isCache) {
            JSONObject cache = new JSONObject();
            try {
                //id存下,dtname存下contract
                cache.put("id", order_id);
                cache.put("dtname", "contract");

                cache.put("op_id", opport_id);
                cache.put("cu_id", cu_id);
                cache.put("subject", zhuti.getText().toString());

                cache.put("number", danhao.getText().toString());
                cache.put("who", owner_part);
                cache.put("type", type_k);
                cache.put("con_id", shouhr_id);

                cache.put("name", shouhr.getText().toString());
                cache.put("addr", shouhuodz.getText().toString());

                cache.put("mphone", lianxifs.getText().toString());
                cache.put("begin_date", riqi.getText().toString());
                cache.put("end_date", zuiwanfh.getText().toString());
                //支付方式
                cache.put("pay_mode", fukuanfs_k);
                cache.put("cu_sub", qianyueren.getText().toString());

                cache.put("memo", beizhu.getText().toString());

                cache.put("money_type", bizhong_k);

                cache.put("money_rate", huilv.getText().toString());

                JSONArray goods = new JSONArray();
                // Built from the visible rows, so lines with dflag 1 are not kept in the draft.
                for (int i = 0; i < prod_listitems.size(); i++) {
                    // Each row's JSONObject is parsed again from its text, so the draft's goods
                    // are copies with server-style field names.
                    JSONObject prod_i = new JSONObject(prod_listitems.get(i).get("prod").toString().trim());
                    JSONObject good = new JSONObject();
                    good.put("id", prod_i.getString("id"));
                    good.put("name", prod_i.getString("name"));
                    // A line restored from the draft already holds its product as prod.
                    good.put("prod", prod_i.has("prod") ? prod_i.getJSONObject("prod") : prod_i);
                    good.put("un_price", prod_i.getString("price"));
                    good.put("amount", prod_i.getString("prod_num"));
                    good.put("sum", prod_i.getString("prod_hj"));
                    good.put("memo", prod_i.getString("bz"));
                    good.put("sort_cd", i);
                    good.put("tax_rate", prod_i.getString("prod_tax_rate"));
                    good.put("tax_money", prod_i.getString("prod_tax_rate_all"));

                    goods.put(good);
                }
                cache.put("goods", goods);


                // Rebuilds a "cust" object because initEdit needs it to restore the customer.
                JSONObject cust = new JSONObject();
                cust.put("id", cu_id);
                cust.put("cu_name", kehu.getText().toString());
                cache.put("cust", cust);

                // Opportunities and contacts come from the customer details, or else from the
                // restored draft. When neither has them, the draft stores "[]" instead.
                try {
                    JSONArray opport = ord_cuinfo != null ? new JSONArray(ord_cuinfo.getString("opport")) : ord_data.getJSONArray("opport");

                    cache.put("opport", opport);
                } catch (Exception e) {
                    cache.put("opport", "[]");
                }
                try {
                    JSONArray contact = ord_cuinfo != null ? new JSONArray(ord_cuinfo.getString("contact")) : ord_data.getJSONArray("contact");
                    cache.put("contact", contact);
                } catch (Exception e) {
                    cache.put("contact", "[]");
                }


            } catch (Exception e) {

                e.printStackTrace();
            }
            sp.edit().putString("order_cache", cache.toString()).commit();
        }
        // Closes any open spinner so its window is not left attached to the destroyed activity.
        if (pBar != null) {
            pBar.dismiss();
        }
    }

}
