/*
 * Shows a floating overlay window with pushed messages and, when it is tapped, opens
 * DrawerMenuActivity with a built URL. show() sets up the shared FloatView.params window settings,
 * calls init() to inflate the layout and fill it from a JSON object keyed "0", "1" and so on, and
 * then adds the view to the WindowManager. The newest entry fills three "latest" areas, and up to
 * four older entries go into the history list. Taps on the logo, arrow or two panels call
 * goLook(), which reads the stored "message" JSON. The close button removes the window and clears
 * that JSON.
 */
package com.pelsazo.zzb.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelsazo.zzb.DrawerMenuActivity;
import com.pelsazo.zzb.R;
import com.pelsazo.zzb.view.Area12;
import com.pelsazo.zzb.view.Area3;
import com.pelsazo.zzb.view.Area4;
import com.pelsazo.zzb.view.FloatView;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import xt.crm.mobi.c.base.Ctrler;
import xt.crm.mobi.o.util.MD;

public class FloatUtil implements View.OnClickListener {
	private Context context;
	private SharedPreferences sp;
	/**
	 * Static, so each FloatUtil instance overwrites it with the WindowManager most recently
	 * fetched in show().
	 */
	public static WindowManager wm;
	private View tv;
	private Button floatCloseBtn;
	LinearLayout latestLayout = null;// 最新
	LinearLayout historyLayout = null;// 历史

	public FloatUtil(Context context) {
		this.context = context;
		sp = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
	}

	public void show(JSONObject data) {
		// 获取WindowManager
		wm = (WindowManager) context.getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);
		// This is the static FloatView.params object, changed in place, so these settings stay in
		// it for later windows and for any other code that reads it.
		WindowManager.LayoutParams params = FloatView.params;
		// 设置类型
		params.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
		/*
		 * FLAG_NOT_TOUCH_MODAL不阻塞事件传递到后面的窗口
		 * ，响应一些事件传递到后面的窗口，一定要设置这个Flag ，有些事件是不需要处理的，需要交给下层的Activity来处理
		 * FLAG_NOT_FOCUSABLE悬浮窗口较小时，后面的应用图标由不可长按变为可长按
		 */
		params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;// 小窗口，不阻碍后面的点击事件
		// 定义布局类型的格式
		params.format = 1;
		// 窗口的宽和高
		params.width = WindowManager.LayoutParams.WRAP_CONTENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// 窗口的透明度
		params.alpha = 0.25F;
		// 窗口对齐左上角
		params.gravity = Gravity.LEFT | Gravity.TOP;
		// 窗口的起始坐标(显示弹窗位置)
		params.x = (sp.getInt("x", 480) - 450) / 2;
		// With the default 480 and 800 the window starts at x=(480-450)/2=15 and
		// y=(800-260)/2=270. init() must run before addView because it is what assigns tv.
		params.y = (sp.getInt("y", 800) - 260) / 2;
		// 调用下层具体对象功能
		init(data);
		// 将对象布局显示
		wm.addView(tv, params);

	}

	/**
	 * 具体显示布局
	 * 
	 * @param data
	 */
	public void init(final JSONObject data) {
		// Removes any window still showing before tv is replaced, so repeated calls don't stack
		// overlays.
		closeShow();// 初始化之前先执行窗口关闭操作
		// 窗口布局
		tv = new FloatView(context);
		tv = LayoutInflater.from(context).inflate(R.layout.notification_bg,
				null);
		/** 控件绑定事件 **/
		LinearLayout three = (LinearLayout) tv.findViewById(R.id.three);
		three.setOnClickListener(this);
		LinearLayout four = (LinearLayout) tv.findViewById(R.id.four);
		four.setOnClickListener(this);
		// 标题
		ImageView imglogo = (ImageView) tv.findViewById(R.id.nlogo);
		imglogo.setOnClickListener(this);
		// 剪头
		ImageView img = (ImageView) tv.findViewById(R.id.njt);
		img.setOnClickListener(this);
		// 关闭按钮
		floatCloseBtn = (Button) tv.findViewById(R.id.floatCloseIB);
		latestLayout = (LinearLayout) tv.findViewById(R.id.n_linearlayout);
		historyLayout = (LinearLayout) tv.findViewById(R.id.n_linearlayout1);
		try {
			int length = data.length();
			if (length > 0) {
				// Entries are keyed by their index as a string, and the newest is the highest key,
				// length-1. Only entries with ver "v1" and type "1" produce views.
				JSONObject j = new JSONObject(data.getString(String
						.valueOf(length - 1)));
				if (j.getString("ver").equals("v1")) {
					if (j.getString("type").equals("1")) {
						JSONObject alert = new JSONObject(j.getString("alert"));
						View v12 = new Area12(context, 0, alert);// 第一个
						latestLayout.addView(v12);
						View v3 = new Area3(context, 0, alert);// 第二个
						three.addView(v3);
						View v4 = new Area4(context, 0, alert);// 第三个
						four.addView(v4);
					}
				}
				for (int i = length - 2; i >= 0; i--) {
					// Caps the history at four entries. With length 7, i runs 5,4,3,2 (distances 1
					// to 4), then at i=1 the distance is 5, so "......" is shown and the loop
					// stops.
					if (length - 1 - i > 4) {
						TextView text = (TextView) tv.findViewById(R.id.n_d);
						text.setText("......");
						break;
					}
					JSONObject j1 = new JSONObject(data.getString(String
							.valueOf(i)));
					if (j1.getString("ver").equals("v1")) {
						if (j1.getString("type").equals("1")) {
							JSONObject alert = new JSONObject(
									j1.getString("alert"));
							View v12 = new Area12(context, 1, alert);
							historyLayout.addView(v12);
						}
					}

				}
			}
		} catch (Exception e) {
			// A parse failure stops filling at that point, but views already added stay, and the
			// close button and drag listener below are still set up.
			e.printStackTrace();
		}
		/** 控件绑定事件 **/
		floatCloseBtn.setOnClickListener(this);

		// 通过下面事件监听实现窗口拖动功能
		tv.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				FloatView.onTouchEvent(event, tv);
				// Returning false leaves the event unconsumed, so the child click listeners still
				// get their taps while FloatView.onTouchEvent also sees every event.
				return false;
			}
		});

	}

	/**
	 * 点击效果事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.three:
			goLook();
			break;
		case R.id.four:
			goLook();
			break;
		case R.id.nlogo:
			goLook();
			break;
		case R.id.njt:
			goLook();
			break;
		case R.id.floatCloseIB: // 关闭悬浮窗
			closeShow();
			// Resetting the stored messages to "{}" means a later goLook() finds length 0 and does
			// nothing.
			sp.edit().putString("message", "{}").commit();
			break;
		}
	}

	/**
	 * 关闭页面显示
	 */
	public void closeShow() {
		FloatView.close(context, tv);
		latestLayout = null;
	}

	/**
	 * 跳转到对应的url
	 */
	public void goLook() {
		try {
			Ctrler ctrler = Ctrler.getInstance(null);
			BaseSP bSP = new BaseSP(ctrler);
			// Reads "message" from BaseSP's preferences, and the URL comes from its newest entry,
			// the one keyed length-1.
			JSONObject data = new JSONObject(bSP.sp.getString("message", "{}"));
			if (data.length() > 0) {
				String url = new JSONObject(data.getString(String
						.valueOf(data.length() - 1))).getString("url");
				// user, com and pass are URL-encoded, but the entry's url string is appended as it
				// is.
				String strS = "user="
						+ URLEncoder.encode(bSP.sp.getString("user", ""))
						+ "&com="
						+ URLEncoder.encode(bSP.sp.getString("com", ""))
						+ "&pass="
						+ URLEncoder.encode(bSP.sp.getString("pass", ""))
						+ "&" + url;
				// The query string is encoded by MD.strcode in ENCODE mode, stripped of newlines,
				// URL-encoded, and added to the "mx" system property to form the address.
				String imgurl = ctrler.getSystemProperty("mx")
						+ URLEncoder.encode(MD.strcode(strS, "ENCODE_KEY_PLACEHOLDER", "ENCODE")
								.replace("\n", ""));
				Intent intent = new Intent();
				intent.setClass(context, DrawerMenuActivity.class);
				intent.putExtra("imgurl", imgurl);
				// NEW_TASK is needed because context need not be an Activity when starting an
				// activity from here.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
