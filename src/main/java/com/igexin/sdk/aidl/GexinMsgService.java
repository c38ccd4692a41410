/*
 * A bound service that returns a GexinMsgBinderImpl built with this service. It also holds static
 * state shared with other classes: pushMessageMap, which GexinSdkActivity reads with
 * "msgId:groupId" keys, and a database helper created on first use. getIGexinMsg returns the
 * "msgextra" blob of the "table_message2" row matched by msgid.
 */
package com.igexin.sdk.aidl;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.IBinder;

import java.util.HashMap;

public class GexinMsgService extends Service{
	
	public static int count = 0;
	public static HashMap pushMessageMap = new HashMap();
	static sdk.b.a.a.c.b dbHelper = null;

	public GexinMsgBinder binder = new GexinMsgBinderImpl(this);
	
	@Override
	public IBinder onBind(Intent intent) {
		return this.binder;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
	}
	
	public static byte[] getIGexinMsg(String appid, String msgid, Context context){
		byte[] result = null;
		// A null appid or msgid returns null before the database is opened; otherwise appid is
		// only logged.
		if(appid == null|| msgid==null) return result;
        sdk.c.a.c.a.c("GexinMsgService", "appid=" + appid + "   msgid=" + msgid);
        if(dbHelper == null){
        	dbHelper = new sdk.b.a.a.c.b(context);
        }

        Cursor msgCursor = dbHelper.a("table_message2", new String[]{"key"}, new String[]{msgid}, null, null);
        msgCursor.moveToFirst();
        if (msgCursor.getCount() > 0) {
            msgCursor.moveToFirst();
            result = msgCursor.getBlob(msgCursor.getColumnIndex("msgextra"));
        }
        // The helper is closed after each call but stays in the static field and is reused on the
        // next call.
        dbHelper.close();
        msgCursor.close();
        return result;
	}

}
