package com.belnetia.alivesdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.lang.ref.WeakReference;

/**
 * 锁屏时把界面拉到前台（提高进程优先级），亮屏时关闭它。
 */
public class ScreenManager {
    private static ScreenManager instance;
    private Context context;
    private WeakReference<Activity> activity;

    private ScreenManager(Context context) {
        this.context = context;
    }

    public static ScreenManager getScreenManagerInstance(Context context) {
        if (instance == null) {
            instance = new ScreenManager(context.getApplicationContext());
        }
        return instance;
    }

    public void setSingleActivity(Activity activity) {
        this.activity = new WeakReference<Activity>(activity);
    }

    public void startActivity() {
        Activity a = activity == null ? null : activity.get();
        if (a != null) {
            Intent intent = new Intent(context, a.getClass());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            context.startActivity(intent);
        }
    }

    public void finishActivity() {
        Activity a = activity == null ? null : activity.get();
        if (a != null && !a.isFinishing()) {
            a.finish();
        }
    }
}
