/*
 * Screen that shows collection statistics in a list header and a paged list of collected entries
 * below it, with a swipe-to-refresh reload and load-more paging. Both network requests go through
 * doJiKe, which reports back to a main-thread Handler with a message code and a JSON string. The
 * refresh clears the list state and asks for the statistics and for page 1. Load-more asks for
 * collect_next_page until the server returns 0. The handler either builds a new JK_Collect_Adapter
 * on the first page or appends rows to the shared array. The two header tiles open the
 * pending-entry and shared-page screens.
 */
package com.pelsazo.zzb.jike;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.pelsazo.zzb.R;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class JiKeActivity extends AppCompatActivity implements View.OnClickListener{
    private TextView jk_Today;
    private TextView jk_Collect;
    private TextView jk_Share;
    /**
     * Message codes passed to doJiKe and matched in the handler: 100 carries the statistics JSON,
     * 102 carries one page of the collect list.
     */
    public static final int sync_d_jk_tongji=100;
    public static final int sync_d_jk_collectl=102;

    private XRecyclerView mXRecyclerView;
    XRecyclerView.LoadingListener loadingListener;
    private SwipeRefreshLayout swipeRefreshLayout;
    private SwipeRefreshLayout.OnRefreshListener  onRefreshListener;
    /**
     * Created in onCreate, so messages are handled on the main thread, where the views can be
     * updated directly.
     */
    private Handler handler;

    private LinearLayout jk_collect_status0;
    private LinearLayout jk_collect_sharel;
    private ProgressDialog pBar;//loading

    //集客列表
    private int collect_next_page=1;
    /**
     * Holds every list row loaded so far. Null or empty tells the handler the next list reply is a
     * first page, not an append.
     */
    private JSONArray collect_list=new JSONArray();
    private JK_Collect_Adapter mJk_collect_adapter;

    private doJiKe mdoJiKe;
    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so the screen's text uses the app's configured
        // fonts.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ji_ke);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        handler=new Handler(){
            @Override
            public void handleMessage(Message msg){
                super.handleMessage(msg);
                switch (msg.what){
                    case sync_d_jk_tongji: {//后台网络数据处理完毕-统计
                        if (null != pBar) {
                            pBar.dismiss();
                        }
                        try {
                            // The reply is a JSON object string with today, status0 and share
                            // fields; any parse or key error is only logged and the counters keep
                            // their old text.
                            JSONObject jk_tongji = new JSONObject((String)msg.obj);
                            Log.i("##debug", "jk_tongji" + jk_tongji.toString());
                            jk_Today.setText(jk_tongji.getString("today"));
                            jk_Collect.setText(jk_tongji.getString("status0"));
                            jk_Share.setText(jk_tongji.getString("share"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                    case sync_d_jk_collectl: {//后台网络数据处理完毕-集客列表
                        if (null != pBar) {
                            pBar.dismiss();
                        }
                        try {
                            JSONObject jk_collect = new JSONObject((String)msg.obj);
                            // The server gives the next page number to request; the load-more
                            // listener treats 0 as no further pages.
                            collect_next_page=jk_collect.getInt("next_page");
                            // Existing rows mean this is a later page: its rows are appended to
                            // the same array the adapter and its holders hold, so
                            // notifyDataSetChanged is enough. An empty first page leaves the array
                            // empty, so the following reply also takes the else branch and
                            // replaces the adapter.
                            if(collect_list!=null&&collect_list.length()>0){
                                JSONArray data = jk_collect.getJSONArray("list");
                                for(int i=0;i<data.length();i++){
                                    collect_list.put(data.getJSONObject(i));
                                }
                                mJk_collect_adapter.notifyDataSetChanged();
                                mXRecyclerView.loadMoreComplete();
                            }else{
                                // First page after a refresh: the reply's array becomes the shared
                                // list, and a new adapter is built around it and set on the view.
                                collect_list = jk_collect.getJSONArray("list");
                                //集客列表
                                mJk_collect_adapter = new JK_Collect_Adapter(JiKeActivity.this, collect_list);
                                mXRecyclerView.setAdapter(mJk_collect_adapter);
                                swipeRefreshLayout.setRefreshing(false);
                            }
                        } catch (Exception e) {
                            // On a bad reply both the refresh spinner and the load-more indicator
                            // are stopped, so neither stays stuck whichever request failed.
                            e.printStackTrace();
                            swipeRefreshLayout.setRefreshing(false);
                            mXRecyclerView.loadMoreComplete();
                        }
                    }
                    break;
                }
            }
        };
        initView();
        // Created after initView; the listeners set up there only use it when they fire, which
        // happens after this line.
        mdoJiKe=new doJiKe(JiKeActivity.this);
        //刷新
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
                onRefreshListener.onRefresh();//这里我向服务器发送请求刷新数据
            }
        }, 100);
    }


    private void initView(){
        mXRecyclerView=(XRecyclerView)findViewById(R.id.jike_xrecyclerview);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mXRecyclerView.setLayoutManager(layoutManager);

        // Pull-to-refresh is left to the SwipeRefreshLayout; the list itself only handles
        // load-more.
        mXRecyclerView.setPullRefreshEnabled(false);
        mXRecyclerView.setLoadingMoreEnabled(true);
        //设置加载更多动画图
        mXRecyclerView.setLaodingMoreProgressStyle(7);


        loadingListener = new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                // Waits 1000 ms before asking for the next page. A collect_next_page of 0, set
                // from the server's next_page, ends paging instead of sending a request.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(collect_next_page!=0){
                            mdoJiKe.getJiKeByCmd(handler, sync_d_jk_collectl,collect_next_page+"");
                        }else{
                            mXRecyclerView.noMoreLoading();
                        }
                    }
                },1000);
            }
        };
        mXRecyclerView.setLoadingListener(loadingListener);

        //添加头部
        //引入添加头部View的布局
        View jk_header = getLayoutInflater().inflate(R.layout.jike_head, null);
        // The header fills the list width and wraps its content height.
        jk_header.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // jk_Today is found in the activity layout, while the share and collect counters are found
        // in the inflated header.
        jk_Today = (TextView) findViewById(R.id.jk_today);
        jk_Share = (TextView) jk_header.findViewById(R.id.jk_share);
        jk_Collect = (TextView) jk_header.findViewById(R.id.jk_collect);

        jk_collect_status0 = (LinearLayout) jk_header.findViewById(R.id.jk_collect_status0);
        jk_collect_status0.setOnClickListener(this);
        jk_collect_sharel = (LinearLayout) jk_header.findViewById(R.id.jk_collect_sharel);
        jk_collect_sharel.setOnClickListener(this);

        // The header is added to the list, so it scrolls with the entries and shifts the data
        // rows' positions that the adapter's click code offsets.
        mXRecyclerView.addHeaderView(jk_header);

        swipeRefreshLayout = (SwipeRefreshLayout) this.findViewById(R.id.jk_swipeRefreshLayout);

        onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefreshLayout.setRefreshing(true);
                //进行服务器数据请求
                //从服务器请求数据汇总
                mdoJiKe.getJiKeByCmd(handler,sync_d_jk_tongji,null);

                // Paging restarts at 1, and nulling the list makes the handler treat the coming
                // reply as a first page and build a fresh adapter.
                collect_next_page=1;
                collect_list=null;
                //重新刷新 集客列表
                mdoJiKe.getJiKeByCmd(handler, sync_d_jk_collectl,collect_next_page+"");

            }
        };
        swipeRefreshLayout.setOnRefreshListener(onRefreshListener);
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

    @Override
    public void onClick(View view) {
        // The two header tiles each open their own activity; a click from any other view starts
        // nothing.
        Intent localIntent = new Intent();
        switch (view.getId()){
            case  R.id.jk_collect_status0:
                localIntent.setClass(this,JiKe_collect_Stutas0ctivity.class);
                startActivity(localIntent);
                break;
            case  R.id.jk_collect_sharel:
                localIntent.setClass(this,JiKe_Collect_SharelActivity.class);
                startActivity(localIntent);
                break;

        }
    }
}
