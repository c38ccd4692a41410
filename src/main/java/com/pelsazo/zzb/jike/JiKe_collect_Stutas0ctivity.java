/*
 * Shows a paged list of collected items filtered with status0=1, loaded through doJiKe and drawn
 * by JK_Collect_Status0_Adapter in an XRecyclerView inside a SwipeRefreshLayout. Swipe-to-refresh
 * resets the page to 1 and clears collect_list, while scrolling to the end asks for
 * collect_next_page. Both requests pass the same handler and message code, and the handler parses
 * a JSON string from msg.obj. It either starts a fresh list with a new adapter or appends to the
 * current one. Each reply's next_page drives the next request, and 0 stops further loading.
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
import android.widget.Toast;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.pelsazo.zzb.R;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class JiKe_collect_Stutas0ctivity extends AppCompatActivity {

    private XRecyclerView mXRecyclerView;
    private JK_Collect_Status0_Adapter mJk_collect_adapter;
    /**
     * Message code passed with every request and matched in handleMessage, so the requests and the
     * handler must use the same value.
     */
    public final static int sync_d_jk_collectl = 102;
    private Handler handler;
    private ProgressDialog pBar;
    private SwipeRefreshLayout swipeRefreshLayout;
    private SwipeRefreshLayout.OnRefreshListener onRefreshListener;
    private XRecyclerView.LoadingListener loadingListener;
    /**
     * Page to ask for next, taken from each reply's next_page; 0 means no further page, and
     * onLoadMore then shows the end-of-list footer instead of sending a request.
     */
    private int collect_next_page = 1;
    /**
     * Accumulated items, the same JSONArray the adapter holds; a refresh sets it to null so the
     * next reply is handled as a first page.
     */
    private JSONArray collect_list = new JSONArray();
    private doJiKe mdoJiKe;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ji_ke_collect__stutas0ctivity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Created on the main thread, so it runs there and can touch views directly. A null or
        // empty collect_list marks the reply as a first page: the list is replaced and a new
        // adapter installed. Otherwise items are appended to the array the adapter already holds,
        // so notifyDataSetChanged is enough. An empty first page leaves collect_list empty, so the
        // following reply is again treated as a first page.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case sync_d_jk_collectl:
                        if (pBar != null) {
                            pBar.dismiss();
                        }
                        try {
                            JSONObject jk_collectl = new JSONObject((String) msg.obj);
                            // Read before the list, so the next load-more uses it; e.g. next_page
                            // 3 makes the next request "3&status0=1".
                            collect_next_page = jk_collectl.getInt("next_page");
                            if (collect_list == null
                                    || collect_list.length() <= 0) {
                                collect_list = jk_collectl.getJSONArray("list");
                                mJk_collect_adapter = new JK_Collect_Status0_Adapter(JiKe_collect_Stutas0ctivity.this, collect_list);
                                mXRecyclerView.setAdapter(mJk_collect_adapter);
                                // Refreshing is cleared here on success; if the reply
                                // fails to parse, the catch below clears it.
                                swipeRefreshLayout.setRefreshing(false);
                            } else {
                                JSONArray list = jk_collectl
                                        .getJSONArray("list");
                                for (int i = 0; i < list.length(); i++) {
                                    collect_list.put(list.getJSONObject(i));
                                }
                                mJk_collect_adapter.notifyDataSetChanged();
                                // Ends the footer's load-more state; on a parse failure the
                                // catch below ends it.
                                mXRecyclerView.loadMoreComplete();
                            }
                        } catch (Exception e) {
                            // Which request produced a failed reply is not tracked, so both the
                            // refresh spinner and the load-more footer are ended.
                            e.printStackTrace();
                            swipeRefreshLayout.setRefreshing(false);
                            mXRecyclerView.loadMoreComplete();
                            Toast.makeText(JiKe_collect_Stutas0ctivity.this, "加载失败", Toast.LENGTH_SHORT).show();
                        }
                        break;
                }
            }
        };
        initView();

        mdoJiKe = new doJiKe(JiKe_collect_Stutas0ctivity.this);

        // Starts the first load shortly after creation; setRefreshing(true) alone does not call
        // the listener, so onRefresh is invoked directly.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
                onRefreshListener.onRefresh();
            }
        },100);
    }

    private void initView() {

        mXRecyclerView = (XRecyclerView) findViewById(R.id.jk_collect_status0_xrecyclerview);
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(this);
        mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mXRecyclerView.setLayoutManager(mLinearLayoutManager);
        // Pulling down is handled by the SwipeRefreshLayout instead, which is why XRecyclerView's
        // own onRefresh below is empty.
        mXRecyclerView.setPullRefreshEnabled(false);    //关闭下拉
        mXRecyclerView.setLoadingMoreEnabled(true);
        mXRecyclerView.setLaodingMoreProgressStyle(7);

        loadingListener = new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {   //刷新会调

            }

            @Override
            public void onLoadMore() {  //加载
                // The request is sent after a 1000 ms delay; with collect_next_page at 0 nothing
                // is sent and the footer switches to its no-more state.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (collect_next_page != 0) {
                            mdoJiKe.getJiKeByCmd(handler, sync_d_jk_collectl, collect_next_page + "&status0=1");
                        } else {
                            mXRecyclerView.noMoreLoading();
                        }
                    }
                }, 1000);
            }
        };
        mXRecyclerView.setLoadingListener(loadingListener);

        swipeRefreshLayout = (SwipeRefreshLayout)findViewById(R.id.jk_collect_status0_swipeRefreshLayout);
        onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefreshLayout.setRefreshing(true);
                // Resetting the page and nulling the list makes the handler rebuild the adapter
                // from the reply instead of appending to old items.
                collect_next_page = 1;
                collect_list = null;
                mdoJiKe.getJiKeByCmd(handler, sync_d_jk_collectl, collect_next_page + "&status0=1");
                }
        };
        swipeRefreshLayout.setOnRefreshListener(onRefreshListener);
    }

    /**
     * The toolbar's up arrow, enabled in onCreate, closes this screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
