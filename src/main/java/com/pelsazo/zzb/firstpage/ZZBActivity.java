/*
 * Runs the app's main screen: a drawer with an expandable module menu, a toolbar with a
 * notification dot, a web view, and a list whose header shows two progress rings and three
 * counters. onCreate builds the views, creates the handler, fills the list, then asks doWelcome
 * for user data with reply code 2. Handling 2 loads the avatar and starts a refresh. The refresh
 * reply (0) rebuilds the list and the header, while load-more replies (1) append rows. Picker,
 * crop, scanner and contact results return through onActivityResult by request code, and granted
 * camera permissions resume the flows that were waiting for them.
 */
package com.pelsazo.zzb.firstpage;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.igexin.sdk.PushManager;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.readystatesoftware.viewbadger.BadgeView;
import com.soundcloud.android.crop.Crop;
import com.belnetia.alivesdk.service.PlayerMusicService;
import com.belnetia.teamin.actvity.GroupActivityKt;
import com.belnetia.teamin.model.TeaminHttp;
import com.belnetia.teamin.model.cfg;
import com.belnetia.teamin.view.Dialog_ok;
import com.pelsazo.zzb.CircleBar;
import com.pelsazo.zzb.DrawerMenuAdapterData;
import com.pelsazo.zzb.GuideNotificationActivity;
import com.pelsazo.zzb.GuideTXActivity;
import com.pelsazo.zzb.R;
import com.pelsazo.zzb.SetActivity;
import com.pelsazo.zzb.WebViewActivity;
import com.pelsazo.zzb.bean.DataBean;
import com.pelsazo.zzb.broadcast.SmsObserver;
import com.pelsazo.zzb.buildcustomer.BuildCustomerActivity;
import com.pelsazo.zzb.callrecord.CallRecordSetActivity;
import com.pelsazo.zzb.callrecord.MobileService;
import com.pelsazo.zzb.cti.CTIActivity;
import com.pelsazo.zzb.doWelcome;
import com.pelsazo.zzb.dynamicuser.DynamicUserActivity;
import com.pelsazo.zzb.jike.JiKeActivity;
import com.pelsazo.zzb.jike.doJiKe;
import com.pelsazo.zzb.kuaisuqiyong.AddCustActivity;
import com.pelsazo.zzb.kuaisuqiyong.ContactsActivity;
import com.pelsazo.zzb.kuaisuqiyong.InviteActivity;
import com.pelsazo.zzb.notification.NotificationActivity;
import com.pelsazo.zzb.order.OrderActivity;
import com.pelsazo.zzb.photopicker.PhotoPickerActivity;
import com.pelsazo.zzb.rzybao.RZYBaoActivity;
import com.pelsazo.zzb.search.SearchActivity;
import com.pelsazo.zzb.service.GTService;
import com.pelsazo.zzb.service.PushService;
import com.pelsazo.zzb.shake.ShakeActivity;
import com.pelsazo.zzb.sujisulukuaipai.JiLuPaiActivity;
import com.pelsazo.zzb.util.BaseUtils;
import com.pelsazo.zzb.util.FileUtil;
import com.pelsazo.zzb.util.ListenDayrep;
import com.pelsazo.zzb.util.PhoneInfo;
import com.pelsazo.zzb.vcard.BusinessCardActivity;
import com.zbar.lib.CaptureActivity;
import com.zbar.lib.GuideActivity;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Acts as its own listener for the navigation view and for most clickable views, and onClick tells
 * those views apart by ID.
 */
public class ZZBActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener {
    /**
     * Has the same value as the request code that onActivityResult treats as a picked contact.
     */
    private static final int CONTENT_URI = 1000;
    private static final int PICK_PHOTO = 1;
    /**
     * Holds either the bottom bar's quick-action view or the floating button, chosen in InitView
     * by the TeaminHttp enable flag; either one opens the same popup.
     */
    private View fab;
    private ImageView appbar_icon;
    private ImageView toolbar_title;
    /**
     * Set in onCreate and cleared in onDestroy, so it is null whenever this screen is not alive
     * and any reader must check for null first.
     */
    public static ZZBActivity instance=null;
    //菜單的adapter
    ArrayList<DrawerMenuAdapterData> menuAdapterData;
    /**
     * The "UserInfo" preferences supply the guide flags, the user's part key used in avatar file
     * names, the user and company names, the account type and the saved header data.
     */
    private SharedPreferences sp;
    private Handler handler;
    /**
     * Source of list pages, menu data and URL lookups; its asynchronous calls report back through
     * handler with the code passed to them.
     */
    private doZZB zzbData;
    //刷新
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * One listener is shared by the swipe gesture, the title tap and the automatic refresh, so
     * every refresh path resets the offset the same way.
     */
    SwipeRefreshLayout.OnRefreshListener onRefreshListener;
    private ArrayList<DataBean> listData;
    private XRecyclerView mRecyclerView;
    private MyAdapter mAdapter;
    /**
     * Offset passed to queryData: a refresh sets it to 0, and each load-more raises it by 20
     * before fetching, so the reply reads the next block.
     */
    private int loadMoreCount=0;

    private LinearLayout ksqy;
    private LinearLayout seting;
    private LinearLayout callRecord,cti,qgn;
    //點擊返回鍵的標識，2秒內雙擊
    private long exitTime = 0;

    //drawermenu
    private ExpandableListView elistView;
    /**
     * The adapter reads parent (group titles) and map (child titles keyed by group title)
     * directly, so the two must stay consistent; both are replaced in onResume.
     */
    MyExpandableListAdapter adapter;
    List<String> parent=null;
    Map<String,List<String>> map=null;
    private BadgeView badge;
    private ImageView header_icon;
    private TextView header_name;
    private TextView header_com;
    /**
     * Each pair is a number view and a unit view; infoData splits one formatted amount across
     * them.
     */
    private TextView hk,hk_dw;
    private TextView qy,qy_dw;
    private TextView kh,kh_dw;
    private TextView jk;
    private LinearLayout huikuan,qianyue,kehu,jike;



    View viewTeamin,viewSYK;
    /**
     * Wraps the base context with the Calligraphy wrapper so that views inflated by this activity
     * get its font handling.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    private CircleBar circleBar1,circleBar2;
    private WebView mWebView;
    private Toolbar toolbar;
    /**
     * hint is set in onCreateOptionsMenu to the second child of the notification action view; the
     * refresh handler shows or hides it and opening notifications hides it.
     */
    private View hint,notification;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zzb);

        MobileService.serStart(this);

        // Both push calls pass the application context, so the registration is not tied to this
        // activity; PushService is the SDK's service and GTService receives its intents.
        PushManager.getInstance().initialize(this.getApplicationContext(), PushService.class);
        PushManager.getInstance().registerPushIntentService(this.getApplicationContext(), GTService.class);
        instance = this;
        sp = getSharedPreferences("UserInfo", MODE_PRIVATE);
        zzbData=doZZB.doZZB(getApplicationContext());

        InitView();
        InitHandler();
        initData();
        // The reply comes as message 2, which sets the avatars and names and then starts the first
        // refresh.
        doWelcome doWel=doWelcome.doWelcome(getApplicationContext());
        doWel.getUserData(handler, 2);


        // guide_notification defaults to true, so the notification guide opens with request code
        // 0. Its result decides in onActivityResult between the tips guide and the quick-start
        // popup.
        if (sp.getBoolean("guide_notification", true)) {
            Intent intent = new Intent(this, GuideNotificationActivity.class);
            startActivityForResult(intent, 0);
        }
        //音乐
        SharedPreferences liveSp = getSharedPreferences("liveset", MODE_PRIVATE);
        // swmusic in the "liveset" preferences defaults to true, so the music service starts
        // unless that setting has been turned off.
        if (liveSp.getBoolean("swmusic", true)) {
            Intent musicIntent = new Intent(getBaseContext(), PlayerMusicService.class);
            startService(musicIntent);
        }

        SmsObserver.startSmsObserver(this);
    }
    /**
     * Shows the first page from zzbData at the current offset (0 here) before any refresh reply
     * arrives.
     */
    private void initData() {
        listData = zzbData.queryData(loadMoreCount);
        mAdapter = new MyAdapter(ZZBActivity.this, listData);
        mRecyclerView.setAdapter(mAdapter);
    }
    /**
     * The handler is created on the main thread in onCreate, so its replies touch views safely.
     * Codes: 0 refresh done, 1 load-more done, 2 user data ready, 3 avatar upload reply, 100
     * today's count.
     */
    private void InitHandler() {
        handler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0:{
                        // guide_tx defaults to true, so the tips guide opens with request code 1
                        // on every refresh reply while the flag is still true.
                        if (sp.getBoolean("guide_tx", true)){
                            Intent i = new Intent(ZZBActivity.this, GuideTXActivity.class);
                            startActivityForResult(i, 1);
                        }
                        // A null or odd msg.obj leaves info empty, and parsing "" then throws
                        // JSONException, which skips the header and hint update but still rebuilds
                        // the list.
                        String info="";
                        try {
                            info=msg.obj.toString();
                        }catch (Exception c){
                        }
                        // Both loading indicators are stopped before parsing, so they end even
                        // when the reply cannot be used.
                        mRecyclerView.refreshComplete();
                        swipeRefreshLayout.setRefreshing(false);
                        try {
                            final JSONObject info_json=new JSONObject(info);
                            // The header update runs 100 ms later on a fresh handler; info_json is
                            // final so the Runnable can capture it.
                            new Handler().postDelayed(new Runnable(){
                                public void run() {
                                    infoData(info_json);
                                }
                            }, 100);
                            // tz_tm is sent in seconds; appending "000" gives milliseconds to
                            // compare with the stored t1. For example, "5" becomes 5000, and with
                            // t1 at its default 0 the dot shows.
                            if(sp.getLong("t1", 0)<Long.parseLong(info_json.getString("tz_tm")+"000")){
                                hint.setVisibility(View.VISIBLE);
                            }else{
                                hint.setVisibility(View.GONE);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Replaces the adapter with a new list at offset 0 (set by the refresh),
                        // which drops any rows that earlier load-mores had appended.
                        listData = zzbData.queryData(loadMoreCount);
                        mAdapter = new MyAdapter(ZZBActivity.this, listData);
                        mRecyclerView.setAdapter(mAdapter);
                    }
                    break;
                    case 1:{
                        // Load-more appends the page at the advanced offset to the existing list
                        // and notifies the current adapter, so the scroll position is kept.
                        ArrayList<DataBean> list= zzbData.queryData(loadMoreCount);
                        for (DataBean dataBean:list){
                            listData.add(dataBean);
                        }
                        mAdapter.notifyDataSetChanged();
                        mRecyclerView.loadMoreComplete();
                    }
                    break;
                    case 2:{
                        // Prefers the icon string stored in doWelcome's record for the user's
                        // part; any failure in that lookup leaves icon empty.
                        String icon="";
                        try {
                            doWelcome doWel=doWelcome.doWelcome(getApplicationContext());
                            icon=doWel.queryData(sp.getString("part", " ")).getSpic();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Bitmap bitmap=null;
                        // A string icon is decoded only when it is non-empty. If no bitmap
                        // results, the saved file iconPath + part + ".jpg" is tried next, and
                        // after that the default icon.
                        if(icon!=null&&icon.length()>0){
                            bitmap= BaseUtils.convertStringToIcon(icon);
                        }
                        if(bitmap!=null){
                            Bitmap mbitmap =  BaseUtils.toRoundBitmap(bitmap);
                            appbar_icon.setImageBitmap(mbitmap);
                            header_icon.setImageBitmap(mbitmap);
                        }else{
                            if(FileUtil.isExistFile(DynamicUserActivity.iconPath
                                    + sp.getString("part", "")+".jpg")){
                                Bitmap pp=BitmapFactory.decodeFile(DynamicUserActivity.iconPath
                                        + sp.getString("part", "")+".jpg");
                                appbar_icon.setImageBitmap(BaseUtils.toRoundBitmap(pp));
                            }else{
                                appbar_icon.setImageResource(R.mipmap.ic_tx);
                            }
                        }
                        // When the saved file exists, the drawer icon is set from it even if a
                        // string icon was already applied, so for the drawer the file wins but the
                        // app bar keeps the string icon.
                        if(FileUtil.isExistFile(DynamicUserActivity.iconPath
                                + sp.getString("part", "")+".jpg")){
                            Bitmap pp=BitmapFactory.decodeFile(DynamicUserActivity.iconPath
                                    + sp.getString("part", "")+".jpg");
                            header_icon.setImageBitmap(BaseUtils.toRoundBitmap(pp));
                        }
                        header_name.setText(sp.getString("username"," "));
                        header_com.setText(sp.getString("comname", " "));
                        //自动刷新
                        new Handler().postDelayed(new Runnable(){

                            public void run() {
                                swipeRefreshLayout.setRefreshing(true);
                                onRefreshListener.onRefresh();
                            }
                        }, 100);
                    }

                    break;
                    case 3:{
                        // After the avatar upload reply, user data is fetched again, which returns
                        // as message 2 and so redraws the icons and refreshes once more.
                        doWelcome doWel=doWelcome.doWelcome(getApplicationContext());
                        doWel.getUserData(handler, 2);
                    }
                    break;
                    case 100:{
                        try{
                            // Shows the "today" value; a non-string obj, bad JSON or a missing key
                            // is caught and leaves the text as it was.
                            JSONObject jk_tongji=new JSONObject((String)msg.obj);
                            jk.setText(jk_tongji.getString("today"));

                        }catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                }
            }
        };
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        instance=null;
    }

    View redDotTeamin;
    /**
     * This method is public so other code can toggle the bottom bar's red dot; it needs
     * redDotTeamin, which InitView sets on its first line.
     */
    public void showredDotTeamin(boolean b){
        if(b){
            redDotTeamin.setVisibility(View.VISIBLE);
        }else{
            redDotTeamin.setVisibility(View.GONE);
        }
    }

    private void InitView() {
        redDotTeamin = findViewById(R.id.new_red_dot);
        showredDotTeamin(false);

        // With the team feature on, the bottom bar's views are wired and its quick-action view
        // replaces the floating button. With it off, the bottom bar is hidden and the floating
        // button is used.
        if(TeaminHttp.INSTANCE.getEnable()){
            viewTeamin = findViewById(R.id.viewTeamin);
            viewTeamin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(GroupActivityKt._GroupActivity(ZZBActivity.this, true));
                }
            });

            findViewById(R.id.viewJK).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(ZZBActivity.this, JiKeActivity.class));
                }
            });

            fab = findViewById(R.id.viewQuick);
            findViewById(R.id.fab).setVisibility(View.GONE);



            findViewById(R.id.viewSYK).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String packageName = "com.pelsazo.newtoc";
                    Intent launchIntent = getPackageManager().getLaunchIntentForPackage(packageName);
                    // If the companion app is installed, it is opened through a custom-scheme URI
                    // carrying the company, part, key and IMEI, each URL-encoded, and setPackage
                    // limits the intent to that app. Otherwise a dialog offers a download link.
                    if (launchIntent != null) {
                        Uri uri = Uri.parse(
                                "xtoolsnewtoc://com="+ URLEncoder.encode(cfg.getUserDat().getCcn())
                                        + "&part=" + URLEncoder.encode(cfg.getUserDat().getPart())
                                        + "&key="+ URLEncoder.encode(cfg.getUserDat().getKey())
                                        +"&imei="+ URLEncoder.encode(PhoneInfo.getIMEI(getApplicationContext()))
                        );
                        Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                        intent.setPackage(packageName);
                        startActivity(intent);
                    } else {
                        Dialog_ok dio=new Dialog_ok(ZZBActivity.this);
                        dio.setBtnText("下载", "取消");
                        dio.show("需下载\"三一客plus\"版才可使用", new Runnable(){

                            @Override
                            public void run() {
                                Uri uri = Uri.parse("http://www.vendor.example/toc/tocplus.apk");
                                Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                                startActivity(intent);
                            }

                        });
                    }
                }
            });
        }else{
            findViewById(R.id.viewBotLine).setVisibility(View.GONE);
            findViewById(R.id.viewBotView).setVisibility(View.GONE);
            fab = findViewById(R.id.fab);
        }

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopup(ZZBActivity.this);
            }
        });

        // The title is blanked because an image view in the toolbar stands in for it; tapping that
        // image scrolls to the top and refreshes.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        toolbar_title=(ImageView)findViewById(R.id.toolbar_title);
        toolbar_title.setOnClickListener(this);
        setSupportActionBar(toolbar);

        final DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle ties the toolbar's navigation button to the drawer. syncState sets its icon,
        // which the custom icon then replaces.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        toolbar.setNavigationIcon(R.mipmap.ic_left);

        //webview
        mWebView = (WebView) findViewById(R.id.firstpage_webview);
        // The web view loads the home route through BaseUtils.autoLogin, which builds the full URL
        // from this route and the app context.
        String url=BaseUtils.autoLogin("#!/c=home&a=index", getApplicationContext());
        mWebView.loadUrl(url);
        //recyclerview
        mRecyclerView = (XRecyclerView)findViewById(R.id.xrecyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        // The recycler's own pull refresh is off and its onRefresh is empty, because the
        // surrounding SwipeRefreshLayout handles refreshing; only load-more is used here.
        mRecyclerView.setPullRefreshEnabled(false);
        //设置可加载更多
        mRecyclerView.setLoadingMoreEnabled(true);
        //设置加载更多的风格
        mRecyclerView.setLaodingMoreProgressStyle(7);

        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                // After a one-second delay the offset rises by 20 and a fetch starts; the reply as
                // message 1 reads at the new offset, so the offsets go 0, 20, 40 as the user keeps
                // scrolling.
                new Handler().postDelayed(new Runnable(){
                    public void run() {
                        loadMoreCount=loadMoreCount+20;
                        zzbData.getFirstPageData(handler, 1);
                    }
                }, 1000);
            }
        });

        //头啊
        View Header = getLayoutInflater().inflate(R.layout.content_dongtai, null);
        Header.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
        circleBar1 = (CircleBar)Header.findViewById(R.id.circle1);
        circleBar1.setWheelPaintColor(0xffee9076);
        // Placeholder before any data: a 3-degree sweep labelled "0万" and "0%". The first argument
        // is a sweep in degrees, as the scaling in infoData shows.
        circleBar1.setProgress(3,"0万", "0%", 0xffee9076);
        //启动Custom动画
        circleBar1.startCustomAnimation();
        circleBar2 = (CircleBar)Header.findViewById(R.id.circle2);
        circleBar2.setWheelPaintColor(0xff54d2c6);
        circleBar2.setProgress(3,"0万", "0%", 0xff54d2c6);
        //启动Custom动画
        circleBar2.startCustomAnimation();

        hk=(TextView)Header.findViewById(R.id.hk);
        hk_dw=(TextView)Header.findViewById(R.id.hk_dw);
        qy=(TextView)Header.findViewById(R.id.qy);
        qy_dw=(TextView)Header.findViewById(R.id.qy_dw);
        kh=(TextView)Header.findViewById(R.id.kh);
        kh_dw=(TextView)Header.findViewById(R.id.kh_dw);
        jk=(TextView)Header.findViewById(R.id.jk);

        huikuan=(LinearLayout)Header.findViewById(R.id.huikuan);
        huikuan.setOnClickListener(this);
        qianyue=(LinearLayout)Header.findViewById(R.id.qianyue);
        qianyue.setOnClickListener(this);
        kehu=(LinearLayout)Header.findViewById(R.id.kehu);
        kehu.setOnClickListener(this);
        jike=(LinearLayout)Header.findViewById(R.id.jike);
        jike.setOnClickListener(this);

        // Fills the header right away from the last saved deskdata_info. The "{}" default parses
        // to an empty object, which infoData ignores.
        try {
            infoData(new JSONObject(sp.getString("deskdata_info", "{}")));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        mRecyclerView.addHeaderView(Header);


        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        // Resets the offset and starts two fetches: the page data, which replies 0, and today's
        // count from doJiKe, which replies 100.
        onRefreshListener=new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefreshLayout.setRefreshing(true);
                loadMoreCount=0;
                zzbData.getFirstPageData(handler, 0);
                new doJiKe(ZZBActivity.this).getJiKeByCmd(handler, 100, null);
            }
        };
        swipeRefreshLayout.setOnRefreshListener(onRefreshListener);

        //drawer
        View headerView = navigationView.getHeaderView(0);
        header_icon=(ImageView) headerView.findViewById(R.id.header_icon);
        header_icon.setOnClickListener(this);
        header_name=(TextView)headerView.findViewById(R.id.header_name);
        header_com=(TextView)headerView.findViewById(R.id.header_com);

        appbar_icon=(ImageView)findViewById(R.id.app_bar_icon);

        seting=(LinearLayout)findViewById(R.id.activity_zzb_set);
        seting.setOnClickListener(this);
        callRecord=(LinearLayout)findViewById(R.id.activity_zzb_callrecord);
        callRecord.setOnClickListener(this);
        cti=(LinearLayout)findViewById(R.id.activity_zzb_cti);
        cti.setOnClickListener(this);
        qgn=(LinearLayout)findViewById(R.id.activity_zzb_qgn);
        qgn.setOnClickListener(this);

        ksqy=(LinearLayout) findViewById(R.id.activity_zzb_ksqy);
        ksqy.setOnClickListener(this);

        //drawer elistViewadapter
        elistView = (ExpandableListView) findViewById(R.id.zzb_expandablelistview);
        // 去掉列表前面的箭头
        elistView.setGroupIndicator(null);
        elistView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parentView,
                                        View v, int groupPosition, int childPosition, long id) {
                // The clicked child's title is looked up in zzbData for a relative path. The "工作台"
                // entry only closes the drawer; any other entry with a non-empty path opens in the
                // web view under the configured base URL.
                String title=map.get(parent.get(groupPosition)).get(childPosition);
                String imgurl=zzbData.getItem(title);
                if(title.equals("工作台")){
                    drawer.closeDrawers();
                }else{
                    if(imgurl.length()>0){
                        Intent intent=new Intent(getApplicationContext(), WebViewActivity.class);
                        intent.putExtra("imgurl", BaseUtils.getLocalProperty("URL",getApplicationContext())+imgurl);
                        intent.putExtra("title", title);
                        intent.addCategory(Intent.CATEGORY_HOME);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                }
                // Returning false reports the click as not consumed by this listener.
                return false;
            }
        });
    }
    /**
     * Fills the header from a summary object, and an empty object changes nothing. yhkp and yqyp
     * are percentages scaled to a ring sweep: 45 gives (int)(45/100.0*360.0) = 162 degrees with
     * the label "45%".
     */
    public void infoData(JSONObject info_json){
        if(info_json.length()>0){
            try {
                circleBar1.setWheelPaintColor(0xffee9076);
                // Any failure in the ring block is caught as Exception, so the counters below are
                // still filled.
                circleBar1.setProgress((int)(info_json.getInt("yhkp")/100.0*360.0), BaseUtils.getCnStr(info_json.getString("yhk")), info_json.getInt("yhkp")+"%", 0xffee9076);
                circleBar1.startCustomAnimation();
                circleBar2.setWheelPaintColor(0xff54d2c6);
                circleBar2.setProgress((int)(info_json.getInt("yqyp")/100.0*360.0), BaseUtils.getCnStr(info_json.getString("yqy")), info_json.getInt("yqyp")+"%", 0xff54d2c6);
                circleBar2.startCustomAnimation();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // The formatted amount is split so that its last character becomes the unit: if
                // getCnStr returns "12万", the views show "12" and "万". A missing key falls back to
                // "0" and "元".
                String hk_str=BaseUtils.getCnStr(info_json.getString("hk"));
                hk.setText(hk_str.substring(0, hk_str.length()-1));
                hk_dw.setText(hk_str.substring(hk_str.length()-1, hk_str.length()));
            } catch (JSONException e) {
                hk.setText("0");
                hk_dw.setText("元");
            }
            try {
                String qy_str=BaseUtils.getCnStr(info_json.getString("qy"));
                qy.setText(qy_str.substring(0, qy_str.length()-1));
                qy_dw.setText(qy_str.substring(qy_str.length()-1, qy_str.length()));
            } catch (JSONException e) {
                qy.setText("0");
                qy_dw.setText("元");
            }

            try {
                // The customer count is shown as given, always with the unit "个"; a missing key
                // shows "0".
                kh.setText(info_json.getString("kh"));
                kh_dw.setText("个");
            } catch (JSONException e) {
                kh.setText("0");
                kh_dw.setText("个");
            }
        }
    }
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.zzb, menu);
        // The notification item uses a custom action view, so its clicks are set on that view
        // directly instead of arriving in onOptionsItemSelected.
        MenuItem item = menu.findItem(R.id.action_notification);
        View actionView = MenuItemCompat.getActionView(item);
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hint.setVisibility(View.GONE);

                Intent intent = new Intent(ZZBActivity.this, NotificationActivity.class);
                startActivity(intent);
            }
        });

        // Child 1 of the action view is the dot; keeping it in hint lets the refresh handler
        // toggle it.
        hint = ((ViewGroup) actionView).getChildAt(1);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        Intent intent=new Intent();

        switch (id){
            case R.id.action_search:
                intent.setClass(ZZBActivity.this, SearchActivity.class);
                startActivity(intent);
                break;
        }


        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        item.getItemId();

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_zzb_ksqy:
                // The saved account type decides in showksqy whether the invite button shows; a
                // missing value counts as 0.
                showksqy(ZZBActivity.this, sp.getInt("type", 0));
                break;
            case R.id.activity_zzb_callrecord:{
                Intent intent=new Intent(this, CallRecordSetActivity.class);
                startActivity(intent);
            }
            break;
            case R.id.activity_zzb_cti:{
                Intent intent=new Intent(this, CTIActivity.class);
                startActivity(intent);
            }
            break;
            case R.id.activity_zzb_qgn:{
                Intent intent=new Intent(this, QGNActivity.class);
                startActivity(intent);
            }
            break;
            case R.id.activity_zzb_set:{
                Intent intent=new Intent(this, SetActivity.class);
                startActivity(intent);
            }
            break;
            case R.id.toolbar_title:{
                // Scrolls to the top, then refreshes 100 ms later through the shared listener.
                mRecyclerView.scrollToPosition(0);
                new Handler().postDelayed(new Runnable(){
                    public void run() {
                        swipeRefreshLayout.setRefreshing(true);
                        onRefreshListener.onRefresh();
                    }
                }, 100);
            }
            break;
            case R.id.huikuan:{
                // The three header blocks open the same info screen and differ only in the title
                // extra.
                Intent intent=new Intent(this, InfoActivity.class);
                intent.putExtra("title", "回款");
                startActivity(intent);
            }
            break;
            case R.id.qianyue:{
                Intent intent=new Intent(this, InfoActivity.class);
                intent.putExtra("title", "签约");
                startActivity(intent);
            }
            break;
            case R.id.kehu:{
                Intent intent=new Intent(this, InfoActivity.class);
                intent.putExtra("title", "客户");
                startActivity(intent);
            }
            break;
            case R.id.jike:{
                Intent intent=new Intent(this, JiKeActivity.class);
                startActivity(intent);
            }
            break;
            case R.id.header_icon:{
                String PERMISSIONS[]={
                        Manifest.permission.CAMERA
                };
                // checkSelfPermission returns 0 when the permission is granted. Without the camera
                // permission, it is requested with code 3, and onRequestPermissionsResult then
                // opens the picker.
                if(ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != 0){
                    ActivityCompat.requestPermissions(this, PERMISSIONS, 3);
                }else{

                    Intent intent = new Intent(this,PhotoPickerActivity.class);
                    intent.putExtra("is_show_camera",true);
                    intent.putExtra("select_mode", 0);

                    // The picker opens with the camera, in select mode 0, using request code 1;
                    // the avatar branch of onActivityResult acts on it only for RESULT_OK.
                    startActivityForResult(intent,1);
                }
            }
            break;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    }

    /**
     * Shows the quick-action menu as a full-screen, focusable popup. Each entry dismisses the
     * popup before opening its screen, and the task entry and its divider are hidden.
     */
    private void showPopup(final Activity context) {
        LinearLayout viewGroup = (LinearLayout) context
                .findViewById(R.id.popup);
        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(LAYOUT_INFLATER_SERVICE);
        // With a non-null root, inflate attaches the layout to that root and returns the root; if
        // no view with that ID is found, the inflated layout itself is returned.
        View layout = layoutInflater.inflate(R.layout.popup_layout, viewGroup);
        final PopupWindow popup = new PopupWindow(context);
        popup.setContentView(layout);
        popup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        popup.setFocusable(true);
        popup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Some offset to align the popup a bit to the right, and a bit down.
        int OFFSET_X = 30;
        int OFFSET_Y = 30;
        //Clear the default translucent background
        popup.setBackgroundDrawable(new BitmapDrawable());
        // Displaying the popup at the specified location, + offsets.
        popup.showAtLocation(layout, Gravity.NO_GRAVITY, OFFSET_X, OFFSET_Y);
        // Getting a reference to Close button, and close the popup when clicked.
        RelativeLayout close = (RelativeLayout) layout.findViewById(R.id.popup1);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });
        LinearLayout rzybao = (LinearLayout) layout.findViewById(R.id.popup_rzybao);
        rzybao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                Intent i = new Intent(getApplicationContext(), RZYBaoActivity.class);
                startActivity(i);
            }
        });

        LinearLayout tribao = (LinearLayout) layout.findViewById(R.id.popup_tribao);
        tribao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                // ListenDayrep gets this activity in its constructor, and the new instance is not
                // kept.
                new ListenDayrep(ZZBActivity.this);
            }
        });

        LinearLayout kehu = (LinearLayout) layout.findViewById(R.id.popup_kehu);
        kehu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                Intent intent = new Intent(ZZBActivity.this, BuildCustomerActivity.class);
                startActivity(intent);
            }
        });
        LinearLayout dingdan = (LinearLayout) layout.findViewById(R.id.popup_dingdan);
        dingdan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                Intent intent = new Intent(ZZBActivity.this, OrderActivity.class);
                startActivity(intent);
            }
        });
        LinearLayout jilupai = (LinearLayout) layout.findViewById(R.id.popup_jilupai);
        jilupai.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                // This entry alone starts its screen as a new task with the home category added.
                Intent intent = new Intent(ZZBActivity.this, JiLuPaiActivity.class);
                intent.addCategory(Intent.CATEGORY_HOME);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        LinearLayout paimp = (LinearLayout) layout.findViewById(R.id.popup_paimp);
        paimp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                Intent intent = new Intent(ZZBActivity.this, BusinessCardActivity.class);
                startActivity(intent);
            }
        });

        LinearLayout yaoyy = (LinearLayout) layout.findViewById(R.id.popup_yaoyy);
        yaoyy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                Intent intent = new Intent(ZZBActivity.this, ShakeActivity.class);
                startActivity(intent);
            }
        });

        // The task entry and the line above it are always hidden in this popup.
        layout.findViewById(R.id.line_task).setVisibility(View.GONE);
        layout.findViewById(R.id.popup_task).setVisibility(View.GONE);

        LinearLayout sys = (LinearLayout) layout.findViewById(R.id.popup_sys);
        sys.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                String PERMISSIONS[]={
                        Manifest.permission.CAMERA
                };
                // The scanner needs the camera. Without the permission it is requested with code
                // 2. With it, the guide opens first (105) until isqrCode is true, and after that
                // the scanner opens directly (104).
                if(ActivityCompat.checkSelfPermission(ZZBActivity.this, Manifest.permission.CAMERA) != 0){
                    ActivityCompat.requestPermissions(ZZBActivity.this, PERMISSIONS, 2);
                }else if (sp.getBoolean("isqrCode", false)) {
                    Intent qrCode = new Intent(ZZBActivity.this, CaptureActivity.class);
                    startActivityForResult(qrCode, 104);

                } else {
                    // 第一次扫码，跳转到介绍页面。
                    Intent guide = new Intent(ZZBActivity.this, GuideActivity.class);
                    startActivityForResult(guide, 105);
                }

            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 3 continues to the photo picker, and request code 2 continues to the QR
        // scanner. Neither goes on if the user denied the permission.
        if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // These branches repeat the flows from onClick and showPopup that were waiting for the
        // permission.
        if(requestCode==3){
            Intent intent = new Intent(this,PhotoPickerActivity.class);
            intent.putExtra("is_show_camera",true);
            intent.putExtra("select_mode", 0);

            startActivityForResult(intent,1);
        }else if (requestCode == 2) {
            if (sp.getBoolean("isqrCode", false)) {
                Intent qrCode = new Intent(this, CaptureActivity.class);
                startActivityForResult(qrCode, 104);

            } else {
                // 第一次扫码，跳转到介绍页面。
                Intent guide = new Intent(this, GuideActivity.class);
                startActivityForResult(guide, 105);
            }
        }
    }
    /**
     * Built like showPopup, but with the quick-start layout. A type of 0 shows the invite button
     * and any other type hides it; the contacts button is always wired.
     */
    private void showksqy(final Activity context, int type) {
        LinearLayout viewGroup = (LinearLayout) context
                .findViewById(R.id.popup_ksqy);
        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = layoutInflater.inflate(R.layout.popup_ksqy_layout, viewGroup);
        final PopupWindow popup = new PopupWindow(context);
        popup.setContentView(layout);
        popup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        popup.setFocusable(true);
        popup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Some offset to align the popup a bit to the right, and a bit down.
        int OFFSET_X = 30;
        int OFFSET_Y = 30;
        //Clear the default translucent background
        popup.setBackgroundDrawable(new BitmapDrawable());
        // Displaying the popup at the specified location, + offsets.
        popup.showAtLocation(layout, Gravity.NO_GRAVITY, OFFSET_X, OFFSET_Y);
        // Getting a reference to Close button, and close the popup when clicked.
        ImageView close = (ImageView) layout.findViewById(R.id.ksqy_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });
        Button invite = (Button) layout.findViewById(R.id.ksqy_invite);
        invite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                Intent i = new Intent(getApplicationContext(),
                        InviteActivity.class);
                startActivity(i);
            }
        });
        if (type != 0) {
            invite.setVisibility(View.GONE);
        }
        Button contact = (Button) layout.findViewById(R.id.ksqy_contact);
        contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                Intent intent = new Intent(ZZBActivity.this, ContactsActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
            // After the notification guide: if the tips are still pending and the list has rows,
            // the tips guide opens with code 1; otherwise the quick-start popup is shown. The
            // result code is not checked.
            case 0: // 新手贴士
                if (sp.getBoolean("guide_tx", true)) {
                    if(listData.size()>0){
                        Intent i = new Intent(ZZBActivity.this, GuideTXActivity.class);
                        startActivityForResult(i, 1);
                    }else{
                        showksqy(ZZBActivity.this, sp.getInt("type", 0));
                    }
                } else {
                    showksqy(ZZBActivity.this, sp.getInt("type", 0));
                }

                break;
            case 1://修改头像
                // The first picked path is cropped to a square of at most 300 by 300 into the
                // cache file "cropped"; Crop reports back under its own request code 6709, handled
                // below.
                if (resultCode == RESULT_OK) {
                    ArrayList<String> result = intent.getStringArrayListExtra("picker_result");
                    Log.i("##debug", "result  " + result.toString());

                    Uri source = Uri.fromFile(new File(result.get(0).toString()));
                    Uri destination = Uri.fromFile(new File(this.getCacheDir(), "cropped"));

                    Crop.of(source, destination).withMaxSize(300, 300).asSquare().start(this);


                }
                break;
            case 104:
                try {
                    // Appending "" turns a missing extra into the text "null", so startsWith does
                    // not throw; a null intent is caught by the surrounding try.
                    String qrCode = intent.getStringExtra("qrCode") + "";
                    // Codes with the expected prefix have it removed, and the rest is sent as the
                    // code parameter to the QR page on the configured base URL; anything else
                    // shows an invalid-code toast.
                    if (qrCode.startsWith("http://qr.example")) {

                        String url = BaseUtils.getLocalProperty("URL", getApplicationContext()) + "/mx/qr.xt?code=" + qrCode.replace("http://qr.example/?", "");
                        Intent i = new Intent(getApplicationContext(), WebViewActivity.class);
                        i.putExtra("imgurl", url);
                        i.putExtra("title", "扫一扫");
                        startActivity(i);
                    } else {
                        Toast.makeText(getApplicationContext(), "不是有效的二维码", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 105:
                // The guide's result code is ignored: the scanner opens with 104 whenever the
                // guide returns.
                Intent mqrCode = new Intent(getApplicationContext(), CaptureActivity.class);
                startActivityForResult(mqrCode, 104);
                break;
            case 1000://添加客户中调用
                if (intent != null) {
                    // Request code 1000 is for a picked contact. An empty cursor is skipped, and
                    // the cursor is closed after the ID is read.
                    Cursor cursor = this.getContentResolver().query(intent.getData(), null, null, null, null);
                    // A null cursor or an empty cursor ends this branch; a non-null cursor is
                    // closed on both paths.
                    if (cursor == null || !cursor.moveToFirst()) {
                        if (cursor != null) cursor.close();
                        break;
                    }
                    int contactId = cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                    cursor.close();
                    Intent add_cust = new Intent(this, AddCustActivity.class);
                    ArrayList<Integer> contactIds = new ArrayList<Integer>();
                    contactIds.add(contactId);
                    // The add-customer screen receives the single contact ID in a list under
                    // "contactIds".
                    add_cust.putIntegerArrayListExtra("contactIds", contactIds);
                    startActivity(add_cust);
                }
                break;
            case 6709:{
                String picpath=null;
                try {
                    // A crop that returns no intent or no output throws inside this try and leaves
                    // picpath null, so the icons stay unchanged.
                    picpath = (Crop.getOutput(intent)).getPath();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if(picpath!=null){
                    header_icon.setImageBitmap(BaseUtils.toRoundBitmap(
                            BitmapFactory.decodeFile(picpath,null)));
                    appbar_icon.setImageBitmap(BaseUtils.toRoundBitmap(
                            BitmapFactory.decodeFile(picpath,null)));
                    // The file is copied to iconPath under part + ".jpg" so that message 2 finds
                    // it later, and is then uploaded with reply code 3, which fetches user data
                    // again.
                    BaseUtils.copyFile(picpath, DynamicUserActivity.iconPath, sp.getString("part", "") + ".jpg");

                    zzbData.upUserPic(picpath, handler, 3);
                }
            }
            break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(parent!=null)
            parent.clear();
        parent=zzbData.getMenuParent();
        if(map!=null)
            map.clear();
        map=zzbData.getMenuChild();
        if(adapter==null){
            adapter=new MyExpandableListAdapter();
            elistView.setAdapter(adapter);
        }else{
            adapter.notifyDataSetChanged();
        }
        cfg.showUnread(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
            // An open drawer is closed first. Otherwise a back press within 2000 ms of the
            // previous one exits the app, and any other back press only shows the toast and
            // resets the timer. Returning true keeps the default back handling from running.
            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            if (drawer.isDrawerOpen(GravityCompat.START)) {
                drawer.closeDrawer(GravityCompat.START);
            } else if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次退出", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                finish();
                // System.exit(0) after finish ends the whole process, not just this activity.
                System.exit(0);
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }
    /**
     * Reads parent and map on every call, so it reflects whatever onResume last assigned;
     * positions serve as group and child IDs.
     */
    class MyExpandableListAdapter extends BaseExpandableListAdapter {

        // 取得指定组中的指定子元素数据
        public Object getChild(int groupPosition, int childPosition) {
            String key=parent.get(groupPosition);
            return map.get(key).get(childPosition);
        }
        // 取得指定组中的指定子元素ID
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        // 取得显示给定分组给定子位置的数据用的视图
        public View getChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View view, ViewGroup viewgroup) {
            String key=parent.get(groupPosition);
            String info=map.get(key).get(childPosition);
            // A row is inflated only when no view is passed in for reuse. The method returns the
            // text view inside the row, and on reuse findViewById on that view matches the view
            // itself, so the lookup still works.
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) ZZBActivity.this
                        .getSystemService(LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.layout_children,
                        null);
            }
            TextView tv = (TextView) view.findViewById(R.id.second_textview);
            tv.setText(info);
            return tv;
        }

        // 取得指定组中的子元素个数
        public int getChildrenCount(int groupPosition) {
            String key=parent.get(groupPosition);
            int size=map.get(key).size();
            return size;
        }

        // 取得指定分组的数据Object
        public Object getGroup(int groupPosition) {

            return parent.get(groupPosition);
        }

        // 取得分组数
        public int getGroupCount() {
            return parent.size();
        }

        // 取得指分组id
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        // 取得显示给定分组给定位置的数据用的视图
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup vg) {
            // The group row is inflated only when no recycled view is given; the arrow follows the
            // expanded state.
            View view = convertView;
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) ZZBActivity.this
                        .getSystemService(LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.layout_parent, null);
            }

            ImageView mgroupimage = (ImageView) view.findViewById(R.id.parent_jt);//自身添加控件
            if (isExpanded) {

                mgroupimage.setImageResource(R.mipmap.left_icon_up);
            } else {
                mgroupimage.setImageResource(R.mipmap.left_icon_down);
            }
            TextView tv = (TextView) view.findViewById(R.id.parent_textview);
            tv.setText(parent.get(groupPosition).toString());
            ImageView parent_img=(ImageView)view.findViewById(R.id.parent_img);

            // Chooses the group icon by exact title, and the task group's title comes from cfg. A
            // title with no match sets no icon here.
            String title=parent.get(groupPosition);
            if(title.equals("工作台")){
                parent_img.setImageResource(R.mipmap.left_home);
            }else if(title.equals(cfg.getTaskTitle())){
                parent_img.setImageResource(R.mipmap.left_richeng);
            }else if(title.equals("客户")){
                parent_img.setImageResource(R.mipmap.left_kehu);
            }else if(title.equals("联系人")){
                parent_img.setImageResource(R.mipmap.left_lianxiren);
            }else if(title.equals("销售机会")){
                parent_img.setImageResource(R.mipmap.left_xiaoshou);
            }else if(title.equals("合同|订单")){
                parent_img.setImageResource(R.mipmap.left_hetong);
            }else if(title.equals("订单退货")){
                parent_img.setImageResource(R.mipmap.left_dingdantuihuo);
            }else if(title.equals("项目")){
                parent_img.setImageResource(R.mipmap.left_xiangmu);
            }else if(title.equals("审批")){
                parent_img.setImageResource(R.mipmap.left_shenpi);
            }else if(title.equals("产品")){
                parent_img.setImageResource(R.mipmap.left_chanpin);
            }else if(title.equals("客服")){
                parent_img.setImageResource(R.mipmap.left_kefu);
            }else if(title.equals("市场")){
                parent_img.setImageResource(R.mipmap.left_shichang);
            }else if(title.equals("采购管理")){
                parent_img.setImageResource(R.mipmap.left_caigougl);
            }else if(title.equals("工具-统计")){
                parent_img.setImageResource(R.mipmap.left_tongji);
            }
            return view;
        }

        // 子元素是否可选择
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Children have to be selectable for the onChildClick listener set in InitView to
            // receive clicks.
            return true;
        }

        public boolean hasStableIds() {
            return true;
        }

    }


}
