/*
 * Runs a keyword search screen that shows past search keys until a result arrives and then lists
 * the hits. Entering a key (keyboard action or menu item) shows a progress dialog, stores the key
 * in a small SharedPreferences history, and asks doSearch to run the search with this activity's
 * handler. The handler passes the reply to getData, which fills list_data, then shows either the
 * result list or the history list again. Both lists read the same list_data, so a row position
 * means a history row or a result row depending on which list is visible.
 */
package com.pelsazo.zzb.search;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.pelsazo.zzb.R;
import com.pelsazo.zzb.VoiceDictationActivity;
import com.pelsazo.zzb.WebViewActivity;
import com.pelsazo.zzb.util.BaseUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SearchActivity extends AppCompatActivity {


	/**
	 * Shared by the history list and the result list. Each entry has "key", and result rows also
	 * have "type" and "value". Every rebuild clears or appends to this same list.
	 */
	ArrayList<HashMap<String, Object>> list_data = new ArrayList<HashMap<String, Object>>();
	private ListView listView;
	private ListView listView_ls;
	/**
	 * Holds whichever adapter was bound last, either the history adapter or the result adapter.
	 */
	private SimpleAdapter adapter;
	private EditText search_edit;
	private ImageView search_yuyin,search_img_ls;
	private TextView search_text,search_hint;
	
	@Override
	protected void attachBaseContext(Context newBase) {
		// Wraps the base context so Calligraphy can apply its fonts to views inflated by this
		// activity.
		super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		search_edit = (EditText) findViewById(R.id.search_edit);
		search_yuyin = (ImageView) findViewById(R.id.search_yuyin);
		search_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			 @Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			      // Reacts to the keyboard's search action or a hardware Enter. Returning true
			      // consumes the event, even when an empty key only raises the toast.
			      if (actionId == EditorInfo.IME_ACTION_SEARCH
			          || (event!= null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
				      String key = search_edit.getText().toString();
				      if (key.length()>0){
					      createpBar();
					      // The key is saved before the request goes out, so it joins the history
					      // whatever the search returns.
					      saveSearchKey(key);
					      doSearch.doSearch(getApplicationContext()).cus_con_SEARCH(handler, 0, key);}
					  else{
					      Toast.makeText(getApplicationContext(),"请输入要搜索的内容",Toast.LENGTH_LONG).show();
				      }
				      return true;
			      }
			      return false;
			    }
		});
		search_edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The same icon doubles as a clear button while there is text and a voice-input
				// button when the field is empty.
				if (s.length() > 0) {
					search_yuyin.setImageResource(R.mipmap.ic_x);
				} else {
					search_yuyin.setImageResource(R.mipmap.ic_yuyin);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		search_yuyin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With text present a tap only empties the field, which also switches the icon
				// back. With an empty field it adds the voice fragment into R.id.container.
				if (search_edit.getText().length() > 0) {
					search_edit.setText("");
				} else {
					getSupportFragmentManager().beginTransaction().add(R.id.container,new VoiceDictationActivity()).commit();
				}
			}
		});
		search_text = (TextView) findViewById(R.id.search_text);
		search_img_ls = (ImageView) findViewById(R.id.search_img_ls);
		search_hint = (TextView) findViewById(R.id.search_hint);
		listView_ls = (ListView) findViewById(R.id.search_listview_ls);
		listView_ls.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				createpBar();
				// Taps on this list index list_data while it holds history rows. The key is not
				// saved again because it already comes from the history.
				String k = list_data.get(position).get("key").toString();
				search_edit.setText(k);
				doSearch.doSearch(getApplicationContext()).cus_con_SEARCH(handler, 0, k);
			}
		});
		listView = (ListView) findViewById(R.id.search_listview);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					String type = list_data.get(position).get("type").toString();
					String key = list_data.get(position).get("key").toString();
					String url = "";
					// "con", "email" and "qq" rows open a contact view, and "cus" and "cti" rows
					// open a customer view. Any other type leaves url empty, so only the base path
					// is loaded.
					if (type.equals("con")||type.equals("email")||type.equals("qq")){
						url="#!/c=view&a=contact&id="+key;
					}
					if (type.equals("cus")||type.equals("cti")){
						url="#!/c=view&a=customer&id="+key;
					}
					Intent i = new Intent(SearchActivity.this, WebViewActivity.class);
					// The page address is the stored "URL" property plus "/mx/run/" plus the
					// fragment, and it travels to WebViewActivity as the "imgurl" extra.
					i.putExtra("imgurl", BaseUtils.getLocalProperty("URL", getApplicationContext())+"/mx/run/"+ url);
					startActivity(i);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// Created in onCreate, so it runs on the main thread and may touch views. Only what == 0
		// is handled, and msg.obj is cast to a JSONObject carrying "ok" and then "data" or "err".
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
					case 0:
						// pBar is always assigned by createpBar just before a search is sent, so
						// it is not null here.
						pBar.dismiss();
						JSONObject result = (JSONObject) msg.obj;
						// Clearing first means a failed or non-ok reply leaves no stale hits, and
						// the empty branch below then runs.
						list_data.clear();
						try {
							if (result.getInt("ok") == 1) {
								getData(result.getJSONObject("data"));
							} else {
								Toast.makeText(getApplicationContext(), result.getString("err"), Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
				// Runs whether or not ok was 1. list_data then holds either the new hits or
				// nothing.
				if (list_data.size() > 0) {
					  View view = getWindow().peekDecorView();
					if (view != null) {
					  InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					  inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}
				listView.setVisibility(View.VISIBLE);
						search_text.setVisibility(View.GONE);
						search_img_ls.setVisibility(View.GONE);
						listView_ls.setVisibility(View.GONE);
						adapter = new SimpleAdapter(getApplicationContext(), list_data, R.layout.search_listitem, new String[]{"type", "key", "value"}, new int[]{R.id.search_listtem_type, R.id.search_listtem_key, R.id.search_listtem_value});
						listView.setAdapter(adapter);
				} else {
						search_text.setVisibility(View.VISIBLE);
						// list_data has already been cleared, so this refills it with history
						// only and rebinds the history adapter.
						initSearchHistory();
						search_img_ls.setVisibility(View.VISIBLE);
						listView_ls.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
						if (adapter != null) {
					adapter.notifyDataSetChanged();
						}
						Toast.makeText(getApplicationContext(), "没有搜索到", Toast.LENGTH_LONG).show();
						}
						break;
						default:
						break;
				}
			}
		};
		// Fills list_data with the stored keys for the first screen.
		initSearchHistory();
	}
	
	/**
	 * Appends stored keys to list_data without clearing it, reading indexes "0" to n-1 of the
	 * stored object. The history adapter is bound only if something was added, so an empty history
	 * leaves the previous adapter in place.
	 */
	private void initSearchHistory(){
		SharedPreferences sp = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		try {
			JSONObject search_key = new JSONObject(sp.getString("search_key", "{}"));
			if (search_key.length() > 0) {
				for (int i = 0; i < search_key.length(); i++) {
					HashMap<String, Object> item = new HashMap<String, Object>();
					item.put("key", search_key.getString(i + ""));
					list_data.add(item);
				}
			}
		} catch (JSONException e) {
				e.printStackTrace();
		}
		if (list_data.size()>0) {
			search_img_ls.setVisibility(View.VISIBLE);
			adapter = new SimpleAdapter(getApplicationContext(), list_data, R.layout.search_listitem_ls, new String[]{"key"}, new int[]{R.id.search_listtem_key});
			listView_ls.setAdapter(adapter);
		}
	}

	/**
	 * Turns the "data" object into rows for five sections, in this order: con, cus, cti, email,
	 * qq. Each section has "num" and a "res" object that maps an id to display text.
	 */
	protected void getData(JSONObject data) {
		Log.i("##debug",data.toString());
		list_data.clear();
		try {
			JSONObject con = data.getJSONObject("con");
			if (con.getInt("num")>0){
				JSONObject res = con.getJSONObject("res");
				JSONArray names = res.names();
				// Each name in res becomes the row's "key", used later as the id in the page
				// address, and its value becomes the row's "value". Row order follows the order
				// JSONObject gives for names().
				for (int j = 0;j<names.length();j++){
					HashMap<String,Object> item = new HashMap<String, Object>();
					item.put("type", "con");
					item.put("key", names.getString(j));
					item.put("value", res.getString(names.getString(j)));
					list_data.add(item);
				}
			}
			// getJSONObject throws if a section is missing. That skips the remaining sections and
			// the hint toggle, but rows already added stay.
			JSONObject cus = data.getJSONObject("cus");
			if (cus.getInt("num")>0){
				JSONObject res = cus.getJSONObject("res");
				JSONArray names = res.names();
				for (int j = 0;j<names.length();j++){
					HashMap<String,Object> item = new HashMap<String, Object>();
					item.put("type", "cus");
					item.put("key", names.getString(j));
					item.put("value", res.getString(names.getString(j)));
					list_data.add(item);
				}
			}
			JSONObject cti = data.getJSONObject("cti");
			if (cti.getInt("num")>0){
				JSONObject res = cti.getJSONObject("res");
				JSONArray names = res.names();
				for (int j = 0;j<names.length();j++){
					HashMap<String,Object> item = new HashMap<String, Object>();
					item.put("type", "cti");
					item.put("key", names.getString(j));
					item.put("value", res.getString(names.getString(j)));
					list_data.add(item);
				}
			}
			JSONObject email = data.getJSONObject("email");
			if (email.getInt("num")>0){
				JSONObject res = email.getJSONObject("res");
				JSONArray names = res.names();
				for (int j = 0;j<names.length();j++){
					HashMap<String,Object> item = new HashMap<String, Object>();
					item.put("type", "email");
					item.put("key", names.getString(j));
					item.put("value", res.getString(names.getString(j)));
					list_data.add(item);
				}
			}
			JSONObject qq = data.getJSONObject("qq");
			if (qq.getInt("num")>0){
				JSONObject res = qq.getJSONObject("res");
				JSONArray names = res.names();
				for (int j = 0;j<names.length();j++){
					HashMap<String,Object> item = new HashMap<String, Object>();
					item.put("type", "qq");
					item.put("key", names.getString(j));
					item.put("value", res.getString(names.getString(j)));
					list_data.add(item);
				}
			}
			// The hint shows when con has 11 or more hits, or cus or cti has more than 11. So con
			// num 11 shows it, while cus num 11 with con at 10 does not.
			if (con.getInt("num")<11&&cus.getInt("num")<=11&&cti.getInt("num")<=11){
				search_hint.setVisibility(View.GONE);
			}else {
				search_hint.setVisibility(View.VISIBLE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * History is a JSON object keyed "0", "1" and so on. A key already present at any index is
	 * ignored.
	 */
	private void saveSearchKey(String key) {
		SharedPreferences sp = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		try {
			JSONObject search_key = new JSONObject(sp.getString("search_key", "{}"));
			for(int i=0;i<search_key.length();i++){
				if (search_key.getString(""+i).equals(key)){
					return;
				}
			}
			// Below five entries the new key is appended at the next index. For example, with "0"
			// and "1" stored, the new key goes to "2".
			if(search_key.length()<5){
				if(search_key.length()==0) {
					search_key.put("0",key);
			}else{
					search_key.put(""+search_key.length(),key);
			}
				sp.edit().putString("search_key",search_key.toString()).commit();
		}else{
				// Once five or more are stored, the new key goes to "0" and indexes 0 to 4 shift
				// to 1 to 5. Anything at "5" is dropped, so the history stays at six keys from
				// then on.
				JSONObject new_key = new JSONObject();
				new_key.put("0",key);
				for (int i=0;i<search_key.length()&&i<5;i++){
					new_key.put(""+(i+1), search_key.getString(""+i));
				}
				sp.edit().putString("search_key",new_key.toString()).commit();
		}
		} catch (JSONException e) {
				e.printStackTrace();
		}
	}
	
	private Handler handler;
	private ProgressDialog pBar;

	/**
	 * Each call builds a new dialog and overwrites pBar. The handler's dismiss closes only the
	 * latest dialog.
	 */
	public void createpBar() {
		pBar = new ProgressDialog(this);
		pBar.setMessage("搜索中...");
		pBar.show();
	}
		
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.search_menu,menu);
		return true;
	}
	
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent = new Intent();
		switch (item.getItemId()){
			// Same steps as the keyboard action. After the break the item still goes to
			// super.onOptionsItemSelected.
			case R.id.search:
				String key = search_edit.getText().toString();
				if (key.length()>0){
					createpBar();
					saveSearchKey(key);
					doSearch.doSearch(getApplicationContext()).cus_con_SEARCH(handler, 0, key);}
				else{
					Toast.makeText(getApplicationContext(),"请输入要搜索的内容",Toast.LENGTH_LONG).show();
				}
				break;
			case android.R.id.home:
				finish();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes any dialog still showing when the activity is destroyed before a reply dismisses
		// it.
		if (pBar!=null){
			pBar.dismiss();
		}
	}
	
}
