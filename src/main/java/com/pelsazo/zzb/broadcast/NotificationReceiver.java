/*
 * Handles push broadcasts whose extras carry an integer "action": 10001 delivers a message payload
 * and 10002 delivers a client id. A message is processed only while the "islogin" preference is
 * true. Its payload is parsed as JSON, appended to the "message" store in shared preferences and
 * shown through the shared static floating view. It is then posted as a system notification, the
 * screen is woken with the keyguard lifted for ten seconds, and the client id is re-uploaded
 * through the controller. Notification takes its text from getStr and its tap target from
 * getIntent.
 */
package com.pelsazo.zzb.broadcast;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;

import com.pelsazo.zzb.DrawerMenuActivity;
import com.pelsazo.zzb.R;
import com.pelsazo.zzb.activity.WelcomeActivity;
import com.pelsazo.zzb.util.BaseSP;
import com.pelsazo.zzb.util.FloatUtil;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import xt.crm.mobi.c.base.Ctrler;
import xt.crm.mobi.o.util.MD;

public class NotificationReceiver extends BroadcastReceiver {
	
	
	/**
	 * Static, so one floating view is kept across broadcasts; it is created on the first message
	 * and then reused, each time with the full stored message set.
	 */
	public static FloatUtil f=null;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		Ctrler ctrller=Ctrler.getInstance(context);
		BaseSP bSP=new BaseSP(ctrller);
		// getInt returns 0 when "action" is absent, which falls through to default and does
		// nothing.
		switch (bundle.getInt("action")) {
		case 10001: //get message
			if(bSP.sp.getBoolean("islogin", false)){
				byte[] payload = bundle.getByteArray("payload");
				if (payload != null) {
					// Decoded with the platform default charset.
					String data = new String(payload);			
					try {
						Log.i("#######data", data);
						JSONObject json=new JSONObject(data);
						//set data to sp file
						JSONObject m=new JSONObject(bSP.sp.getString("message", "{}"));
						m.put(m.length()+"", json.toString());
						bSP.sp.edit().putString("message", m.toString()).commit();
						
						//show  notification floatbtn
						if(f==null){
							f=new FloatUtil(context);
							f.show(new JSONObject(bSP.sp.getString("message", "{}")));
						}else{
							f.show(new JSONObject(bSP.sp.getString("message", "{}")));
						}
						
						//cancel last notificatoin
						if(notificationManager != null){
							// Id 1 matches the id used by notify below, so this removes the
							// previous message's notification.
							notificationManager.cancel(1);
						}
						
						//set notificatoin
						Notification(context,json);
						
						//dis keyguard
						disKeyguard(context);
						
						//up clientid
						if(bSP.sp.getBoolean("islogin", false)){
							// setHandler is called before doAction, in the same order as in the
							// client-id branch.
							ctrller.setHandler();
							ctrller.doAction("login.c.action.doUpClientID");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			break;
		case 10002: //get clientid
			String cid = bundle.getString("clientid");
			// The client id is stored whatever the login state; it is uploaded only while logged
			// in.
			bSP.sp.edit().putString("clientid", cid).commit();
			
			//up clientid
			if(bSP.sp.getBoolean("islogin", false)){
				ctrller.setHandler();
				ctrller.doAction("login.c.action.doUpClientID");
			}
			break;
		default:
			break;
		}
	}
	
	private void disKeyguard(final Context context){
		PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
		// ACQUIRE_CAUSES_WAKEUP turns the screen on at acquire time instead of only keeping an
		// already-lit screen on.
		final PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_DIM_WAKE_LOCK, "bright");
		wl.acquire();
		KeyguardManager km = (KeyguardManager)context.getSystemService(Context.KEYGUARD_SERVICE);
		final KeyguardManager.KeyguardLock kl = km.newKeyguardLock("unLock");
		kl.disableKeyguard();
		// restore the keyguard and release the wake lock after 10 seconds
		new Handler().postDelayed(new Runnable(){
			public void run()  
			{  
			       if(kl != null && wl!= null)  
			       {  
			           kl.reenableKeyguard();  
			           wl.release();  
			       }  
			}  
		}, 10 * 1000);
	}
	
	NotificationManager notificationManager=null;
	Notification notification =null;
	private void Notification(Context context,JSONObject data){
		
		if(notificationManager == null){
			notificationManager = (NotificationManager)context.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		}
		
		if(notification == null){
			notification = new Notification();
		}
		
		Intent inten = getIntent(context, data);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
        // extras, so a tap opens the newest message's imgurl.
        PendingIntent pendIntent = PendingIntent.getActivity(context, 0, inten, PendingIntent.FLAG_UPDATE_CURRENT);
        notification.icon= R.drawable.icon;
        String str ="";
    	// Any failure in getStr leaves empty text, but the notification is still posted.
    	try {
    		str=getStr(data);
		} catch (Exception e) {
			str="";
			e.printStackTrace();
		}
    	notification.tickerText = str;
    	// The builder's result replaces the object, so of the fields set here only the sound set
    	// afterwards reaches the posted notification.
    	notification = new Notification.Builder(context).setSmallIcon(R.drawable.icon).setTicker(str).setContentTitle("Acme Mobile").setContentText(str).setContentIntent(pendIntent).build();
		try {
			// getString throws when "sound" is missing, and the catch picks the other sound; a
			// value other than "1" leaves the sound unset.
			if(data.getString("sound").equals("1")){
				notification.sound= Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.job_done);
			}
		} catch (Exception e) {
			notification.sound= Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.zczg);
		}
    	// Posting under id 1 replaces any earlier notification with the same id.
    	notificationManager.notify(1, notification);
	}
	
	@SuppressWarnings("deprecation")
	private Intent getIntent(Context context,JSONObject data){
		Ctrler ctrller=Ctrler.getInstance(context);
		BaseSP bSP=new BaseSP(ctrller);
		Intent intent = new Intent();
		String imgurl="";
		if(bSP.sp.getBoolean("islogin", false)){
			try {
				// length() counts keys; an empty message object opens WelcomeActivity instead.
				if(data.length()>0){
					// user, com and pass come from preferences and are URL-encoded; the message's
					// "url" value is appended as is. The result is passed through MD.strcode in
					// "ENCODE" mode, stripped of newlines, URL-encoded again and appended to the
					// "mx" system property.
					String strS="user="+URLEncoder.encode(bSP.sp.getString("user", ""))+"&com="+URLEncoder.encode(bSP.sp.getString("com", ""))+"&pass="+URLEncoder.encode(bSP.sp.getString("pass", ""))+"&"+data.getString("url");
					Log.i("#############URL",data.getString("url"));
					imgurl=ctrller.getSystemProperty("mx")+URLEncoder.encode(MD.strcode(strS, "STRCODE_KEY_PLACEHOLDER", "ENCODE").replace("\n", "")); 
					intent.setClass(context, DrawerMenuActivity.class);
					intent.putExtra("imgurl", imgurl);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}else{
					intent.setClass(context, WelcomeActivity.class);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}	
		}else{
			intent.setClass(context, WelcomeActivity.class);
		}
        return intent;
	}
	
	/**
	 * 获取notification显示的文本，多条消息以两个空格间隔，未做屏幕适配。
	 * @param json 推送的消息数据，含 "alert" 字段
	 * @return 拼接后的显示文本
	 * @throws JSONException 消息格式不正确时
	 */
	private  String getStr(JSONObject json) throws JSONException{
		String str="";
		JSONObject a=new JSONObject(json.getString("alert"));
		// "alert" is itself a JSON string whose keys run "1".."n"; for example,
		// {"1":"{\"m\":\"hi\"}","2":"{\"m\":\"yo\"}"} gives "hi  yo  ".
		for	(int i=0;i<a.length();i++){
			JSONObject b=new JSONObject(a.getString(i+1+""));
			// An entry holding key "1" is a group; its members "1".."n" each contribute their "m"
			// with no separator between them.
			if(b.has("1")){
				for	(int ii=0;ii<b.length();ii++){
					str+=new JSONObject(b.getString(ii+1+"")).getString("m");
				}
			}else{
				str+=new JSONObject(a.getString(i+1+"")).getString("m")+"  ";
			}	
		}
		return str;
	}
}
