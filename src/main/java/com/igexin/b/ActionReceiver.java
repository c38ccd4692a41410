/*
 * Handles system and push broadcasts on behalf of the main service passed to the constructor.
 * onReceive branches on the intent action. Package installs consume a stored install record,
 * report it and may launch the app. Removals and explicit bind or unbind intents send JSON
 * requests through the service. Other actions cancel notifications, open the package installer or
 * messaging app, or record and forward execute tasks. Shared state lives in the service's store
 * (service.s) and in static fields of e.
 */
package com.igexin.b;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.Time;

import com.igexin.sdk.GexinMainService;

import java.io.UnsupportedEncodingException;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import sdk.b.a.a.b.p;
import sdk.net.server.e;
import sdk.net.server.n;

public class ActionReceiver extends BroadcastReceiver {
    /**
     * Supplies the store (s), the request sender (a_3), reporting (a) and the context used to
     * start activities.
     */
    GexinMainService service;

    public ActionReceiver(GexinMainService service) {
        this.service = service;
    }

    /**
     * Scans e.B's values linearly and returns field a of the first entry whose field e equals the
     * package name. It returns "" when nothing matches, which onReceive treats as no app.
     */
    private String findAppId(String packageName) {
        Iterator iterator = e.B.values().iterator();

        while (iterator.hasNext()) {
            sdk.b.a.a.b.c appInfo = (sdk.b.a.a.b.c) iterator.next();
            if (appInfo.e.equals(packageName)) {
                String appId = appInfo.a;
                return appId;
            }
        }
        return "";
    }

    /**
     * A null appId returns before anything is built or sent.
     */
    public void bindApp(String appId) {
        if (appId == null) {
            return;
        }
        long now = System.currentTimeMillis();
        // The same millisecond value now is both the JSON "id" and the time fields of the p record
        // queued below.
        String json = "{\"action\":\"bindapp\",\"appid\":\"" + appId + "\",\"cid\":\"" + e.f() + "\",\"id\":\"" + now + "\",\"type\":\"bind\"}";

        // The p record is queued only when n.a() returns an instance; the request below is sent
        // either way.
        n instance = n.a();
        if (instance != null)
            instance.b(new p(now, json, (byte) 1, now));
        if (json == null) {
            return;
        }
        // a() is called on the request before fields d and e are filled in.
        sdk.a.a.a.a.a.a request = new sdk.a.a.a.a.a.a();
        request.a();
        request.d = "17258000";
        request.e = json;
        this.service.a_3.a(sdk.b.a.a.c.a.d, 3, GexinMainService.a(), request, false);

        sdk.c.a.c.a.c("ActionReceiver", "sending bind request, json : " + json);
    }

    /**
     * Only sends when e.x is true; otherwise it just logs. Unlike bindApp, it queues no p record
     * and also sets request field a.
     */
    public void unbindApp(String appId) {
        if (e.x) {
            String json = "{\"action\":\"unbindapp\",\"appid\":\"" + appId + "\",\"cid\":\"" + e.f() + "\",\"id\":\"" + System.currentTimeMillis() + "\",\"type\":\"unbind\"}";

            sdk.c.a.c.a.c("ActionReceiver", "sending unbind request, json : " + json);
            sdk.a.a.a.a.a.a request = new sdk.a.a.a.a.a.a();
            request.a();
            // The cast keeps only the low 32 bits of the millisecond count.
            request.a = ((int) System.currentTimeMillis());
            request.d = "17258000";
            request.e = json;
            this.service.a_3.a(sdk.b.a.a.c.a.d, 3, GexinMainService.a(), request, false);
        } else {
            sdk.c.a.c.a.c("ActionReceiver", "bind appid but not online now.");
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        sdk.c.a.c.a.e("ActionReceiver", "receive action.");
        if ("android.intent.action.PACKAGE_ADDED".equals(action)) {
            sdk.c.a.c.a.c("ActionReceiver", "a new apk installed " + intent.getDataString());
            String dataString = intent.getDataString();
            // The data string has the form "package:com.example.app"; the text after the first
            // colon, "com.example.app", is the package name.
            int colonIndex = dataString.indexOf(":");
            if (colonIndex == -1) {
                return;
            }
            String pkgName = dataString.substring(colonIndex + 1);

            // Looks up the row keyed "APPINSTALL_" plus the package name; only the first row is
            // used.
            Cursor cursor = this.service.s.a("table_message2", new String[]{"key"}, new String[]{"APPINSTALL_" + pkgName}, null, null);

            boolean found = false;
            if (cursor.moveToFirst()) {
                found = true;

                String extraInfo = cursor.getString(cursor.getColumnIndex("info"));
                boolean autoStart = false;
                try {
                    JSONObject infoJson = new JSONObject(extraInfo);
                    // autoStart becomes true only when the info JSON has is_autostart equal to
                    // "true", ignoring case. Malformed JSON or a missing key throws and leaves it
                    // false.
                    autoStart = "true".equalsIgnoreCase(infoJson.getString("is_autostart"));
                } catch (JSONException jsonException) {
                    jsonException.printStackTrace();
                }
                String appId = cursor.getString(cursor.getColumnIndex("appid"));
                String messageId = cursor.getString(cursor.getColumnIndex("messageid"));
                String taskId = cursor.getString(cursor.getColumnIndex("taskid"));
                String msgAddress = "17258000";

                sdk.b.a.a.b.n actionInfo = new sdk.b.a.a.b.n();
                actionInfo.a(appId);
                actionInfo.f(sdk.b.a.a.c.a.n);
                actionInfo.c(messageId);
                actionInfo.d(taskId);
                actionInfo.e(msgAddress);
                // Reports code "10080" for every matched install, and also "10090" when auto-start
                // is on.
                this.service.a(actionInfo, "10080");
                if (autoStart) {
                    Intent launchIntent = this.service.getPackageManager().getLaunchIntentForPackage(pkgName);
                    this.service.a(actionInfo, "10090");
                    // When service.c(pkgName) is true, the launch intent is sent through a
                    // PendingIntent; otherwise the service starts it directly.
                    if (this.service.c(pkgName)) {
                        PendingIntent pendingIntent = PendingIntent.getActivity(this.service, 0, launchIntent, 134217728);

                        try {
                            pendingIntent.send();
                        } catch (PendingIntent.CanceledException canceledException) {
                            canceledException.printStackTrace();
                        }
                    } else {
                        this.service.startActivity(launchIntent);
                    }
                }
            }

            // The cursor is closed before the row is deleted. The delete runs only when a row was
            // found, so each install record is consumed once.
            cursor.close();

            if (found)
                this.service.s.a("table_message2", new String[]{"key"}, new String[]{"APPINSTALL_" + pkgName});
        } else {
            // Uses the same colon split as installs. It unbinds only when findAppId returns a
            // non-empty id, then logs and returns in every case.
            if ("android.intent.action.PACKAGE_REMOVED".equals(action)) {
                String dataString = intent.getDataString();
                int colonIndex = dataString.indexOf(":");
                if (colonIndex != -1) {
                    String pkgName = dataString.substring(colonIndex + 1);
                    String appId = findAppId(pkgName);
                    if ((appId == null) || ("".equals(appId)))
                        sdk.c.a.c.a.e("ActionReceiver", "appid is null when unbind");
                    else {
                        unbindApp(appId);
                        sdk.c.a.c.a.c("ActionReceiver", "------- an app unbind ------" + appId);
                    }
                }
                sdk.c.a.c.a.c("ActionReceiver", "an apk uninstalled " + intent.getDataString());
                return;
            }

            // Bind and unbind intents act only when table_appinfo holds a row for the given appID.
            if ("com.gexin.action.bind".equals(action)) {
                String appId = intent.getExtras().getString("appID");
                Cursor cursor = this.service.s.a("table_appinfo", new String[]{"appid"}, new String[]{appId}, null, null);

                if (cursor.getCount() > 0) {
                    bindApp(appId);
                }
                cursor.close();
            } else {
                if ("com.gexin.action.unbind".equals(action)) {
                    String appId = intent.getExtras().getString("appID");
                    Cursor cursor = this.service.s.a("table_appinfo", new String[]{"appid"}, new String[]{appId}, null, null);

                    if (cursor.getCount() > 0) {
                        unbindApp(appId);
                    }
                    cursor.close();
                } else {
                    // An action equal to this app's own package name is a notification tap. The
                    // notification is cancelled by its notifID, then the group, message, next
                    // action id and JSON are passed to the service.
                    if (this.service.getPackageName().equals(action)) {
                        Bundle extras = intent.getExtras();
                        String msgId = extras.getString("msgId");
                        String groupId = extras.getString("groupId");
                        int nextActionId = extras.getInt("nextActionId");
                        int notifId = extras.getInt("notifID");
                        String jsonObjStr = extras.getString("jsonobjstr");
                        NotificationManager notificationManager = (NotificationManager) this.service.getSystemService("notification");
                        notificationManager.cancel(notifId);

                        try {
                            if (false) {
                                throw (UnsupportedEncodingException) null;
                            }
                            this.service.a(groupId, msgId, String.valueOf(nextActionId), jsonObjStr);
                        } catch (UnsupportedEncodingException encodingException) {
                            encodingException.printStackTrace();
                        }
                    } else {
                        if ("com.igexin.sdk.action.INSTALL".equals(action)) {
                            Bundle extras = intent.getExtras();

                            String appId = extras.getString("appId");
                            // Acts only when appId equals sdk.b.a.a.c.a.m. It reports "10070",
                            // then opens the package installer on the given uri with the APK MIME
                            // type.
                            if (sdk.b.a.a.c.a.m.equals(appId)) {
                                String appKey = extras.getString("appKey");
                                String messageId = extras.getString("messageId");
                                String taskId = extras.getString("taskId");
                                String msgAddress = extras.getString("msgAddress");

                                sdk.b.a.a.b.n actionInfo = new sdk.b.a.a.b.n();
                                actionInfo.a(appId);
                                actionInfo.f(appKey);
                                actionInfo.c(messageId);
                                actionInfo.d(taskId);
                                actionInfo.e(msgAddress);
                                this.service.a(actionInfo, "10070");
                                Uri apkUri = Uri.parse(extras.getString("uri"));

                                Intent installIntent = new Intent("android.intent.action.VIEW");
                                installIntent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                                installIntent.setFlags(268435456);
                                context.startActivity(installIntent);
                            }
                        } else {
                            // Cancels the tapped notification, then opens the messaging app by
                            // MIME type.
                            if ("com.igexin.sdk.action.mmssms".equals(action)) {
                                int notifId = intent.getExtras().getInt("notifID");
                                NotificationManager notificationManager = (NotificationManager) this.service.getSystemService("notification");
                                notificationManager.cancel(notifId);
                                Intent smsIntent = new Intent("android.intent.action.MAIN");
                                smsIntent.setFlags(872415232);
                                smsIntent.setType("vnd.android-dir/mms-sms");
                                context.startActivity(smsIntent);
                            } else {
                                // Execute requests are deduplicated by the key "EXEC_" plus the
                                // taskid. A row is inserted only when none exists, so a repeated
                                // taskid does nothing.
                                if ("com.igexin.sdk.action.execute".equals(action)) {
                                    Bundle extras = intent.getExtras();
                                    String taskId = extras.getString("taskid");
                                    String messageId = extras.getString("messageid");
                                    String appId = extras.getString("appid");
                                    String pkgName = extras.getString("pkgname");
                                    String jsonObjStr = extras.getString("jsonobjstr");
                                    sdk.c.a.c.a.b("GexinSdk", "ActionReceiver action:com.igexin.sdk.action.execute taskid:" + taskId + " msgid:" + messageId + " pkgname:" + pkgName);

                                    if (this.service != null) {
                                        String key = "EXEC_" + taskId;
                                        ContentValues values = new ContentValues();
                                        values.put("taskid", taskId);
                                        values.put("appid", appId);
                                        values.put("key", key);
                                        Time time = new Time();
                                        time.setToNow();
                                        // format2445 returns yyyyMMdd'T'HHmmss, so the first 8
                                        // characters keep only the YYYYMMDD date.
                                        values.put("createtime", time.format2445().substring(0, 8));
                                        Cursor cursor = this.service.s.a("table_message2", new String[]{"key"}, new String[]{key}, null, null);
                                        if (cursor.getCount() == 0) {
                                            this.service.s.a("table_message2", values);

                                            // Forwarding happens only for this app's own package
                                            // and only when messageId and taskId are both
                                            // non-null. The row is already inserted, so a later
                                            // repeat of that taskid is not forwarded.
                                            if (pkgName.equals(this.service.getPackageName())) {
                                                if ((messageId == null) || (taskId == null)) {
                                                    cursor.close();
                                                    return;
                                                }
                                                // The "action" extra carries the execute action
                                                // name. The intent's own action is the action prefix
                                                // plus the package name.
                                                Intent executeIntent = new Intent(context.getApplicationContext(), GexinMainService.class);
                                                executeIntent.putExtra("action", "com.igexin.sdk.action.execute");
                                                executeIntent.putExtra("taskid", taskId);
                                                executeIntent.putExtra("messageid", messageId);
                                                executeIntent.putExtra("jsonobjstr", jsonObjStr);
                                                executeIntent.setAction("com.igexin.sdk.action." + pkgName);
                                                context.getApplicationContext().startService(executeIntent);
                                            }
                                        }
                                        cursor.close();
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
