/*
 * Builds and shows a floating overlay window from a JSON object of notification messages keyed by
 * index strings "0" to "n-1", where the highest key is the newest. The newest message's alert
 * fills three area views, and up to four older alerts are listed below it. Tapping the areas, logo
 * or arrow reads the newest entry of the "message" preference and opens its url, either in the
 * collect-detail activity or in a web view with an encoded query. Closing removes the overlay and
 * resets the stored messages. Window layout is shared with FloatView through its static params,
 * and the window manager is kept in a static field.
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

import com.pelsazo.zzb.R;
import com.pelsazo.zzb.WebViewActivity;
import com.pelsazo.zzb.cti.FloatView;
import com.pelsazo.zzb.jike.JiKe_CollectDetailActivity;
import com.pelsazo.zzb.view.Area12;
import com.pelsazo.zzb.view.Area3;
import com.pelsazo.zzb.view.Area4;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationFloatUtil implements View.OnClickListener{
	private Context context;
	private View tv;
	private SharedPreferences sp;
	private Button floatCloseBtn;
	LinearLayout l = null;
	LinearLayout l1 = null;
	public static WindowManager wm;
	public NotificationFloatUtil(Context context){
		this.context = context;
		sp = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
	}
	public void show(JSONObject data){
		wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		// A system alert window draws over other apps. Not focusable plus not touch modal lets
		// touches outside the overlay reach the windows behind it.
		FloatView.params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
	    FloatView.params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
	    		| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
	    FloatView.params.format = 1;
	    FloatView.params.width = WindowManager.LayoutParams.WRAP_CONTENT;
	    FloatView.params.height = WindowManager.LayoutParams.WRAP_CONTENT;
	    FloatView.params.alpha = 0.25F;
	    FloatView.params.gravity = Gravity.LEFT | Gravity.TOP;
	    // The result is half of the stored size minus a fixed box. With the defaults, x = (480 -
	    // 450) / 2 = 15 and y = (800 - 260) / 2 = 270.
	    FloatView.params.x = (sp.getInt("x", 480) - 450) / 2;
	    FloatView.params.y = (sp.getInt("y", 800) - 260) / 2;
	    init(data);
	    // init has to run first, because it replaces tv with the newly inflated view that is added
	    // here.
	    wm.addView(tv, FloatView.params);
	}
	public void init(JSONObject data){
		// Removes any overlay that is still showing before tv is replaced, so a second call does
		// not leave the old view attached.
		closeShow();
		tv = new FloatView(context);
		tv = LayoutInflater.from(context).inflate(R.layout.notification_bg, null);			
		LinearLayout three = (LinearLayout)tv.findViewById(R.id.three);
		three.setOnClickListener(this);
		LinearLayout four = (LinearLayout)tv.findViewById(R.id.four);
		four.setOnClickListener(this);		
		ImageView imglogo = (ImageView)tv.findViewById(R.id.nlogo);
		imglogo.setOnClickListener(this);
		ImageView img = (ImageView)tv.findViewById(R.id.njt);
		img.setOnClickListener(this);
		floatCloseBtn = (Button)tv.findViewById(R.id.floatCloseIB);
		l = (LinearLayout)tv.findViewById(R.id.n_linearlayout);
		l1 = (LinearLayout)tv.findViewById(R.id.n_linearlayout1);
		try{
			int length = data.length();
			if (length > 0){				
				// Each value is a JSON string that is parsed again. Key length-1 holds the newest
				// message; for example, with 3 entries it is "2".
				JSONObject j = new JSONObject(data.getString(length-1+""));
				if(j.getString("ver").equals("v1")&&j.getString("type").equals("1")){					
					JSONObject alert = new JSONObject(j.getString("alert"));
					View v12 = new Area12(context, 0, alert);
					l.addView(v12);
					View v3 = new Area3(context, 0, alert);
					three.addView(v3);
					View v4 = new Area4(context, 0, alert);
					four.addView(v4);
				}				
				for(int i=length-2;i>=0;i--){
					// This allows at most four older entries. With length 7, i runs 5, 4, 3, 2 and
					// adds them; at i = 1 the difference is 5, so "......" marks the rest and the
					// loop stops.
					if(length-1-i>4) {TextView text = (TextView)tv.findViewById(R.id.n_d);text.setText("......");break;}
					JSONObject j1 = new JSONObject(data.getString(i+""));
					if(j1.getString("ver").equals("v1")&&j1.getString("type").equals("1")){
						JSONObject alert = new JSONObject(j1.getString("alert"));
						View v12 = new Area12(context, 1, alert);
						l1.addView(v12);
					}						
				}
				
			}
		}catch(Exception e){e.printStackTrace();}
		floatCloseBtn.setOnClickListener(this);
		tv.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {				
				// Drag handling is passed to FloatView. Returning false leaves the event
				// unconsumed, so the click listeners still fire.
				FloatView.onTouchEvent(event,tv);
				return false;
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.three:
				this.goLook();
				break;
			case R.id.four:
				this.goLook();
				break;
			case R.id.floatCloseIB:
				this.closeShow();				
				// Clearing the stored messages to "{}" means a later goLook finds no entries and
				// does nothing.
				sp.edit().putString("message", "{}").commit();
				break;
			case R.id.nlogo:
				this.goLook();
				break;
			case R.id.njt:
				this.goLook();
				break;
		}
	}
	public void closeShow()	{
		FloatView.close(context,tv);
		l=null;
	}
	public void goLook(){
		try {
			JSONObject data = new JSONObject(sp.getString("message", "{}"));
			if (data.length()>0){
				// Only the newest entry, the one under the key length-1, is opened.
				String url = new JSONObject(data.getString(data.length()-1+"")).getString("url");
				if(url.indexOf("dtname=jk_collect")!=-1){
					Intent intent = new Intent(context, JiKe_CollectDetailActivity.class);
					// The id is whatever remains once the prefix is stripped; for example,
					// "dtname=jk_collect&id=42" becomes "42".
					intent.putExtra("id", url.replace("dtname=jk_collect&id=", ""));
					// NEW_TASK is required when the context used to start the activity is not
					// itself an Activity.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}else{
					// The IMEI, com, part and key values are each URL-encoded, and the message url
					// is appended to them unencoded.
					String strS="imei="+URLEncoder.encode(PhoneInfo.getIMEI(context))+"&com="+
							URLEncoder.encode(sp.getString("com", ""))+"&part="+
							URLEncoder.encode(sp.getString("part", ""))+"&key="+
							URLEncoder.encode(sp.getString("key", ""))+"&"+
							url;			
					// The query is run through MD.decode in ENCODE mode, its newlines are removed,
					// and it is URL-encoded and appended to the URL and mx local properties.
					String imgurl = 
							BaseUtils.getLocalProperty("URL", context)+
							BaseUtils.getLocalProperty("mx", context)+
							URLEncoder.encode(MD.decode(strS,"CIPHER_KEY_PLACEHOLDER","ENCODE").replace("\n", ""));				
					Intent intent = new Intent();
					intent.setClass(context, WebViewActivity.class); 
					intent.putExtra("imgurl", imgurl);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
			}
		} catch (JSONException e) {e.printStackTrace();}
	}
}
