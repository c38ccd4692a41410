/*
 * Looks for three known launcher apps and shows an overlay form for sending a contact through
 * Ctrler. Creating an instance with a Context shows a full-screen overlay progress window. One
 * second later it scans the launcher entries and records in isHas each app whose label and package
 * match a known pair, then closes the overlay and starts CardActivity with that list. The static
 * showContacts path keeps one ContactFloatUtil whose form is filled from a bundle's JSON. A button
 * press sends the edited contact, and the results come back to its Handler, which closes the
 * progress overlay and either opens a result dialog or handles a login retry.
 */
package com.pelsazo.zzb.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelsazo.zzb.R;
import com.pelsazo.zzb.activity.CardActivity;
import com.pelsazo.zzb.broadcast.ContactsObserver;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import xt.crm.mobi.c.base.Ctrler;
import xt.crm.mobi.o.util.PhoneInfo;

public class PaiMingPian {
	/**
	 * A launcher entry counts only when its label and its package both match one pair: MP1 with
	 * packageName1, MP1 with packageName2, or MP2 with packageName3.
	 */
	static final String packageName1 = "com.intsig.BizCardReader", MP1 = "名片全能王";
	static final String packageName2 = "com.intsig.BCRLite";
	static final String packageName3 = "com.jingwei.card", MP2 = "经纬名片通";
	/**
	 * The single form controller shared by every showContacts call. It keeps the Context from the
	 * call that created it.
	 */
	static ContactFloatUtil floatUtil;

	/**
	 * A full-screen overlay that appears as soon as it is constructed. closeShow hands its view to
	 * FloatView.close.
	 */
	public static class ProgressBar {
		private View progressView;
		private WindowManager windowManager;
		Context context;

		public ProgressBar(Context context) {
			this.context = context;
			windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
			WindowManager.LayoutParams Params = new WindowManager.LayoutParams();
			// TYPE_PHONE windows sit above other apps and need the system alert window permission.
			// The two flags keep this window from taking key focus and let touches outside it pass
			// on.
			Params.type = WindowManager.LayoutParams.TYPE_PHONE;
			Params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
			Params.format = PixelFormat.RGBA_8888;
			Params.width = WindowManager.LayoutParams.FILL_PARENT;
			Params.height = WindowManager.LayoutParams.FILL_PARENT;
			progressView = new FloatView(context);
			progressView = LayoutInflater.from(context).inflate(R.layout.card_progressbar, null);
			windowManager.addView(progressView, Params);
		}

		final void closeShow() {
			FloatView.close(context, progressView);
		}

	}

	/**
	 * Owns the contact form overlay and the Handler that receives Ctrler results. show must run
	 * before onClick, because onClick reads the bundle and the EditTexts that init sets up.
	 */
	public static class ContactFloatUtil implements OnClickListener {
		EditText name;
		EditText mobile, address, website;
		EditText com, email;
		private View contactView;
		int i = 0;
		String custype = "";
		SharedPreferences prefs;
		JSONObject json;
		Ctrler ctrler;
		Bundle bundle;
		private Button floatCloseBtn;
		private Context context;
		ProgressBar progressDialog;
		public WindowManager wm;

		public ContactFloatUtil(Context context) {
			this.context = context;
			ctrler = Ctrler.getInstance(context);
			prefs = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
			// The Handler is created once here, and the same handle is passed with every contacts
			// request. A Handler built without a Looper uses the looper of the constructing
			// thread.
			handle = new Handler() {
				@Override
				public void handleMessage(android.os.Message msg) {
					// Every reply first removes the progress overlay, so showProgressDialog must
					// have set progressDialog before any message arrives.
					progressDialog.closeShow();
					switch (msg.what) {
					// Codes 100, 200 and 3000 only confirm the save. For 1000 and 2000, msg.obj is
					// a JSONObject that holds the new ID under key "1" or "2".
					case 100:
						new AlertDialog("联系人已添加到CRM");
						break;
					case 200:
						new AlertDialog("联系人已添加到CRM");
						break;
					case 1000:
						try {
							JSONObject json = (JSONObject) msg.obj;
							JSONObject now = new JSONObject();
							now.put("1", json.getString("1"));
							// now holds only key "1" or "2", which carries the new ID shown in the
							// dialog for 1000 or 2000.
							new AlertDialog("联系人已添加到CRM：联系人ID:" + now.getString("1"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						break;
					case 2000:
						try {
							JSONObject now = new JSONObject();
							JSONObject json = (JSONObject) msg.obj;
							now.put("2", json.getString("2"));
							new AlertDialog("联系人已添加到CRM：客户ID:" + now.getString("2"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						break;
					case 3000:
						new AlertDialog("联系人已添加到CRM");
						break;
					// Codes 400, 500 and 600 report an existing record whose ID is in msg.obj, and
					// show a two-button dialog whose first button starts ContactsObserver.
					case 400:
						new AlertDialog2("联系人", "联系人已存在（联系人ID：" + (msg.obj) + "），是否要打开？", "打开", "取消");
						break;
					case 500:
						new AlertDialog2("客户", "客户已存在（客户ID：" + (msg.obj) + "），是否要打开？", "打开", "取消");
						break;
					case 600:
						new AlertDialog2("客户", "客户已存在（客户ID：" + (msg.obj) + "），是否要打开？", "打开", "取消");
						break;
					case 700: // 登录
						// msg.obj is a time string. The crmt preference holds "<time>#<flag>",
						// with flag "0" or "1", or else the default "1". Without a "#", the code
						// always runs Autologin.
						String time = (String) msg.obj;
						Log.i("##debug", "time----:" + time);
						String crmt = prefs.getString("crmt", "1");
						if (crmt.indexOf("#") > -1) {
							// Both parts must parse as integers, or parseInt throws here.
							// shijiancha2 is the stored time minus the received time, and
							// shijiancha is the received time minus the stored time.
							int shijiancha2 = (int) ((Integer.parseInt(crmt.substring(0, crmt.indexOf("#")))) - Integer.parseInt(time));
							int shijiancha = (int) ((Integer.parseInt(time) - Integer.parseInt(crmt.substring(0, crmt.indexOf("#")))));
							Log.i("##debug", "shijiancha1:" + shijiancha2);
							crmt = crmt.substring(crmt.indexOf("#") + 1);
							Log.i("##debug", "shijiancha2:" + crmt);
							Log.i("##debug", "shijiancha3:" + shijiancha);
							// Because && binds tighter than ||, this reads as (shijiancha2 < 900
							// and flag "0") or (shijiancha < 900 and flag "1"). Example: crmt
							// "1000#1" with time "1500" gives shijiancha 500, so only a failure
							// toast shows. With time "2000", shijiancha is 1000 and flag "1" fails
							// the first test, so Autologin runs.
							if (shijiancha2 < 900 && crmt.equals("0") || shijiancha < 900 && crmt.equals("1")) {
								Log.i("##debug", "shijiancha22222:" + shijiancha2);
								// After the substring above, crmt holds only the flag, so the two
								// replace calls turn it into a status word for the toast.
								Toast.makeText(context, "登陆失败，网络不稳定（" + crmt.replace("1", "未登录").replace("0", "已登录") + "）", Toast.LENGTH_SHORT).show();
							} else {
								Autologin();
								Toast.makeText(context, "网络不稳定，重新登录", Toast.LENGTH_SHORT).show();
							}
						} else {
							Autologin();
							Toast.makeText(context, "网络不稳定，重新登录", Toast.LENGTH_SHORT).show();
						}
						break;
					}
					super.handleMessage(msg);
				}
			};
		}

		final void Autologin() {
			Log.i("##debug", "Autologin()");
			// Appends the screen size from prefs x and y, which default to 480 and 800, to the
			// device info string. The stored user, com and pass are then passed to the auto-login
			// action.
			String phoneInfo = PhoneInfo.getPhoneInfo(context) + ("&x=") + prefs.getInt("x", 480) + ("&y=") + prefs.getInt("y", 800);
			ctrler.doAction("action.doAutoLogin", prefs.getString("user", ""), prefs.getString("com", ""), prefs.getString("pass", ""), phoneInfo);
		}

		public void show(Bundle bundle) {
			this.bundle = bundle;
			wm = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
			// Params is the FloatView.params object itself, not a copy, so the settings below stay
			// on that shared object.
			WindowManager.LayoutParams Params = FloatView.params;
			Params.type = WindowManager.LayoutParams.TYPE_PHONE;
			Params.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE;
			Params.format = PixelFormat.RGBA_8888;
			Params.width = WindowManager.LayoutParams.FILL_PARENT;
			Params.height = WindowManager.LayoutParams.FILL_PARENT;
			Params.gravity = Gravity.CENTER_VERTICAL;
			// init must run before addView, because init creates contactView.
			init(bundle);
			wm.addView(contactView, Params);
		}

		public void init(Bundle bundle) {
			// Removes any form view already shown before a new one is inflated.
			closeShow();
			contactView = new FloatView(context);
			contactView = LayoutInflater.from(context).inflate(R.layout.contacts_show, null);
			Button cu = (Button) contactView.findViewById(R.id.cust);
			cu.setOnClickListener(this);
			Button grcu = (Button) contactView.findViewById(R.id.gr_cust);
			grcu.setOnClickListener(this);
			// The object starts empty, so a bad "json" string still leaves an object to read. Each
			// field below is filled on its own, so a missing key only leaves that one field blank.
			JSONObject json = new JSONObject();
			try {
				json = new JSONObject(bundle.getString("json"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			name = (EditText) contactView.findViewById(R.id.contacts_show_name);
			try {
				name.setText(json.getString("name"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			mobile = (EditText) contactView.findViewById(R.id.contacts_show_mobile);
			try {
				mobile.setText(json.getString("phone_mobile"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			com = (EditText) contactView.findViewById(R.id.contacts_show_com);
			try {
				com.setText(json.getString("company"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			email = (EditText) contactView.findViewById(R.id.contacts_show_email);
			try {
				email.setText(json.getString("email_work"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			address = (EditText) contactView.findViewById(R.id.contacts_show_address);
			try {
				address.setText(json.getString("address_work_street"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			website = (EditText) contactView.findViewById(R.id.contacts_show_website);
			try {
				website.setText(json.getString("website"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			floatCloseBtn = (Button) contactView.findViewById(R.id.contacts_show_qx);
			floatCloseBtn.setOnClickListener(this);
		}

		Handler handle;

		@Override
		public void onClick(View v) {
			// The payload is rebuilt from the bundle's JSON, and the six edited fields then
			// overwrite their keys, so any other keys from the bundle are sent unchanged. This
			// runs for every button, including the close button.
			json = new JSONObject();
			try {
				json = new JSONObject(bundle.getString("json"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				json.put("name", name.getText().toString());
				json.put("phone_mobile", mobile.getText().toString());
				json.put("company", com.getText().toString());
				json.put("email_work", email.getText().toString());
				json.put("address_work_street", address.getText().toString());
				json.put("website", website.getText().toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			switch (v.getId()) {
			case R.id.cust:
				// The progress overlay is shown before the request, so the handler has a window to
				// remove when the reply arrives.
				showProgressDialog();
				custype = "cust";
				// Passes the session values sid, ssn and ccn from prefs, the type "cust", the
				// payload, the bundle's filepath, and handle, which receives the result codes.
				ctrler.doAction("action.doContacts", prefs.getString("sid", ""), prefs.getString("ssn", ""), prefs.getString("ccn", ""), "cust", json, bundle.getString("filepath"), handle);
				break;
			case R.id.gr_cust:
				showProgressDialog();
				custype = "gr_cust";
				// This is the same request with the type "gr_cust".
				ctrler.doAction("action.doContacts", prefs.getString("sid", ""), prefs.getString("ssn", ""), prefs.getString("ccn", ""), "gr_cust", json, bundle.getString("filepath"), handle);
				break;
			case R.id.contacts_show_qx:
				closeShow();
				break;
			}
		}

		public void closeShow() {
			FloatView.close(context, contactView);
		}

		public void showProgressDialog() {
			// Each call builds a new overlay and replaces the field, so the handler closes only
			// the latest one.
			progressDialog = new ProgressBar(context);
		}

		/**
		 * A half-transparent full-screen overlay, where -1 for width and height is MATCH_PARENT.
		 * Unlike the dialogs, it removes its view with removeView directly.
		 */
		public class Background {
			private View backgroundView;
			private WindowManager windowManager;

			public Background() {
				windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
				WindowManager.LayoutParams Params = new WindowManager.LayoutParams();
				Params.type = WindowManager.LayoutParams.TYPE_PHONE;
				Params.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE;
				Params.width = -1;
				Params.height = -1;
				Params.alpha = 0.5F;
				backgroundView = new FloatView(context);
				backgroundView = LayoutInflater.from(context).inflate(R.layout.card_bg, null);
				windowManager.addView(backgroundView, Params);
			}

			private void closeShow() {
				windowManager.removeView(backgroundView);
			}
		}

		/**
		 * An overlay message with one close button. As an inner class, it uses the outer form's
		 * context to get the WindowManager and inflate its layout.
		 */
		public class AlertDialog implements OnClickListener {
			private View dialogView;
			private WindowManager windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);

			public AlertDialog(String str) {
				WindowManager.LayoutParams Params = new WindowManager.LayoutParams();
				Params.type = WindowManager.LayoutParams.TYPE_PHONE;
				Params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
				Params.format = PixelFormat.RGBA_8888;
				Params.width = WindowManager.LayoutParams.FILL_PARENT;
				Params.height = WindowManager.LayoutParams.FILL_PARENT;
				dialogView = new FloatView(context);
				dialogView = LayoutInflater.from(context).inflate(R.layout.card_dialog, null);
				TextView text = (TextView) dialogView.findViewById(R.id.card_dialog_text);
				text.setText(str);
				Button qx = (Button) dialogView.findViewById(R.id.card_dialog_qx);
				qx.setOnClickListener(this);
				// The window is added in the constructor, so creating the object is what shows it.
				windowManager.addView(dialogView, Params);
			}

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.card_dialog_qx:
					closeShow();
					break;
				}
			}

			private void closeShow() {
				FloatView.close(context, dialogView);
			}
		}

		/**
		 * A titled overlay with two labelled buttons. The first button starts ContactsObserver
		 * with the form's context, and both buttons close the dialog.
		 */
		public class AlertDialog2 implements OnClickListener {
			private View dialogView;
			private WindowManager windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);

			public AlertDialog2(String title, String str, String btn1, String btn2) {
				WindowManager.LayoutParams Params = new WindowManager.LayoutParams();
				Params.type = WindowManager.LayoutParams.TYPE_PHONE;
				Params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
				Params.format = PixelFormat.RGBA_8888;
				Params.width = WindowManager.LayoutParams.FILL_PARENT;
				Params.height = WindowManager.LayoutParams.FILL_PARENT;
				dialogView = new FloatView(context);
				dialogView = LayoutInflater.from(context).inflate(R.layout.card_dialog2, null);
				TextView t = (TextView) dialogView.findViewById(R.id.card_dialog2_title);
				t.setText(title);
				TextView text = (TextView) dialogView.findViewById(R.id.card_dialog2_text);
				text.setText(str);
				Button b1 = (Button) dialogView.findViewById(R.id.card_dialog2_btn1);
				b1.setText(btn1);
				b1.setOnClickListener(this);
				Button b2 = (Button) dialogView.findViewById(R.id.card_dialog2_btn2);
				b2.setText(btn2);
				b2.setOnClickListener(this);
				windowManager.addView(dialogView, Params);
			}

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.card_dialog2_btn1:
					ContactsObserver.startContactsObserver(context);
					closeShow();
					break;
				case R.id.card_dialog2_btn2:
					closeShow();
					break;
				}
			}

			private void closeShow() {
				FloatView.close(context, dialogView);
			}
		}
	}

	/**
	 * Maps "0", "1", … to the JSON text of {name, pname} for each match. Keys come from the
	 * current length, so two matches give {"0":"…","1":"…"}, and the values stay strings rather
	 * than nested objects.
	 */
	JSONObject isHas = new JSONObject();
	Context context;
	ProgressBar progressBar;

	/**
	 * This constructor leaves context and progressBar null. getMP and the handler use both, and
	 * only the Context constructor sets them.
	 */
	public PaiMingPian() {
	}

	public PaiMingPian(Context context) {
		this.context = context;
		progressBar = new ProgressBar(context);
		// The scan is posted 1000 ms later on this thread's looper, so the progress overlay is
		// already on screen before it runs.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				getMP();
			}
		}, 1000);
	}

	public void getMP() {
		PackageManager pm = context.getPackageManager();
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		// Asks for every activity that handles ACTION_MAIN with CATEGORY_LAUNCHER, which are the
		// app launcher's entries.
		List<ResolveInfo> mApps = pm.queryIntentActivities(mainIntent, 0);
		for (ResolveInfo resolveInfo : mApps) {
			Log.i("##debug", resolveInfo.loadLabel(pm) + resolveInfo.activityInfo.packageName);
			try {
				// The three pairs differ in label or package, so one launcher entry adds at most
				// one record.
				if (resolveInfo.loadLabel(pm).toString().equals(MP1) && resolveInfo.activityInfo.packageName.equals(packageName1)) {
					JSONObject j = new JSONObject();
					j.put("name", MP1);
					j.put("pname", packageName1);
					isHas.put(isHas.length() + "", j.toString());
				}
				if (resolveInfo.loadLabel(pm).toString().equals(MP1) && resolveInfo.activityInfo.packageName.equals(packageName2)) {
					JSONObject j = new JSONObject();
					j.put("name", MP1);
					j.put("pname", packageName2);
					isHas.put(isHas.length() + "", j.toString());
				}
				if (resolveInfo.loadLabel(pm).toString().equals(MP2) && resolveInfo.activityInfo.packageName.equals(packageName3)) {
					JSONObject j = new JSONObject();
					j.put("name", MP2);
					j.put("pname", packageName3);
					isHas.put(isHas.length() + "", j.toString());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// The message is sent even when nothing matched, so CardActivity always starts, possibly
		// with "{}".
		handler.sendEmptyMessage(0);
	}

	/**
	 * The given Context starts the activity, and the match list travels as the string extra
	 * "json".
	 */
	public void showDialogSelect(Context activity) {
		Intent intent = new Intent();
		intent.setClass(activity, CardActivity.class);
		intent.putExtra("json", isHas.toString());
		activity.startActivity(intent);
	}

	/**
	 * This is a field initializer, so it exists before the constructor body posts getMP. It is
	 * bound to the constructing thread's looper.
	 */
	final Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				progressBar.closeShow();
				showDialogSelect(context);
				break;
			}
			super.handleMessage(msg);
		};
	};

	/**
	 * After the first call, the given context is ignored: the existing form is closed and then
	 * rebuilt from the new bundle.
	 */
	public static void showContacts(Context context, Bundle bundle) {
		if (floatUtil == null) {
			floatUtil = new ContactFloatUtil(context);
		} else {
			floatUtil.closeShow();
		}
		floatUtil.show(bundle);
	}
}
