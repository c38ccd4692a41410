/*
 * Builds the login screen, checks that user, company and password are all filled in, and sends a
 * login action through the shared controller `ctrler`. Replies come back to the handler installed
 * on `ctrler`, either as a JSONObject or as an integer code in msg.what. A reply whose "ok" is "1"
 * stores session fields and a salted password hash through BaseSP, opens DrawerMenuActivity and
 * switches the content provider database. The login button stays disabled until auth() sees all
 * three fields non-empty. The checkbox state in saveInfo decides whether user and company names
 * are restored in onStart and saved in onStop.
 */
package com.pelsazo.zzb.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.belnetia.base.contentprovider.BaseContentProvider;
import com.pelsazo.zzb.DrawerMenuActivity;
import com.pelsazo.zzb.R;
import com.pelsazo.zzb.util.BaseSP;

import org.json.JSONException;
import org.json.JSONObject;

import xt.crm.mobi.c.base.BaseActivity;
import xt.crm.mobi.o.util.MD;
import xt.crm.mobi.o.util.PhoneInfo;
import xt.crm.mobi.o.util.WifiUtil;

public class LoginActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener{
	private Button login;
	private EditText username,cominput,pass;
	private Button register,yanshi;
	private CheckBox saveInfoCheckbox;
	boolean saveInfo;
	ProgressDialog pBar;
	@SuppressLint("HandlerLeak")
	@Override
    protected void setContent() {
		super.setContent();
		
		setContentView(R.layout.login);
		username=(EditText) findViewById(R.id.username);
		cominput=(EditText) findViewById(R.id.company);
		pass=(EditText) findViewById(R.id.password);
		saveInfoCheckbox=(CheckBox)this.findViewById(R.id.checkbox_saveinfo);
		saveInfoCheckbox.setOnCheckedChangeListener(this);
		
		// Installed on the controller so that doAction replies and the local codes 4 and 5 are
		// delivered here. It has to be in place before either button can post a message.
		ctrler.handler=new Handler(){	
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// The class is matched by simple name, so any object whose class is called
				// JSONObject is treated as a login reply.
				if ((msg.obj!=null) && (msg.obj.getClass().getSimpleName().equals("JSONObject"))) {
					closepBar();
					try {
						JSONObject loginresult=(JSONObject)msg.obj;
						Log.i("#####login", loginresult.optString("ok"));

						// getString throws JSONException when "ok" is missing. That is caught
						// below, so the dialog closes but no toast is shown.
						if (loginresult.getString("ok").equals("0")) {
							Toast.makeText(LoginActivity.this, loginresult.getString("errmsg"), Toast.LENGTH_LONG).show();							
						}else if(loginresult.getString("ok").equals("1")){
								BaseSP bSP=new BaseSP(ctrler);
								// islogin is committed straight to the preferences, while the
								// other fields go through bSP.set.
								bSP.sp.edit().putBoolean("islogin", true).commit();
								bSP.set("sid", loginresult.getString("sid"));
								bSP.set("ssn", loginresult.getString("ssn"));
								bSP.set("ccn", loginresult.getString("ccn"));
								bSP.set("part", loginresult.getString("part"));
								bSP.set("type", loginresult.getInt("type"));							
								// The two cti flags are optional: if either is missing or not an
								// int, the exception is swallowed and login continues. When
								// cti_caiji exists but cti_luyin does not, only the first is
								// stored.
								try {
									bSP.set("cti_caiji", loginresult.getInt("cti_caiji"));
									bSP.set("cti_luyin", loginresult.getInt("cti_luyin"));
								} catch (Exception e) {
									e.printStackTrace();
								}
								bSP.set("user", username.getText().toString());
								bSP.set("com", cominput.getText().toString());						
								// Uses the same formula as the value sent with doLogin: MD5 of
								// appkey followed by MD5 of the lowercased password. For example,
								// "Abc" becomes "abc", is hashed, has the appkey put in front, and
								// is hashed again.
								bSP.set("pass", MD.getMD5Str(ctrler.getSystemProperty("appkey")+MD.getMD5Str(pass.getText().toString().toLowerCase())));
														

								ctrler.doAction("login.c.action.doUpClientID");
								
								Intent intent=new Intent();
								intent.setClass(LoginActivity.this,DrawerMenuActivity.class);
								intent.putExtra("imgurl", "");
								startActivity(intent);
								finish();
								// The database name is ccn directly followed by part, so ccn
								// "demo" and part "2" give "demo2".
								BaseContentProvider.switchDatabase(getApplicationContext(), loginresult.getString("ccn")+loginresult.getString("part"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} 
				
				// Codes: 0 only closes the dialog, 1 closes it and jumps to the main screen, 4
				// reports the network as unavailable, and 5 reports incomplete fields.
				switch (msg.what) {
				case 0:	
					closepBar();
					break;
				case 1:
					closepBar();
					ctrler.jumpTo(DrawerMenuActivity.class);
					finish();
					break;
				case 4:
					closepBar();
					Toast.makeText(LoginActivity.this, "网络不可用，请检查重试", Toast.LENGTH_SHORT).show();
					break;
				case 5:
					closepBar();
					Toast.makeText(LoginActivity.this, "请完整填写用户名、公司名、密码", Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			}
		};
		
		login=(Button) findViewById(R.id.login);
		// Starts disabled; the three text watchers below enable it through auth().
		login.setEnabled(false);
		login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// HttpTest must return exactly "ok", otherwise code 4 is posted and nothing is
				// sent.
				if (WifiUtil.HttpTest(ctrler.getCurrentActivity()).equals("ok")) {
					// The check runs on untrimmed text, while doLogin receives the user and
					// company trimmed and lowercased.
					if (auth(username.getText().toString(),cominput.getText().toString(),pass.getText().toString())) {
						createpBar();
						Display dis = getWindowManager().getDefaultDisplay();
						// Screen size is appended to the phone info as query-style pairs, e.g.
						// "...&x=720&y=1280". The same width and height are also kept under x and
						// y in the preferences.
						String ptext=PhoneInfo.getPhoneInfo(LoginActivity.this)+"&x="+dis.getWidth()+"&y="+dis.getHeight();
						ctrler.sp.edit().putInt("x", dis.getWidth()).commit();
						ctrler.sp.edit().putInt("y", dis.getHeight()).commit();
						// Arguments in order: user, company, hashed password, device and screen
						// string.
						ctrler.doAction("login.c.action.doLogin",username.getText().toString().trim().toLowerCase(),cominput.getText().toString().trim().toLowerCase(),MD.getMD5Str(ctrler.getSystemProperty("appkey")+MD.getMD5Str(pass.getText().toString().toLowerCase())),ptext);
					}else{
						ctrler.handler.sendEmptyMessage(5);
					}
				}else{
					ctrler.handler.sendEmptyMessage(4);
				}
			}
		});
		register=(Button) findViewById(R.id.register);
		register.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the registration page in an external viewer via ACTION_VIEW.
				Uri uri = Uri.parse("http://www.vendor.example/webkit/free.html");
				Intent i = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(i);
			}
		});		
		yanshi=(Button) findViewById(R.id.yanshi);
		yanshi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Fills the three fields with fixed demo values, then follows the same path as the
				// login button. The setText calls also fire the watchers, which enables the login
				// button.
				if (WifiUtil.HttpTest(ctrler.getCurrentActivity()).equals("ok")) {
					username.setText("boss");
					cominput.setText("demo");
					pass.setText("123456");
					if (auth(username.getText().toString(),cominput.getText().toString(),pass.getText().toString())) {
						createpBar();
						Display dis = getWindowManager().getDefaultDisplay();
						String ptext=PhoneInfo.getPhoneInfo(LoginActivity.this)+"&x="+dis.getWidth()+"&y="+dis.getHeight();
						ctrler.sp.edit().putInt("x", dis.getWidth()).commit();
						ctrler.sp.edit().putInt("y", dis.getHeight()).commit();
						ctrler.doAction("login.c.action.doLogin",username.getText().toString().trim().toLowerCase(),cominput.getText().toString().trim().toLowerCase(),MD.getMD5Str(ctrler.getSystemProperty("appkey")+MD.getMD5Str(pass.getText().toString().toLowerCase())),ptext);
					}else{
						ctrler.handler.sendEmptyMessage(5);
					}
				}else{
					ctrler.handler.sendEmptyMessage(4);
				}
			}
		});
		
		// Each watcher re-evaluates the button state after any edit to its field.
		pass.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				auth();
			}
		});
		username.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				auth();
			}
		});
		cominput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				auth();
			}
		});
	}
	/**
	 * Enables the login button only when all three fields have at least one character; whitespace
	 * counts as content.
	 */
	public void auth(){
		if (
				(username.getText().toString().length()>0)
				&&(cominput.getText().toString().length()>0)
				&&(pass.getText().toString().length()>0)
			) 
		{
			login.setEnabled(true);
		}else{
			login.setEnabled(false);
		}
	}
	/**
	 * The parameters hide the fields of the same names. Returns true only when all three strings
	 * have length above zero.
	 */
	public boolean auth(String username,String cominput,String pass){
		boolean ok=false;
		if (
				(username.length()>0)
				&&(cominput.length()>0)
				&&(pass.length()>0)
			) 
		{
			ok = true;
		}
		return ok;
	}
	
	/**
	 * Each call creates a new dialog and overwrites pBar, so closepBar cancels only the most
	 * recent one.
	 */
	public void createpBar(){
		pBar = new ProgressDialog(LoginActivity.this);
   	 	pBar.setTitle("登录");
   	 	pBar.setMessage("正在登录，请稍候...");
   	 	pBar.show();
	}
	
	public void closepBar(){
		if (pBar!=null) {
			pBar.cancel();
		}
	}
	
	@Override
	public void onBackPressed() {
		// Moves the task to the background instead of finishing, so the login screen stays as it
		// is.
		moveTaskToBack(true);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only updates the field; it is persisted in onStop.
		saveInfo=isChecked;
	}
	@Override
	protected void onStart() {
		super.onStart();
		//读取用户名、公司名
		//如果勾选了记住登录信息
		saveInfo=ctrler.sp.getBoolean("save_info", false);
		saveInfoCheckbox.setChecked(saveInfo);
		Log.d("debug", ">>s>> "+saveInfo);
		if(saveInfo){
			String user = ctrler.sp.getString("user", "");
			String com = ctrler.sp.getString("com", "");
			username.setText(user);
			cominput.setText(com);
		}
	}
	@Override
	protected void onStop() {
		super.onStop();
		//保存用户名、公司名
		SharedPreferences.Editor editor = ctrler.sp.edit();
		// save_info is always written, but user and com only when it is set. Names saved earlier
		// therefore remain in the preferences after the box is unticked.
		editor.putBoolean("save_info", saveInfo);
		Log.d("debug", ">>e>> "+saveInfo);
		if(saveInfo){
			editor.putString("user", username.getText().toString());
			editor.putString("com",	cominput.getText().toString());
			
		}
		editor.commit();
	}
}
