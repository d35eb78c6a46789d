/*
 * Base for a route drawn on an AMap map. Subclasses set the start and end points and, in addToMap,
 * add their polylines to allPolyLines; removeFromMap takes those lines off again. A static list
 * shared by all overlays records the ones drawn with addToMapNeedRemove, so removeLine can clear
 * them all at once.
 */
package com.jalvatro.goba.util.amap;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Polyline;

import java.util.ArrayList;
import java.util.List;

/**
 * 地图上的一条路线（起点、终点和折线）。
 * 以 "need remove" 方式加上的路线记在 needRemove 里，removeLine() 一并移除。
 */
public abstract class RouteOverlay {

	private static final List<RouteOverlay> needRemove = new ArrayList<RouteOverlay>();

	protected Context mContext;
	protected AMap mAMap;
	protected LatLng startPoint;
	protected LatLng endPoint;
	protected List<Polyline> allPolyLines = new ArrayList<Polyline>();

	public RouteOverlay(Context context, AMap aMap) {
		mContext = context;
		mAMap = aMap;
	}

	public abstract void addToMap();

	/** 画上路线，并记下以便 removeLine() 移除 */
	public void addToMapNeedRemove() {
		addToMap();
		needRemove.add(this);
	}

	/** 移除所有以 addToMapNeedRemove() 加上的路线 */
	public static void removeLine() {
		for (RouteOverlay overlay : needRemove) {
			overlay.removeFromMap();
		}
		// The list is cleared after the loop so each recorded overlay is removed once. An
		// overlay's own removeFromMap does not touch this list.
		needRemove.clear();
	}

	public void removeFromMap() {
		for (Polyline line : allPolyLines) {
			line.remove();
		}
		allPolyLines.clear();
	}

	public LatLng getStartPoint() {
		return startPoint;
	}

	public LatLng getEndPoint() {
		return endPoint;
	}
}
