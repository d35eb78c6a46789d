/*
 * Wraps one shared Baidu `LocationClient`, set up on first use to report BD-09 latitude and
 * longitude every five seconds in high-accuracy mode with addresses, and passes each result to one
 * registered listener. `start` and `stop` check the client's state first, so repeated calls are
 * harmless.
 */
package com.jalvatro.goba.helper;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.jalvatro.goba.application.InitApplication;

public class LocationHelper implements BDLocationListener {
	private LocationClient mLocationClient;
	/**
	 * Scan span in milliseconds passed to the client.
	 */
	private static final int UPDATE_TIME = 5000;
	private static LocationHelper mLocationHelper;

	private LocationListener locationListener;

	/**
	 * Synchronized so that concurrent first calls build only one client.
	 */
	public static synchronized LocationHelper getInstance() {

		if (mLocationHelper == null) {
			mLocationHelper = new LocationHelper();
		}
		return mLocationHelper;
	}

	private LocationHelper() {
		init();
	}

	private void init() {
		mLocationClient = new LocationClient(InitApplication.getAppContext());
		LocationClientOption option = new LocationClientOption();
		// These are BD-09 coordinates, the form that `AMapOverlayHelper2.AMapCoordinateConverter`
		// converts from.
		option.setCoorType("bd09ll");
		option.setPriority(LocationClientOption.NetWorkFirst);
		option.setProdName("goba");
		option.setScanSpan(UPDATE_TIME);
		option.setOpenGps(true);
		option.setIsNeedAddress(true);
		/**
		 * Battery_Saving - 定位方式设置：低功耗，该类型不会启动GPS定位，只会发起网络定位请求，精度在KM级别。<br>
		 * Device_Sensors - 定位方式设置：仅使用设备定位（GPS）。<br>
		 * Hight_Accuracy - 定位方式设置：高精度。其实质是多种定位方式的一个组合，包括网络定位，GPS定位，定位结果是这多种定位方式的一个最优结果。
		 */
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setNeedDeviceDirect(false);
		mLocationClient.setLocOption(option);
		mLocationClient.registerLocationListener(this);
	}

	/**
	 * Replaces every option set in `init` with the given object.
	 */
	public void setLocationOption(LocationClientOption option) {
		mLocationClient.setLocOption(option);
	}

	/**
	 * Does nothing unless `start` has run, because the client only answers while started.
	 */
	public void requestLocation() {
		if (mLocationClient.isStarted()) {
			mLocationClient.requestLocation();
		}
	}

	public void start() {
		if (!mLocationClient.isStarted()) {
			mLocationClient.start();
		}
	}
	
	public void stop(){
		if(mLocationClient.isStarted()){
			mLocationClient.stop();
		}
	}

	/**
	 * Only one listener is kept; each call replaces the previous one.
	 */
	public void setLocationListener(LocationListener locationListener) {
		this.locationListener = locationListener;
	}

	public interface LocationListener {
		public void onReceiveLocation(BDLocation location);
	}

	/**
	 * Forwards every result unchanged. `setLocationListener` must be called before `start`, or
	 * this call fails on a null listener.
	 */
	@Override
	public void onReceiveLocation(BDLocation location) {

		locationListener.onReceiveLocation(location);
	
	}
}
