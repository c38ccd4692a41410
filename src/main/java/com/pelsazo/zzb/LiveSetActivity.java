/*
 * Settings screen with four switches, each stored in the "liveset" preferences. The daemon and
 * music switches start or stop a service, and the job switch starts or stops the job scheduler.
 * The pm switch only sets isPm, which the screen listener reads to decide whether to start an
 * activity through ScreenManager when the screen turns off. Turning any switch off also shows a
 * dialog asking the user to force-quit the app.
 */
package com.pelsazo.zzb;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.belnetia.alivesdk.receiver.ScreenReceiverUtil;
import com.belnetia.alivesdk.service.DaemonService;
import com.belnetia.alivesdk.service.PlayerMusicService;
import com.belnetia.alivesdk.utils.Contants;
import com.belnetia.alivesdk.utils.JobSchedulerManager;
import com.belnetia.alivesdk.utils.ScreenManager;

/**
 * One onCheckedChanged handles all four switches by comparing the button reference.
 */
public class LiveSetActivity extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener {

    private Switch sw_daemon;
    private Switch sw_music;
    private Switch sw_job;
    private Switch sw_pm;
    /**
     * The job manager and both service intents are created lazily on the first enable. A disable
     * call can stop only what this activity instance created.
     */
    JobSchedulerManager mJobManager;
    /**
     * 屏幕管理器
     */
    private ScreenManager mScreenManager;
    /**
     * 锁屏、屏幕高亮广播接收器
     */
    private ScreenReceiverUtil mScreenListener;

    Intent daemIntent;
    Intent musicIntent;
    boolean isPm;
    private SharedPreferences sp;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_set);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // initUI attaches the listeners before initData restores the saved states. A restored true
        // therefore fires onCheckedChanged and starts that service again. The music switch
        // defaults to true, so it does this on a first launch. A restored false fires nothing,
        // because switches start unchecked.
        initUI();
        initData();
        pm();
    }

    private void initUI(){
        sw_daemon = (Switch) findViewById(R.id.livedaemon);
        sw_music = (Switch) findViewById(R.id.livemusic);
        sw_job = (Switch) findViewById(R.id.livejob);
        sw_pm = (Switch) findViewById(R.id.livepm);

        sw_daemon.setOnCheckedChangeListener(this);
        sw_music.setOnCheckedChangeListener(this);
        sw_job.setOnCheckedChangeListener(this);
        sw_pm.setOnCheckedChangeListener(this);

    }

    private void initData() {
        // Defaults: music on; daemon, job and pm off.
        sp = getSharedPreferences("liveset",MODE_PRIVATE);
        sw_daemon.setChecked(sp.getBoolean("swdaem",false));
        sw_music.setChecked(sp.getBoolean("swmusic",true));
        sw_job.setChecked(sp.getBoolean("swjob",false));
        isPm = sp.getBoolean("swpm",false);
        sw_pm.setChecked(isPm);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Every branch saves the new state and then acts on it.
        if(buttonView == sw_job){
            sp.edit().putBoolean("swjob",isChecked).commit();
            jobchange(isChecked);
            // The dialog has only a confirm button, and that button has no action.
            if(!isChecked)
                new AlertDialog.Builder(this).setTitle("请强制退出app，服务关闭生效")
                        .setNegativeButton("确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                            }
                        }).show();
        }
        if(buttonView == sw_daemon){
            daemon(isChecked);
            sp.edit().putBoolean("swdaem",isChecked).commit();
            if(!isChecked)
                new AlertDialog.Builder(this).setTitle("请强制退出app，服务关闭生效")
                        .setNegativeButton("确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                            }
                        }).show();
        }
        if(buttonView == sw_music){
            muisc(isChecked);
            sp.edit().putBoolean("swmusic",isChecked).commit();
            if(!isChecked)
                new AlertDialog.Builder(this).setTitle("请强制退出app，服务关闭生效")
                        .setNegativeButton("确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                            }
                        }).show();
        }
        // No service is called here; the screen-off callback reads isPm when the event arrives.
        if(buttonView == sw_pm){
            isPm = isChecked;
            sp.edit().putBoolean("swpm",isChecked).commit();
            if(!isChecked)
                new AlertDialog.Builder(this).setTitle("请强制退出app，服务关闭生效")
                        .setNegativeButton("确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                            }
                        }).show();
        }
    }

    /**
     * The first enable fetches the shared manager with the base context and stores the package
     * name in Contants before starting the scheduler.
     */
    private void jobchange(boolean ischeck){
        if(ischeck){
            if(mJobManager ==null){
                mJobManager = JobSchedulerManager.getJobSchedulerInstance(getBaseContext());
                Contants.PACKAGE_NAME = getPackageName();
            }
            mJobManager.startJobScheduler();
        }else {
            if(mJobManager != null)
                mJobManager.stopJobScheduler();
        }
    }

    /**
     * The same Intent is reused for start and stop; with daemIntent still null, a disable does
     * nothing.
     */
    private void daemon(boolean ischeck){
        if(ischeck){
            if(daemIntent == null)
                daemIntent = new Intent(getBaseContext(), DaemonService.class);
            startService(daemIntent);
        }else {
            if(daemIntent != null)
                stopService(daemIntent);
        }
    }

    /**
     * Same pattern as daemon: the Intent is built once on enable, and stop runs only if it exists.
     */
    private void muisc(boolean ischeck){
        if(ischeck){
            if(musicIntent == null)
                musicIntent = new Intent(getBaseContext(), PlayerMusicService.class);
            startService(musicIntent);
        }else {
            if(musicIntent != null)
                stopService(musicIntent);
        }
    }

    /**
     * Creates the screen receiver and the screen manager once. This activity is registered as the
     * manager's single activity, and the listener is attached only when the manager is first
     * created.
     */
    private void pm() {
        if (mScreenListener == null) {
            mScreenListener = new ScreenReceiverUtil(getBaseContext());
        }
        if (mScreenManager == null) {
            mScreenManager = ScreenManager.getScreenManagerInstance(getBaseContext());
            mScreenManager.setSingleActivity(this);
            mScreenListener.setScreenReceiverListener(mScreenListenerer);
        }
    }
    /**
     * When the screen turns on, the managed activity is closed. When it turns off, the activity is
     * started only if isPm is true.
     */
    private ScreenReceiverUtil.SreenStateListener mScreenListenerer = new ScreenReceiverUtil.SreenStateListener() {
        @Override
        public void onSreenOn() {
            //亮屏
            if (mScreenManager != null) {
                mScreenManager.finishActivity();
            }
        }

        @Override
        public void onSreenOff() {
            //锁屏
            if (isPm){
                if (mScreenManager != null) {
                    mScreenManager.startActivity();
                }
            }
            else
                return;
        }

        // User unlock events are ignored.
        @Override
        public void onUserPresent() {
        }
    };
}
