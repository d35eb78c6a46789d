/*
 * Wraps one AMapLocationClient in a process-wide singleton, requesting high-accuracy fixes every 5
 * seconds. Each fix is passed to the single registered AMapLocationListener, and setting a new
 * listener replaces the old one. Callers start and stop the client through startLocation and
 * stopLocation.
 */
package com.jalvatro.goba.helper;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.jalvatro.goba.util.ExtUtils;

/**
 * 高德定位（连续、高精度），定位结果转给唯一的监听者。
 */
public class AMapLocationHelper implements com.amap.api.location.AMapLocationListener {
	private static final String TAG = "AMapLocationHelper";
	private static final int UPDATE_TIME = 5000;
	private static AMapLocationHelper mAMapLocationHelper;
	private AMapLocationClient mLocationClient;

	private AMapLocationListener aMapLocationListener;

	/**
	 * synchronized so that concurrent first calls build one instance. The helper is built from the
	 * application context, not from the caller.
	 */
	public static synchronized AMapLocationHelper getInstance(Context context) {
		if (mAMapLocationHelper == null) {
			mAMapLocationHelper = new AMapLocationHelper(context.getApplicationContext());
		}
		return mAMapLocationHelper;
	}

	private AMapLocationHelper(Context context) {
		// Privacy flags are set before the client is built. If construction throws,
		// mLocationClient stays null, and startLocation and stopLocation then do nothing.
		AMapLocationClient.updatePrivacyShow(context, true, true);
		AMapLocationClient.updatePrivacyAgree(context, true);
		try {
			mLocationClient = new AMapLocationClient(context);
		} catch (Exception e) {
			ExtUtils.errorLog(TAG, "AMapLocationClient: " + e.getMessage());
			return;
		}
		AMapLocationClientOption option = new AMapLocationClientOption();
		option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		option.setInterval(UPDATE_TIME);
		mLocationClient.setLocationOption(option);
		mLocationClient.setLocationListener(this);
	}

	public void startLocation() {
		// The isStarted check keeps repeated calls from restarting a client that is already
		// running.
		if (mLocationClient != null && !mLocationClient.isStarted()) {
			mLocationClient.startLocation();
		}
	}

	public void stopLocation() {
		if (mLocationClient != null) {
			mLocationClient.stopLocation();
		}
	}

	public void setaMapLocationListener(AMapLocationListener aMapLocationListener) {
		this.aMapLocationListener = aMapLocationListener;
	}

	public interface AMapLocationListener {
		void onLocationChanged(AMapLocation location);
	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		aMapLocationListener.onLocationChanged(location);
	}
}
