package com.pelsazo.zzb.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.belnetia.teamin.model.MsgPush;
import com.belnetia.teamin.model.NotificationHelper;
import com.belnetia.teamin.model.cfg;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTTransmitMessage;
import com.pelsazo.zzb.login.doUpClientID;
import com.pelsazo.zzb.util.NotificationFloatUtil;

import org.json.JSONObject;

/**
 * Receives the push SDK's client id and pass-through messages. Team-chat pushes go to MsgPush; a
 * CRM message (one with an "alert") is kept in prefs "message", shown in the floating window and
 * posted as a notification.
 */
public class GTService extends GTIntentService {

    @Override
    public void onReceiveClientId(Context context, String clientid) {
        SharedPreferences sp = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        sp.edit().putString("clientid", clientid).commit();
        cfg.getUserDat().setGetui_id(clientid);
        if (sp.getBoolean("islogin", false)) {
            new doUpClientID(context).up(clientid);
        }
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        try {
            JSONObject json = new JSONObject(new String(msg.getPayload(), "UTF-8"));
            MsgPush.reciveMsg(json);
            if (!json.has("alert")) return;
            SharedPreferences sp = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
            JSONObject m = new JSONObject(sp.getString("message", "{}"));
            m.put(m.length() + "", json.toString());
            sp.edit().putString("message", m.toString()).commit();
            new NotificationFloatUtil(context).show(m);
            NotificationHelper.showNotification(context, json.optString("msg"), json.optString("sound"), json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
