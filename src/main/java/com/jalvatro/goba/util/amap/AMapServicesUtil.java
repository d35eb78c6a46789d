/*
 * Copies a search-service point's latitude and longitude into the map library's LatLng type, with
 * no coordinate conversion.
 */
package com.jalvatro.goba.util.amap;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;

/**
 * 搜索服务的坐标转为地图的坐标。
 */
public class AMapServicesUtil {

	public static LatLng convertToLatLng(LatLonPoint point) {
		return new LatLng(point.getLatitude(), point.getLongitude());
	}
}
