package com.belnetia.alivesdk.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 常驻服务：被系统杀掉后重启。
 */
public class DaemonService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }
}
