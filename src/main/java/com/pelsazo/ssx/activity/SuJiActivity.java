/*
 * Lets the user tick options in a two-level category tree built from a JSON array, then saves the
 * choices as a quick-note record in a local database and uploads it to a server. onCreate reads
 * the intent extras, and when a category is given it may replace jsonStr from Record_SuggestDB.
 * initData then builds mapTmp and mapType, and the ExpandableAdapter shows the sorted groupArray.
 * Child clicks change the same QuickNoteItem objects that mapTmp holds, so getJsonArr serialises
 * the edited state. The upload button either saves a new record or updates an existing one, builds
 * the payload with SB, and posts it on a background thread.
 */
package com.pelsazo.ssx.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.belnetia.base.utils.BaseUtils;
import com.pelsazo.ssx.action.doCusSearch;
import com.pelsazo.ssx.bean.Quick;
import com.pelsazo.zzb.bean.QuickNoteItem;
import com.pelsazo.ssx.db.QuickDB;
import com.pelsazo.ssx.db.Record_SuggestDB;
import com.pelsazo.ssx.util.HttpUtil;
import com.pelsazo.ssx.util.Sync_logUtil;
import com.pelsazo.ssx.util.WifiUtil;
import com.pelsazo.zzb.R;

import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xt.crm.mobi.c.base.Ctrler;
import xt.crm.mobi.o.util.PhoneInfo;

public class SuJiActivity extends Activity {
	/**
	 * Set inside SB by looking the record up by creation time; its id is the one uploaded and
	 * passed on to the next activity.
	 */
	private Quick currentQuick;// 按创建时间查到的本地速记记录

	private QuickDB quickDB;// 数据库对象

	/**
	 * Only its nullness is used: when non-null, uploading or discarding goes to WDLiShiActivity.
	 */
	private String wdlishi;

	private String com_name;

	ExpandableAdapter expandableAdapter;

	private String createTime;


	private String category;
	/**
	 * When a category is given, this is overwritten by the data column of the last row
	 * Record_SuggestDB returns for it.
	 */
	private String jsonStr;// 目录树层级 ----

	private List<QuickNoteItem> groupArray;// 存放访问数据库返回的一级数据 ----

	/**
	 * Every tree node keyed by id, including placeholder parents created before their own entry is
	 * read; getJsonArr serialises from here.
	 */
	private HashMap<String, QuickNoteItem> mapTmp;// 存放访问数据库返回的数据

	/**
	 * Holds only nodes whose pId is "1"; because initData skips work when this is non-null, the
	 * tree is built once per instance.
	 */
	private HashMap<String, QuickNoteItem> mapType;// 存放生成数据库的有序的树形结构
													// 按pid,level,name

	private String title;

	private EditText etTitle;

	private ExpandableListView expandableList;

	private Button btn;

	private ImageView back;

	private SharedPreferences sp;
	private EditText etQiTa;
	private int vercode;
	private Handler handler;
	private ArrayList<HashMap<String, Object>> listitems;
	private ListView lv;
	String server_domain;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ssx_suji);
		quickDB = new QuickDB(this);

		server_domain = BaseUtils.getLocalProperty("URL", SuJiActivity.this);

		try {
			// If the package is not found, vercode stays 0 and that value is sent as the version
			// parameter.
			vercode = this.getPackageManager().getPackageInfo("cn.pelsazo", 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		sp = getSharedPreferences("UserInfo", MODE_PRIVATE);
		Bundle bundle = this.getIntent().getExtras();
		category = bundle.getString("category");
		jsonStr = bundle.getString("jsonStr");
		title = bundle.getString("title");
		wdlishi = bundle.getString("wdlishi");
		com_name = bundle.getString("com_name");
		createTime = bundle.getString("createtime");
		// Bundle.getInt gives 0 when the extra is absent; a stored id matters only on the history
		// path, which calls update with it.
		id = bundle.getInt("id");

		if (category != null) {
			Record_SuggestDB record_SuggestDB = new Record_SuggestDB(this);
			try {
				Cursor cur = record_SuggestDB.queryRecord_SuggestByCategory(category);
				// Each row overwrites jsonStr, so the data of the last matching row wins.
				while (cur.moveToNext()) {

					jsonStr = cur.getString(cur.getColumnIndex("data")).toString();

				}
				cur.close();
				record_SuggestDB.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				// Messages are told apart by runtime class name: an ArrayList carries customer
				// search results, and a String carries a text to show. Other types are ignored.
				String className = msg.obj.getClass().getSimpleName();
				if (className.equals("ArrayList")) {
					listitems = (ArrayList<HashMap<String, Object>>) msg.obj;
					// Each row shows the map's "name" entry; listitems is kept so a row click can
					// read the name at that position.
					SimpleAdapter adapter = new SimpleAdapter(SuJiActivity.this, listitems, R.layout.ssx_cussearch_list, new String[] { "name" }, new int[] { R.id.ssx_suji_cussearch_name });
					lv.setAdapter(adapter);
				} else if (className.equals("String")) {
					String res = (String) msg.obj;
					// res is compared with the text of R.string.nologin to decide on auto-login.
					if (res.equals(getString(R.string.nologin))) {
						Toast.makeText(SuJiActivity.this, "正在进行自动登录，稍后再试", Toast.LENGTH_LONG).show();

						Ctrler ctrler = Ctrler.getInstance(SuJiActivity.this);
						// Screen size is read from preferences, with defaults 480 and 800, and
						// appended to the phone info for the auto-login call.
						String loc = PhoneInfo.getPhoneInfo(SuJiActivity.this) + "&x=" + sp.getInt("x", 480) + "&y=" + sp.getInt("y", 800);
						ctrler.doAction("action.doAutoLogin", sp.getString("user", ""), sp.getString("com", ""), sp.getString("pass", ""), loc);
					} else {
						Toast.makeText(SuJiActivity.this, res, Toast.LENGTH_LONG).show();
					}
				}
			}

		};

		btn = (Button) findViewById(R.id.sujisave);
		back = (ImageView) findViewById(R.id.ssx_suji_back);
		back.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				SuJiActivity.this.finish();

			}
		});

		// 上传 新建目录 编辑保存目录的dialog
		saveInfo();

		// 生成类别树数据
		initData();// 放一级数据

		// initData has already filled groupArray at this point, so the adapter created here has
		// data to show.
		createExpandaleView();

	}

	// ---------中间 上传弹出dialog--------------------------------

	private void saveInfo() {

		// Each click builds a fresh dialog through createSaveDlg, which also reassigns etTitle and
		// lv.
		btn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				AlertDialog.Builder dlg = new AlertDialog.Builder(SuJiActivity.this);
				createSaveDlg(dlg);
				dlg.create().show();
			}
		});

	}

	// 创建可扩展列表
	private void createExpandaleView() {

		expandableList = (ExpandableListView) findViewById(R.id.expandableList);
		expandableAdapter = new ExpandableAdapter(this);
		expandableList.setAdapter(expandableAdapter);

		expandableList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

				// These are the same objects held in mapTmp, so flags and names changed here reach
				// the uploaded JSON.
				final QuickNoteItem quickItem = groupArray.get(groupPosition).getArrChildItem().get(childPosition);

				// The "其它" prefix with three spaces marks the free-text child that initData
				// appends under every top-level node. It is matched anywhere in the name, because
				// user text follows it.
				if (quickItem.getName().indexOf("其它   ") != -1) {// indexof()含有 （后边标志不一样）

					LayoutInflater factorySj = LayoutInflater.from(SuJiActivity.this);
					View DialogView = factorySj.inflate(R.layout.ssx_sujiqitadialogview, null);
					etQiTa = (EditText) DialogView.findViewById(R.id.suji_qita);
					// substring(5) drops the five-character prefix, two characters plus three
					// spaces; for example "其它   abc" gives "abc" in the edit box.
					if (quickItem.getName().toString() != null) {// 判多级菜单中有其它
																	// 并填写过内容
						etQiTa.setText(quickItem.getName().substring(5, quickItem.getName().length()));
					}

					AlertDialog.Builder dlg = new AlertDialog.Builder(SuJiActivity.this);
					dlg.setTitle("请输入要填写的内容");
					dlg.setView(DialogView);

					dlg.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {

							// The prefix is written back so the item is still recognised next
							// time; it is marked selected only when the user confirms.
							quickItem.setName("其它   " + etQiTa.getText().toString());
							quickItem.setSelected("T");
							expandableAdapter.notifyDataSetChanged();

						}
					});
					dlg.setNegativeButton("取消", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					dlg.create().show();

				}

				else if (quickItem.getSelected() != null && quickItem.getSelected().equals("T")) {
					// Toggle: a selected item is cleared, and anything else, including a null
					// flag, becomes selected.
					quickItem.setSelected("F");
				}

				else {
					quickItem.setSelected("T");
				}

				// initData sets type "2" on every parsed item, so this runs for each click and
				// clears every sibling, making each group single-choice. For the free-text item it
				// runs before its dialog is answered.
				if (quickItem.getType().equals("2")) {

					List<QuickNoteItem> childArray = groupArray.get(groupPosition).getArrChildItem();

					for (int i = 0; i < childArray.size(); i++) {
						if (i != childPosition) {
							childArray.get(i).setSelected("F");

						}
					}

				}
				expandableAdapter.notifyDataSetChanged();

				// Returning false lets the list's default child-click handling still run.
				return false;
			}

		});
	}

	// 级联目录树中的 默认数据
	private void initData() {

		if (mapType == null) {
			mapType = new HashMap<String, QuickNoteItem>();// 存是否被选中类别集合

			try {
				JSONArray jsonArray = new JSONArray(jsonStr);

				mapTmp = new HashMap<String, QuickNoteItem>();
				for (int i = 0; i < jsonArray.length(); i++) {

					JSONObject jsonObject = jsonArray.getJSONObject(i);

					// Every top-level node gets an extra child named "其它   ". Its id is the array
					// length plus one at that moment, so if the array holds 10 entries, the new
					// child is "11" and the array grows to 11. Its level is the parent's level
					// plus 1.
					if (jsonObject.get("pId").toString().equals("1")) {

						String json_id = jsonObject.getString("id");
						int level = jsonObject.getInt("level") + 1;
						StringBuffer SB = new StringBuffer();
						SB.append(",{\"id\":\"").append(new StringBuilder(String.valueOf(jsonArray.length() + 1)).append("\"").toString()).append(",\"pId\":").append("\"" + json_id + "\",").append("\"open\":")
								.append("\"true\",").append("\"isParent\":\"").append("false\"").append(",\"level\":").append("\"" + level + "\"").append(",\"name\":").append("\"其它   \"}]");
						// The array is serialised, its closing bracket is cut off, the new object
						// and "]" are appended, and the text is parsed again.
						jsonArray = new JSONArray(new StringBuilder(String.valueOf(jsonArray.toString().substring(0, jsonArray.toString().length() - 1))).append(SB.toString()).toString());

					}

				}

				for (int i = 0; i < jsonArray.length(); i++) {

					JSONObject jsonObject = jsonArray.getJSONObject(i);

					QuickNoteItem item = QuickNoteItem.fromJSON(jsonObject);

					// 再次放集合 map key 根据 fId

					if (mapTmp.get(item.getId()) == null) {

						mapTmp.put(item.getId(), item);
						item.setType("2");// 其它 参与判断用 2

					} else {

						QuickNoteItem itemTmp = mapTmp.get(item.getId());
						itemTmp.setpId(item.getpId());
						itemTmp.setLevel(item.getLevel());
						itemTmp.setName(item.getName());
						itemTmp.setSelected(item.getSelected());
						itemTmp.setType("2");// 其它 参与判断用 2
						item = itemTmp;

					}
					// A pId of "1" marks a top-level group; every other node is attached to its
					// parent's child list.
					if (item.getpId().equals("1")) {
						// 大级 维护一个顶级集合
						mapType.put(item.getId(), item);
					} else {
						// 小级
						QuickNoteItem pItem = mapTmp.get(item.getpId());

						// A parent that has not been read yet gets a placeholder holding only its
						// id; the later entry for that id fills it in through the else branch
						// above.
						if (pItem == null) {
							pItem = new QuickNoteItem();
							pItem.setId(item.getpId());
							mapTmp.put(pItem.getId(), pItem);
						}
						// 大级 维护一个子级集合
						pItem.addChildItem(item);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();

			}
		}
		// 集合并排序输出
		groupArray = new ArrayList<QuickNoteItem>(mapType.values());
		// Group order comes from QuickNoteItem's own comparison, not from the JSON order.
		Collections.sort(groupArray);

	}

	// 放Group

	public List<QuickNoteItem> getGroupArray() {
		return groupArray;
	}

	// 放Child

	public List<QuickNoteItem> getChildArray() {

		return groupArray;

	}

	// 上传到服务器，按返回的dtname和did更新本地记录
	public void thread(final String title, final String str, final int id) {

		new Thread() {
			public void run() {
				super.run();
				// Nothing is sent when WifiUtil.HttpTest returns "no"; the local record then keeps
				// sync status 0.
				if (!WifiUtil.HttpTest(SuJiActivity.this).equals("no")) {
					String result = HttpUtil.httpPostup(server_domain, str);

					try {
						JSONObject json = new JSONObject(result);

						// The response is an object keyed by the local record id, whose value is
						// itself parsed as JSON carrying dtname and did.
						JSONObject json1 = new JSONObject(json.getString(id + ""));

						if (json1.toString() != null) {
							String dtname = json1.getString("dtname");
							int did = json1.getInt("did");
							// The local row is found by title and given the server's table name
							// and id.
							quickDB.updateDT(title, dtname, did);
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}
		}.start();

	}

	// --------------------------------------------------------------------------------------------------
	// 弹出一个Dialog 选择是否要保存，默认保存此时的记录 上传记录 记录历史

	public void createSaveDlg(AlertDialog.Builder dlg) {

		// 自定义布局 Dailog 显示
		LayoutInflater factory = LayoutInflater.from(this);

		final View DialogView = factory.inflate(R.layout.ssx_sujidialogview, null);

		// The title box is reassigned on every dialog, and the search and upload handlers read
		// from it.
		etTitle = (EditText) DialogView.findViewById(R.id.suji_name);

		if (title != null || com_name != null) {
			etTitle.setText(title);
		}
		// The trimmed title is used as the search key; when it is empty, a hint toast is shown
		// instead of searching.
		Button search = (Button) DialogView.findViewById(R.id.ssx_sujidialogview_search);// 查客户
		search.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				String k = etTitle.getText().toString().trim();
				if (k.length() > 0) {
					doCusSearch doCusSearch = new doCusSearch(SuJiActivity.this);
					doCusSearch.cusSearch(handler, k);
				} else {
					Toast.makeText(SuJiActivity.this, R.string.ssx_cussearch_tishi, Toast.LENGTH_LONG).show();
				}
			}
		});

		lv = (ListView) DialogView.findViewById(R.id.ssx_sujidialogview_list);// 查客户
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// listitems is the last list the handler received, so the position matches the
				// adapter currently set on lv.
				etTitle.setText(listitems.get(position).get("name").toString());
			}
		});

		dlg.setTitle("客户信息");

		dlg.setView(DialogView);

		dlg.setPositiveButton("上传", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent();
				if (wdlishi != null) {
					intent.setClass(SuJiActivity.this, WDLiShiActivity.class);
				} else {
					intent.setClass(SuJiActivity.this, SuJiTypeRecordActivity.class);
				}
				Bundle bundle = new Bundle();
				bundle.putString("title", etTitle.getText().toString());
				bundle.putString("sujilist", "sujilist");
				String customName;
				// An empty title is replaced by Sync_logUtil.gettime(), which then serves as the
				// customer name.
				if (etTitle.getEditableText().toString().equals("")) {// 以当前时间作为客户名称，然后上传服务器
					customName = Sync_logUtil.gettime();
				} else {// 没空 以输入的为客户名称，然后上传。
					customName = etTitle.getEditableText().toString();
				}
				// The category path creates a new record. save must run before SB, because save
				// sets createTime, and SB finds the new row by it.
				if (category != null) {
					// 1.存库
					save(customName, getJsonArr().toString());
					// 2.上传
					String upJson = SB(customName, getJsonArr().toString(), createTime).toString();
					// Only the data part is URL-encoded; preference values that are missing become
					// the text "null" through string concatenation.
					String str = "cmd=sync_u_mp&sid=" + sp.getString("sid", null) + "&ssn=" + sp.getString("ssn", null) + "&ccn=" + sp.getString("ccn", null) + "&data=" + URLEncoder.encode(upJson) + "&version=" + vercode;
					// currentQuick was just set inside SB, so this is the id of the row saved
					// above.
					id = currentQuick.getId();
					thread(customName, str, id);
					// -传过去id,和data json
					// 3.成功,有网---->updateDT(title,dtname,did);0<--<1,status,str
					// 失败,无网单机模式
					// 4.传递id
					bundle.putInt("id", id);
					intent.putExtras(bundle);
					startActivity(intent);
					finish();
				}
				// 5.历史进入 上传json
				else if (jsonStr != null) {/* 上传 */
					// 更新 上传
					String upJson = SB(customName, getJsonArr().toString(), createTime).toString();
					// The history path updates the row with the incoming id, and SB looks it up by
					// the createtime extra.
					String str = "cmd=sync_u_mp&sid=" + sp.getString("sid", null) + "&ssn=" + sp.getString("ssn", null) + "&ccn=" + sp.getString("ccn", null) + "&data=" + URLEncoder.encode(upJson) + "&version=" + vercode;
					// 成功,有网---->updateDT(title,dtname,did);0<--<1,status,str
					// 失败,无网单机模式
					// 更新
					update(id, getJsonArr().toString());
					thread(customName, str, id);
					// 传递id
					bundle.putInt("id", id);
					intent.putExtras(bundle);
					startActivity(intent);
					finish();
				}
				// Runs after either branch, and also when neither branch applies, so confirming
				// the dialog always closes the activity.
				mapTmp.clear();
				mapType.clear();
				finish();
			}
		});
		dlg.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

	}

	// 存入本地数据库

	protected void save(String title, String jsonArr) {
		Quick quick = new Quick();

		StringBuffer buffer = new StringBuffer();
		Date date = new Date();
		// The twelve digits yyMMddHHmmss are split in pairs, so "aabbccddeeff" becomes "aa-bb-cc
		// dd:ee:ff".
		DateFormat format = new SimpleDateFormat("yyMMddHHmmss");
		String dateFormat = format.format(date);

		buffer.append(dateFormat.substring(0, 2)).append("-").append(dateFormat.substring(2, 4)).append("-").append(dateFormat.substring(4, 6)).append(" ").append(dateFormat.substring(6, 8)).append(":")
				.append(dateFormat.substring(8, 10)).append(":").append(dateFormat.substring(10, 12));

		// The field is overwritten so that SB can find this row by the same time string.
		createTime = buffer.toString();
		quick.setCreate_time(createTime);

		quick.setLast_Modify(new Date().getTime());
		// Status 0 marks the record as not yet synced; the server reply handled in thread is what
		// updates the row.
		quick.setSync_status(0);
		quick.setCategory(category);
		quick.setTitle(title);
		quick.setComName(title);
		quick.setDflag(0);
		// Title and company name both take the customer name, and type and dflag start at 0.
		quick.setType(0);

		quick.setOwner(sp.getString("part", null));
		quick.setData(jsonArr);

		quickDB.save(quick);

	}

	// --------------------------------------------------------------------------------------------------
	// 携带id, json(mapTmp), title(etTitle) 更新本地记录
	public void update(int id, String jsonArr) {

		Quick quick = new Quick();

		quick.setLast_Modify(new Date().getTime());
		quick.setTitle(etTitle.getText().toString());
		quick.setComName(etTitle.getText().toString());
		quick.setSync_status(0);
		quick.setData(jsonArr);

		// Only the fields set here are passed; the row is chosen by id.
		quickDB.updateEidtSuJi(id, quick);// 更新同步状态

	}

	// --------------------------------------------------------------------------------------------------
	// 从mapTmp取所有数据封装成jsonArray
	public JSONArray getJsonArr() {
		// HashMap value order is unspecified, so the node order in the JSON can vary; a node that
		// fails to serialise is skipped.
		List<QuickNoteItem> value = new ArrayList<QuickNoteItem>(mapTmp.values());
		JSONArray jsonArray = new JSONArray();
		for (Object object : value) {
			try {
				QuickNoteItem item = (QuickNoteItem) object;
				JSONObject jobj = new JSONObject(QuickNoteItem.getJSON(item));
				jsonArray.put(jobj);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return jsonArray;
	}

	private int id;

	/**
	 * Builds the upload object as text: record id, dtname "quick_record", did from the record's
	 * table id, dflag, and a row of record fields. aflag repeats dflag, and jsonArr is inserted
	 * raw as the data value.
	 */
	public StringBuffer SB(String title, String jsonArr, String createTime) {

		try {//反正上面保存了，能查到的
			currentQuick = quickDB.queryQuick_recordBycreate_time(createTime);
		} catch (Exception e) {
			e.printStackTrace();
		}


		StringBuffer SB = new StringBuffer();
		// Also stores the looked-up id in the id field that the upload handler reads.
		id = currentQuick.getId();
		SB.append("{\"id\":\"").append(new StringBuilder(String.valueOf(currentQuick.getId())).append("\"").toString()).append(",\"dtname\":").append("\"quick_record\",").append("\"did\":\"")
				.append(new StringBuilder(String.valueOf(currentQuick.getTabId())).append("\",").toString()).append("\"dflag\":\"").append(new StringBuilder(String.valueOf(currentQuick.getDflag())).append("\"").toString()).append(",\"row\":").append("{\"create_time\":\"")
				.append(new StringBuilder(String.valueOf(currentQuick.getCreate_time())).append("\",").toString()).append("\"last_modify\":\"").append(new StringBuilder(String.valueOf(currentQuick.getLast_Modify())).append("\",").toString()).append("\"com_name\":\"")
				.append(new StringBuilder(String.valueOf(currentQuick.getComName())).append("\",").toString()).append("\"owner\":\"").append(new StringBuilder(String.valueOf(currentQuick.getOwner())).append("\",").toString()).append("\"aflag\":\"")
				.append(new StringBuilder(String.valueOf(currentQuick.getDflag())).append("\",").toString()).append("\"type\":\"").append(new StringBuilder(String.valueOf(currentQuick.getType())).append("\",").toString()).append("\"title\":\"")
				.append(new StringBuilder(String.valueOf(currentQuick.getTitle())).append("\",").toString()).append("\"data\":").append(new StringBuilder(String.valueOf(jsonArr)).append("}}").toString());

		return SB;
	}

	/**
	 * 监听后退键
	 */

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The back key opens a confirmation dialog; choosing to give up returns to WDLiShiActivity
		// when wdlishi is set.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			Dialog dialog = new AlertDialog.Builder(this).setTitle("提示").setMessage("您要放弃当前的速记吗？").setPositiveButton("放弃", new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialogInterface, int which) {
					if (wdlishi != null) {
						Intent intent = new Intent();
						intent.setClass(SuJiActivity.this, WDLiShiActivity.class);
						startActivity(intent);
					}
					finish();
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.cancel();
				}
			}).create();
			dialog.show();
		}

		return super.onKeyDown(keyCode, event);

	}

	public static String checkMark = "  √";

	/**
	 * 关闭数据库
	 */
	@Override
	protected void onDestroy() {
		// Closes the QuickDB that onCreate opened.
		quickDB.close();
		super.onDestroy();
	}
}
