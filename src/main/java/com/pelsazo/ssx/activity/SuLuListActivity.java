/*
 * Lists the logged-in user's saved recordings through SuLiListBaseAdapter, built from the part
 * value in the UserInfo preferences and a QuickDB. The activity opens that QuickDB in onCreate and
 * closes it in onDestroy. The new button, the back image and the back key all just finish the
 * activity, and the check button is disabled. The scroll listener only prints positions when
 * scrolling stops.
 */
package com.pelsazo.ssx.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.pelsazo.ssx.db.QuickDB;
import com.pelsazo.ssx.util.SuLiListBaseAdapter;
import com.pelsazo.zzb.R;

public class SuLuListActivity extends Activity {
	
	private String part;
	private SharedPreferences sp;
	
	private ListView listView; // 列表
	private Button newButton, checkButton; // 新建录音列表,上传
	private ImageView back;
	private QuickDB quickDb;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ssx_sululist);
		getById(); // 调用得到id
		// 获取登录人信息
		sp = getSharedPreferences("UserInfo", MODE_PRIVATE);
		part = sp.getString("part", null);
		quickDb = new QuickDB(this);
		// part may be null when no user is stored; it is passed to the adapter as it is.
		SuLiListBaseAdapter adapter = new SuLiListBaseAdapter(SuLuListActivity.this, part,quickDb);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE) {
					System.out.println(view.getLastVisiblePosition() + "==="
							+ view.getCount());
					// True when the last row is visible after scrolling stops, for example
					// position 9 with 10 items.
					if (view.getLastVisiblePosition() == view.getCount() - 1) {
						System.out.println(view.getLastVisiblePosition()
								+ "===" + view.getCount());

					}
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});

		newButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish(); // 关闭当前界面
			}
		});
	}

	/**
	 * 方法名 getById() 参数 无 功能 初始化控件 异常 无
	 */
	public void getById() {
		listView = (ListView) findViewById(R.id.sululist_listview);
		newButton = (Button) findViewById(R.id.sululist_newbutton);
		checkButton = (Button) findViewById(R.id.sululist_checkbutton);
		newButton.setEnabled(true);
		checkButton.setEnabled(false);
		back=(ImageView)findViewById(R.id.ssx_sululist_back);
		back.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}});
	}

	/**
	 * 方法名 onKeyDown(int keyCode, KeyEvent event) 参数 keyCode,event 功能 监听系统返回键，退出当前 异常
	 * 无
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// 4 is the value of KeyEvent.KEYCODE_BACK.
		if (4 == keyCode) { // 点击返回键 关闭当前界面
			finish();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	protected void onDestroy() {
		quickDb.close();
		super.onDestroy();
	}
}
