/*
 * Stand-in for the Getui SDK's main service (GexinMainService): it holds the SDK's task manager,
 * database and connectivity manager, listens for the SDK's actions (ActionReceiver) and keeps the
 * heartbeat running. There is no push server: reports and notifications are only logged.
 */
package com.igexin.sdk;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.igexin.b.ActionReceiver;

import sdk.framework.core.manager.TaskManager;
import sdk.net.heartbeat.HeartbeatTask;

public class GexinMainService extends Service {
    private static GexinMainService instance;
    private static Handler handler;

    public TaskManager a_3;
    public TaskManager taskManager;
    public sdk.b.a.a.c.b s;
    public ConnectivityManager u;
    private ActionReceiver actionReceiver;
    private HeartbeatTask heartbeat;

    /** The running service, or null. */
    public static GexinMainService o() {
        return instance;
    }

    /** The handler the connection answers on, or null while the service is not running. */
    public static Handler a() {
        return handler;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        handler = new Handler(Looper.getMainLooper());
        u = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        s = new sdk.b.a.a.c.b(this);
        a_3 = taskManager = TaskManager.create();

        actionReceiver = new ActionReceiver(this);
        IntentFilter packages = new IntentFilter();
        packages.addAction("android.intent.action.PACKAGE_ADDED");
        packages.addAction("android.intent.action.PACKAGE_REMOVED");
        packages.addAction(getPackageName());
        packages.addDataScheme("package");
        registerReceiver(actionReceiver, packages);
        IntentFilter actions = new IntentFilter();
        actions.addAction("com.gexin.action.bind");
        actions.addAction("com.gexin.action.unbind");
        actions.addAction("com.igexin.sdk.action.INSTALL");
        actions.addAction("com.igexin.sdk.action.mmssms");
        actions.addAction("com.igexin.sdk.action.execute");
        registerReceiver(actionReceiver, actions);

        heartbeat = new HeartbeatTask(this);
        a_3.a(heartbeat, false, true);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        heartbeat.stop();
        unregisterReceiver(actionReceiver);
        s.close();
        instance = null;
        handler = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Reports an action (code) on a message to the push server. */
    public void a(sdk.b.a.a.b.n actionInfo, String code) {
        sdk.c.a.c.a.c("GexinMainService", "action " + code + " for message " + actionInfo.c);
    }

    /** Runs a popup message's next action. */
    public void a(String groupId, String msgId, String nextActionId, String jsonObjStr) {
        sdk.c.a.c.a.c("GexinMainService", "message " + msgId + " next action " + nextActionId);
    }

    /** Whether the package can be launched through a pending intent. */
    public boolean c(String pkgName) {
        return getPackageManager().getLaunchIntentForPackage(pkgName) != null;
    }

    /** Sends the heartbeat packet. */
    public void p() {
        sdk.c.a.c.a.c("GexinMainService", "heartbeat");
    }

    public void showNotification(sdk.b.a.a.b.j message) {
        sdk.c.a.c.a.c("GexinMainService", "notification " + message.title + ": " + message.text);
    }
}
