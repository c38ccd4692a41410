/*
 * Shows a two-level checklist of categories and options built from a JSON array of nodes, lets the
 * user tick options, and returns the result to the caller. onCreate reads the extras: raw "json",
 * selected "data", "other", "did", "category", "dtname" and "db_did". initData turns the node
 * array into QuickNoteItem objects. Every node goes into mapTmp, and nodes whose pId is "1" become
 * the sorted groupArray. On save, getJsonArr serialises all nodes. The result is stored locally
 * through saveQuick when no "json" extra was given, and is always returned with RESULT_FIRST_USER.
 */
package com.pelsazo.zzb.sujisulukuaipai;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelsazo.zzb.ExpandableAdapter;
import com.pelsazo.zzb.R;
import com.pelsazo.zzb.bean.Quick;
import com.pelsazo.zzb.bean.QuickNoteItem;
import com.pelsazo.zzb.db.QuickDB;
import com.pelsazo.zzb.util.BaseUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SuJi_RecordActivity extends Activity implements View.OnClickListener{

	private ImageView btnback;
	private EditText etQiTa;
	private Button btnsave;
	private String category, did, dtname;
	private int db_did;
	private TextView category_tv;
	private TextView title;
	private Intent intent;
	private List<QuickNoteItem> groupArray;
	/**
	 * Every node by id, including placeholder parents created before their own entry was read.
	 */
	private HashMap<String, QuickNoteItem> mapTmp;
	/**
	 * Only category nodes, meaning those whose pId is "1"; these become the groups.
	 */
	private HashMap<String, QuickNoteItem> mapType = new HashMap<String, QuickNoteItem>();
	boolean addQiTa = false;
	boolean quickNote = false;
	private JSONObject json; // 快速笔记
	private String jsonStr; // 已选中的值
	private Handler handler;
	ProgressDialog pd;
	ExpandableAdapter expandableAdapter;
	private ExpandableListView expandableList;
	private CharSequence items[];
	/**
	 * Two spaces followed by the square-root sign.
	 */
	public static String checkMark = "  "+"\u221A";

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.suji);

		btnsave = (Button) findViewById(R.id.suji_btn);
		btnsave.setOnClickListener(this);

		btnback = (ImageView) findViewById(R.id.sujiback);
		btnback.setOnClickListener(this);

		category_tv = (TextView) findViewById(R.id.suji_category);

		title = (TextView) findViewById(R.id.suji_title);

		intent = getIntent();
		Bundle bundle = getIntent().getExtras();
		try {
			db_did = bundle.getInt("db_did");
			dtname = bundle.getString("dtname");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// When both dtname and a positive db_did are given, this is edit mode: the button is
		// relabelled, and onClick returns nothing.
		if (dtname != null && db_did > 0) {
			btnsave.setText("保存");
		}

		try {
			// 记录派的速记（模板或查看页打开）不带 json，保存到本地 quick_record
			quickNote = !bundle.containsKey("json");
			// With no "json" extra this parses "{}".
			json = new JSONObject(bundle.getString("json", "{}")); // 原始value
			jsonStr = bundle.getString("data"); // 已选中的值
			// An empty "data" extra falls back to the data field of the row inside json entry "0".
			if (jsonStr.length() == 0) {
				jsonStr = json.getJSONObject("0").getJSONObject("row").getString("data");
			}

			try {
				addQiTa = bundle.getBoolean("other");
			} catch (Exception e) {
				e.printStackTrace();
			}

			did = bundle.getString("did");

			category = bundle.getString("category");
			// With no category, a "customer" dtname searches json entries "0" to count-1 for the
			// one whose did matches and shows that row's category.
			if (category.length() > 0) {
				category_tv.setText(category + ":");
			} else {
				if (dtname.equals("customer")) {
					title.setText("要点记录");
					for (int i = 0; i < json.getInt("count"); i++) {
						JSONObject json_i = json.getJSONObject("" + i);
						if (json_i.getInt("did") == Integer.parseInt(did)) {
							category_tv.setText(json_i.getJSONObject("row").getString("category") + ":");
							break;
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Message 0 expects a JSON string in msg.obj and returns its "url" to the caller.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
					case 0:
						try {
							pd.dismiss();
							JSONObject res = new JSONObject((String) msg.obj);
							Log.i("##debug", ""+res.toString());
							String url = res.getString("url");
							intent.putExtra("url", url);
							setResult(RESULT_FIRST_USER, intent);
							finish();
						} catch (JSONException e) {
							e.printStackTrace();
						}
						break;

					default:
						break;
				}
			}
		};

		initData();
		createExpandaleView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.sujiback:
				finish();
				break;
			case R.id.suji_btn:
				if (dtname != null && db_did > 0) {
					// editing an existing record: nothing is returned
				} else {
					// saveQuick runs before the extras are filled. Both calls to getJsonArr read
					// the same mapTmp, so they yield the same array.
					if (quickNote) {
						saveQuick(getJsonArr().toString());
					}
					intent.putExtra("jsonStr", getJsonArr().toString());
					intent.putExtra("category", category);
					intent.putExtra("did", did);
					setResult(RESULT_FIRST_USER, intent);
					finish();
				}
				break;
		}
	}

	private void createExpandaleView() {
		expandableList = (ExpandableListView) findViewById(R.id.expandableList);
		expandableAdapter = new ExpandableAdapter(this);
		expandableList.setAdapter(expandableAdapter);
		expandableList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, final int childPosition, long id) {

				final QuickNoteItem quickItem = groupArray.get(groupPosition).getArrChildItem().get(childPosition);
				// The free-text option's name starts with the five-character prefix "其它" plus
				// three spaces. substring(5) strips that prefix to prefill the dialog with the
				// earlier text.
				if (quickItem.getName().indexOf("其它   ") != -1) { // 点击了其它
					LayoutInflater inflater = LayoutInflater.from(SuJi_RecordActivity.this);
					View DialogView = inflater.inflate(R.layout.sujiqitadialogview, null);
					etQiTa = (EditText) DialogView.findViewById(R.id.suji_qita);
					if (quickItem.getName().toString() != null) {
						etQiTa.setText(quickItem.getName().substring(5, quickItem.getName().length()));
					}
					AlertDialog.Builder dlg = new AlertDialog.Builder(SuJi_RecordActivity.this);
					dlg.setTitle("请输入要填写的内容");
					dlg.setView(DialogView);
					dlg.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The prefix is restored so the item is still recognised as the
							// free-text option on the next click.
							quickItem.setName("其它   " + etQiTa.getText().toString());
							quickItem.setSelected("T");
							expandableAdapter.notifyDataSetChanged();
						}
					});

					dlg.setNegativeButton("取消", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					dlg.create().show();
				} else {
					// A null selection counts as unselected, so the first click selects.
					if (quickItem.getSelected() != null && quickItem.getSelected().equals("T")) {
						quickItem.setSelected("F");
					} else {
						quickItem.setSelected("T");
					}
				}

				// 单选
				if (quickItem.getType().equals("2")) {
					// initData gives every node it reads type "2", so picking one child clears its
					// siblings. For the free-text option this happens as soon as the dialog opens,
					// before it is confirmed.
					List<QuickNoteItem> childArray = groupArray.get(groupPosition).getArrChildItem();
					for (int i = 0; i < childArray.size(); i++) {
						if (i != childPosition) {
							childArray.get(i).setSelected("F");
						}
					}
				}

				expandableAdapter.notifyDataSetChanged();
				return false;
			}
		});
	}

	/**
	 * Order matters: nodes are linked to parents by id, and a child may come before its parent.
	 */
	private void initData() {
		mapType.clear();
		try {
			JSONArray jsonArray = new JSONArray(jsonStr);
			mapTmp = new HashMap<String, QuickNoteItem>();
			// For each category, a free-text child is spliced in by dropping the array's closing
			// bracket and appending a new node. Its id is the current length plus 1: with 3 nodes
			// the first addition gets id "4" and the next gets "5". Its level is the category's
			// level plus 1.
			if (addQiTa) {
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					if (jsonObject.get("pId").toString().equals("1")) {
						String json_id = jsonObject.getString("id");
						int level = jsonObject.getInt("level") + 1;
						StringBuffer SB = new StringBuffer();
						SB.append(",{\"id\":\"").append((jsonArray.length() + 1)+"\"")
								.append(",\"pId\":").append("\"" + json_id + "\",").append("\"open\":")
								.append("\"true\",").append("\"isParent\":\"").append("false\"")
								.append(",\"level\":").append("\"" + level + "\"").append(",\"name\":")
								.append("\"其它   \"}]");
						jsonArray = new JSONArray(
								jsonArray.toString().substring(0, jsonArray.toString().length() - 1)
										+ SB.toString());
					}
				}
			}
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				QuickNoteItem item = QuickNoteItem.fromJSON(jsonObject);
				// If a placeholder already exists for this id, it takes this node's fields and
				// keeps the children attached so far. Example: child 7 with pId 3 read before node
				// 3 creates placeholder 3 holding 7, and node 3 later fills it.
				if (mapTmp.get(item.getId()) == null) {
					mapTmp.put(item.getId(), item);
					item.setType("2");
				} else {
					QuickNoteItem itemTmp = mapTmp.get(item.getId());
					itemTmp.setpId(item.getpId());
					itemTmp.setLevel(item.getLevel());
					itemTmp.setName(item.getName());
					itemTmp.setSelected(item.getSelected());
					itemTmp.setType("2");
					item = itemTmp;
				}
				if (item.getpId().equals("1")) {
					mapType.put(item.getId(), item); // 类别
				} else {
					QuickNoteItem pItem = mapTmp.get(item.getpId());
					// An unknown parent gets an id-only placeholder, which a later entry with that
					// id completes.
					if (pItem == null) {
						pItem = new QuickNoteItem();
						pItem.setId(item.getpId());
						mapTmp.put(pItem.getId(), pItem);
					}
					pItem.addChildItem(item);
				}
			}
		} catch (Exception e) {
			// An exception stops parsing, so groupArray holds whatever categories were built
			// before it.
			e.printStackTrace();
		}

		groupArray = new ArrayList<QuickNoteItem>(mapType.values());
		// Sorted by QuickNoteItem's natural ordering.
		Collections.sort(groupArray);
	}

	public List<QuickNoteItem> getGroupArray() {
		return groupArray;
	}

	/**
	 * Returns the same group list; children are reached through each group's getArrChildItem.
	 */
	public List<QuickNoteItem> getChildArray() {
		return groupArray;
	}

	public JSONArray getJsonArr() {
		// Serialises every node in mapTmp in HashMap order, including placeholders; an item that
		// fails conversion is skipped.
		List<Object> value = new ArrayList<Object>(mapTmp.values());
		JSONArray jsonArray = new JSONArray();
		for (Object obj : value) {
			try {
				QuickNoteItem item = (QuickNoteItem) obj;
				JSONObject jobj = new JSONObject(QuickNoteItem.getJSON(item));
				jsonArray.put(jobj);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return jsonArray;
	}

	/**
	 * Saves the note as an unsynced quick_record row (type 0): a new one, or the row of the "id"
	 * extra when a saved note is edited. JiLuPaiActivity uploads it.
	 */
	private void saveQuick(String data) {
		SharedPreferences sp = getSharedPreferences("UserInfo", MODE_PRIVATE);
		QuickDB quickDB = new QuickDB(getApplicationContext());
		Quick quick = new Quick();
		int id = getIntent().getIntExtra("id", -1);
		String comName = getIntent().getStringExtra("com_name");
		// Uses the "com_name" extra if it is non-empty; otherwise the category, a space and the
		// current time as yyyy-MM-dd HH:mm:ss.
		quick.setTitle(comName != null && comName.length() > 0 ? comName
				: category + " " + BaseUtils.getDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
		quick.setComName(quick.getTitle());
		quick.setData(data);
		quick.setSync_status(0);
		if (id > 0) {
			// For an update, only title, company name, data and sync status are set on the Quick
			// passed in.
			quickDB.updateEidtSuJi(id, quick);
		} else {
			quick.setCreate_time(BaseUtils.getDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm"));
			quick.setLast_Modify(new java.util.Date().getTime());
			quick.setOwner(sp.getString("part", ""));
			quick.setCom(sp.getString("com", ""));
			quick.setAflag(1);
			quick.setDflag(0);
			quick.setType(0);
			quick.setCategory(category);
			// A missing "did" is stored as template 0.
			quick.setTpl_id(did == null ? 0 : Integer.parseInt(did));
			quickDB.save(quick);
		}
		// Closed after either branch.
		quickDB.close();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
