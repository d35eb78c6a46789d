/*
 * Builds a BaiduNavi for the given activity, sets its start and end coordinates, then starts it.
 */
package com.jalvatro.goba.util;

import android.app.Activity;

import com.jalvatro.goba.view.BaiduNavi;

public class NavigationUtils {
	
	public static void startBaiduNavigate(Double sLat,Double sLng,Double eLat, Double eLng,Activity activity){
		  BaiduNavi navi = new BaiduNavi(activity);
		  navi.setsLat(sLat);
		  navi.setsLng(sLng);
		  navi.seteLat(eLat);
		  navi.seteLng(eLng);
		  
		  navi.start();
	}

}
