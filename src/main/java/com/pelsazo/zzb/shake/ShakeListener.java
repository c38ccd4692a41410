package com.pelsazo.zzb.shake;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Reports a shake of the phone: the accelerometer's force beyond SHAKE_FORCE, at most once per
 * SHAKE_INTERVAL ms, while started.
 */
public class ShakeListener implements SensorEventListener {
    /** Acceleration (m/s², gravity included) that counts as a shake, about 1.9 g. */
    private static final float SHAKE_FORCE = 19f;
    private static final long SHAKE_INTERVAL = 1500;

    private SensorManager mSensorManager;
    private OnShakeListener mListener;
    private long mLastShake;
    private boolean mStarted;

    public interface OnShakeListener {
        void onShake();
    }

    public ShakeListener(Context context) {
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public void setOnShakeListener(OnShakeListener listener) {
        mListener = listener;
    }

    public void start() {
        if (mStarted || mSensorManager == null) return;
        Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor != null) {
            mStarted = mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    public void stop() {
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(this);
        }
        mStarted = false;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0], y = event.values[1], z = event.values[2];
        double force = Math.sqrt(x * x + y * y + z * z);
        long now = System.currentTimeMillis();
        if (force > SHAKE_FORCE && now - mLastShake > SHAKE_INTERVAL) {
            mLastShake = now;
            if (mListener != null) {
                mListener.onShake();
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
