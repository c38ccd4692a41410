/*
 * Shows one order line item, passed in as the JSON string extra "data", and lets the user edit its
 * price, quantity, discount, tax rate and remark, then returns the edited JSON with result code 3.
 * onCreate reads the extras, fills the views through initView, and loads the product picture from
 * a local file or asks doOrder for it, with the reply arriving on the Handler. Text watchers on
 * price, quantity, discount and tax rate call Total to rewrite the line total and tax amount;
 * typing a total instead derives the discount through getDiscount. The flags isEditHJ and isSetHJ
 * keep those watchers from feeding each other, and the menu confirm and the delete dialog both
 * write the fields back into prod, differing in dflag.
 */
package com.pelsazo.zzb.order;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelsazo.zzb.R;
import com.pelsazo.zzb.util.Base64;
import com.pelsazo.zzb.util.BaseUtils;

import java.io.ByteArrayInputStream;
import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class Prod_Details_EditActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView prod_icon;
    private TextView prod_title;
    private TextView prod_lnum;
    private EditText prod_price;
    private EditText prod_num;
    private EditText prod_hj;
    private EditText prod_discount;
    private EditText prod_remark;
    private TextView prod_tax_rate_all;//税额

    private ImageView prod_num_jia;
    private ImageView prod_num_jian;
    private EditText prod_tax_rate;//税率
    private ImageView prod_del;

    private Handler handler;
    /**
     * Message code used both when asking doOrder for the picture and in the handler switch that
     * receives it.
     */
    public static final int sync_d_ord_pic = 13;
    /**
     * Currency prefix, read from the JSON "moneymult" when present; it is prepended to the total
     * and tax texts and stripped again before they are parsed or saved.
     */
    private String moneymult = "¥";

    private Intent intent;
    /**
     * The line item being edited; every edit is written back into this object before it is
     * returned to the caller.
     */
    private JSONObject prod;
    /**
     * When 1, tax is added on top of the amount in Total and getDiscount; any other value,
     * including a missing key, means no tax.
     */
    private int s_product_tax = 0;
    private TextView prod_price_tv;
    /**
     * Decimal places for the price, from the "pricen" extra, default 2.
     */
    private int pricen = 2;
    /**
     * Decimal places for the quantity, from the "num_n" extra, default 0.
     */
    private int num_n = 0;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so its font settings apply to this screen's
        // views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prod__edit);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Created in onCreate on the main thread, so the image can be set straight from
        // handleMessage. The message object is a JSON string whose "pic" is Base64 image bytes;
        // any decode failure is printed and the icon stays unchanged.
        handler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case sync_d_ord_pic:
                        try {
                            JSONObject j = new JSONObject((String) msg.obj);
                            byte[] by = Base64.decode(j
                                    .getString("pic"));
                            ByteArrayInputStream bais = new ByteArrayInputStream(
                                    by);
                            prod_icon.setImageBitmap(BitmapFactory
                                    .decodeStream(bais));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        intent = getIntent();
        String id="";
        try {
            prod=new JSONObject(intent.getStringExtra("data"));
            // The top-level id is only a fallback: a nested prod.id found below replaces it, and
            // if that lookup fails the exception is ignored.
            id=prod.getString("id");
            Log.i("##debug", prod.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            s_product_tax = prod.getInt("s_product_tax");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // These must be read before initView, which uses moneymult, pricen and num_n to build
        // labels and format numbers.
        pricen = intent.getIntExtra("pricen",2);
        num_n = intent.getIntExtra("num_n", 0);
        try {
            id = prod.getJSONObject
                    ("prod").getString("id");
        } catch (Exception e) {
        }
        try {
            moneymult= prod.getString("moneymult");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        initView();
        // A cached picture is looked up as iconPath + id + ".jpg"; if that file is missing,
        // doOrder is asked for it and the answer is expected on handler under sync_d_ord_pic.
        String filepath = Prod_Details_AddActivity.iconPath
                         + id + ".jpg";
        File file = new File(filepath);
        if (file.exists()) {
            Bitmap bm = BitmapFactory.decodeFile(filepath);
            prod_icon.setImageBitmap(bm);
        } else {
            doOrder d = new doOrder(getApplicationContext());
            d.getOrderByCmd(handler, sync_d_ord_pic, id);
        }
    }

    /**
     * Binds the views and fills them from prod. Most fields try one key and then an alternative
     * one (price/un_price, prod_num/amount, prod_hj/sum, bz/memo, prod_tax_rate/tax_rate,
     * prod_tax_rate_all/tax_money), so a line already saved by this screen's confirm and one
     * carrying the other key set both display.
     */
    private void initView() {
        prod_icon = (ImageView) findViewById(R.id.prod_icon);
        prod_title = (TextView) findViewById(R.id.prod_title);
        prod_lnum = (TextView) findViewById(R.id.prod_lnum);
        prod_price_tv = (TextView) findViewById(R.id.prod_price_tv);
        prod_price_tv.setText("单价"+moneymult);
        prod_price = (EditText) findViewById(R.id.prod_price);
        prod_num = (EditText) findViewById(R.id.prod_num);
        prod_num_jia = (ImageView) findViewById(R.id.prod_num_jia);
        prod_num_jia.setOnClickListener(this);
        prod_num_jian = (ImageView) findViewById(R.id.prod_num_jian);
        prod_num_jian.setOnClickListener(this);
        prod_hj = (EditText) findViewById(R.id.prod_hj);
        prod_discount = (EditText) findViewById(R.id.prod_discount);
        prod_tax_rate = (EditText) findViewById(R.id.prod_tax_rate);
        prod_remark = (EditText) findViewById(R.id.prod_remark);
        prod_tax_rate_all = (TextView) findViewById(R.id.prod_tax_rate_all);
        prod_del = (ImageView) findViewById(R.id.prod_del);
        prod_del.setOnClickListener(this);


        if (prod!=null) {
            String str = "";
            try {
                // Title example: name "Pen", model "A1", unit "box" gives "Pen  A1[box]".
                if (prod.getString("model").length() > 0) {
                    str = "  "+prod.getString("model");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (prod.getString("unit").length() > 0) {
                    str = str + "[" + prod.getString("unit") + "]";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                prod_title.setText(prod.getString("name") + str);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                prod_lnum.setText ( (BaseUtils.getTwopoint(prod.
                        getString("lnum")))+"   "+
                        prod.getString("unit"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // For "¥" or "RMB" the plain "price" is shown; for another currency the price
                // comes from the str_price object under that currency key, e.g. moneymult "USD"
                // reads str_price.USD. Any failure on either path falls back to un_price.
                if(moneymult.equals("¥")||moneymult.equals("RMB")) {
                    prod_price.setText(BaseUtils.getpoint(prod.
                            getString("price"), pricen));
                }else{
                    JSONObject str_price = prod.
                            getJSONObject("str_price");
                    prod_price.setText(BaseUtils.getpoint(str_price
                            .getString(moneymult), pricen));
                }
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    prod_price.setText(BaseUtils.getpoint(prod.
                            getString("un_price"), pricen));
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
            try {
                prod_num.setText(BaseUtils.getpoint(
                    prod.getString("prod_num"), num_n));
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    prod_num.setText(BaseUtils.getpoint(
                            prod.getString("amount"), num_n));
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }

            try {
                prod_hj.setText(BaseUtils.getTwopoint(prod.getString("prod_hj"))
                       );
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    prod_hj.setText(BaseUtils.getTwopoint(prod.getString("sum"))
                    );
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
            try {
                prod_remark.setText(prod.getString("bz"));
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    prod_remark.setText(prod.getString("memo"));
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
            try {
                // The stored rate is shown as is, while the tax_rate fallback is formatted by
                // getTwopoint.
                prod_tax_rate.setText(prod.getString("prod_tax_rate"));
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    prod_tax_rate.setText(BaseUtils.getTwopoint(prod.getString("tax_rate"))
                           );
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
            try {
                prod_tax_rate_all.setText(moneymult+
                                BaseUtils.getTwopoint(prod.getString
                                               ("prod_tax_rate_all"))
                      );
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    prod_tax_rate_all.setText(moneymult+
                            BaseUtils.getTwopoint(prod.getString("tax_money"))
                    );
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
            try {
                // No fallback here: if the key is absent the discount stays empty and Total then
                // applies no discount.
                prod_discount.setText(prod.getString("prod_discount"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Text ending in "." is skipped so a half-typed number like "12." does not recompute;
        // empty or non-numeric text throws and is only printed.
        prod_price.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    if (!s.toString().endsWith(".")&&
                            Double.parseDouble(s.toString()) >= 0) {
                        Total(Double.
                              parseDouble(prod_num.getText().toString()));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Same rule as the price watcher; Total gets the quantity from prod_num, which holds the
        // same text as s.
        prod_num.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    if (!s.toString().endsWith(".") &&
                            Double.parseDouble(s.toString()) >= 0) {
                        Total
                           (Double.parseDouble(prod_num.getText().toString()));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Strips moneymult first so a total written by Total, e.g. "¥12.00", still parses. Skipped
        // while isSetHJ is true, so a total that Total writes while a discount is filled in does
        // not rewrite that discount. Example: price 10, quantity 2, no tax, total typed as 15
        // gives discount 75.
        prod_hj.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged (CharSequence s,
                                           int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                CharSequence word = s.toString()
                                        .replace(moneymult, "");
                try {
                    if (!isSetHJ && !word.toString().endsWith(".") &&
                            Double.parseDouble(word.toString()) >= 0) {
                        isEditHJ=true;
                        //SUM/(PRICE＊NUM）＊100
                        String dis=getDiscount(
               word.toString(),Double.parseDouble(prod_num.getText().toString()));
                        // isEditHJ stays true until after the discount is written, so the discount
                        // watcher sees it and does not call Total, which would overwrite the total
                        // being typed.
                        if(isEditHJ) {
                            prod_discount.setText(""+dis);
                            prod_discount.setSelection(prod_discount.getText().length());
                            isEditHJ=false;
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void afterTextChanged (Editable s) {

            }
        });
        // Remembers the discount before each edit and recomputes only when the number really
        // changes, so rewriting the same value in another form, e.g. "75" as "75.00", does not
        // call Total. Clearing the field does not recompute either.
        prod_discount.addTextChangedListener(new TextWatcher() {

            Double before= 0.0;
            Double after=0.0;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if(s.toString().length()>0){
                    before=Double.parseDouble(
                            BaseUtils.getTwopoint
                                     (s.toString()));}
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(s.toString().length()>0) {
                    after = Double.parseDouble(BaseUtils.
                            getTwopoint(s.toString()));
                    if (before - after != 0) {
                        try {
                            if (!isEditHJ &&!s.toString().endsWith(".") &&
                                    Double.parseDouble(s.toString()) >= 0) {
                                Total(Double.parseDouble(prod_num.getText()
                                        .toString()));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        // Same rule as the price watcher; a new rate changes the tax and so the total.
        prod_tax_rate.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    if (!s.toString().endsWith(".") &&
                            Double.parseDouble(s.toString()) >= 0) {
                        Total(Double.parseDouble(prod_num.getText().toString()));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * True only while the total watcher writes a derived discount.
     */
    boolean isEditHJ=false;
    // set while Total writes the total, so the total watcher keeps a discount that is already filled in
    boolean isSetHJ=false;

    /**
     * Works as the inverse of Total: discount = total / (price × quantity + tax) × 100, with tax =
     * base × rate / 100 only when s_product_tax is 1. Example: price 10, quantity 2, rate 13 gives
     * base 22.6; a total of 11.3 gives 50. If the base is not above zero, for instance with
     * quantity 0 or an unreadable price, the default "100" is returned.
     */
    private String getDiscount(String after,double nums) {
        String s="100"; //默认按 100算
        double base=0.0;
        double tax=0.0;
        try {
            base=Double.parseDouble(prod_price.getText().toString())*
                    nums;
            try {
                if(s_product_tax==1) {
                    tax = base * (Double.parseDouble(prod_tax_rate.
                        getText().toString()) / 100);
                }
            } catch (Exception e) {
            }
            base=base+tax;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(base>0) {
            s= (Double.parseDouble(after)/base)*100+"";
        }
        return BaseUtils.getTwopoint(s);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //用于填充menu布局
        getMenuInflater().inflate(R.menu.prod_detail_add_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // Writes the edited values back into prod, with the total and tax texts stripped of
            // moneymult so they are stored as plain numbers. dflag 0 marks the line as kept, while
            // the delete dialog sends 1. The result goes back on the same intent that started this
            // screen, under "prod".
            case R.id.confirm:
                    try {
                        prod.put("price",prod_price.getText().toString());
                        prod.put("prod_num", prod_num.getText().toString());
                        prod.put("prod_discount", prod_discount.getText().toString());
                        prod.put("prod_tax_rate", prod_tax_rate.getText().toString());
                        prod.put("bz", prod_remark.getText().toString());
                        prod.put("prod_hj", prod_hj.getText().toString()
                                                   .replace(moneymult, ""));
                        prod.put("prod_tax_rate_all", prod_tax_rate_all.getText().
                                   toString().replace(moneymult, ""));
                        prod.put("tax_rate", intent.getStringExtra("tax_rate"));
                        prod.put("s_product_tax", s_product_tax);
                        prod.put("moneymult", moneymult);
                        prod.put("dflag",0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    intent.putExtra("prod", prod.toString());
                    setResult(3, intent);
                    finish();
                break;
            // Leaves without setResult, so the caller receives no edited line.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // parseNum gives -1 for non-numeric text, so the button then does nothing. Example:
            // "2" becomes "3", formatted with num_n decimals. Setting the text also fires the
            // quantity watcher.
            case R.id.prod_num_jia:
                    double nums= parseNum(prod_num.
                                 getText().toString());
                    if (nums >= 0) {
                        nums = nums + 1;
                        prod_num.setText(BaseUtils.
                                    getpoint(nums + "", num_n));
                        Total(nums);
                    }
                break;
            // Only acts while the quantity is above zero; e.g. 3 becomes 2.
            case R.id.prod_num_jian:
                    nums = parseNum(prod_num.getText().toString());
                    if (nums > 0) {
                        nums = nums - 1;
                        prod_num.setText(BaseUtils.
                                getpoint(nums + "", num_n));
                        Total(nums);
                    }
                break;
            // Opens the preset tax rate chooser.
            case R.id.prod_tax_rate: {
                //选择税率
                showSelecttax_rate();

            }
            break;
            case R.id.prod_del:
                // The dialog cannot be cancelled, so the user must pick one of the two buttons.
                AlertDialog.Builder ad = new AlertDialog.Builder(this);
                ad.setTitle("提示");
                ad.setCancelable(false);
                ad.setMessage("确认删除？");
                // Saves the current field values together with dflag 1 and returns them with the
                // same result code 3, so the caller tells a deletion apart from a confirm only by
                // dflag. Unlike confirm, tax_rate, s_product_tax and moneymult are not written
                // here.
                ad.setPositiveButton("确定", new
                        DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int i) {
                        try {
                            prod.put("price", prod_price.getText().toString());
                            prod.put("prod_num", prod_num.getText().
                                    toString());
                            prod.put("prod_discount", prod_discount.
                                    getText().toString());
                            prod.put("prod_tax_rate", prod_tax_rate.
                                    getText().toString());
                            prod.put("bz", prod_remark.getText().toString());
                            prod.put("prod_hj", prod_hj.getText().toString()
                                                   .replace(moneymult, ""));
                            prod.put("prod_tax_rate_all", prod_tax_rate_all.
                                                    getText().toString().replace(moneymult, ""));
                            prod.put("dflag", 1);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        intent.putExtra("prod", prod.toString());
                        setResult(3, intent);
                        finish();
                    }
                });
                ad.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                ad.show();
                break;
            default:
                break;
        }
    }

    // Returns -1 for text that is not a number, so neither button changes the quantity.
    static double parseNum(String s) {
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    //改变数量合计价格
    private void Total(double nums) {
        // total = price × quantity, times discount/100 when a discount is filled in, plus tax on
        // that discounted amount when s_product_tax is 1. Example: price 10, quantity 3, discount
        // 90, rate 13 gives 27 + 3.51 = 30.51. An unreadable price or discount skips writing both
        // fields.
        double prices = 0;
        double taxs = 0;
        try {
            prices = Double.parseDouble(prod_price.getText().toString()) * nums;
            if (prod_discount.getText().toString().length() > 0) {
                double dis= Double.parseDouble(prod_discount.getText().toString()) / 100;
                prices = prices*dis;
            }
            try {
                if(s_product_tax==1) {
                    taxs = prices * (Double.parseDouble(prod_tax_rate.getText().toString())/100);
                }
            } catch (Exception e) {
            }
            prices=prices+taxs;
            // Writing prod_hj fires its watcher, which derives the discount back from this total
            // only while the discount is empty. That is why the watcher strips moneymult before
            // parsing.
            isSetHJ = prod_discount.getText().length() > 0;
            prod_hj.setText(moneymult + BaseUtils.getTwopoint(prices + ""));
            isSetHJ = false;
            // The tax amount is shown with the currency prefix, which confirm and delete strip
            // again before saving.
            prod_tax_rate_all.setText(moneymult + BaseUtils.getTwopoint(taxs + ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Preselects the entry whose text matches the current rate exactly, otherwise the first, "0";
     * e.g. "13" preselects index 8.
     */
    private void showSelecttax_rate() {
        String tax_rate[] = {"0", "1", "3", "5", "6", "7", "8", "10", "13", "15", "17","20","25","30","40","50"};
        int indx = 0;
        for (int i = 0; i < tax_rate.length; i++) {
            if (prod_tax_rate.getText().toString().equals(tax_rate[i])) {
                indx = i;
            }
        }

        // A final reference lets the anonymous listener read the array.
        final String[] tax_rate1 = tax_rate;
        AlertDialog mDialog = new AlertDialog.Builder(this)
                .setTitle("税率")
                .setSingleChoiceItems(tax_rate, indx, new DialogInterface.OnClickListener() {
                    public void onClick (DialogInterface dialog,
                                                int which) {
                        // Setting the rate also fires the tax rate watcher; Total is then called
                        // again with the quantity parsed as an integer.
                        prod_tax_rate.setText(tax_rate1[which]);
                        Total(Integer.
                                parseInt(prod_num.
                                        getText().toString()));
                        dialog.dismiss();
                    }
                }).create();
        mDialog.show();
    }
}
