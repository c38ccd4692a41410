/*
 * Shows a paged list of shared collected records. A refresh resets the page to 1 and clears the
 * list, and scrolling to the end asks doJiKe for collect_next_page with code sync_d_jk_sharel. The
 * Handler either replaces the list, when it is null or empty, or appends to it, and it stores the
 * server's next_page each time; a next_page of 0 ends loading. onCreate starts the first refresh
 * itself through the saved refresh listener.
 */
package com.pelsazo.zzb.jike;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.pelsazo.zzb.R;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class JiKe_Collect_SharelActivity extends AppCompatActivity {

    //料集分享list
    public final static int sync_d_jk_sharel = 101;

    private ProgressDialog pBar;
    private Handler handler;

    private doJiKe mdoJiKe;

    /***************************** 下拉 上拉 **********************/
    private JK_Sharel_Adapter mJk_sharel_adapter;
    private XRecyclerView mXRecyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Kept as fields so onCreate can run the refresh by hand, the same way a user pull does.
     */
    private XRecyclerView.LoadingListener loadingListener;
    private SwipeRefreshLayout.OnRefreshListener onRefreshListener;


    //料集列表页面
    private JSONArray collect_list = new JSONArray();
    //料集列表下一页
    private int collect_next_page = 1;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ji_ke__collect__sharel);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        handler = new Handler() {
            // Runs on the main thread, because the Handler is created in onCreate.
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    //料集列表回调
                    case sync_d_jk_sharel: {
                        //隐藏进度条
                        if (pBar != null) {
                            pBar.dismiss();
                        }
                        try {
                            JSONObject jk_collectl = new JSONObject((String) msg.obj);
                            // Stored before either branch, so the next load-more asks for the page
                            // the server named; 0 means no more pages.
                            collect_next_page = jk_collectl.getInt("next_page");
                            // A refresh sets collect_list to null, so its reply takes the replace
                            // branch. Later pages are appended to the same array, and the adapter
                            // is notified because it reads that array. A first page with no items
                            // leaves the list empty, so the next reply also replaces.
                            if (collect_list != null && collect_list.length() > 0) { //追加
                                JSONArray list = jk_collectl.getJSONArray("list");
                                for (int i = 0; i < list.length(); i++) {
                                    collect_list.put(list.getJSONObject(i));
                                }
                                mJk_sharel_adapter.notifyDataSetChanged();
                                mXRecyclerView.loadMoreComplete();
                            } else {//第一次
                                collect_list = jk_collectl.getJSONArray("list");
                                // A new adapter is made on each replace because collect_list now
                                // points to a different array.
                                mJk_sharel_adapter = new JK_Sharel_Adapter(JiKe_Collect_SharelActivity.this, collect_list);
                                mXRecyclerView.setAdapter(mJk_sharel_adapter);
                                swipeRefreshLayout.setRefreshing(false);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            swipeRefreshLayout.setRefreshing(false);
                            mXRecyclerView.loadMoreComplete();
                        }
                        break;
                    }
                }
            }
        };
        initView();

        mdoJiKe = new doJiKe(this);
        // Shows the spinner and runs the normal refresh path 100 ms after onCreate, so the first
        // page loads without a user pull.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
                onRefreshListener.onRefresh();
            }
        }, 100);
    }

    private void initView() {
        mXRecyclerView = (XRecyclerView) findViewById(R.id.jk_collect_sharel_xrecyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);//设置为垂直布局，这也是默认的
        mXRecyclerView.setLayoutManager(layoutManager);


        // The list's own pull-to-refresh is off and its onRefresh is empty, because
        // SwipeRefreshLayout handles refresh; the list only loads more.
        mXRecyclerView.setPullRefreshEnabled(false);
        mXRecyclerView.setLoadingMoreEnabled(true);
        mXRecyclerView.setLaodingMoreProgressStyle(7);

        loadingListener = new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                // Waits 1000 ms before asking for the next page; when next_page is 0 it tells the
                // list there is nothing more to load.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (collect_next_page != 0) {
                            mdoJiKe.getJiKeByCmd(handler, sync_d_jk_sharel, collect_next_page + "");
                        } else {
                            mXRecyclerView.noMoreLoading();
                        }
                    }
                }, 1000);
            }
        };
        mXRecyclerView.setLoadingListener(loadingListener);


        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.jk_collect_sharel_swipeRefreshLayout);
        onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefreshLayout.setRefreshing(true);
                // Going back to page 1 and nulling the list makes the handler rebuild the adapter
                // instead of appending.
                collect_next_page = 1;
                collect_list = null;
                mdoJiKe.getJiKeByCmd(handler, sync_d_jk_sharel, collect_next_page + "");
            }
        };
        swipeRefreshLayout.setOnRefreshListener(onRefreshListener);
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
}
