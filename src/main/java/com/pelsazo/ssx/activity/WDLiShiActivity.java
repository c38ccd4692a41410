/*
 * Lists the saved quick records of the account in the "part" preference, showing title, creation
 * time, sync state and a kind label, loaded from QuickDB by getCursor. Tapping a row opens a
 * viewer chosen by that label. Kind 2 rows open KuaiPaiPhotoActivity for a result with request
 * code 2, and on return the list is reloaded. The QuickDB opened in onCreate serves every reload
 * and is closed in onDestroy.
 */
package com.pelsazo.ssx.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.pelsazo.ssx.db.QuickDB;
import com.pelsazo.zzb.R;

import java.util.ArrayList;
import java.util.HashMap;

public class WDLiShiActivity extends Activity{
	
	private ImageView back;
	private ListView listView;
	
	private SharedPreferences sp;
	private String part;
	private QuickDB quickDB;
	
	/**
	 * Backs the adapter; the index of each entry matches the row position passed to the click
	 * handler.
	 */
	private ArrayList<HashMap<String, Object>> listitems = new ArrayList<HashMap<String, Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ssx_wdlishi);
		
		quickDB = new QuickDB(WDLiShiActivity.this);
		sp = getSharedPreferences("UserInfo", MODE_PRIVATE);
		// May be null when no account is stored; it is passed as is to the query.
		part = sp.getString("part", null);
		
		back = (ImageView) findViewById(R.id.ssx_wdlishi_back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				WDLiShiActivity.this.finish();
			}
		});
		
		listView = (ListView) findViewById(R.id.wdlishilist);
		getCursor();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Compares the label that getCursor put under "type", not the stored number.
				if(listitems.get(position).get("type").toString().equals("速记")){
					Intent intent=new Intent();
					intent.setClass(WDLiShiActivity.this, SuJiLookActivity.class);
					Bundle bundle=new Bundle();
					bundle.putString("wdlishi", "wdlishi");
					bundle.putString("title", listitems.get(position).get("title").toString());
					bundle.putInt("id", Integer.parseInt(listitems.get(position).get("id").toString()));
					intent.putExtras(bundle);
					WDLiShiActivity.this.startActivity(intent);
					// Only this branch finishes the list; the other two leave it on the back
					// stack.
					WDLiShiActivity.this.finish();
				}else if(listitems.get(position).get("type").toString().equals("速录")){
					Intent intent=new Intent();
					intent.setClass(WDLiShiActivity.this, SuLiMediaPlayerActivity.class);
					Bundle bundle=new Bundle();
					bundle.putBoolean("boolean", true);
					bundle.putString("title", listitems.get(position).get("title").toString());
					bundle.putInt("id", Integer.parseInt(listitems.get(position).get("id").toString()));
					intent.putExtras(bundle);
					WDLiShiActivity.this.startActivity(intent);
				}else if(listitems.get(position).get("type").toString().equals("快拍")){
					Intent intent = new Intent(WDLiShiActivity.this, KuaiPaiPhotoActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("filename", listitems.get(position).get("file_name").toString());
					bundle.putString("comname", listitems.get(position).get("title").toString());
					intent.putExtras(bundle);
					// Request code 2 is the only one onActivityResult reacts to.
					WDLiShiActivity.this.startActivityForResult(intent, 2);
				}
			}
		});
		
	}
	
	/**
	 * Rebuilds listitems from the database and binds a new adapter; with no rows it clears the
	 * list and shows a toast.
	 */
	public void getCursor(){
		Cursor cursor = null;
		try {
			// A fresh list is made instead of clearing, so the old adapter keeps its own list
			// until a new adapter replaces it.
			if(listitems.size() != 0){
				listitems = null;
				listitems = new ArrayList<HashMap<String, Object>>();
			}
			cursor = quickDB.queryQuick_recordByType(part);
			if(cursor.getCount() != 0){
				while(cursor.moveToNext()){
					HashMap<String, Object> item = new HashMap<String, Object>();
					// Stored as a number here and overwritten by a label below; a type other than
					// 0, 1 or 2 keeps the number, and clicks on that row do nothing.
					item.put("type", cursor.getInt(cursor.getColumnIndex("type")));
					if(cursor.getInt(cursor.getColumnIndex("type")) == 2){
						item.put("title", cursor.getString(cursor.getColumnIndex("com_name")));
					}else{
						item.put("title", cursor.getString(cursor.getColumnIndex("title")));
					}
					if(cursor.getInt(cursor.getColumnIndex("type")) == 2){
						//快拍列表显示时间会很长，这里剪切字符串，减少屏幕占位值
						item.put("create_time", cursor.getString(cursor.getColumnIndex("create_time")).substring(2));
					}else{
						item.put("create_time", cursor.getString(cursor.getColumnIndex("create_time")));
					}
					item.put("id", cursor.getInt(cursor.getColumnIndex("id")));
					if(cursor.getInt(cursor.getColumnIndex("type"))==0){
						item.put("type", "速记");
					}else if(cursor.getInt(cursor.getColumnIndex("type"))==1){
						item.put("type", "速录");
					}else if(cursor.getInt(cursor.getColumnIndex("type"))==2){
						item.put("type", "快拍");
					}
					// A status other than 0 or 2 puts no key, so nothing is bound to that row's
					// status view.
					if(cursor.getInt(cursor.getColumnIndex("sync_status"))==0){
						item.put("sync_status", "未同步");
					}else if(cursor.getInt(cursor.getColumnIndex("sync_status"))==2){
						item.put("sync_status", "已同步");
					}
					item.put("wdlishi_img", R.drawable.ssx_jiantou);
					item.put("file_name", cursor.getString(cursor.getColumnIndex("file_name")));
					listitems.add(item);
				}
				// The key array and the id array pair up by position, so their orders must match.
				SimpleAdapter adapter = new SimpleAdapter(WDLiShiActivity.this, listitems, R.layout.ssx_wdlishi_list, new String[]{
						"title","create_time","sync_status","type","wdlishi_img"
						}, new int[]{
						R.id.title,R.id.create_time,R.id.upflag,R.id.recordtype,R.id.wdlishi_img	
						});
				listView.setAdapter(adapter);
			}else{
				// With no rows, the old adapter is removed so no stale rows stay visible.
				listView.setAdapter(null);
				Toast.makeText(WDLiShiActivity.this, "没有数据！", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			// Any failure is only printed; the finally block still closes the cursor.
			e.printStackTrace();
		} finally {
			if(cursor != null){
				cursor.close();
			}
		}
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Reloads for request code 2 whatever the result code, so edits made in the photo screen
		// show up.
		if(requestCode == 2){
			getCursor();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onDestroy() {
		// The shared database is closed here, so getCursor must not run after onDestroy.
		quickDB.close();
		super.onDestroy();
	}

}
