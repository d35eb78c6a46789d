/*
 * Rotates one map marker to follow the device heading. After registerSensorListener, each
 * orientation event is throttled, filtered, corrected for screen rotation, and applied to the
 * marker given to setCurrentMarker. unRegisterSensorListener stops the events.
 */
package com.jalvatro.goba.helper;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Surface;
import android.view.WindowManager;

import com.amap.api.maps.model.Marker;

/**
 * 方向传感器：按手机朝向旋转当前的定位图标。
 */
public class SensorEventHelper implements SensorEventListener {

    private static final int TIME_SENSOR = 100; //两次旋转的最短间隔(ms)
    private final SensorManager mSensorManager;
    private final Sensor mSensor;
    private final Context mContext;
    private long lastTime = 0;
    private float mAngle;
    private Marker mMarker;

    public SensorEventHelper(Context context) {
        mContext = context;
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
    }

    public void registerSensorListener() {
        mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    public void unRegisterSensorListener() {
        mSensorManager.unregisterListener(this, mSensor);
    }

    public void setCurrentMarker(Marker marker) {
        mMarker = marker;
    }

    public Marker getCurrentMarker() {
        return mMarker;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Accepted updates are at least 100 ms apart; lastTime moves only when an angle is
        // accepted.
        if (System.currentTimeMillis() - lastTime < TIME_SENSOR) {
            return;
        }
        // Example: heading 350 at ROTATION_90 gives (350+90)%360 = 80. Heading 30 at ROTATION_270
        // gives -60, because Java's % keeps the sign.
        float x = (event.values[0] + getScreenRotation()) % 360.0f;
        // Changes under 3 degrees are ignored. The difference is not wrapped, so 359 against 1
        // counts as 358.
        if (Math.abs(mAngle - x) < 3.0f) {
            return;
        }
        // The angle is recorded even when no marker is set.
        mAngle = x;
        if (mMarker != null) {
            // The marker receives 360 minus the heading, so 80 becomes 280.
            mMarker.setRotateAngle(360 - mAngle);
        }
        lastTime = System.currentTimeMillis();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    // 屏幕旋转的角度，朝向要加上它
    private int getScreenRotation() {
        switch (((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return -90;
            default:
                return 0;
        }
    }
}
