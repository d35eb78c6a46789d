package com.jalvatro.goba.util;

import android.content.Context;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.LocationManager;

import java.util.Iterator;

/**
 * Keeps a count of satellites used in the current fix, refreshed from GPS status callbacks.
 */
public class GPSHelper {

    LocationManager mLocationManager;
    int mSatelliteNum;
    /**
     * 卫星状态信息回调监听
     */
    GpsStatus.Listener mGpsStatusListener = new GpsStatus.Listener() {
        @Override
        public void onGpsStatusChanged(int event) {
            switch (event) {
                //定位启动
                case GpsStatus.GPS_EVENT_STARTED:
                    break;
                //定位结束
                case GpsStatus.GPS_EVENT_STOPPED:
                    break;
                //第一次定位卫星获取成功
                case GpsStatus.GPS_EVENT_FIRST_FIX:
                    break;
                //卫星状态改变
                case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
                    // Only satellite-status events change the count. Start, stop and first-fix
                    // events leave it unchanged.
                    updateSatellitesNum();
                    break;
            }
        }
    };

    public GPSHelper(Context context) {
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        mLocationManager.addGpsStatusListener(mGpsStatusListener);
    }

    /**
     * Counts only satellites flagged usedInFix, not every visible one. Each recount replaces the
     * previous value.
     */
    private void updateSatellitesNum() {
        int num = 0;//卫星使用数量
        //获取GpsStatus对象
        GpsStatus gpsStatus = mLocationManager.getGpsStatus(null);
        //获取所有卫星
        Iterator<GpsSatellite> it = gpsStatus.getSatellites().iterator();
        while (it.hasNext()) {
            if (it.next().usedInFix()) {
                num++;
            }
        }
        mSatelliteNum = num;
    }

    public boolean isOpen() {
        return mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Stays 0 until the first satellite-status event arrives.
     */
    public int getSatelliteNum() {
        return mSatelliteNum;
    }

}
