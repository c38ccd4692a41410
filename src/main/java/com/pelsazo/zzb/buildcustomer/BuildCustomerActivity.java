/*
 * Collects a new customer's company, contact fields, type, an optional cropped avatar and a record
 * of selected template items, then uploads them and opens the returned page in WebViewActivity. On
 * start it runs a chain of sync requests through doBuildCustomer.actionRun. Every reply arrives on
 * one Handler as a JSONObject, and its cmd field picks the branch; some branches start the next
 * request. Sync stamps in the UserInfo preferences decide whether a file is fetched, and a new
 * stamp is saved only after its file arrives. The template and record screens return category,
 * jsonStr and did through onActivityResult, which redraws the summary shown before upload.
 */
package com.pelsazo.zzb.buildcustomer;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soundcloud.android.crop.Crop;
import com.pelsazo.zzb.R;
import com.pelsazo.zzb.WebViewActivity;
import com.pelsazo.zzb.bean.QuickNoteItem;
import com.pelsazo.zzb.login.doLogin;
import com.pelsazo.zzb.photopicker.PhotoPickerActivity;
import com.pelsazo.zzb.sujisulukuaipai.SuJi_RecordActivity;
import com.pelsazo.zzb.util.BaseUtils;
import com.pelsazo.zzb.view.DSAvatarImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Acts as its own click listener for the avatar, the type picker, the template picker and the save
 * button, all wired in initView.
 */
public class BuildCustomerActivity extends AppCompatActivity implements
		View.OnClickListener {
	
	/**
	 * Request codes passed to actionRun; sync_d_rs1 and sync_d_cu_type are also stored in
	 * CurrentFile to record which sync a pending file download belongs to.
	 */
	private final int sync_d_rs1 = 0;
	private final int yd_u_qcu = 1;
	private final int getFile = 2;
	private final int doUncompressFile=3;
	private final int sync_d_cu_type=4;

	private Handler handler;
	private doBuildCustomer buildCustomer;
	private DSAvatarImageView icon;
	private Button btn_save;
	private TextView comtype;
	private EditText companyEdit, name, mobphone, telphone, mail;
	/**
	 * Local image path handed to actionRun together with the avatar drawable when the avatar is
	 * uploaded.
	 */
	String picPath = Environment.getExternalStorageDirectory()
			+ "/sjkh.jpg";
	
	/**
	 * Type names shown in the selectZL dialog, matched by index to the numbered keys of zl_item;
	 * null until a non-empty type list is loaded.
	 */
	private CharSequence[] items;
	TextView jlTitle;
	//	单位类型的选择
	int tv_zl_num;
	/**
	 * Parsed buildcustomer_type preference; entry i holds the name shown in items[i] and the num
	 * that becomes tv_zl_num, which is sent as the upload's type value.
	 */
	JSONObject zl_item;
	private SharedPreferences sp;
	
	private RelativeLayout ydmb;
	
	/**
	 * -1 until a download starts; after that it holds the sync code whose file getFile is
	 * fetching.
	 */
	private int CurrentFile=-1;
	/**
	 * filemd holds the file id from the latest sync reply and is reused by the getFile and
	 * follow-up requests; jsonStr, category and tpl_id come back from the template and record
	 * screens, and jsonStr is uploaded as cu_remark.
	 */
	String filemd="";
	String jsonStr="";
	String category="";
	
	private ProgressDialog pd;
	private String tpl_id;
	/**
	 * Preference key and server stamp to write once getFile reports success, so a failed download
	 * keeps the old stamp and is retried on the next sync.
	 */
	private String pendingStampKey;
	private String pendingStamp;

	@Override
	protected void attachBaseContext(Context newBase) {
		// Wrapping the base context lets Calligraphy apply its configured fonts to the views this
		// activity inflates.
		super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_build_customer);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Holds the session values sid, ssn and ccn, plus the cached sync stamps, type list and
		// template data read throughout the activity.
		sp = getSharedPreferences("UserInfo", MODE_PRIVATE);

		// initView must run first because the handler and initZLitem use btn_save and comtype; the
		// handler must exist before the first actionRun, which starts the sync chain with the
		// stored type stamp (0 on first run).
		initView();
		buildCustomer = doBuildCustomer.buildCustomer(getApplicationContext());
		initHandler();
		buildCustomer.actionRun(handler, sync_d_cu_type, sp.getString("sid", ""), sp.getString("ssn", ""), sp.getString("ccn", ""), sp.getString("buildcustomer_lsstamp_type", "0"));
		initZLitem();
	}


	/**
	 * Removes the configured URL base, then every /mx/ and every run/ from url; for example, with
	 * base B, B/mx/run/page becomes /mx/run/page, then run/page, then page.
	 */
	private String goUrl(String url) {
		String a = BaseUtils.getLocalProperty("URL", BuildCustomerActivity.this);
		String b = "/mx/";
		String c = "run/";
		String u = url.replace(a, "").replace(b, "").replace(c, "");
		return u;
	}

	/**
	 * 单位类型
	 */
	private void initZLitem(){
		try {
			// Expects keys 0 to n-1, each holding a name and a num; for example {"0":
			// {"name":"A","num":"7"}} gives items ["A"]. An empty list leaves items as it was, and
			// a gap in the keys throws and leaves the later items null.
			zl_item=new JSONObject(sp.getString("buildcustomer_type", "{}"));
			Log.i("##debug",zl_item.toString());
			
			
			if(zl_item.length()>0){
				items=new CharSequence[zl_item.length()];
				for(int i=0;i<zl_item.length();i++){
					// Calling getString and then parsing again accepts entries stored either as
					// nested objects or as JSON text.
					JSONObject zl_item_c=new JSONObject(zl_item.getString(""+i));
					items[i]=zl_item_c.getString("name");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		//默认选中第一项
		if(items!=null&&items.length>0){
			comtype.setText(items[0]);
			try {
				if(zl_item.length()>0){
						// Keeps tv_zl_num in step with the default first item, so a num of 7 at
						// key 0 makes the upload send type=7.
						tv_zl_num=Integer.parseInt(new JSONObject(zl_item.getString("0")).getString("num"));
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private void initHandler() {
		handler = new Handler() {
			@SuppressWarnings("static-access")
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Only JSONObject payloads are handled and other message objects are ignored; a
				// missing cmd, a missing field or a result that fails to parse jumps to the catch
				// below.
				if (msg.obj != null && msg.obj.getClass().getSimpleName().equals("JSONObject")) {
					JSONObject obj = (JSONObject) msg.obj;
					try {
						String cmd=obj.getString("cmd");
						Log.i("##debug","buildCustomer_cmd: "+cmd);
						if(cmd.equals("sync_d_cu_type")){
							// Stamps are compared as numbers, so 1700.5 from the server against
							// 1700 stored differs by 0.5 and starts a download, while 1700.0
							// against 1700 does not.
							JSONObject result = new JSONObject(obj.getString("result"));
							filemd=result.getString("filemd");
//							获取服务器上的最后一次更新时间
							String lastSyncStamp=result.getString("new_stamp");
//							获取客户端存放的最后一次更新时间，初始时为0
							String ls_stamp=sp.getString("buildcustomer_lsstamp_type", "0");
//							判断客户端和服务端的更新时间是否一致
							if(Math.abs(Double.parseDouble(lastSyncStamp) - Double.parseDouble(ls_stamp)) > 0) {
//								获取文件
								buildCustomer.actionRun(handler,getFile,filemd);
								// The stamp is held in pendingStamp instead of being saved here;
								// the getFile branch stores it after the file arrives.
								CurrentFile=sync_d_cu_type;
								pendingStampKey="buildcustomer_lsstamp_type";
								pendingStamp=lastSyncStamp;
							} else {
//							把最后一次更新时间写入SharedPreferences里
								sp.edit().putString("buildcustomer_lsstamp_type", lastSyncStamp).commit();
							}
						} else if(cmd.equals("sync_d_rs1")){
							// Same flow as the type sync, but tracked under the
							// buildcustomer_lsstamp key.
							JSONObject result = new JSONObject(obj.getString("result"));
							filemd=result.getString("filemd");
//							获取服务器上的最后一次更新时间
							String lastSyncStamp=result.getString("new_stamp");
//							获取客户端存放的最后一次更新时间，初始时为0
							String ls_stamp=sp.getString("buildcustomer_lsstamp", "0");
//							判断客户端和服务端的更新时间是否一致
							if(Math.abs(Double.parseDouble(lastSyncStamp) - Double.parseDouble(ls_stamp)) > 0) {
//								获取文件
								buildCustomer.actionRun(handler,getFile,filemd);
								CurrentFile=sync_d_rs1;
								pendingStampKey="buildcustomer_lsstamp";
								pendingStamp=lastSyncStamp;
							} else {
//							把最后一次更新时间写入SharedPreferences里
								sp.edit().putString("buildcustomer_lsstamp", lastSyncStamp).commit();
							}
						} else if (cmd.equals("sync_u_qcu")) {
							// Upload finished: the progress dialog is dismissed and save
							// re-enabled before the form is left.
							if (pd != null) {
								pd.dismiss();
							}
							btn_save.setEnabled(true);
							JSONObject result = new JSONObject(obj.getString("result"));
							Log.i("##debug", "sync_u_qcu "+result.toString());

							// The returned url is joined to the configured URL base; finish
							// removes this form, so going back does not return to it.
							String url = BaseUtils.getLocalProperty("URL", getApplicationContext()) + result.getString("url");

							Intent intent = new Intent();
							intent.setClass(BuildCustomerActivity.this,WebViewActivity.class);
							intent.putExtra("imgurl", url);
							intent.putExtra("title", "速建客户");
							startActivity(intent);
							finish();
						} else if(cmd.equals("getFile")){
							// Any result other than the text true is shown as a toast and leaves
							// CurrentFile and the pending stamp unchanged.
							if(obj.getString("result").equals("true")){
								if(pendingStampKey!=null){
									// Clearing the key means a repeated success reply does not
									// write the stamp again.
									sp.edit().putString(pendingStampKey, pendingStamp).commit();
									pendingStampKey=null;
								}
								// A file for sync_d_rs1 is followed by doUncompressFile. A file
								// for sync_d_cu_type is followed by request 5 and then by the
								// sync_d_rs1 request, sent with the stamp argument 1 instead of
								// the stored buildcustomer_lsstamp, so the two syncs run in that
								// order.
								if(CurrentFile==sync_d_rs1){
									buildCustomer.actionRun(handler, doUncompressFile, filemd);
								} else if(CurrentFile==sync_d_cu_type){
									buildCustomer.actionRun(handler, 5, filemd);
									buildCustomer.actionRun(handler, sync_d_rs1, sp.getString("sid", ""), sp.getString("ssn", ""), sp.getString("ccn", ""), "1");
								}  
							} else {
								Toast.makeText(BuildCustomerActivity.this, obj.getString("result"), Toast.LENGTH_LONG).show();
							}
						}  else if (cmd.equals("AutoLogin")) {
							// When the auto-login started from the error path below succeeds, the
							// whole sync chain restarts from the type sync.
							if(obj.getString("result").equals("登录成功")){
								buildCustomer.actionRun(handler, sync_d_cu_type, sp.getString("sid", ""), sp.getString("ssn", ""), sp.getString("ccn", ""), sp.getString("buildcustomer_lsstamp_type", "0"));
							}
						} else if (cmd.equals("refresh_type")) {
							// Reloads items and the default type once the type list has been
							// refreshed.
							if(obj.getString("result").equals("ok")){
								initZLitem();
							}
						}  else if (cmd.equals("interent")) {
							// Network failure: the progress dialog and save button are reset the
							// same way, and the message from result is shown.
							if (pd != null) {
								pd.dismiss();
							}
							btn_save.setEnabled(true);
							Toast.makeText(BuildCustomerActivity.this, obj.getString("result"), Toast.LENGTH_LONG).show();
						} 
					} catch (JSONException e) {
						// Every failed parse also releases the save button, because upload error
						// replies come through this path.
						if (pd != null) {
							pd.dismiss();
						}
						btn_save.setEnabled(true);
						JSONObject result = null;
						try {
							result = new JSONObject(obj.getString("result"));
							String err = result.getString("err");
							// A login error starts auto-login, and its AutoLogin reply above
							// restarts the sync; the no-data reply is not shown.
							if (err.equals("false") || err.equals(getString(R.string.loginerr))) {
								Toast.makeText(BuildCustomerActivity.this, "正在进行自动登录  稍后再试", Toast.LENGTH_LONG).show();
								doLogin.doLogin(getApplicationContext()).AutoLogin();
							} else {
								if (!err.equals("NO DATA NEED SYNC|没有数据可同步")) {
									Toast.makeText(BuildCustomerActivity.this, err, Toast.LENGTH_LONG).show();
								}
							}
						} catch (JSONException e1) {
							try {
								// If result is not a JSON object, result is still null here, so
								// this toast throws and the raw result text is shown instead; if
								// result is missing as well, the whole message object is shown.
								Toast.makeText(BuildCustomerActivity.this, result.toString() + ".", Toast.LENGTH_LONG).show();
							} catch (Exception e2) {
								try {
									Toast.makeText(BuildCustomerActivity.this, obj.getString("result") + ".", Toast.LENGTH_LONG).show();
								} catch (JSONException e3) {
									Toast.makeText(BuildCustomerActivity.this, obj.toString() + ".", Toast.LENGTH_LONG).show();
								}
							}
						}
					}
				}
			}
		};
	}
	/**
	 * Finds every view once; the handler, initZLitem and onActivityResult rely on these fields
	 * being set.
	 */
	private void initView() {
		icon = (DSAvatarImageView) findViewById(R.id.buildcustomer_icon);
		icon.setOnClickListener(this);
		companyEdit = (EditText) findViewById(R.id.buildcustomer_com);
		comtype = (TextView)findViewById(R.id.buildcustomer_comtype);
		comtype.setOnClickListener(this);
		name = (EditText) findViewById(R.id.buildcustomer_name);
		mobphone = (EditText) findViewById(R.id.buildcustomer_mobphone);
		telphone = (EditText) findViewById(R.id.buildcustomer_telphone);
		mail = (EditText) findViewById(R.id.buildcustomer_mail);
		ydmb=(RelativeLayout)findViewById(R.id.buildcustomer_ydmb);
		ydmb.setOnClickListener(this);
		btn_save=(Button)findViewById(R.id.buildcustomer_save);
		btn_save.setOnClickListener(this);
		
		jlTitle=(TextView)findViewById(R.id.jl);
		dataLayout=(LinearLayout)findViewById(R.id.buildcustomer_layout);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// The toolbar's up arrow closes the form without saving.
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.buildcustomer_icon: {
				String[] PERMISSIONS = {Manifest.permission.CAMERA};
				// Request code 1 here is matched in onRequestPermissionsResult, which opens the
				// picker after the permission dialog.
				if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
					ActivityCompat.requestPermissions(this, PERMISSIONS, 1);
				} else {
					doPickPhotoAction();
				}
				break;
			}
//			单位类型的选择
			case R.id.buildcustomer_comtype: {
				selectZL();
				break;
			}
//				选择模板
			case R.id.buildcustomer_ydmb:{
				try {
					// The template list is a preference object with a count field and entries 0 to
					// count-1, each with row.category; a count of 2 gives a titles array of two
					// names. An empty object shows the empty-template toast instead.
					JSONObject buildcustomer_mb=new JSONObject(sp.getString("buildcustomer_mb", "{}"));
					if(buildcustomer_mb.length()>0){
						int count=buildcustomer_mb.getInt("count");
						String title[]=new String[count];
						for(int i=0;i<count;i++){
							JSONObject item=buildcustomer_mb.getJSONObject(""+i);
							title[i]=item.getJSONObject("row").getString("category");
						}
						Intent intent=new Intent(getApplicationContext(),BuildCustomer_TemplateActivity.class);
						intent.putExtra("title", title);
						// Request code 2 returns the chosen template to onActivityResult, which
						// then opens the record screen.
						startActivityForResult(intent, 2);
					}else {
						Toast.makeText(BuildCustomerActivity.this, "沟通要点记录模板为空", Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
//				客户提交
			case R.id.buildcustomer_save:{
				// A new dialog is created for each save, and every reply branch dismisses the
				// current one.
				pd = new ProgressDialog(BuildCustomerActivity.this);
				pd.setMessage("正在进行数据上传...");
				pd.show();
				// The button stays disabled until a "sync_u_qcu" reply, an error reply or a
				// network failure reply arrives.
				btn_save.setEnabled(false);
				//头像尺寸为80x100时不附带图片上传
				if (icon.getDrawable().getIntrinsicHeight() == 80 && icon.getDrawable().getIntrinsicWidth() == 100) {
					// The form is a URL-encoded query string. The company text fills both cu_name
					// and m_name. tpl_id is appended unencoded and reads null until a template or
					// record result sets it. jsonStr is sent as cu_remark and is empty before any
					// record is made. This call passes an empty string where the other call passes
					// picPath and the drawable.
					buildCustomer.actionRun(handler, yd_u_qcu,
							sp.getString("sid", ""),
							sp.getString("ssn", ""),
							sp.getString("ccn", ""),
							"dtname="+ "customer" +
									"&tpl_id="+ tpl_id+
									"&cu_name=" + URLEncoder.encode(companyEdit.getText().toString()) +
									"&m_name="+ URLEncoder.encode(companyEdit.getText().toString())+
									"&type="+ URLEncoder.encode(tv_zl_num + "") +
									"&name=" + URLEncoder.encode(name.getText().toString()) +
									"&mphone=" + URLEncoder.encode(mobphone.getText().toString()) +
									"&tel=" + URLEncoder.encode(telphone.getText().toString()) +
									"&email=" + URLEncoder.encode(mail.getText().toString()) +
									"&cu_remark="+ URLEncoder.encode(jsonStr), "");
				} else {
					// Same form, plus picPath and the current avatar drawable for the image
					// upload.
					buildCustomer.actionRun(handler, yd_u_qcu,
							sp.getString("sid", ""),
							sp.getString("ssn", ""),
							sp.getString("ccn", ""),
							"dtname="+ "customer" +"&tpl_id="+ tpl_id+
									"&cu_name="+
									URLEncoder.encode(companyEdit.getText().toString())+
									"&m_name="+
									URLEncoder.encode(companyEdit.getText().toString())+
									"&type="+
									URLEncoder.encode(tv_zl_num+"")+
									"&name="+
									URLEncoder.encode(name.getText().toString())+
									"&mphone="+
									URLEncoder.encode(mobphone.getText().toString()) +
									"&tel=" +
									URLEncoder.encode(telphone.getText().toString()) +
									"&email=" +
									URLEncoder.encode(mail.getText().toString())+
									"&cu_remark="+URLEncoder.encode(jsonStr), picPath, icon.getDrawable());
				}
				break;
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// Code 1 opens the picker once the permission dialog closes, without reading grantResults.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			case 1:   doPickPhotoAction();
				break;
			default:break;
		}
	}

	private void selectZL(){
		// Picking item i shows items[i] and sets tv_zl_num from the num at key i of zl_item, so
		// the dialog order must match the numbered keys.
		AlertDialog.Builder builder = new AlertDialog.Builder(BuildCustomerActivity.this);
		builder.setTitle("请选择");
		builder.setItems(items, new DialogInterface.OnClickListener() { 
		        @Override
		        public void onClick(DialogInterface dialog, int item) { 
					
					comtype.setText(items[item]);
		            
		            try {
		            	if(zl_item.length()>0){
		            		JSONObject child=new JSONObject(zl_item.getString(""+item));
		            		tv_zl_num=Integer.parseInt(child.getString("num"));
		            		Log.i("##debug",tv_zl_num+"#");
		            	}
					} catch (JSONException e) {
						e.printStackTrace();
					}
		        }

		    });
		AlertDialog alert = builder.create();
		alert.show();

	}
	
	/**
	 * Holds the summary rows rebuilt from the record screen's result.
	 */
	LinearLayout dataLayout;
	private List<QuickNoteItem> getListData(String jsonStr) {
		
		// Builds a tree from a flat array: items whose pId is 1 are roots, and every other item is
		// attached to its parent by id. A child may come before its parent, so a placeholder
		// holding only the id is made and filled in later. For example, [{id 5, pId 2}, {id 2, pId
		// 1}] makes placeholder 2 holding 5, then fills in 2 and returns it as the only root.
		HashMap<String, QuickNoteItem> mapType = new HashMap<String, QuickNoteItem>();
		HashMap<String, QuickNoteItem> mapTmp = new HashMap<String, QuickNoteItem>();
		try {
			JSONArray jsonArray = new JSONArray(jsonStr);
			
			mapTmp = new HashMap<String, QuickNoteItem>();
			
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				QuickNoteItem item = QuickNoteItem.fromJSON(jsonObject);
				// A repeated id updates the stored object instead of replacing it, so children
				// already attached to it stay attached.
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
					mapType.put(item.getId(), item);
				} else {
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
			// Any parse error ends the walk, and the roots collected so far are still returned.
			e.printStackTrace();
		}
		// Roots come back in HashMap order, not in array order.
		return new ArrayList<QuickNoteItem>(mapType.values());
	}

	/**
	 * Encodes the bitmap as PNG; the quality argument of 100 has no effect because PNG is
	 * lossless.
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
	 * 处理沟通要点记录、模板选择、选图与裁剪界面返回的数据
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent){
		// Request 2 comes from the template list and leads to request 1, the record screen;
		// PICK_PHOTO leads to Crop, whose REQUEST_CROP result sets the avatar.
		switch (requestCode) {
			case 1:{
				try {
					// A cancelled record screen returns no intent, and the current summary is
					// kept.
					if (intent == null) {
						break;
					}
					// The summary is rebuilt from scratch each time, so a later edit replaces the
					// earlier rows.
					dataLayout.removeAllViews();
					LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					category=intent.getStringExtra("category");
					jsonStr=intent.getStringExtra("jsonStr");
					// did becomes tpl_id, which is sent with the upload.
					tpl_id=intent.getStringExtra("did");
					Log.i("##debug", jsonStr);
					List<QuickNoteItem> listData = getListData(jsonStr);
					try {
						List<QuickNoteItem> arrRoot = listData;
						listData = new ArrayList<QuickNoteItem>();
						for (QuickNoteItem obj : arrRoot) {
							listData.add(obj);
							if (obj.getArrChildItem() != null) {
								for (QuickNoteItem objChild : obj.getArrChildItem()) {
									try {
										// Only children marked T become rows, each shown as
										// ▪parent name: child name; a child with no selected value
										// throws and is skipped by the inner catch.
										if (objChild.getSelected().equals("T")) {
											listData.add(objChild);
											View v = inflater.inflate(R.layout.buildcustomer_yd_tv, null);
											TextView f = (TextView) v.findViewById(R.id.buildcustomer_qy_tv_ydf);
											TextView c = (TextView) v.findViewById(R.id.buildcustomer_qy_tv_ydc);
											f.setText("▪" + obj.getName() + ":");
											c.setText(objChild.getName());
											dataLayout.addView(v);
										}
									} catch (Exception e) {
									}
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// With at least one row, the title shows the category and the summary area
					// reopens the record screen with the current data, so the record can be edited
					// again under request 1.
					if(dataLayout.getChildCount()>0){
						jlTitle.setText(category);
						LinearLayout yd=(LinearLayout)findViewById(R.id.buildcustomer_yd);
						yd.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View arg0) {
								try {
									JSONObject buildcustomer_mb=new JSONObject(sp.getString("buildcustomer_mb", "{}"));
									Intent i=new Intent(BuildCustomerActivity.this,SuJi_RecordActivity.class);
									Bundle bundle=new Bundle();
									bundle.putString("json", buildcustomer_mb.toString());
									bundle.putString("data", jsonStr);
									bundle.putString("category",category);
									bundle.putString("did",tpl_id);
									bundle.putBoolean("other", true);
									i.putExtras(bundle);
									BuildCustomerActivity.this.startActivityForResult(i,1);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
						yd.setBackgroundResource(R.drawable.buildcustomer_yd_bg);
					}

				} catch (Exception e) {
				}
			} break;
			case 2:{
				try {
					// A cancelled template list returns no intent; getStringExtra then throws, and
					// the outer catch skips the record screen.
					category=intent.getStringExtra("category");
					jsonStr=intent.getStringExtra("jsonStr");
					tpl_id=intent.getStringExtra("did");
					Log.i("##debug",category);
					try {
						JSONObject buildcustomer_mb=new JSONObject(sp.getString("buildcustomer_mb", "{}"));
						Intent i=new Intent(this,SuJi_RecordActivity.class);
						Bundle bundle=new Bundle();
						bundle.putString("json", buildcustomer_mb.toString());
						bundle.putString("data", jsonStr);
						bundle.putString("category",category);
						bundle.putString("did",tpl_id);
						bundle.putBoolean("other", true);
						i.putExtras(bundle);
						// The record screen's answer comes back as request 1 above.
						startActivityForResult(i,1);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				} catch (Exception e) {
				}
			}
			break;
			case PICK_PHOTO:
				try {
					if (resultCode == Activity.RESULT_OK) {
						// Only the first picked path is used; it is cropped to a square of at most
						// 300 by 300 and saved to a cache file named cropped.
						ArrayList<String> result = intent.getStringArrayListExtra("picker_result");
						Log.i("##debug", "result  " + result.toString());
						Uri source = Uri.fromFile(new File(result.get(0).toString()));
						Uri destination = Uri.fromFile(new File(getCacheDir(), "cropped"));
						Crop.of(source, destination).withMaxSize(300, 300).asSquare().start(this);
					}
				} catch (Exception e) {
				}
				break;
			case Crop.REQUEST_CROP:
				String picpath = null;
				try {
					// A cancelled or failed crop leaves picpath null, and the avatar stays
					// unchanged.
					picpath = Crop.getOutput(intent).getPath();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (picpath != null)
					try {
						// The cropped image is shown as a round bitmap; on save, the image is sent
						// unless the drawable still measures 100 by 80.
						icon.setImageBitmap(BaseUtils.toRoundBitmap(BitmapFactory.decodeFile(picpath, null)));
					} catch (Exception e) {
					}
				break;
		}
	}

	/**
	 * Shares the value 3 with doUncompressFile, but the two are used on different paths:
	 * PICK_PHOTO as an activity request code, doUncompressFile as an actionRun code.
	 */
	private final static int PICK_PHOTO = 3;
	/**
	 * Called from the avatar click when the camera permission is already granted, and again after
	 * the permission dialog; its result arrives as PICK_PHOTO.
	 */
	private void doPickPhotoAction() {
		Intent intent = new Intent(this, PhotoPickerActivity.class);
		intent.putExtra("is_show_camera", true);
		intent.putExtra("select_mode", 0);
		startActivityForResult(intent, PICK_PHOTO);
	}
}
