/*
 * Lets the user search customers and hands the chosen one back to the calling screen. onCreate
 * sends an empty search through doOrder.getOrderByCmd, and later searches send the typed text from
 * the keyboard's search or Enter action or from the search menu item. Each reply reaches the
 * shared handler under code sync_d_ord_searchcust. The handler closes the progress dialog, fills
 * list_data through getData and binds the list. Tapping a row returns that row's name and id with
 * result code 1.
 */
package com.pelsazo.zzb.order;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.pelsazo.zzb.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class Order_SearchCustActivity extends AppCompatActivity {
	/**
	 * Used both as the request code passed to getOrderByCmd and as the msg.what the handler
	 * matches, so the two must stay equal.
	 */
	public static final int  sync_d_ord_searchcust = 17;
	private doOrder mdoOrder;
	/**
	 * Each map holds the string keys "id" and "name". getData fills it, the adapter displays it
	 * and the click listener reads it, so clearing it and calling notifyDataSetChanged empties the
	 * visible list.
	 */
	private ArrayList<HashMap<String, Object>> list_data = new ArrayList<HashMap<String, Object>>();
	private ListViewForScrollView searchcust_lv;
	private EditText searchcust_edit;
	private SimpleAdapter adapter;
	private TextView search_hint;
	private ProgressDialog pBar;
	private ImageView searchcust_edit_del;
	@Override
	protected void attachBaseContext(Context newBase) {
	    // Wrapping the base context lets Calligraphy apply its fonts to every view this activity
	    // inflates.
	    super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_order__search_cust);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		mdoOrder = new doOrder(getApplicationContext());
		
		searchcust_lv = (ListViewForScrollView)findViewById(R.id.searchcust_listview);
		searchcust_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Log.i("##debug", list_data.get(position).toString());
				// The launching intent is reused as the result data. Position indexes list_data
				// directly, which holds because the adapter is built over that same list.
				Intent intent = getIntent();
				intent.putExtra("kehu_name", list_data.get(position).get("name").toString());
				intent.putExtra("kehu_id", list_data.get(position).get("id").toString());
				setResult(1, intent);
				finish();
			}
		});
		search_hint = (TextView)findViewById(R.id.search_hint);
		
		searchcust_edit_del = (ImageView)findViewById(R.id.searchcust_edit_del);
		searchcust_edit_del.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clearing the text fires onTextChanged with length 0, which hides this delete
				// icon again.
				searchcust_edit.setText("");
			}
		});
		searchcust_edit = (EditText)findViewById(R.id.searchcust_edit);
		searchcust_edit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(s.length() == 0){
					searchcust_edit_del.setVisibility(View.GONE);
				}else{
					searchcust_edit_del.setVisibility(View.VISIBLE);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		
		searchcust_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {
				// Returning false for other actions leaves them to the default editor handling.
				boolean flag =false;

				// search on the IME search action or the Enter key
				if(actionId == EditorInfo.IME_ACTION_SEARCH || (keyEvent != null&&keyEvent.getKeyCode()==KeyEvent.KEYCODE_ENTER)){
					
					//显示progressBar
					createpBar();
					
					String txt = searchcust_edit.getText().toString();
					mdoOrder.getOrderByCmd(handler, sync_d_ord_searchcust, txt);
					flag = true;
				}
				return flag;
			}
		});
		// The handler must exist before the initial request on the last line of onCreate, since
		// the reply is posted to it. The listeners read the field only when an event fires.
		handler = new Handler() {
	        public void handleMessage(Message msg) {
	            super.handleMessage(msg);
	            switch (msg.what) {
	                case sync_d_ord_searchcust:
	                    //关闭ProgressDialog
		                if (pBar != null)
		                    pBar.dismiss();
	                    
	                    try {
	                        //显示获取服务器上的数据，写到listViewData
	                        JSONObject data = new JSONObject(msg.obj.toString());
	                        getData(data);

	                    }catch (Exception e){
	                    	list_data.clear();
		                    if(adapter!=null){
			                    //更新listview
			                    adapter.notifyDataSetChanged();
		                    }
	                        e.printStackTrace();
	                    }

	                    // A fresh adapter is built on each non-empty result, and the keyboard is
	                    // hidden only in that case.
	                    if(list_data.size()>0) {
		                    View view = Order_SearchCustActivity.this.getWindow().peekDecorView();
		                    if (view != null) {
			                    InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			                    inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
		                    }
		                    adapter = new SimpleAdapter(getApplicationContext(), list_data, R.layout.ordersearchcust_item,
				                    new String[]{"name"}, new int[]{R.id.searchcust_tv});
		                    searchcust_lv.setAdapter(adapter);

	                    }else{
		                    // With no results, list_data is already cleared by getData or the
		                    // catch, so notifying removes the old rows from view.
		                    if(adapter!=null){
			                    //更新listview
			                    adapter.notifyDataSetChanged();
		                    }
		                    Toast.makeText(getApplicationContext(), "无符合条件客户", Toast.LENGTH_LONG).show();
	                    }

	                    break;
	                default:
	                    break;
	            }
	        }
	    };
		mdoOrder.getOrderByCmd(handler,sync_d_ord_searchcust,"");
	}

    private Handler handler;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.search_menu, menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		new Intent();
		switch(item.getItemId()){
			case android.R.id.home:
				finish();
				return true;
			// After starting the search this case breaks and falls through to the superclass call
			// instead of returning true.
			case R.id.search:

				//显示progressBar
				createpBar();

				String txt = searchcust_edit.getText().toString();
				mdoOrder.getOrderByCmd(handler, sync_d_ord_searchcust, txt);
				break;
			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Each search creates a new dialog. Only the one last stored in pBar is dismissed by the
	 * handler.
	 */
	public void createpBar(){
		pBar = new ProgressDialog(Order_SearchCustActivity.this);
		pBar.setMessage("搜索中...");
		pBar.show();
	}
	/**
	 * Expects {"count": n, "0": {...}, "1": {...}, ...}. For example, count 2 reads keys "0" and
	 * "1", taking "id" and "nm0" from each. If a JSONException occurs partway, the rows added so
	 * far remain and the hint visibility is left unchanged.
	 */
	protected void getData(JSONObject data) {
		list_data.clear();
		try {
			int i;
			for (i = 0; i< data.getInt("count"); i++) {
				JSONObject data_i = data.getJSONObject("" + i);
				HashMap<String, Object> item = new HashMap<String, Object>();
				item.put("id", data_i.getString("id"));
				item.put("name", data_i.getString("nm0"));
				list_data.add(item);
			}
			// A count of 500 or more shows search_hint, and any smaller count hides it.
			if(data.getInt("count")>=500){
				search_hint.setVisibility(View.VISIBLE);
			}else {
				search_hint.setVisibility(View.GONE);
			}
		} catch (JSONException e) {
		    e.printStackTrace();
		}
	}

}
