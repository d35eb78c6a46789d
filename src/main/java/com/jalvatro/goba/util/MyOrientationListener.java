/*
 * Registers for the rotation vector sensor between start and stop and turns each reading into a
 * compass heading for the listener. The listener must be set before start, because onSensorChanged
 * calls it without a check.
 */
package com.jalvatro.goba.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 方向传感器：把手机朝向（方位角，0-360 度，顺时针）交给 OnOrientationListener
 */
public class MyOrientationListener implements SensorEventListener {

    private final SensorManager mSensorManager;
    private OnOrientationListener mOnOrientationListener;
    /**
     * Reused on every event instead of allocating new arrays; the 9 entries hold the 3x3 rotation
     * matrix.
     */
    private final float[] mRotation = new float[9];
    private final float[] mOrientation = new float[3];

    public MyOrientationListener(Context context) {
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public void setOnOrientationListener(OnOrientationListener onOrientationListener) {
        mOnOrientationListener = onOrientationListener;
    }

    /** 没有旋转矢量传感器时不做任何事 */
    public void start() {
        Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        if (sensor != null) {
            mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    public void stop() {
        mSensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        SensorManager.getRotationMatrixFromVector(mRotation, event.values);
        SensorManager.getOrientation(mRotation, mOrientation);
        // Orientation element 0 is the azimuth in radians, from -π to π; adding 360 and taking the
        // remainder maps -90° to 270° and leaves 45° as 45°.
        float degrees = (float) Math.toDegrees(mOrientation[0]);
        mOnOrientationListener.onOrientationChanged((degrees + 360) % 360);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public interface OnOrientationListener {
        void onOrientationChanged(float x);
    }
}
