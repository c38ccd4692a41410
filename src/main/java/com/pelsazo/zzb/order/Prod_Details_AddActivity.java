/*
 * Lets the user set price, quantity, discount, tax rate and a remark for one product before adding
 * it to an order, and returns the edited product as JSON to the calling screen. The product JSON
 * and settings arrive as intent extras; onCreate asks doOrder for the product picture, which comes
 * back through the Handler, then initView fills the fields and attaches text watchers. Every
 * watcher funnels into Total, which rewrites the line total and tax, while editing the total runs
 * getDiscount backwards to derive the discount, with isEditHJ keeping the two from feeding each
 * other. The confirm dialog copies the field values into the product JSON and finishes with result
 * code 1.
 */
package com.pelsazo.zzb.order;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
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

public class Prod_Details_AddActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * The "what" code passed to doOrder and matched in the Handler to recognise the picture reply.
     */
    public static final int sync_d_ord_pic = 13;

    private EditText prod_price, prod_num, prod_discount, prod_hj, prod_tax_rate,prod_remark;
    private ImageView prod_icon, prod_num_jia, prod_num_jian;
    private TextView prod_title, prod_price_tv, prod_lnum, prod_tax_rate_textview, prod_tax_rate_all, prod_tax_rate_tv;

    /**
     * Directory on external storage where the fetched product picture is saved as "<product
     * id>.jpg".
     */
    public static String iconPath = Environment.getExternalStorageDirectory() + File.separator
            + "belnetia/zzb/order/img/";

    private JSONObject prod;
    private String moneymult = "¥";
    /**
     * pricen is the digit count handed to BaseUtils.getpoint for the price and num_n the one for
     * the quantity; s_product_tax 1 adds tax to totals, 0 hides the tax fields, and any other
     * value does neither.
     */
    private int pricen = 2, num_n = 0,s_product_tax;
    private Intent intent;

    // set while the total is being edited, so the resulting discount change does not recompute the total
    boolean isEditHJ = false;
    // set while Total writes the total, so the total watcher keeps a discount that is already filled in
    boolean isSetHJ = false;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the context so Calligraphy can apply its fonts to the views this activity
        // inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prod_details_add);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Runs on the main thread, so the picture can be put into prod_icon directly; any failure
        // (missing "pic", bad data) is only logged and the icon stays as it was.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case sync_d_ord_pic:
                        try {
                            JSONObject jb = new JSONObject((String) msg.obj);
                            // The reply is treated as a JSON string whose "pic" value is Base64
                            // image data.
                            byte[] by = Base64.decode(jb.getString("pic"));
                            ByteArrayInputStream bais = new ByteArrayInputStream(by);
                            prod_icon.setImageBitmap(BitmapFactory.decodeStream(bais));
                            // Saves the bitmap now shown in the ImageView, so this must come after
                            // setImageBitmap.
                            BaseUtils.saveMyBitmap(iconPath,prod.getString("id") + ".jpg",((BitmapDrawable) prod_icon.getDrawable()).getBitmap());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        };

        intent = getIntent();
        // "s_product_tax" is sent as a string extra, so it is parsed here rather than read with
        // getIntExtra.
        s_product_tax = Integer.parseInt(intent.getStringExtra("s_product_tax"));
        pricen =Integer.parseInt( intent.getIntExtra("pricen", 2)+"");
        num_n = intent.getIntExtra("num_n", 0) ;
        try {
            prod = new JSONObject(intent.getStringExtra("data"));
            // The picture request needs the product id, so it can only be made after the "data"
            // extra has been parsed.
            new doOrder(getApplicationContext()).getOrderByCmd(handler, sync_d_ord_pic,
                    prod.getString("id") + "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // If the product has no "moneymult", the "¥" default is kept and a stack trace is
            // logged.
            moneymult = prod.getString("moneymult");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // moneymult must be resolved before initView, because the price label and every total use
        // it as a prefix.
        initView();
        // Computes the starting total from the quantity initData just set.
        Total(Double.parseDouble(prod_num.getText().toString()));
    }

    private void initView() {

        prod_icon = (ImageView) findViewById(R.id.prod_icon);
        prod_title = (TextView) findViewById(R.id.prod_title);
        prod_lnum = (TextView) findViewById(R.id.prod_lnum);
        prod_price_tv = (TextView) findViewById(R.id.prod_price_tv);
        // The label shows the currency symbol after the unit-price caption.
        prod_price_tv.setText("单价" + moneymult);
        prod_price = (EditText) findViewById(R.id.prod_price);
        prod_num = (EditText) findViewById(R.id.prod_num);
        prod_num_jia = (ImageView) findViewById(R.id.prod_num_jia);
        prod_num_jia.setOnClickListener(this);
        prod_num_jian = (ImageView) findViewById(R.id.prod_num_jian);
        prod_num_jian.setOnClickListener(this);
        prod_hj = (EditText) findViewById(R.id.prod_hj);
        prod_discount = (EditText) findViewById(R.id.prod_discount);
        prod_tax_rate_textview = (TextView) findViewById(R.id.prod_tax_rate_textview);
        prod_tax_rate = (EditText) findViewById(R.id.prod_tax_rate);
        prod_remark = (EditText) findViewById(R.id.prod_remark);
        try {
            prod_remark.setText(prod.getString("memo"));
        } catch (JSONException e) {e.printStackTrace();}
        prod_tax_rate_tv = (TextView) findViewById(R.id.prod_tax_rate_tv);
        prod_tax_rate_all = (TextView) findViewById(R.id.prod_tax_rate_all);
        // Fields are filled before the watchers are attached, so these first setText calls don't
        // trigger Total.
        initData();

        prod_price.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    // Skips input that is still being typed, such as "12.", and negative values;
                    // empty or non-numeric text makes parseDouble throw, which is caught and
                    // ignored.
                    if (!s.toString().endsWith(".") &&Double.parseDouble(s.toString()) >= 0) {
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

        prod_num.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    if (!s.toString().endsWith(".")&&Double.parseDouble(s.toString()) >= 0) {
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

        prod_hj.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The total is shown with the currency prefix, so it is stripped before parsing.
                CharSequence nhj = s.toString().replace(moneymult, "");
                try {
                    if (!isSetHJ&&!nhj.toString().endsWith(".")&&Double.parseDouble(nhj.toString()) >= 0) {
                        // Set before the discount is written, because setText fires the discount
                        // watcher at once and that watcher checks this flag.
                        isEditHJ = true;
                        String dis = getDiscount(nhj.toString(), Double.parseDouble(prod_num
                                .getText().toString()));
                        if (isEditHJ) {
                            prod_discount.setText(dis + "");
                            prod_discount.setSelection(prod_discount.getText().length());
                            // Cleared only after setText has returned, so later discount edits by
                            // the user recompute the total again.
                            isEditHJ = false;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        prod_discount.addTextChangedListener(new TextWatcher() {
            // Numeric discount values before and after each edit, so Total runs only when the
            // value actually changes.
            Double before = 0.0, after = 0.0;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (s.toString().length() > 0) {
                    // Both sides pass through BaseUtils.getTwopoint before parsing, so edits that
                    // leave the parsed value equal, such as adding a trailing zero, don't
                    // recompute.
                    before = Double.parseDouble(BaseUtils.getTwopoint(s.toString()));
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() > 0) {
                    after = Double.parseDouble(BaseUtils.getTwopoint(s.toString()));
                    if (before - after != 0) {
                        try {
                            // Skips the recompute while the total is being edited, so Total
                            // doesn't overwrite the text being typed in prod_hj.
                            if (!isEditHJ&&!s.toString().endsWith(".")&&Double.parseDouble(s.toString()) >= 0) {
                                Total(Double.parseDouble(prod_num.getText().toString()));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });

        prod_tax_rate.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    if (!s.toString().endsWith(".")&&Double.parseDouble(s.toString()) >= 0) {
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

    private void initData() {
        // With tax off, the rate input and the tax amount are hidden, and Total and getDiscount
        // add no tax.
        if (s_product_tax == 0) {
            prod_tax_rate_tv.setVisibility(View.GONE);
            prod_tax_rate_all.setVisibility(View.GONE);
        }
        if (s_product_tax == 0) {
            prod_tax_rate_textview.setVisibility(View.GONE);
            prod_tax_rate.setVisibility(View.GONE);
        }
        if (prod != null) {
            try {
                // Builds the title as name/model/spec[unit]; e.g. name "Pen", model "A1", spec
                // "-", unit "box" gives "Pen/A1[box]", since a spec of "-" is left out.
                String suffix = "";
                if (prod.getString("model").length() > 0) {
                    suffix = "/" + prod.getString("model");
                }
                if (prod.getString("spec").length() > 0 && !prod.getString("spec").equals("-")) {
                    suffix += "/" + prod.getString("spec");
                }
                if (prod.getString("unit").length() > 0) {
                    suffix += "[" + prod.getString("unit") + "]";
                }
                prod_title.setText(prod.getString("name") + suffix);
                prod_lnum.setText(prod.getString("lnum") + prod.getString("unit"));
                // The quantity always starts at 1, formatted with num_n.
                prod_num.setText(BaseUtils.getpoint("1", num_n));
                // ¥ and RMB use the plain "price"; any other currency looks up its price in the
                // "str_price" object keyed by the currency symbol.
                if (moneymult.equals("¥") || moneymult.equals("RMB")) {
                    prod_price.setText(BaseUtils.getpoint(prod.getString("price"), pricen));
                } else {
                    JSONObject str_price = prod.getJSONObject("str_price");
                    prod_price.setText(BaseUtils.getpoint(str_price.getString(moneymult), pricen));
                }
                try {
                    // The tax rate comes from the intent, not the product; a failure here is
                    // ignored so the rest of the setup isn't undone.
                    prod_tax_rate.setText(intent.getStringExtra("tax_rate"));
                } catch (Exception e) {
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Inverts Total: discount percent = entered total / (price × num plus tax) × 100, ignoring the
     * current discount. E.g. price 10, num 3, tax 13 gives a base of 33.9, so an entered total of
     * 30.51 gives 90.
     */
    private String getDiscount(String hj, double num) {
        String dis ="100";
        double prod_hj_zong = 0;
        try {
            prod_hj_zong = Double.parseDouble(prod_price.getText().toString()) * num;
            double prod_hj_s = 0;
            // A missing or unreadable tax rate counts as zero tax, not an error.
            if (s_product_tax == 1) {
                try {
                    prod_hj_s = prod_hj_zong * (Double.parseDouble(prod_tax_rate.getText().toString()) / 100);
                } catch (Exception e) {
                    prod_hj_s = 0;
                }
            }
            prod_hj_zong += prod_hj_s;
        }catch (Exception e){
            e.printStackTrace();
        }
        // When price or quantity is zero or unreadable, the base stays 0 and the discount falls
        // back to "100" to avoid dividing by zero.
        if (prod_hj_zong > 0) {
            dis = (Double.parseDouble(hj) / prod_hj_zong * 100) + "";
        }
        return BaseUtils.getTwopoint(dis);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.prod_detail_add_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.confirm:
                // Confirming shows the choice dialog; the result is only sent once a button in it
                // is pressed.
                ShowDialog();
                break;
            case android.R.id.home:
                finish();
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void ShowDialog() {
        AlertDialog.Builder ad = new AlertDialog.Builder(this);
        ad.setTitle("提示");
        // Not cancelable, so the activity finishes only through one of the two buttons.
        ad.setCancelable(false);
        ad.setMessage("添加成功！");
        // Both buttons write the same fields into the product; they differ only in "goon", which
        // tells the caller whether to open this screen again for another product.
        ad.setPositiveButton("继续添加", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                try {
                    prod.put("_id", "0");
                    prod.put("price", prod_price.getText().toString());
                    prod.put("prod_num", prod_num.getText().toString());
                    prod.put("prod_discount", prod_discount.getText().toString());
                    prod.put("prod_tax_rate", prod_tax_rate.getText().toString());
                    prod.put("bz", prod_remark.getText().toString());
                    // Totals are stored without the currency prefix so the caller gets plain
                    // numbers.
                    prod.put("prod_hj", prod_hj.getText().toString().replace(moneymult, ""));
                    prod.put("prod_tax_rate_all", prod_tax_rate_all.getText().toString().replace(moneymult, ""));
                    prod.put("tax_rate", intent.getStringExtra("tax_rate"));
                    prod.put("s_product_tax", s_product_tax);
                    prod.put("moneymult", moneymult);
                    prod.put("goon", true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                intent.putExtra("prod", prod.toString());
                // Result code 1 carries the product JSON in the "prod" extra of the same intent
                // that started this activity.
                setResult(1, intent);
                finish();
            }
        });
        ad.setNegativeButton("完成", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                try {
                    prod.put("_id", "0");
                    prod.put("price", prod_price.getText().toString());
                    prod.put("prod_num", prod_num.getText().toString());
                    prod.put("prod_discount", prod_discount.getText().toString());
                    prod.put("prod_tax_rate", prod_tax_rate.getText().toString());
                    prod.put("bz", prod_remark.getText().toString());
                    prod.put("prod_hj", prod_hj.getText().toString().replace(moneymult, ""));
                    prod.put("prod_tax_rate_all", prod_tax_rate_all.getText().toString().replace(moneymult, ""));
                    prod.put("tax_rate", intent.getStringExtra("tax_rate"));
                    prod.put("s_product_tax", s_product_tax);
                    prod.put("moneymult", moneymult);
                    prod.put("goon", false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                intent.putExtra("prod", prod.toString());
                setResult(1, intent);
                finish();
            }
        });
        ad.show();
    }

    private Handler handler;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.prod_num_jia:
                double num = Prod_Details_EditActivity.parseNum(prod_num.getText().toString());
                // Setting the text also fires the quantity watcher, which runs Total as well, so
                // the total is computed twice with the same result.
                if (num >= 0) {
                    num += 1;
                    prod_num.setText(BaseUtils.getpoint(num + "", num_n));
                    Total(num);
                }
                break;
            case R.id.prod_num_jian:
                double num1 = Prod_Details_EditActivity.parseNum(prod_num.getText().toString());
                // Decrease acts only while the quantity is above zero, so pressing it at 0 does
                // nothing.
                if (num1 > 0) {
                    num1 -= 1;
                    prod_num.setText(BaseUtils.getpoint(num1 + "", num_n));
                    Total(num1);

                }
                break;
            case R.id.prod_tax_rate:
                showSelecttax_rate();
                break;
        }

    }

    /**
     * Line total = price × num × discount/100, plus tax on that discounted amount when tax is on;
     * e.g. price 10, num 3, discount 90 gives 27, tax 13 adds 3.51, and prod_hj shows 30.51 before
     * formatting by BaseUtils.getTwopoint.
     */
    private void Total(double num) {
        try {
            double count_all = Double.parseDouble(prod_price.getText().toString()) * num;
            // An empty discount counts as no discount, not as zero.
            if (prod_discount.getText().toString().length() > 0) {
                count_all *= (Double.parseDouble(prod_discount.getText().toString()) / 100);
            }
            double prod_tax_rate_all_text = 0;
            if (s_product_tax == 1) {
                try {
                    prod_tax_rate_all_text = count_all * (Double.parseDouble(prod_tax_rate.getText().toString()) / 100);
                } catch (Exception e) {
                    prod_tax_rate_all_text = 0;
                }
            }
            count_all += prod_tax_rate_all_text;
            // Writing prod_hj fires its watcher; while the discount has text, isSetHJ keeps that
            // watcher from recomputing it, so a typed discount stays as entered, and an empty
            // discount is filled in from this total.
            isSetHJ = prod_discount.getText().length() > 0;
            prod_hj.setText(moneymult + BaseUtils.getTwopoint(count_all + ""));
            isSetHJ = false;
            prod_tax_rate_all.setText(moneymult + BaseUtils.getTwopoint(prod_tax_rate_all_text + ""));
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void showSelecttax_rate() {
        // Preselects the entry that matches the current rate text, or the first entry ("0") when
        // none matches.
        int selected = 0;
        final String[] tax_rate =
                {"0", "1", "3", "5", "6", "7", "8", "10", "13", "15", "17", "20", "25", "30", "40", "50"};
        for (int i = 0; i < tax_rate.length; i++) {
            if (prod_tax_rate.getText().toString().equals(tax_rate[i])) {
                selected = i;
            }
        }
        AlertDialog mDialog = new AlertDialog.Builder(this).setTitle("税率").setSingleChoiceItems(tax_rate, selected, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Setting the text already fires the tax-rate watcher, and Total is then called
                // once more directly.
                prod_tax_rate.setText(tax_rate[which]);
                Total(Double.parseDouble(prod_num.getText().toString()));
                dialog.dismiss();
            }
        }).create();
        mDialog.show();
    }

}
