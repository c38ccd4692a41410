/*
 * Runs a report hub screen. On create and on every restart it shows a progress dialog that Back
 * cannot cancel, then asks dodayrep for counts (code 0) and for the status of today's and
 * yesterday's report (codes 1 and 2); the JSON replies arrive at one Handler that switches on
 * those codes. The replies set the hint icons, the where filter, the cached report fields and the
 * todayRB/yesterdayRB flags. The six tiles open WebViewActivity on hash-route URLs built from the
 * stored base URL. The floating button opens a full-screen popup whose entries open
 * RichTextActivity with the cached fields, open the web view of an already submitted report, or
 * start SayDayrepActivity for a result that becomes another web view.
 */
package com.pelsazo.zzb.rzybao;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelsazo.zzb.R;
import com.pelsazo.zzb.WebViewActivity;
import com.pelsazo.zzb.util.BaseUtils;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class RZYBaoActivity extends AppCompatActivity implements View.OnClickListener  {
    /**
     * Hold today's weekday text and two-digit day of month; both are set once in onCreate and are
     * not refreshed by onRestart.
     */
    private TextView rzybao_week;
    private TextView rzybao_day;
    /**
     * The wd* tiles open lists with type=myself and the xj* tiles open lists with type=underline,
     * for day, week and month in that order; each one routes its clicks to this activity's
     * onClick.
     */
    private LinearLayout rzybao_wdrb;
    private LinearLayout rzybao_wdzb;
    private LinearLayout rzybao_wdyb;
    private LinearLayout rzybao_xjrb;
    private LinearLayout rzybao_xjzb;
    private LinearLayout rzybao_xjyb;

    /**
     * Each icon is shown only while its matching count in the last successful code-0 reply is
     * above zero.
     */
    private ImageView day0_hint;
    private ImageView day1_hint;
    private ImageView week0_hint;
    private ImageView week1_hint;
    private ImageView month0_hint;
    private ImageView month1_hint;

    /**
     * The one receiver for all three reply codes; it must exist before getData runs, because
     * getData hands it to dodayrep.
     */
    private Handler handler;

    private SharedPreferences sp;

    /**
     * Issues the count and status requests; it is assigned in onCreate before the first getData
     * call.
     */
    private doDayrep dodayrep;

    private  String today;
    private  String yesterday;
    /**
     * Filter string taken from the last successful code-0 reply and appended as where1 only to the
     * underling day list URL; it stays empty until such a reply arrives.
     */
    private String where="";
    /**
     * Starts true and becomes false only when a status reply has ret 0 with the exact "already
     * submitted" errmsg; false switches the popup entry from editing to viewing that day's report.
     */
    private Boolean todayRB=true;
    private Boolean yesterdayRB=true;
    /**
     * Screen position of the floating button, recorded on focus changes; the button's click does
     * nothing while it is still null.
     */
    Point p;

    /**
     * Cached from status replies with ret 1; until one arrives they stay null and are still passed
     * as extras to RichTextActivity.
     */
    private String today_msg;
    private String today_zj;
    private String today_jh;
    private String today_wtime;
    private String today_zjchk;
    private String today_jhchk;
    private String yesterday_msg;
    private String yesterday_zj;
    private String yesterday_jh;
    private String yesterday_wtime;
    private String yesterday_zjchk;
    private String yesterday_jhchk;

    private ProgressDialog pd; //定义进度条
    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so its font handling applies to views inflated
        // by this activity.
        super.attachBaseContext( CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rzybao);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The private UserInfo preferences must hold a non-empty underling value for the
        // subordinate tiles to stay visible.
        sp=getSharedPreferences("UserInfo", MODE_PRIVATE);
        if(sp.getString("underling", "").length()==0){ //没下级
            LinearLayout rzybao_xj=(LinearLayout)findViewById(R.id.rzybao_xj);
            rzybao_xj.setVisibility(View.GONE);
        }


        FloatingActionButton fab=(FloatingActionButton) findViewById(R.id.rzybao_fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (p != null)
                    showPopup(RZYBaoActivity.this, p);
            }
        });

        rzybao_week=(TextView)findViewById(R.id.rzybao_week);
        rzybao_day=(TextView)findViewById(R.id.rzybao_day);
        rzybao_wdrb=(LinearLayout)findViewById(R.id.rzybao_wdrb);
            rzybao_wdrb.setOnClickListener(this);
        rzybao_wdzb=(LinearLayout)findViewById(R.id.rzybao_wdzb);
            rzybao_wdzb.setOnClickListener(this);
        rzybao_wdyb=(LinearLayout)findViewById(R.id.rzybao_wdyb);
            rzybao_wdyb.setOnClickListener(this);
        rzybao_xjrb=(LinearLayout)findViewById(R.id.rzybao_xjrb);
            rzybao_xjrb.setOnClickListener(this);
        rzybao_xjzb=(LinearLayout)findViewById(R.id.rzybao_xjzb);
            rzybao_xjzb.setOnClickListener(this);
        rzybao_xjyb=(LinearLayout)findViewById(R.id.rzybao_xjyb);
            rzybao_xjyb.setOnClickListener(this);

        day0_hint=(ImageView)findViewById(R.id.day0_hint);
        day1_hint=(ImageView)findViewById(R.id.day1_hint);
        week0_hint=(ImageView)findViewById(R.id.week0_hint);
        week1_hint=(ImageView)findViewById(R.id.week1_hint);
        month0_hint=(ImageView)findViewById(R.id.month0_hint);
        month1_hint=(ImageView)findViewById(R.id.month1_hint);

        // Created on the main thread inside onCreate, so handleMessage runs on the UI thread and
        // can change views directly; msg.what is the code given to dodayrep in getData.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        final JSONObject res = (JSONObject)msg.obj;
                        Log.i("##debug", res.toString()  );

                        try {
                            // A missing key throws JSONException part-way through. For example, a
                            // ret 1 reply without day1 updates where and day0_hint, leaves the
                            // other icons as they were, and toasts the raw reply.
                            if (res.getInt("ret") == 1) {
                                where=res.getString("where");

                                // Each count shows its hint icon when above 0 and hides it
                                // otherwise, so a later refresh clears stale markers.
                                int day0 = res.getInt("day0");
                                day0_hint.setVisibility(day0 > 0 ? View.VISIBLE : View.GONE);
                                int day1 = res.getInt("day1");
                                day1_hint.setVisibility(day1 > 0 ? View.VISIBLE : View.GONE);
                                int week0 = res.getInt("week0");
                                week0_hint.setVisibility(week0 > 0 ? View.VISIBLE : View.GONE);
                                int week1 = res.getInt("week1");
                                week1_hint.setVisibility(week1 > 0 ? View.VISIBLE : View.GONE);
                                int month0 = res.getInt("month0");
                                month0_hint.setVisibility(month0 > 0 ? View.VISIBLE : View.GONE);
                                int month1 = res.getInt("month1");
                                month1_hint.setVisibility(month1 > 0 ? View.VISIBLE : View.GONE);
                            }

                        } catch (JSONException e2) {
                            Toast.makeText(getApplicationContext(), res.toString(), Toast.LENGTH_LONG).show();
                        }
                        break;
                    case 1:
                        final JSONObject dayrep_today = (JSONObject)msg.obj;
                        Log.i("##debug", "dayrep_today  "+dayrep_today.toString());
                        try {
                            // On ret 1 the six fields are assigned in order, so a missing key
                            // leaves the earlier ones updated and the later ones holding their old
                            // values.
                            if (dayrep_today.getInt("ret") == 1) {
                                today_msg=dayrep_today.getString("msg");
                                today_zj=dayrep_today.getString("zj");
                                today_jh=dayrep_today.getString("jh");
                                today_wtime=dayrep_today.getString("wtime");
                                today_zjchk=dayrep_today.getString("zjchk");
                                today_jhchk=dayrep_today.getString("jhchk");
                            }
                             else if (dayrep_today.getInt("ret") == 0
                                    && dayrep_today.getString("errmsg").equals("日报已提交，无法操作"))
                                todayRB=false;


                        } catch (JSONException e2) {
                            Toast.makeText(getApplicationContext(), dayrep_today.toString(), Toast.LENGTH_LONG).show();
                        }
                        break;
                    case 2:

                        // Only the yesterday reply closes the dialog; the code 0 and code 1
                        // replies never touch it, so either may still be outstanding after it
                        // closes.
                        if (pd != null) {
                            pd.dismiss();
                        }
                        final JSONObject dayrep_yesterday = (JSONObject)msg.obj;
                        Log.i("##debug", "dayrep_yesterday  "+dayrep_yesterday.toString());
                        try {
                            if (dayrep_yesterday.getInt("ret") == 1) {
                                yesterday_msg=dayrep_yesterday.getString("msg");
                                yesterday_zj=dayrep_yesterday.getString("zj");
                                yesterday_jh=dayrep_yesterday.getString("jh");
                                yesterday_wtime=dayrep_yesterday.getString("wtime");
                                yesterday_zjchk=dayrep_yesterday.getString("zjchk");
                                yesterday_jhchk=dayrep_yesterday.getString("jhchk");
                            }
                            else if (dayrep_yesterday.getInt("ret") == 0
                                    && dayrep_yesterday.getString("errmsg").equals("日报已提交，无法操作"))
                                yesterdayRB=false;
                        } catch (JSONException e2) {
                            Toast.makeText(getApplicationContext(), dayrep_yesterday.toString(), Toast.LENGTH_LONG).show();
                        }
                        break;

                }
                super.handleMessage(msg);
            }
        };
        // Built with the application context, so it does not hold a reference to this activity.
        dodayrep=dodayrep.doDayrep(getApplicationContext());

        today= BaseUtils.getDate(new Date().getTime(), "yyyy-MM-dd");
        // Yesterday is now minus 86,400,000 ms (24 × 60 × 60 × 1000), formatted the same
        // yyyy-MM-dd way as today.
        yesterday=BaseUtils.getDate(new Date().getTime()-86400000, "yyyy-MM-dd");
        rzybao_day.setText(BaseUtils.getDate(new Date().getTime(), "dd"));

        rzybao_week.setText(BaseUtils.getWeek(new Date()));

        // The first load; onRestart repeats it each time the user returns to this screen.
        getData();

    }

        @Override
        public void onClick(View v){
            // Base address read from the local "URL" property; each case appends a hash route in
            // which only type (myself or underline) and item (day, week or month) differ.
            String imgurl = BaseUtils.getLocalProperty("URL", getApplicationContext());
            Intent intent = new Intent(getApplicationContext(), WebViewActivity.class);
            switch (v.getId()){
                case R.id.rzybao_wdrb:
                    imgurl +="/mx/run/#!/c=report&a=list&type=myself&item=day&app=zzb";
                    intent.putExtra("imgurl", imgurl);
                    startActivity(intent);
                    break;
                case R.id.rzybao_wdzb:
                    imgurl +="/mx/run/#!/c=report&a=list&type=myself&item=week&app=zzb";
                    intent.putExtra("imgurl", imgurl);
                    startActivity(intent);
                    break;
                case R.id.rzybao_wdyb:
                    imgurl +="/mx/run/#!/c=report&a=list&type=myself&item=month&app=zzb";
                    intent.putExtra("imgurl", imgurl);
                    startActivity(intent);
                    break;
                case R.id.rzybao_xjrb:
                    // The only route that carries where1; it uses whatever the last code-0 reply
                    // set, or an empty value before any reply.
                    imgurl +="/mx/run/#!/c=report&a=list&type=underline&item=day&app=zzb" +
                            "&where1="+where;
                    intent.putExtra("imgurl", imgurl);
                    startActivity(intent);
                    break;
                case R.id.rzybao_xjzb:
                    imgurl +="/mx/run/#!/c=report&a=list&type=underline&item=week&app=zzb";
                    intent.putExtra("imgurl", imgurl);
                    startActivity(intent);
                    break;
                case R.id.rzybao_xjyb:
                    imgurl +="/mx/run/#!/c=report&a=list&type=underline&item=month&app=zzb";
                    intent.putExtra("imgurl", imgurl);
                    startActivity(intent);
                    break;
            }

        }

    @Override
    protected void onRestart(){
        super.onRestart();
        getData();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret;

        switch (item.getItemId()) {
            // The toolbar's up arrow simply finishes this activity and returns to whatever screen
            // is below it.
            case android.R.id.home:
                ret = true;
                finish();
                break;

                default:
                ret = super.onOptionsItemSelected(item);
                break;

        }

        return ret;
    }
    private void getData(){
        // A dialog still showing from an earlier run is dismissed before a new one replaces it.
        // Back cannot cancel it, so it stays until reply 2 or onDestroy.
        if (pd != null) {
            pd.dismiss();
        }
        pd = new ProgressDialog(this);
        pd.setMessage("正在获取数据...");
        pd.setCancelable(false);// 设置是否可以通过点击Back键取消
        pd.show();
        // Issues three requests, one per reply code; their replies may arrive in any order
        // relative to each other.
        dodayrep.getnum(handler,0);
        dodayrep.getstatus(handler,1,today);
        dodayrep.getstatus(handler,2,yesterday);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Runs on both gaining and losing focus and overwrites p each time with the button's
        // current on-screen x and y.
        int x[] = new int[2];
        FloatingActionButton fab=(FloatingActionButton) findViewById(R.id.rzybao_fab);
        fab.getLocationOnScreen(x);
        p = new Point();
        p.x = x[0];
        p.y = x[1];
        return;
    }

    private void showPopup(final Activity context, Point p) {
        // The popup is placed 30 px right and 30 px down from the window's top-left corner with
        // NO_GRAVITY; with MATCH_PARENT width and height it covers the screen.
        int OFFSET_X = 30;
        int OFFSET_Y = 30;
        LinearLayout viewGroup = (LinearLayout) context.findViewById(R.id.popup);
        LayoutInflater layoutInflater
                = (LayoutInflater) context
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // Inflates into R.id.popup if the current layout contains one, and returns the view that
        // the popup uses as its content.
        View layout = layoutInflater.inflate(R.layout.popup_rzybao, viewGroup);
        final PopupWindow popup = new PopupWindow(context);
        popup.setContentView(layout);


        popup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Focusable together with a background drawable lets the popup receive key input and be
        // dismissed by Back or an outside touch.
        popup.setFocusable(true);
        popup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popup.setBackgroundDrawable(new BitmapDrawable());

        popup.showAtLocation(layout, Gravity.NO_GRAVITY, OFFSET_X, OFFSET_Y);
        // The entry labels are rewritten only when a flag is false; otherwise they keep the
        // layout's own text.
        TextView jt=(TextView)layout.findViewById(R.id.jtrb);
        if (!todayRB)
            jt.setText("看今天日报");
        TextView zt=(TextView)layout.findViewById(R.id.ztrb);
        if (!yesterdayRB)
            zt.setText("看昨天日报");
        // Tapping the popup1 area closes the popup without opening anything.
        RelativeLayout close = (RelativeLayout) layout.findViewById(R.id.popup1);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });
        LinearLayout popup_xjtrb = (LinearLayout) layout.findViewById(R.id.popup_xjtrb);
        popup_xjtrb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();

                Intent i_today=new Intent();
                // A report not yet submitted opens the rich text editor pre-filled from the code-1
                // reply, with today's date string and the current weekday.
                if (todayRB==true) {
                    i_today.setClass(getApplicationContext(),
                            RichTextActivity.class);
                    i_today.putExtra("dayrep_time", today);
                    i_today.putExtra("dayrep_week", BaseUtils.getWeek(new Date()));
                    i_today.putExtra("dayrep_msg", today_msg);
                    i_today.putExtra("dayrep_zj", today_zj);
                    i_today.putExtra("dayrep_jh", today_jh);
                    i_today.putExtra("dayrep_wtime",today_wtime);
                    i_today.putExtra("dayrep_zjchk", today_zjchk);
                    i_today.putExtra("dayrep_jhchk", today_jhchk);
                }
                else{
                    // A submitted report opens the web view route with a=view and time set to
                    // today's date string.
                    i_today.setClass(getApplicationContext(), WebViewActivity.class);
                    String imgurl = BaseUtils.getLocalProperty("URL",getApplicationContext()) +
                            "/mx/run/#!/c=report&a=view&type=myself&item=day&time="+today+"&app=zzb";
                    i_today.putExtra("imgurl",imgurl);
                }

                startActivity(i_today);
            }
        });
        LinearLayout popup_sjtrb = (LinearLayout) layout.findViewById(R.id.popup_sjtrb);
        popup_sjtrb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                // Request code 107 is the value onActivityResult checks to open the page returned
                // by SayDayrepActivity.
                Intent intent=new Intent(RZYBaoActivity.this,SayDayrepActivity.class);
                startActivityForResult(intent,107);
            }
        });
        LinearLayout popup_xztrb = (LinearLayout) layout.findViewById(R.id.popup_xztrb);
        popup_xztrb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                Intent i_yesterday=new Intent();
                if (yesterdayRB==true) {
                    i_yesterday.setClass(getApplicationContext(),
                            RichTextActivity.class);
                    i_yesterday.putExtra("dayrep_time", yesterday);
                    // The weekday is computed from now minus 24 hours, the same offset used for
                    // the yesterday field, so the date and the weekday refer to the same day.
                    i_yesterday.putExtra("dayrep_week", BaseUtils.getWeek(new Date(new java.util.Date().getTime()-86400000)));
                    i_yesterday.putExtra("dayrep_msg", yesterday_msg);
                    i_yesterday.putExtra("dayrep_zj", yesterday_zj);
                    i_yesterday.putExtra("dayrep_jh", yesterday_jh);
                    i_yesterday.putExtra("dayrep_wtime",yesterday_wtime);
                    i_yesterday.putExtra("dayrep_zjchk", yesterday_zjchk);
                    i_yesterday.putExtra("dayrep_jhchk", yesterday_jhchk);
                }
                else{
                    i_yesterday.setClass(getApplicationContext(), WebViewActivity.class);
                    String imgurl = BaseUtils.getLocalProperty("URL",getApplicationContext()) +
                            "/mx/run/#!/c=report&a=view&type=myself&item=day&time="+yesterday+"&app=zzb";
                    i_yesterday.putExtra("imgurl",imgurl);
                }
                startActivity(i_yesterday);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 107) {
            String result="";
            // If reading the extra throws, for example when data is null, the error is printed and
            // result stays empty, so nothing is opened.
            try {
                result=data.getStringExtra("imgurl");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A non-empty result is treated as a path appended to the base URL and is opened in
            // the web view with a fixed title.
            if (result.length()>0){
                Intent i=new Intent(getApplicationContext(), WebViewActivity.class);
                i.putExtra("imgurl", BaseUtils.getLocalProperty("URL", getApplicationContext()) + result);
                i.putExtra("title", "日/周/月报");
                startActivity(i);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any dialog that is still showing, so no dialog window stays tied to the
        // destroyed activity, for example when it is closed before the code-2 reply arrives.
        if (pd != null) {
            pd.cancel();
        }
    }
}
