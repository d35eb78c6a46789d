/*
 * Counts how many satellites took part in the latest GNSS fix and reports whether the GPS provider
 * is enabled. The constructor registers a status callback on the main looper, and each status
 * update overwrites the stored count. removeListener must be called to stop the updates.
 */
package com.jalvatro.goba.util;

import android.content.Context;
import android.location.GnssStatus;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

public class GPSHelper {

    LocationManager mLocationManager;
    /**
     * Holds 0 until the first status callback arrives, then the count from the most recent one.
     */
    int mSatelliteNum;
    /**
     * 卫星状态信息回调监听
     */
    GnssStatus.Callback mGnssStatusCallback = new GnssStatus.Callback() {
        //卫星状态改变
        @Override
        public void onSatelliteStatusChanged(GnssStatus status) {
            updateSatellitesNum(status);
        }
    };

    public GPSHelper(Context context) {
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Passing a main-looper Handler makes the callbacks, and so the writes to mSatelliteNum,
        // run on the main thread.
        mLocationManager.registerGnssStatusCallback(mGnssStatusCallback, new Handler(Looper.getMainLooper()));
    }

    /**
     * Unregisters the status callback; the owner calls it when it is destroyed.
     */
    public void removeListener() {
        mLocationManager.unregisterGnssStatusCallback(mGnssStatusCallback);
    }

    /**
     * Counts only satellites used in the fix, not all visible ones: with 12 reported and 7 marked
     * usedInFix, the result is 7.
     */
    private void updateSatellitesNum(GnssStatus status) {
        int num = 0;//卫星使用数量
        for (int i = 0; i < status.getSatelliteCount(); i++) {
            if (status.usedInFix(i)) {
                num++;
            }
        }
        mSatelliteNum = num;
    }

    public boolean isOpen() {
        return mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public int getSatelliteNum() {
        return mSatelliteNum;
    }

}
