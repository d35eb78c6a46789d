/*
 * Tracks the overlays it draws on one BaiduMap: route polylines keyed by RouteInfo, markers and
 * their name labels keyed by MarkInfo, and one separate target line. The add methods draw an
 * overlay and record it. The update methods remove the old overlay before adding again, so a key
 * never points at a stale overlay. The show and hide methods walk the maps and toggle visibility
 * by level or type. The clear methods take overlays off the map and then empty the maps. The live
 * position is fed to the map's own my-location layer and is not stored here.
 */
package com.jalvatro.goba.util;

import android.os.Bundle;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.TextOptions;
import com.baidu.mapapi.model.LatLng;
import com.jalvatro.goba.model.MarkInfo;
import com.jalvatro.goba.model.RouteInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class OverlayHelper {

	BaiduMap mBaiduMap;

	/**
	 * Each route maps to the last polyline drawn for it, and lookups depend on RouteInfo's equals
	 * and hashCode.
	 */
	Map<RouteInfo, Polyline> mPolyLines = new HashMap<RouteInfo, Polyline>();
	Map<MarkInfo, Marker> mMarkers = new HashMap<MarkInfo, Marker>();
	/**
	 * Holds name labels, which exist only for markers with a non-empty picture and a type other
	 * than SCENIC_POINT.
	 */
	Map<MarkInfo, Overlay> mOverlays = new HashMap<MarkInfo, Overlay>();

	/**
	 * 当前页面的目标连线
	 */
	Polyline targetLine = null;

	public OverlayHelper(BaiduMap baiduMap) {
		this.mBaiduMap = baiduMap;
	}

	public void addPolyLine(RouteInfo route, int color, int width,
			BitmapDescriptor tex, Bundle bundle) {
		OverlayOptions polylineOptions;

		polylineOptions = new PolylineOptions().points(route.getPoints())
				.color(color).width(width).extraInfo(bundle);
		Polyline polyLine = (Polyline) mBaiduMap.addOverlay(polylineOptions);
		// Adding the same route again replaces the entry but leaves the earlier polyline on the
		// map, which is why updatePolyLine removes it first.
		mPolyLines.put(route, polyLine);
	}

	/**
	 * 特别添加当前页面的目标线
	 * @param A
	 * @param B
	 * @param color
	 * @param width
	 */
	public void setTargetLine(LatLng A, LatLng B, int color, int width) {
		// Only one target line is kept: the previous one is taken off the map before the new
		// two-point line from A to B is drawn.
		if (targetLine != null)
			targetLine.remove();
		List<LatLng> l = new ArrayList<LatLng>();
		l.add(A);
		l.add(B);
		OverlayOptions polylineOptions;

		polylineOptions = new PolylineOptions().points(l).color(color)
				.width(width).extraInfo(null);
		targetLine = (Polyline) mBaiduMap.addOverlay(polylineOptions);
	}

	public void addMarker(MarkInfo node, BitmapDescriptor pic, Bundle bundle) {
		OverlayOptions markerOptions = new MarkerOptions()
				.position(node.getLatLng()).icon(pic).extraInfo(bundle);
		// Level 1 markers are shown. Start, end and people markers keep the map's default
		// visibility. All others start hidden until removeLevelMarker or a show method reveals
		// them.
		Marker marker = (Marker) mBaiduMap.addOverlay(markerOptions);

		// 如果是一级marker， 默认显示
		if (node.getLevel() == 1)
			marker.setVisible(true);
		else if (node.isStartPoint() || node.isEndPoint() || node.isPeople())
			;
		else
			// 对于两个等级的marker，默认隐藏，除了起点、终点和人的location
			marker.setVisible(false);

		// getPic must not be null here. An empty picture skips both the extra info and the label.
		if (!node.getPic().equals("")) {
			Bundle imgbundle = new Bundle();
			imgbundle.putString("picture", node.getPic());// 和缩略图有关的内容
			imgbundle.putString("description", node.getNote());
			imgbundle.putSerializable("markInfo", node);
			// This replaces the bundle given in the options, so the caller's bundle stays on the
			// marker only when the picture is empty.
			marker.setExtraInfo(imgbundle);

			// 用覆盖物的方式来显示名字
			TextOptions textOptions = new TextOptions().bgColor(0xFFFFFF)
					.fontSize(20).fontColor(0xFF6E3A13).text(node.getNote())
					.rotate(0).position(node.getLatLng());

			// Types are compared by their getValue numbers rather than by identity.
			if (node.getType().getValue() != MarkInfo.MarkType.SCENIC_POINT
					.getValue()) {
				// The label is created hidden and becomes visible through showLevelMark,
				// removeLevelMarker or showPublicMark.
				Overlay o = mBaiduMap.addOverlay(textOptions);
				o.setVisible(false);
				mOverlays.put(node, o);
			}
		}
		mMarkers.put(node, marker);

	}

	/**
	 * Draws a plain marker with no visibility rule and no name label, but records it so the remove
	 * and clear methods still cover it.
	 */
	public void addMapMarker(MarkInfo node, BitmapDescriptor pic, Bundle bundle) {
		OverlayOptions markerOptions = new MarkerOptions()
				.position(node.getLatLng()).icon(pic).extraInfo(bundle);
		Marker marker = (Marker) mBaiduMap.addOverlay(markerOptions);
		mMarkers.put(node, marker);
	}

	/**
	 * 实时的位置marker
	 * 
	 * @param direction
	 */
	public void addLocMarker(float accuracy, double latitude, double longitude,
			float direction) {

		// No Marker object is created. The data goes to the map's my-location layer, and each call
		// replaces the previous position.
		MyLocationData locData = new MyLocationData.Builder().accuracy(accuracy)
		// 此处设置开发者获取到的方向信息，顺时针0-360
				.latitude(latitude).longitude(longitude).direction(direction).build();
		// 设置定位数据
		mBaiduMap.setMyLocationData(locData);
	}

	public void updatePolyLine(RouteInfo route, int color, int width,
			BitmapDescriptor tex, Bundle bundle) {
		removePolyLine(route);
		addPolyLine(route, color, width, tex, bundle);
	}

	public void updateMarker(MarkInfo node, BitmapDescriptor pic, Bundle bundle) {
		// removeMarker leaves mOverlays alone, so the name label from the earlier addMarker is
		// taken off here before addMarker adds a new one.
		removeMarker(node);
		if (mOverlays.containsKey(node))
			mOverlays.remove(node).remove();
		addMarker(node, pic, bundle);
	}

	/**
	 * 实时的位置marker
	 * 
	 * @param direction
	 *            当前的方位
	 */
	public void updateLocMarker(float direction) {
		// Keeps the last accuracy and position and changes only the heading. It does nothing until
		// some location data has been set.
		MyLocationData data = mBaiduMap.getLocationData();
		if (data != null)
			addLocMarker(data.accuracy, data.latitude, data.longitude,
					direction);
	}

	/**
	 * 实时的位置marker
	 * 
	 * @param accuracy
	 *            当前的经纬度精度
	 */
	public void updateLocMarker(float accuracy, double latitude,
			double longitude) {
		// Keeps the last heading while moving the position. Like the direction overload, it is a
		// no-op before any location data exists.
		MyLocationData data = mBaiduMap.getLocationData();
		if (data != null)
			addLocMarker(accuracy, latitude, longitude, data.direction);
	}

	/**
	 * 更新实时的位置marker的样式
	 * 
	 * @param descriptor
	 */
	public void updateLocMarker(BitmapDescriptor descriptor) {
		// Swaps the icon used by the my-location layer and sets it to NORMAL mode. The location
		// data itself is untouched.
		mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
				MyLocationConfiguration.LocationMode.NORMAL, true, descriptor));
	}

	public void removePolyLine(RouteInfo route) {
		// A route that was never added, or is already removed, is ignored.
		if (mPolyLines.containsKey(route)) {
			mPolyLines.get(route).remove();
			mPolyLines.remove(route);
		}
	}

	public void removeMarker(MarkInfo node) {
		// Only the marker goes; its name label in mOverlays stays on the map.
		if (mMarkers.containsKey(node)) {
			mMarkers.get(node).remove();
			mMarkers.remove(node);
		}
	}

	/**
	 * 显示或者隐藏低等级的点和其对应的名字
	 */
	public void removeLevelMarker() {
		// Nothing is removed. Level 0 markers are hidden, except start, end and people points, and
		// markers of every other level are shown.
		for (MarkInfo mInfo : mMarkers.keySet()) {
			if (mInfo.getLevel() == 0) {
				if (!(mInfo.isStartPoint() || mInfo.isEndPoint() || mInfo
						.isPeople()))// 除了被选中的点，保留下来
					mMarkers.get(mInfo).setVisible(false);
			} else
				mMarkers.get(mInfo).setVisible(true);
		}

		// Labels follow the same rule as their markers.
		for (MarkInfo mInfo : mOverlays.keySet()) {
			if (mInfo.getLevel() == 0) {
				if (!(mInfo.isStartPoint() || mInfo.isEndPoint() || mInfo
						.isPeople()))// 除了被选中的点，保留下来
					mOverlays.get(mInfo).setVisible(false);
			} else
				mOverlays.get(mInfo).setVisible(true);
		}
	}

	public void removeMarkersOnLine(RouteInfo route) {
	}

	/**
	 * 移除线路及其路径上的所有POI
	 * 
	 * @param route
	 */
	public void removeLineAndMarkers(RouteInfo route) {
		removeMarkersOnLine(route);
		removePolyLine(route);
	}

	/**
	 * 
	 * 全部显示
	 */
	public void showLevelMark() {
		// Shows every tracked marker and label regardless of level or type.
		for (MarkInfo mInfo : mMarkers.keySet()) {
			mMarkers.get(mInfo).setVisible(true);
		}

		for (MarkInfo mInfo : mOverlays.keySet()) {
			mOverlays.get(mInfo).setVisible(true);
		}
	}

	/**
	 * 将某些类型的地标显示
	 * 
	 * @param type
	 */
	public void showPublicMark(MarkInfo.MarkType type) {
		for (MarkInfo mInfo : mMarkers.keySet()) {
			// Compares types by reference, which works for enum constants.
			if (type == mInfo.getType())
				mMarkers.get(mInfo).setVisible(true);
		}

		for (MarkInfo mInfo : mOverlays.keySet()) {
			if (type == mInfo.getType())
				mOverlays.get(mInfo).setVisible(true);
		}
	}

	/**
	 * 隐藏某些类型的地标
	 * 
	 * @param type
	 */
	public void hiddenPublicMark(MarkInfo.MarkType type) {
		for (MarkInfo mInfo : mMarkers.keySet()) {
			// Hides markers and labels of the given type even if they are start, end or people
			// points.
			if (type == mInfo.getType())
				mMarkers.get(mInfo).setVisible(false);
		}

		for (MarkInfo mInfo : mOverlays.keySet()) {
			if (type == mInfo.getType())
				mOverlays.get(mInfo).setVisible(false);
		}
	}

	// 清除地图上所有的覆盖物
	public void clear() {

		// The maps are emptied only after every overlay has been taken off the map, so no map
		// changes while it is being iterated.
		Iterator<Map.Entry<RouteInfo, Polyline>> iter = mPolyLines.entrySet()
				.iterator();
		while (iter.hasNext()) {
			Map.Entry<RouteInfo, Polyline> entry = iter.next();
			Polyline pl = entry.getValue();
			pl.remove();
		}

		Iterator<Map.Entry<MarkInfo, Marker>> iter0 = mMarkers.entrySet()
				.iterator();
		while (iter0.hasNext()) {
			Map.Entry<MarkInfo, Marker> entry = iter0.next();
			Marker mk = entry.getValue();
			mk.remove();
		}

		Iterator<Map.Entry<MarkInfo, Overlay>> iter1 = mOverlays.entrySet()
				.iterator();
		while (iter1.hasNext()) {
			Map.Entry<MarkInfo, Overlay> entry = iter1.next();
			Overlay o = entry.getValue();
			o.remove();
		}

		mPolyLines.clear();
		mMarkers.clear();
		mOverlays.clear();

		// The target line is removed from the map but the field still refers to it.
		if (targetLine != null)
			targetLine.remove();
	}
	
	
	// 清除地图上的所有Markers
		public void clearMarkers() {

			// Polylines and the target line are left in place. Only markers and their labels are
			// removed and forgotten.
			Iterator<Map.Entry<MarkInfo, Marker>> iter0 = mMarkers.entrySet()
					.iterator();
			while (iter0.hasNext()) {
				Map.Entry<MarkInfo, Marker> entry = iter0.next();
				Marker mk = entry.getValue();
				mk.remove();
			}

			Iterator<Map.Entry<MarkInfo, Overlay>> iter1 = mOverlays.entrySet()
					.iterator();
			while (iter1.hasNext()) {
				Map.Entry<MarkInfo, Overlay> entry = iter1.next();
				Overlay o = entry.getValue();
				o.remove();
			}

			mMarkers.clear();
			mOverlays.clear(); 
		}
}
