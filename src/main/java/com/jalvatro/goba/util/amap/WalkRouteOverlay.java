/*
 * Draws a walking route as a single polyline. The line runs through the start point, then every
 * step's polyline points in order, then the end point.
 */
package com.jalvatro.goba.util.amap;

import android.content.Context;
import android.graphics.Color;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkStep;

/**
 * 步行路线：从起点经各步的折线点到终点画一条折线。
 */
public class WalkRouteOverlay extends RouteOverlay {

	private final WalkPath walkPath;

	public WalkRouteOverlay(Context context, AMap aMap, WalkPath walkPath, LatLonPoint start, LatLonPoint target) {
		super(context, aMap);
		this.walkPath = walkPath;
		startPoint = AMapServicesUtil.convertToLatLng(start);
		endPoint = AMapServicesUtil.convertToLatLng(target);
	}

	@Override
	public void addToMap() {
		PolylineOptions options = new PolylineOptions().add(startPoint).width(12).color(Color.rgb(46, 179, 134));
		for (WalkStep step : walkPath.getSteps()) {
			for (LatLonPoint point : step.getPolyline()) {
				options.add(AMapServicesUtil.convertToLatLng(point));
			}
		}
		options.add(endPoint);
		// The returned Polyline is kept so that removeFromMap can delete it. Calling addToMap
		// twice draws and records a second line.
		allPolyLines.add(mAMap.addPolyline(options));
	}
}
