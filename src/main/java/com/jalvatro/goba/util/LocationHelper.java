/*
 * Wraps one Baidu location client for the app. getInstance lazily builds it, set up for
 * high-accuracy updates every 5000 ms with addresses and bd09ll coordinates. Callers register
 * listeners and then call start, and each update the client delivers is passed to every registered
 * listener in registration order.
 */
package com.jalvatro.goba.util;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.jalvatro.goba.application.InitApplication;

import java.util.ArrayList;
import java.util.List;

public class LocationHelper {

	private static LocationHelper mLocationHelper;
	private LocationClient mLocationClient;
	private static final int UPDATE_TIME = 5000;
	private List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();

	private LocationHelper() {
		init();
	}

	/**
	 * Synchronized, so concurrent first calls still build only one instance.
	 */
	public synchronized static LocationHelper getInstance() {
		if (mLocationHelper == null) {
			mLocationHelper = new LocationHelper();
		}

		return mLocationHelper;
	}

	private void init() {
		mLocationClient = new LocationClient(InitApplication.getAppContext());
		LocationClientOption option = new LocationClientOption();
		option.setCoorType("bd09ll");
		option.setProdName("goba");
		option.setScanSpan(UPDATE_TIME);
		option.setOpenGps(true);
		option.setIsNeedAddress(true);
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setNeedDeviceDirect(false);
		mLocationClient.setLocOption(option);
		// The internal forwarder is registered once here, so listeners added later still receive
		// updates.
		mLocationClient.registerLocationListener(mLocationListener);
	}

	/**
	 * Replaces the whole option set from init, so the new option must restate any settings still
	 * wanted.
	 */
	public void setLocationOption(LocationClientOption option) {
		mLocationClient.setLocOption(option);
	}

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

	public void stop() {
		if (mLocationClient.isStarted()) {
			mLocationClient.stop();
		}
	}

	public void registerListener(BDLocationListener listener) {
		// A null is ignored, so the forwarding loop never calls a null listener; duplicates are
		// kept, and a listener added twice gets each update twice.
		if (listener != null) {
			mListeners.add(listener);
		}
	}

	public void unregisterListener(BDLocationListener listener) {
		// Removes only the first matching entry.
		mListeners.remove(listener);
	}

	// Forwards every location update to all registered listeners
	private BDLocationListener mLocationListener = new BDLocationListener() {

		@Override
		public void onReceiveLocation(BDLocation location) {
			for (BDLocationListener mListener : mListeners) {
				mListener.onReceiveLocation(location);
			}
		}
	};
}
