/*
 * Lets the user pick a category of quick-note templates, tick entries in an expandable list and
 * return the edited tree to the caller. The "json" extra is an object keyed "0", "1", … whose rows
 * hold a category and a data string; "jsonStr" and "category" may carry an earlier choice.
 * initData parses the chosen data string into QuickNoteItem objects indexed by id in mapTmp and
 * collects top-level items (pId "1") into groupArray. The child-click listener toggles selection,
 * edits the "other" entry through a dialog and clears the other entries in single-choice groups.
 * Saving serialises everything in mapTmp and returns it with result code 1.
 */
package com.pelsazo.zzb.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.pelsazo.zzb.R;
import com.pelsazo.zzb.bean.QuickNoteItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SuJiActivity extends Activity implements View.OnClickListener {
	private List<QuickNoteItem> groupArray;
	ExpandableAdapter expandableAdapter;
	private ExpandableListView expandableList;
	private Button btnback,btnsave;
	private Button mblb;
	private TextView mbt;
	private EditText etQiTa;
	private JSONObject json;
	CharSequence[] items;
	String category;
	private String jsonStr;
	public static String checkMark="  √";
	private Intent intent;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.suji);
		mbt = (TextView) this.findViewById(R.id.suji_mbt);
		mbt.setOnClickListener(this);
		mblb=(Button) this.findViewById(R.id.suji_mblb);
		mblb.setOnClickListener(this);
		btnsave=(Button) this.findViewById(R.id.sujisave);
		btnsave.setOnClickListener(this);
		btnback=(Button) this.findViewById(R.id.sujiback);
		btnback.setOnClickListener(this);
		intent=this.getIntent();
		Bundle bundle=this.getIntent().getExtras();
		
		try {
			// A JSONException stops setup at that step; initData still runs with whatever jsonStr
			// holds at that point.
			json=new JSONObject(bundle.getString("json"));
			jsonStr=bundle.getString("jsonStr");
			// An empty jsonStr loads the data of row "0" and sets addQiTa, so initData appends an
			// "other" child to each group. addQiTa stays true for later category switches too.
			if (jsonStr.length()==0) {
				addQiTa=true;
				jsonStr=json.getJSONObject("0").getJSONObject("row").getString("data");
			}
			category=bundle.getString("category");
			if (category.length()==0) {
				category=json.getJSONObject("0").getJSONObject("row").getString("category");			
			}
			mbt.setText(category);
			// items takes keys "0" through length-2, so with four keys it holds the categories of
			// "0", "1" and "2".
			items=new CharSequence[json.length()-1];			
			for (int i = 0; i <= json.length()-2; i++) {
				items[i]=json.getJSONObject(i+"").getJSONObject("row").getString("category");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		initData();
		createExpandaleView();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sujisave:
			this.intent.putExtra("jsonStr", getJsonArr().toString());
			this.intent.putExtra("category", category);
			this.setResult(1, intent);
			this.finish();
			break;
		case R.id.sujiback:
			this.finish();
			break;
		case R.id.suji_mbt:
			selectMBT();
			break;
		case R.id.suji_mblb:
			selectMBT();
			break;
		}
	}
	private void selectMBT(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("请选择");
		builder.setItems(items, new DialogInterface.OnClickListener() {
		   public void onClick(DialogInterface dialog, int item){
				try {
					// category is overwritten on each row until one matches the picked label.
					// Since items come from the same rows, a match is found and jsonStr switches
					// to that row's data.
					for (int i = 0; i <= json.length()-2; i++) {
						JSONObject jsonRow=json.getJSONObject(i+"").getJSONObject("row");
						category=jsonRow.getString("category");
						if (category.equals(items[item])) {
							jsonStr=jsonRow.getString("data");
							mbt.setText(category);
							break;
						}
					}
					// Rebuilds the tree and installs a fresh adapter, so earlier ticks in the view
					// are discarded.
					initData();
					createExpandaleView();
				} catch (JSONException e) {
					e.printStackTrace();
				}			
		   }
		});
		AlertDialog alert = builder.create();
		alert.show();	
	}
	
	private HashMap<String, QuickNoteItem> mapTmp;
	
	private void createExpandaleView() {
		this.expandableList = (ExpandableListView) findViewById(R.id.expandableList);
		expandableAdapter=new ExpandableAdapter(this);
		this.expandableList.setAdapter(expandableAdapter);
		
		this.expandableList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					final int groupPosition, final int childPosition, long id) {
				final QuickNoteItem quickItem=(QuickNoteItem)groupArray.get(groupPosition).getArrChildItem().get(childPosition);
				// The "other" entry is recognised by its five-character prefix (two characters and
				// three spaces). substring(5) strips that prefix so only the user's text is shown:
				// "其它   abc" gives "abc".
				if (quickItem.getName().indexOf("其它   ")!=-1) {
					View DialogView= LayoutInflater.from(SuJiActivity.this).inflate(R.layout.sujiqitadialogview, null);
					etQiTa=(EditText) DialogView.findViewById(R.id.suji_qita);
					if (quickItem.getName().toString()!=null) {
						etQiTa.setText(quickItem.getName().substring(5,quickItem.getName().length()));
					}					
					AlertDialog.Builder dlg=new AlertDialog.Builder(SuJiActivity.this);
					dlg.setTitle("请输入要填写的内容");
					dlg.setView(DialogView);
					dlg.setPositiveButton("确定", new DialogInterface.OnClickListener() {				
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Puts the prefix back in front of the text typed by the user.
							quickItem.setName("其它   "+etQiTa.getText().toString());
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
				}else{				
					// Selection is stored as "T" or "F"; null counts as unselected.
					if (quickItem.getSelected()!=null && quickItem.getSelected().equals("T")) {
						quickItem.setSelected("F");
					}else{
						quickItem.setSelected("T");
					}
				}
				// initData marks every parsed item as type "2", so data children act as single
				// choice and all their siblings are cleared. For the "other" entry this clearing
				// happens at once, before the dialog is confirmed.
				if (quickItem.getType().equals("2")) {
					List<QuickNoteItem> childArray=groupArray.get(groupPosition).getArrChildItem();
					for (int i = 0; i < childArray.size(); i++) {
						if (i!=childPosition) {
							childArray.get(i).setSelected("F");
						}
					}
				}
				expandableAdapter.notifyDataSetChanged();				
				// Returning false leaves the click unhandled, so the list's default handling also
				// runs.
				return false;
			}
		});
	}

	boolean addQiTa=false;
	private HashMap<String, QuickNoteItem> mapType=new HashMap<String, QuickNoteItem>();
	
	private void initData() {
		mapType.clear();
		try {
			JSONArray jsonArray = new JSONArray(jsonStr);
			QuickNoteItem item;
			JSONObject jsonObject;
			QuickNoteItem itemTmp;
			mapTmp = new HashMap<String, QuickNoteItem>();
			if (addQiTa) {
				for (int i = 0; i < jsonArray.length(); i++) {
					jsonObject = jsonArray.getJSONObject(i);
					// For each top-level group, appends a child with id array length + 1, the
					// group's id as pId, level + 1 and the "other" name. For example, in a 5-item
					// array a group "2" at level 1 gets id "6" and level "2". The appended
					// children never have pId "1", so the growing loop ends.
					if (jsonObject.get("pId").toString().equals("1")) {
						String json_id=jsonObject.getString("id");
						int level=jsonObject.getInt("level")+1;
						StringBuffer SB = new StringBuffer();
						SB.append(",{\"id\":\"").append(jsonArray.length()+1+"\"")
						.append(",\"pId\":").append("\""+json_id+"\",")
						.append("\"open\":").append("\"true\",")
						.append("\"isParent\":\"").append("false\"")
						.append(",\"level\":").append("\""+level+"\"")
						.append(",\"name\":").append("\"其它   \"")
						.append("}]");
						// Splices by dropping the closing bracket of the serialised array and
						// appending SB, which starts with a comma and ends with "]".
						jsonArray=new JSONArray(jsonArray.toString().substring(0,(jsonArray.toString().length()-1))+SB.toString());
					}
				}
			}
			for (int i = 0; i < jsonArray.length(); i++) {
				jsonObject = jsonArray.getJSONObject(i);
				item = QuickNoteItem.fromJSON(jsonObject);
				// An id may already sit in mapTmp as a placeholder created when a child was read
				// before its parent. In that case the data is copied onto the placeholder so the
				// children already attached are kept.
				if (mapTmp.get(item.getId()) == null) {
					mapTmp.put(item.getId(), item);
					item.setType("2");
				} else {
					itemTmp = mapTmp.get(item.getId());
					itemTmp.setpId(item.getpId());
					itemTmp.setLevel(item.getLevel());
					itemTmp.setName(item.getName());
					itemTmp.setSelected(item.getSelected());
					itemTmp.setType("2");
					item = itemTmp;
				}
				if (item.getpId().equals("1")) {
					mapType.put(item.getId(), item);
				} else {
					// An unknown parent gets a placeholder keyed by pId, which is filled in if
					// that parent appears later in the array.
					QuickNoteItem pItem = mapTmp.get(item.getpId());
					if (pItem == null) {
						pItem = new QuickNoteItem();
						pItem.setId(item.getpId());
						mapTmp.put(pItem.getId(), pItem);
					}
					pItem.addChildItem(item);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		this.groupArray = new ArrayList<QuickNoteItem>(mapType.values());
		// The order comes from QuickNoteItem's natural ordering.
		Collections.sort(groupArray);
	}

	public List<QuickNoteItem> getGroupArray() {
		return groupArray;
	}

	public List<QuickNoteItem> getChildArray() {
		return groupArray;
	}
	public JSONArray getJsonArr(){
		// Writes every entry of mapTmp as one flat array, including groups and placeholders, in
		// HashMap order. An item whose getJSON output fails to parse is skipped.
		List<QuickNoteItem> value = new ArrayList<QuickNoteItem>(mapTmp.values());
		JSONArray jsonArray=new JSONArray();
		for(QuickNoteItem qn:value){
			QuickNoteItem item=(QuickNoteItem) qn;
			JSONObject jobj;
			try {
				jobj = new JSONObject(QuickNoteItem.getJSON(item));
				jsonArray.put(jobj);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return jsonArray;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
