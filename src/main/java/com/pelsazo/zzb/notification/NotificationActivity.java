/*
 * Screen that lists notifications with swipe-to-refresh for the first page and scroll-to-bottom
 * loading for more pages. A refresh or a load request goes to doNotification with the shared
 * handler and a code; the handler then reads the rows at the current loadMoreCount. Code 0 resets
 * the list and builds a new adapter, and code 1 appends to it. Code 1 needs the list and adapter
 * that code 0 created, so a refresh must finish first. onCreate starts that first refresh after
 * the views and handler are set up.
 */
package com.pelsazo.zzb.notification;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.pelsazo.zzb.R;
import com.pelsazo.zzb.bean.DataBean;

import java.util.ArrayList;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class NotificationActivity extends AppCompatActivity implements View.OnClickListener {
	SwipeRefreshLayout.OnRefreshListener onRefreshListener;
	private SwipeRefreshLayout swipeRefreshLayout;
	private Handler handler;
	private SharedPreferences sp;
	private doNotification doNoti;
	private XRecyclerView mRecyclerView;       //自定义RecyclerView 实现下拉刷新 更多
	private MyAdapter mAdapter;
	private ArrayList<DataBean> listData;
	/**
	 * Passed to queryData and reset to 0 on refresh; it grows by 20 per page: 0, 20, 40 and so on.
	 */
	private int loadMoreCount = 0;

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notification);
		sp = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		// Stores the time this screen opened in the "UserInfo" preferences as "t1".
		sp.edit().putLong("t1",System.currentTimeMillis()).commit();
		//获取系统通知数据服务类
		doNoti = doNotification.doNotification(getApplicationContext());
		InitView();
		InitHandler();
		//第一次访问直接刷新
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// setRefreshing only shows the spinner and does not call the listener, so the
				// listener is called directly here.
				swipeRefreshLayout.setRefreshing(true);
				onRefreshListener.onRefresh();
			}
		}, 100);

	}

	private void InitHandler() {
		// Created inside onCreate, so this Handler runs its messages on the main thread, where
		// touching views is allowed.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
					case 0:
						swipeRefreshLayout.setRefreshing(false);
						// Replaces the list and adapter, which drops the rows loaded so far.
						listData = doNoti.queryData(loadMoreCount);
						mAdapter = new MyAdapter(NotificationActivity.this, listData);
						mRecyclerView.setAdapter(mAdapter);// 把适配器给RecyclerView
						break;
					case 1:
						// Appends into the list the adapter already holds, so the change shows
						// after notifyDataSetChanged and the load-more footer is then cleared.
						ArrayList<DataBean> list = doNoti.queryData(loadMoreCount);
						for (DataBean dataBean : list) {
							listData.add(dataBean);
						}
						mAdapter.notifyDataSetChanged();
						mRecyclerView.loadMoreComplete();
						break;
					default:
						break;
				}

			}
		};
	}

	private void InitView() {

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		this.setSupportActionBar(toolbar);
		this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		//设置 RecyclerView 布局
		LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		mRecyclerView = (XRecyclerView) findViewById(R.id.notification_xrecyclerview);
		mRecyclerView.setLayoutManager(layoutManager);
		// Pull-to-refresh goes through SwipeRefreshLayout instead, which is why onRefresh below is
		// empty.
		mRecyclerView.setPullRefreshEnabled(false);//关闭默认下拉刷新
		mRecyclerView.setLoadingMoreEnabled(true);//打开默认上拉加载更多
		mRecyclerView.setLaodingMoreProgressStyle(7);
		mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
			@Override
			public void onRefresh() {

			}

			@Override
			public void onLoadMore() {
				//上拉加载下一页数据
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						// Moves the count forward before the request, so the handler reads the
						// next page.
						loadMoreCount = loadMoreCount + 20;
						doNoti.getNotificationData(handler, 1);
					}
				}, 1000);
			}
		});

		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.notification_swipeRefreshLayout);
		onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				swipeRefreshLayout.setRefreshing(true);
				// Starts again from the first page, so the next load-more asks for 20.
				loadMoreCount = 0;
				//显示最新数据
				doNoti.getNotificationData(handler, 0);
			}
		};
		swipeRefreshLayout.setOnRefreshListener(onRefreshListener);

	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		switch (item.getItemId()) {
			case android.R.id.home:
				//后退活动
				this.finish();
				break;
			default:
				ret = super.onOptionsItemSelected(item);
		}
		return ret;
	}
}
