/*
 * Shows one person's profile header and a paged feed of their activity entries. The person id
 * arrives as the "part" intent extra. It is used to look up the PeopleInfo that fills the title,
 * the department and role line and the avatar, and to request feed data from doDynamicUser.
 * Results come back through the Handler: code 0 reloads the first page and builds a fresh
 * MyAdapter, and code 1 appends the next page to the list that adapter already holds.
 * loadMoreCount is the shared offset passed to queryData; a refresh resets it to 0 and each
 * load-more raises it by 20.
 */
package com.pelsazo.zzb.dynamicuser;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.pelsazo.zzb.R;
import com.pelsazo.zzb.bean.DataBean;
import com.pelsazo.zzb.bean.PeopleInfo;
import com.pelsazo.zzb.doWelcome;
import com.pelsazo.zzb.util.BaseUtils;
import com.pelsazo.zzb.util.FileUtil;

import java.io.File;
import java.util.ArrayList;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

//动态详情页面
public class DynamicUserActivity extends AppCompatActivity {
    private SwipeRefreshLayout swipeRefreshLayout;
    SwipeRefreshLayout.OnRefreshListener onRefreshListener;

    private SharedPreferences sp;
    private doDynamicUser douser;
    private String part;
    private PeopleInfo peopleInfo;
    private Handler handler;

    private ImageView dynamic_user_icon;
    private TextView name;
    private TextView bmzw;
    private XRecyclerView mRecyclerView;

    /**
     * Avatar cache folder on external storage; a person's avatar is read from iconPath + part +
     * ".jpg", so part "abc" gives .../belnetia/zzb/icon/abc.jpg.
     */
    public static String iconPath = Environment.getExternalStorageDirectory() + File.separator + "belnetia/zzb/icon/";

    /**
     * Offset of the current page for douser.queryData: 0 for the first page, then 20, 40 and so on
     * after each load-more.
     */
    private int loadMoreCount = 0;
    /**
     * This same list object is handed to MyAdapter, so new rows reach the screen by appending here
     * and calling notifyDataSetChanged.
     */
    private ArrayList<DataBean> listData;
    private MyAdapter mAdapter;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its custom fonts to the views this
        // activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dynamic_user);

        sp = getSharedPreferences("UserInfo", MODE_PRIVATE);

        douser = doDynamicUser.doDynamicUser(getApplicationContext());
        part = getIntent().getStringExtra("part");

        // peopleInfo must be loaded before InitView, which reads its name, type and department.
        peopleInfo = doWelcome.doWelcome(getApplicationContext()).getPeopleInfo(part);

        InitView();
        InitHandler();
        // The first load is started from code after 100 ms. Calling the listener directly does not
        // show the spinner, so setRefreshing(true) comes first.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
                onRefreshListener.onRefresh();
            }
        }, 100);
    }

    private void InitHandler(){
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // msg.what matches the code passed to getDynamicUserData: 0 from a refresh, 1 from
                // a load-more.
                switch (msg.what) {
                    case 0:
                        //线程获取数据完成
                        swipeRefreshLayout.setRefreshing(false);

                        try {
                            String s = msg.obj.toString();
                        }catch (Exception e){}

                        //头像显示
                        if (FileUtil.isExistFile(iconPath + part + ".jpg")){
                            //本地存在
                            dynamic_user_icon.setImageBitmap(BaseUtils.toRoundBitmap(BitmapFactory.decodeFile(iconPath + part + ".jpg")));
                        }else {
                            if (peopleInfo.getSpic().length() > 0) {
                                //添加圆角效果
                                dynamic_user_icon.setImageBitmap(BaseUtils.toRoundBitmap(BaseUtils.convertStringToIcon(peopleInfo.getSpic())));
                            }
                        }

                        //数据获取完成
                        listData = douser.queryData(loadMoreCount);
                        //设置适配器
                        mAdapter = new MyAdapter(DynamicUserActivity.this, listData);
                        mRecyclerView.setAdapter(mAdapter);

                        break;
                    case 1:
                        //获取更多，上拉加载
                        ArrayList<DataBean> list = douser.queryData(loadMoreCount);
                        for (DataBean bean : list){
                            listData.add(bean);
                        }
                        mAdapter.notifyDataSetChanged();
                        mRecyclerView.loadMoreComplete();
                        break;
                }
            }
        };
    }

    private void InitView(){
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout)findViewById(R.id.toolbar_layout);
        collapsingToolbarLayout.setTitle(peopleInfo.getName());

        bmzw = (TextView)findViewById(R.id.dynamic_user_bmzw);
        String zw = "";
        // Types 0–6 map to a role label: 0 and 3 give 老板, 1 and 4 give 经理, 2 and 6 give 员工, and 5
        // gives 助理. Any other value leaves zw empty, so only the department shows. For example,
        // department "D" with type 5 displays "D  助理".
        switch (peopleInfo.getType()){
            case 0:
                zw = "  老板";
                break;
            case 1:
                zw = "  经理";
                break;
            case 2:
                zw = "  员工";
                break;
            case 3:
                zw = "  老板";
                break;
            case 4:
                zw = "  经理";
                break;
            case 5:
                zw = "  助理";
                break;
            case 6:
                zw = "  员工";
                break;
        }
        bmzw.setText(peopleInfo.getDep() + zw);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        dynamic_user_icon = (ImageView)findViewById(R.id.dynamic_user_icon);
        mRecyclerView = (XRecyclerView)findViewById(R.id.dynamic_user_xrecyclerview);
        mRecyclerView.setLayoutManager(layoutManager);
        // Pull-to-refresh is handled by the surrounding SwipeRefreshLayout, so the list's own
        // refresh is switched off and its onRefresh does nothing.
        mRecyclerView.setPullRefreshEnabled(false);
        mRecyclerView.setLoadingMoreEnabled(true);
        mRecyclerView.setLaodingMoreProgressStyle(7);
        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                // The offset is raised inside the delayed runnable, 1 s after the list asks for
                // more, and then the next page is requested with code 1.
                new Handler().postDelayed(new Runnable(){
                    public void run() {
                        loadMoreCount = loadMoreCount + 20;
                        douser.getDynamicUserData(handler,1,part);
                    }
                }, 1000);
            }
        });


        swipeRefreshLayout = (SwipeRefreshLayout)findViewById(R.id.dynamic_user_swipeRefreshLayout);
        onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefreshLayout.setRefreshing(true);
                // Resetting the offset makes the reload start again from the first page.
                loadMoreCount = 0;
                douser.getDynamicUserData(handler,0,part);
            }
        };
        swipeRefreshLayout.setOnRefreshListener(onRefreshListener);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The home arrow enabled in InitView closes this screen.
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
