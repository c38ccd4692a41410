/*
 * Sets up process-wide services when the app starts. attachBaseContext installs MultiDex first;
 * onCreate then stores the application context for the static getContext, starts the speech
 * utility and the df helper, registers keys for two share platforms, initializes the map SDK, and
 * starts the crash SDK last. A lifecycle callback keeps df's activity stack in step with the
 * activities that are created and destroyed. Only the speech and map startup steps are wrapped so
 * that a failure there is logged and startup continues.
 */
package com.pelsazo.zzb;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.multidex.MultiDex;

import com.baidu.crabsdk.CrabSDK;
import com.baidu.mapapi.SDKInitializer;
import com.iflytek.cloud.SpeechUtility;
import com.umeng.socialize.PlatformConfig;
import com.belnetia.teamin.model.cfg;

import rxaa.df.df;

public class Application extends android.app.Application {
    /**
     * Set in onCreate; getContext returns null if it is called before the application's onCreate
     * has run.
     */
    private static Context context;
    private String crabAppkey = "YOUR_CRAB_APP_KEY";

    public static boolean isMuic = true;
    public static boolean isDaemon = true;
    public static boolean isJob = true;
    public static boolean isPm = true;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed in attachBaseContext so that classes in secondary dex files can be loaded
        // before onCreate touches any SDK classes.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.context = getApplicationContext();
        // Throwable is caught, not just Exception, so errors such as a missing native library are
        // also printed and the rest of startup still runs.
        try {
            SpeechUtility.createUtility(Application.this, "appid=" + getString(R.string.speech_appid));
        } catch (Throwable e) {
            e.printStackTrace();
        }
        df.init(this);
        df.uncaughtExceptionLog(false);

        /**
         * 友盟分享平台配置
         */
        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");

        /**
         * 百度地图异常的捕获
         */
        try {
            SDKInitializer.initialize(getApplicationContext());
        } catch (Throwable e) {
            df.logException(e);
        }

        // Each created activity is appended to the stack from df.getActStack();
        // onActivityDestroyed takes it out again, and the other callbacks do nothing.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                df.getActStack().add(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Scans from the end and compares references, so the most recently added entry for
                // this exact instance is removed; break stops after one removal. An activity that
                // is not in the stack leaves it unchanged.
                for (int i = df.getActStack().size() - 1; i >= 0; i--) {
                    if (df.getActStack().get(i) == activity) {
                        df.getActStack().remove(i);
                        break;
                    }
                }
            }
        });

        cfg.screenOnCheck(Application.this);

        CrabSDK.init(this, crabAppkey);
    }

    public static Context getContext() {
        return context;
    }
}
