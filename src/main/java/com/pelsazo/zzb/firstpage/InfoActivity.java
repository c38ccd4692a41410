/*
 * Shows a list of DataBean records chosen by the "title" extra, which also becomes the toolbar
 * title. onCreate builds a main-thread Handler and asks doInfo for the data set that matches the
 * title, then sets up the XRecyclerView. The result comes back as message 0, and handleMessage
 * either shows the empty-state text or attaches an InfoAdapter. The up arrow finishes the
 * activity.
 */
package com.pelsazo.zzb.firstpage;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.pelsazo.zzb.R;
import com.pelsazo.zzb.bean.DataBean;

import java.util.ArrayList;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class InfoActivity extends AppCompatActivity {
    private Handler handler;
    private XRecyclerView mRecyclerView;
    private String title;
    private TextView empty;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its font settings to the views this
        // activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        title = getIntent().getStringExtra("title");
        toolbar.setTitle(title);

        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // This Handler is created on the main thread and dispatches there too, so handleMessage
        // cannot run before onCreate returns; by then empty and mRecyclerView, which are assigned
        // further down, are set.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0:
                        try {
                            ArrayList<DataBean> res;
                            res = (ArrayList<DataBean>) msg.obj;
                            // A null or empty result shows the empty-state text and leaves the
                            // list without an adapter.
                            if (res == null || res.size() <= 0) {
                                empty.setVisibility(View.VISIBLE);
                            } else {
                                InfoAdapter mAdapter = new InfoAdapter(InfoActivity.this, res);
                                mRecyclerView.setAdapter(mAdapter);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        };

        // Each of the three known titles picks a data key. Any other title sends no request, so
        // neither the list nor the empty text is changed. The 0 passed matches the case that
        // handleMessage handles.
        if (title.equals("回款")) {
            doInfo.doInfo(getApplicationContext()).getInfoData(handler, 0, "gathering_note");
        } else if (title.equals("签约")) {
            doInfo.doInfo(getApplicationContext()).getInfoData(handler, 0, "contract");
        } else if (title.equals("客户")) {
            doInfo.doInfo(getApplicationContext()).getInfoData(handler, 0, "customer");
        }

        empty = (TextView) findViewById(R.id.info_wsj);
        mRecyclerView = (XRecyclerView) findViewById(R.id.xrecyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        // Pull-to-refresh and load-more are both off, so the list holds only the result delivered
        // to the handler.
        mRecyclerView.setPullRefreshEnabled(false);
        mRecyclerView.setLoadingMoreEnabled(false);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {

            case android.R.id.home:
                finish();
                break;

            default:
                handled = super.onOptionsItemSelected(item);

        }
        return handled;
    }
}
