/*
 * Collects a new customer's details, a type, structured notes and an optional photo, and uploads
 * them with ctrler.doAction("action.doBuildCustomer", 1, ...). On start it sends action 4 with the
 * stored type stamp and shows the cached type list. Replies come back as JSONObjects on
 * ctrler.handler and are routed by their "cmd" string: a sync reply with a changed stamp starts a
 * download (action 2), and a successful "getFile" stores the pending stamp and runs the next
 * action. CurrentFile, filemd and the two pending stamps are the state shared between those steps.
 * Photos go through the camera (3023) and the crop step, or through a cropping gallery pick, and
 * both return under 3021 into the PhotoEditorView.
 */
package com.pelsazo.zzb.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.pelsazo.zzb.DrawerMenuActivity;
import com.pelsazo.zzb.R;
import com.pelsazo.zzb.bean.QuickNoteItem;
import com.pelsazo.zzb.util.BaseSP;
import com.pelsazo.zzb.view.PhotoEditorView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xt.crm.mobi.c.base.BaseActivity;
import xt.crm.mobi.o.util.PhoneInfo;

/**
 * One onClick switch serves every view that setContent registers with this listener.
 */
public class BuildCustomer_qy extends BaseActivity implements View.OnClickListener {
	private LinearLayout contentLayout;
	private Button btn_save;
	private Button btn_back;
	BaseSP bSP;
	ImageView img_zl;
	private TextView tv_zl;
	private TextView tv_yd;
	private TextView categoryText;
	private EditText et_cusname;
	private EditText et_jc;
	private EditText et_contactname;
	private EditText et_mphone;
	private EditText et_tphone;
	private EditText et_email;
	private PhotoEditorView mEditor;
	ProgressDialog pd;
	private Button btn_ydjl;
	/**
	 * Parsed from the "buildcustomer_type" preference; its keys are the string indexes "0", "1",
	 * ..., and each value is a JSON string holding "name" and "num".
	 */
	JSONObject zl_item;
	/**
	 * Type names for the choice dialog, at the same positions as the index keys of zl_item.
	 */
	CharSequence[] items;
	/**
	 * The "num" of the selected type, sent as the type field on save; it stays 0 until a type is
	 * loaded or picked.
	 */
	int tv_zl_num;
	/**
	 * File id from the latest sync reply, reused by the download and the follow-up action once
	 * "getFile" reports success.
	 */
	String filemd = "";
	/**
	 * JSON array string returned by SuJiActivity; empty until that activity returns, and posted
	 * URL-encoded as cu_remark.
	 */
	String jsonStr = "";
	String category = "";
	/**
	 * Camera output file, also passed as the upload path when a photo is attached.
	 */
	String picPath = Environment.getExternalStorageDirectory() + "/sjkh.jpg";
	private final int sync_d_rs1 = 0;
	private final int sync_u_qcu = 1;

	private final int getFile = 2;
	private final int doUncompressFile = 3;
	private final int sync_d_cu_type = 4;
	/**
	 * -1 until a sync reply starts a download; then 0 or 4 tells the "getFile" branch which stamp
	 * to store and which action follows.
	 */
	int CurrentFile = -1;
	/**
	 * New stamps are held here until the download succeeds, so a failed download leaves the stored
	 * stamp alone and the next sync compares against the old value.
	 */
	String pendingTypeStamp;
	String pendingRs1Stamp;

	@Override
	protected void setContent() {
		super.setContent();
		setContentView(R.layout.buildcustomer_qy);
		// Every session value (sid, ssn, ccn, credentials) and every cached list on this screen is
		// read through bSP.sp.
		bSP = new BaseSP(ctrler);
		contentLayout = (LinearLayout) findViewById(R.id.buildcustomer_layout);
		btn_save = (Button) findViewById(R.id.buildcustomer_qy_btn_save);
		btn_back = (Button) findViewById(R.id.buildcustomer_qy_btn_back);
		btn_save.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		et_cusname = (EditText) findViewById(R.id.buildcustomer_qy_et_cusname);
		et_jc = (EditText) findViewById(R.id.buildcustomer_qy_et_jc);
		tv_zl = (TextView) findViewById(R.id.buildcustomer_qy_tv_zl);
		tv_zl.setOnClickListener(this);
		img_zl = (ImageView) findViewById(R.id.buildcustomer_zl_img);
		img_zl.setOnClickListener(this);
		et_contactname = (EditText) findViewById(R.id.buildcustomer_qy_et_contactname);
		et_mphone = (EditText) findViewById(R.id.buildcustomer_qy_et_mphone);
		et_tphone = (EditText) findViewById(R.id.buildcustomer_qy_et_tphone);
		et_email = (EditText) findViewById(R.id.buildcustomer_qy_et_email);
		categoryText = (TextView) findViewById(R.id.jl);
		btn_ydjl = (Button) findViewById(R.id.buildcustomer_qy_btn_ydjl);
		btn_ydjl.setOnClickListener(this);
		mEditor = (PhotoEditorView) findViewById(R.id.buildcustomer_qy_icon);
		mEditor.setOnClickListener(this);
		// Messages posted to ctrler.handler are handled here; payloads other than a JSONObject are
		// ignored.
		ctrler.handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.obj != null) {
					if (msg.obj.getClass().getSimpleName()
							.equals("JSONObject")) {
						JSONObject obj = (JSONObject) msg.obj;
						try {
							String cmd = obj.getString("cmd");
							if (cmd.equals("sync_d_cu_type")) {
								JSONObject result = new JSONObject(obj
										.getString("result"));
								filemd = result.getString("filemd");
								String lastSyncStamp = result
										.getString("new_stamp");
								String ls_stamp = bSP.sp.getString(
										"buildcustomer_lsstamp_type", "0");
								// Any change in the server stamp, up or down, starts a download of
								// filemd under action code 2, and CurrentFile = 4 marks that the
								// "getFile" result belongs to the type list. The new stamp is
								// stored only after that download succeeds.
								if (Math.abs(Double.parseDouble(lastSyncStamp)
										- Double.parseDouble(ls_stamp)) > 0) {
									ctrler.doAction("action.doBuildCustomer",
											2, filemd);
									CurrentFile = 4;
									pendingTypeStamp = lastSyncStamp;
								}
							} else if (cmd.equals("sync_d_rs1")) {
								JSONObject result = new JSONObject(obj
										.getString("result"));
								filemd = result.getString("filemd");
								String lastSyncStamp = result
										.getString("new_stamp");
								String ls_stamp = bSP.sp.getString(
										"buildcustomer_lsstamp", "0");
								// Same change test as the type branch, using its own stamp key
								// "buildcustomer_lsstamp"; CurrentFile = 0 sends the later
								// "getFile" result down the other path.
								if (Math.abs(Double.parseDouble(lastSyncStamp)
										- Double.parseDouble(ls_stamp)) > 0) {
									ctrler.doAction("action.doBuildCustomer",
											2, filemd);
									CurrentFile = 0;
									pendingRs1Stamp = lastSyncStamp;
								}
							} else if (cmd.equals("sync_u_qcu")) {
								// Upload finished: the relative "url" in the result gets the "URL"
								// system property put in front, the full address goes to
								// DrawerMenuActivity, and this screen closes.
								if (pd != null) {
									pd.dismiss();
								}
								btn_save.setEnabled(true);
								JSONObject result = new JSONObject(obj
										.getString("result"));
								String url = ctrler.getSystemProperty("URL")
										+ result.getString("url");
								Intent intent = new Intent();
								intent.setClass(BuildCustomer_qy.this,
										DrawerMenuActivity.class);
								intent.putExtra("imgurl", url);
								startActivity(intent);
								finish();
							} else if (cmd.equals("getFile")) {
								// Only the exact text "true" counts as success; any other result
								// is shown as a toast, and no stamp is written.
								if (obj.getString("result").equals("true")) {
									if (CurrentFile == 0) {
										bSP.sp.edit()
												.putString("buildcustomer_lsstamp",
														pendingRs1Stamp).commit();
										ctrler.doAction(
												"action.doBuildCustomer", 3,
												filemd);
									} else if (CurrentFile == 4) {
										bSP.sp.edit()
												.putString(
														"buildcustomer_lsstamp_type",
														pendingTypeStamp).commit();
										// Action 0 is issued only here, after the type file has
										// been handled, so the second list is checked only once a
										// type download has succeeded.
										ctrler.doAction(
												"action.doBuildCustomer", 5,
												filemd);
										ctrler.doAction(
												"action.doBuildCustomer",
												0,
												bSP.sp.getString("sid", ""),
												bSP.sp.getString("ssn", ""),
												bSP.sp.getString("ccn", ""),
												"1");
									}
								} else {
									Toast.makeText(BuildCustomer_qy.this,
											obj.getString("result"),
											Toast.LENGTH_LONG).show();
								}
							} else if (cmd.equals("AutoLogin")) {
								// After an automatic login succeeds, the opening action-4 request
								// is sent again with the stored type stamp, which restarts the
								// sync chain.
								if (obj.getString("result").equals("登录成功")) {
									ctrler.doAction("action.doBuildCustomer",
											4, bSP.sp.getString("sid", ""),
											bSP.sp.getString("ssn", ""),
											bSP.sp.getString("ccn", ""),
											bSP.sp.getString(
													"buildcustomer_lsstamp_type",
													"0"));
								}
							} else if (cmd.equals("refresh_type")) {
								// The type list is re-read from preferences only when the result
								// is exactly "ok".
								if (obj.getString("result").equals("ok")) {
									initZLitem();
								}
							} else if (cmd.equals("interent")) {
								if (pd != null) {
									pd.dismiss();
								}
								btn_save.setEnabled(true);
								Toast.makeText(BuildCustomer_qy.this,
										obj.getString("result"),
										Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							// A reply without "cmd", or with a "result" that is not valid JSON,
							// lands here. The progress dialog is hidden so it does not stay up
							// after a failure, and Save is enabled again.
							if (pd != null) {
								pd.dismiss();
							}
							btn_save.setEnabled(true);
							JSONObject result = null;
							try {
								result = new JSONObject(obj.getString("result"));
								// The "err" field picks the reaction: a not-logged-in error starts
								// an automatic login, the no-data error shows nothing, and any
								// other error is shown as a toast.
								String err = result.getString("err");
								if (err.equals("NO LOGIN未登录")) {
									Toast.makeText(BuildCustomer_qy.this,
											"正在进行自动登录  稍后", Toast.LENGTH_LONG)
											.show();
									Display display = getWindowManager()
											.getDefaultDisplay();
									// The login query gets the screen size appended, e.g. width
									// 720 and height 1280 add "&x=720&y=1280"; the same two values
									// are also saved as "x" and "y".
									String p = PhoneInfo
											.getPhoneInfo(BuildCustomer_qy.this)
											+ "&x="
											+ display.getWidth()
											+ "&y="
											+ display.getHeight();
									bSP.sp.edit()
											.putInt("x", display.getWidth())
											.commit();
									bSP.sp.edit()
											.putInt("y", display.getHeight())
											.commit();
									ctrler.doAction("action.doAutoLogin",
											bSP.sp.getString("user", ""),
											bSP.sp.getString("com", ""),
											bSP.sp.getString("pass", ""),
											p);
								} else if (err
										.equals("NO DATA NEED SYNC|没有数据可同步")) {

								} else {
									Toast.makeText(BuildCustomer_qy.this, err,
											Toast.LENGTH_LONG).show();
								}
							} catch (JSONException e1) {
								// When "result" is not JSON, result is still null here, so the
								// first toast throws and the second shows the whole reply instead.
								try {
									Toast.makeText(BuildCustomer_qy.this,
											result.toString() + ".",
											Toast.LENGTH_LONG).show();
								} catch (Exception e2) {
									Toast.makeText(BuildCustomer_qy.this,
											obj.toString() + ".",
											Toast.LENGTH_LONG).show();
								}
							}
						}
					}
				}
			}
		};
		// The first request sends the stored type stamp, or "0" if none is stored yet; initZLitem
		// then shows whatever list is cached without waiting for the reply.
		ctrler.doAction("action.doBuildCustomer", 4,
				bSP.sp.getString("sid", ""), bSP.sp.getString("ssn", ""),
				bSP.sp.getString("ccn", ""),
				bSP.sp.getString("buildcustomer_lsstamp_type", "0"));
		initZLitem();
	}

	/**
	 * Builds items by looking up keys "0" to length-1. A missing or malformed entry throws, which
	 * ends the loop and leaves the rest of the array null. With an empty "{}" preference, items
	 * keeps its earlier value, which is null on the first call, and the label is left as it is.
	 */
	private void initZLitem() {
		try {
			zl_item = new JSONObject(bSP.sp.getString("buildcustomer_type",
					"{}"));
			Log.i("##debug", "SP" + bSP.sp.getAll().keySet().toString());
			Log.i("##debug", zl_item.toString());
			if (zl_item.length() > 0) {
				items = new CharSequence[zl_item.length()];
				for (int i = 0; i < zl_item.length(); i++) {
					JSONObject zl_item_c = new JSONObject(zl_item.getString(""
							+ i));
					items[i] = zl_item_c.getString("name");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The first type is preselected, so a save without opening the dialog still sends a type.
		if (items != null && items.length > 0) {
			tv_zl.setText(items[0]);
			try {
				if (zl_item.length() > 0) {

					JSONObject zl_item_c = new JSONObject(zl_item
							.getString("0"));
					// "num" is stored as a string and parsed; a non-numeric value is caught and
					// leaves tv_zl_num unchanged.
					tv_zl_num = Integer.parseInt(zl_item_c.getString("num"));
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buildcustomer_qy_btn_back:
			finish();
			break;
		case R.id.buildcustomer_qy_btn_save:
			pd = new ProgressDialog(BuildCustomer_qy.this);
			pd.setMessage("正在进行数据上传...");
			pd.show();
			// Save stays disabled until a reply re-enables it, which blocks a second
			// upload while one is running.
			btn_save.setEnabled(false);

			// A drawable whose intrinsic size is exactly 100 wide by 80 high is uploaded without a
			// picture (empty last argument); any other drawable goes with picPath.
			if (mEditor.getDrawable().getIntrinsicHeight() == 80
					&& mEditor.getDrawable().getIntrinsicWidth() == 100) {
				// Each field is URL-encoded with the one-argument URLEncoder.encode, so a name
				// such as "A B" is sent as "A+B".
				ctrler.doAction(
						"action.doBuildCustomer",
						1,
						bSP.sp.getString("sid", ""),
						bSP.sp.getString("ssn", ""),
						bSP.sp.getString("ccn", ""),
						"dtname=customer&cu_name="
								+ URLEncoder.encode(et_cusname.getText()
										.toString())
								+ "&m_name="
								+ URLEncoder.encode(et_jc.getText().toString())
								+ "&type="
								+ URLEncoder.encode(tv_zl_num + "")
								+ "&name="
								+ URLEncoder.encode(et_contactname.getText()
										.toString())
								+ "&mphone="
								+ URLEncoder.encode(et_mphone.getText()
										.toString())
								+ "&tel="
								+ URLEncoder.encode(et_tphone.getText()
										.toString())
								+ "&email="
								+ URLEncoder.encode(et_email.getText()
										.toString())
								+ "&cu_remark=" + URLEncoder.encode(jsonStr),
						"");
			} else {
				ctrler.doAction(
						"action.doBuildCustomer",
						1,
						bSP.sp.getString("sid", ""),
						bSP.sp.getString("ssn", ""),
						bSP.sp.getString("ccn", ""),
						"dtname=customer&cu_name="
								+ URLEncoder.encode(et_cusname.getText()
										.toString())
								+ "&m_name="
								+ URLEncoder.encode(et_jc.getText().toString())
								+ "&type="
								+ URLEncoder.encode(tv_zl_num + "")
								+ "&name="
								+ URLEncoder.encode(et_contactname.getText()
										.toString())
								+ "&mphone="
								+ URLEncoder.encode(et_mphone.getText()
										.toString())
								+ "&tel="
								+ URLEncoder.encode(et_tphone.getText()
										.toString())
								+ "&email="
								+ URLEncoder.encode(et_email.getText()
										.toString())
								+ "&cu_remark=" + URLEncoder.encode(jsonStr),
						picPath, mEditor.getDrawable());
			}

			break;
		case R.id.buildcustomer_qy_icon:
			doPickPhotoAction();
			break;
		case R.id.buildcustomer_qy_tv_zl:
			selectZL();
			break;
		case R.id.buildcustomer_zl_img:
			selectZL();
			break;
		case R.id.buildcustomer_qy_btn_ydjl:
			// The notes template comes from the "buildcustomer_mb" preference; an empty "{}" only
			// shows a toast. Otherwise the template, the current jsonStr and the current category
			// go to SuJiActivity under request code 1.
			JSONObject buildcustomer_mb;
			try {
				buildcustomer_mb = new JSONObject(bSP.sp.getString(
						"buildcustomer_mb", "{}"));
				if (buildcustomer_mb.length() > 0) {
					Intent intent = new Intent();
					intent.setClass(BuildCustomer_qy.this, SuJiActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("json", buildcustomer_mb.toString());
					bundle.putString("jsonStr", jsonStr);
					bundle.putString("category", category);
					intent.putExtras(bundle);
					startActivityForResult(intent, 1);
				} else {
					Toast.makeText(BuildCustomer_qy.this, "沟通要点记录模板为空",
							Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Position item in the dialog maps to key item+"" in zl_item, which matches the order in which
	 * initZLitem filled items.
	 */
	private void selectZL() {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				BuildCustomer_qy.this);
		builder.setTitle("请选择");
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				tv_zl.setText(items[item]);
				if (zl_item.length() > 0) {
					try {
						JSONObject zl_item_c = new JSONObject(zl_item.getString(item
								+ ""));
						tv_zl_num = Integer.parseInt(zl_item_c.getString("num"));
						Log.i("##debug",tv_zl_num+"#");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Request 1 is handled before the resultCode check, so a notes result is used whenever an
	 * intent comes back, whatever its result code.
	 */
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		if (requestCode == 1) {
			if (intent != null) {
				// Old note rows are removed first, so each return replaces the list and does not
				// append to it.
				contentLayout.removeAllViews();
				LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
				category = intent.getStringExtra("category");
				jsonStr = intent.getStringExtra("jsonStr");
				List<QuickNoteItem> listData = getListData(jsonStr);
				try {
					List<QuickNoteItem> arrRoot = listData;
					List<QuickNoteItem> list = new ArrayList<QuickNoteItem>();
					for (QuickNoteItem obj : arrRoot) {
						// 处理二级数据
						list.add(obj);
						if (obj.getArrChildItem() != null) {
							for (QuickNoteItem objChild : obj
									.getArrChildItem()) {
								// Only children whose selected flag is exactly "T" get a row. For
								// example, category A with child x marked "T" and child y marked
								// "F" yields one row: "▪A:" beside "x".
								if (objChild.getSelected().equals("T")) {
									list.add(objChild);
									View v = inflater.inflate(
											R.layout.buildcustomer_yd_tv,
											null);
									TextView f = (TextView) v
											.findViewById(R.id.buildcustomer_qy_tv_ydf);
									TextView c = (TextView) v
											.findViewById(R.id.buildcustomer_qy_tv_ydc);
									f.setText("▪" + obj.getName() + ":");
									c.setText(objChild.getName());
									contentLayout.addView(v);
									categoryText.setText(category);

								}
							}

						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The note area's background is changed only when at least one row was added.
				if (contentLayout.getChildCount() > 0) {
					LinearLayout ll = (LinearLayout) findViewById(R.id.buildcustomer_yd);
					ll.setBackgroundResource(R.drawable.buildcustomer_yd_bg);
				}
			}
		}
		if (resultCode != RESULT_OK)
			return;

		switch (requestCode) {
		// The camera wrote its picture to sjkh.jpg, so that file is cropped next; the crop result
		// returns under 3021, the same code as a gallery pick.
		case 3023:
			File mCurrentPhotoFile = new File(
					Environment.getExternalStorageDirectory(), "sjkh.jpg");
			doCropPhoto(mCurrentPhotoFile);
			break;
		case 3021:
			// Both the gallery pick and the crop ask for "return-data", so the cropped bitmap
			// arrives in the "data" extra; otherwise it is read from the returned URI.
			Bitmap photo = intent.getParcelableExtra("data");
			if (photo == null && intent.getData() != null) {
				try {
					photo = MediaStore.Images.Media.getBitmap(
							getContentResolver(), intent.getData());
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// If neither the extra nor the URI yields a bitmap, the shown photo stays unchanged.
			if (photo == null)
				break;
			System.out.println(photo);
			getBitmapByte(photo);
			// The editor's drawable is what onClick uploads and measures on save.
			mEditor.setPhotoBitmap(photo);
			break;
		default:
			break;
		}
	}

	/**
	 * Encodes as PNG, which is lossless, so the quality value 100 has no effect. The bytes are
	 * returned even if flush or close throws, because toByteArray still works on the stream.
	 */
	public byte[] getBitmapByte(Bitmap bitmap) {

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		try {
			out.flush();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return out.toByteArray();
	}

	/**
	 * Builds a two-level tree from the flat array: items with pId "1" become categories, and all
	 * others are attached to the item whose id equals their pId. For example, id 10 with pId 1
	 * followed by id 11 with pId 10 gives category 10 holding child 11. If 11 comes first, a
	 * placeholder with only id 10 takes it, and the later record for 10 is copied into that
	 * placeholder, so the child stays attached.
	 */
	private List<QuickNoteItem> getListData(String jsonStr) {

		HashMap<String, QuickNoteItem> mapType = new HashMap<String, QuickNoteItem>();// 一级
		// 分组
		HashMap<String, QuickNoteItem> mapLeaf = new HashMap<String, QuickNoteItem>();// 二级
		try {
			JSONArray jsonArray = new JSONArray(jsonStr);
			HashMap<String, QuickNoteItem> mapTmp = new HashMap<String, QuickNoteItem>();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				QuickNoteItem item = QuickNoteItem.fromJSON(jsonObject);
				// On a repeated id, the new record's fields are copied onto the object already
				// stored, so children attached to it earlier are kept.
				if (mapTmp.get(item.getId()) == null) {
					mapTmp.put(item.getId(), item);
				} else {
					QuickNoteItem itemTmp = mapTmp.get(item.getId());
					itemTmp.setpId(item.getpId());
					itemTmp.setLevel(item.getLevel());
					itemTmp.setName(item.getName());
					itemTmp.setSelected(item.getSelected());
					item = itemTmp;
				}
				if (item.getpId().equals("1")) {
					// 类别节点
					mapType.put(item.getId(), item);
				} else {
					// 叶子节点 添加到父节点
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

		// Categories come out in HashMap order, not in the order of the input array.
		return new ArrayList<QuickNoteItem>(mapType.values());

	}

	/**
	 * A two-choice dialog: choice 0 opens the camera, but only when external storage is mounted;
	 * choice 1 opens the gallery.
	 */
	private void doPickPhotoAction() {

		Context dialogContext = new ContextThemeWrapper(this,
				android.R.style.Theme_Light);
		String cancel = "返回";
		String[] choices;
		choices = new String[] { "拍照", "从图库中选择一张" };
		final ListAdapter adapter = new ArrayAdapter<String>(dialogContext,
				android.R.layout.simple_list_item_1, choices);

		final AlertDialog.Builder builder = new AlertDialog.Builder(
				dialogContext);
		builder.setTitle("头像");

		builder.setSingleChoiceItems(adapter, -1,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						switch (which) {
						case 0:
							String status = Environment
									.getExternalStorageState();
							if (status.equals(Environment.MEDIA_MOUNTED)) {
								doTakePhoto();
							} else {
								Toast.makeText(BuildCustomer_qy.this, "没有SD卡",
										Toast.LENGTH_LONG).show();
							}
							break;
						case 1:
							doPickPhotoFromGallery();
							break;
						}
					}
				});

		builder.setNegativeButton(cancel,
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		builder.create().show();
	}

	/**
	 * The full-size photo goes to sjkh.jpg on external storage, the same path as picPath; the
	 * reply arrives under 3023.
	 */
	protected void doTakePhoto() {
		try {
			// Launch camera to take a photo
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(Environment
							.getExternalStorageDirectory(), "sjkh.jpg")));
			startActivityForResult(intent, 3023);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(BuildCustomer_qy.this, "照相机没拍到照片",
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Builds the same capture intent as doTakePhoto, but for any target file.
	 */
	public static Intent getTakePickIntent(File f) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
		return intent;
	}

	// 使用系统当前日期加以调整作为照片的名称
	private String getPhotoFileName() {
		// The quoted 'IMG' is literal text, followed by an underscore and the date-time pattern,
		// and ".jpg" is appended.
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"'IMG'_yyyy-MM-dd HH:mm:ss");
		return dateFormat.format(date) + ".jpg";
	}

	/**
	 * If no app can handle the pick intent, a toast is shown instead.
	 */
	protected void doPickPhotoFromGallery() {
		try {
			Intent intent = getPhotoPickIntent();
			startActivityForResult(intent, 3021);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(BuildCustomer_qy.this, "手机里面没有照片",
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * The extras ask for a 1:1 crop scaled to 300 by 300, with the bitmap returned in the "data"
	 * extra.
	 */
	public static Intent getPhotoPickIntent() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setType("image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", true);
		return intent;
	}

	/**
	 * Any exception, such as no activity for the crop action, is ignored, so the photo is simply
	 * not cropped or shown.
	 */
	protected void doCropPhoto(File f) {
		try {
			Intent intent = getCropImageIntent(Uri.fromFile(f));
			startActivityForResult(intent, 3021);
		} catch (Exception e) {
		}
	}

	/**
	 * Uses the same crop extras as getPhotoPickIntent, so both results are read the same way under
	 * 3021.
	 */
	public static Intent getCropImageIntent(Uri photoUri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(photoUri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", true);
		return intent;
	}
}
