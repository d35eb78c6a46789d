/*
 * Keeps one AMap marker per scenic point, keyed by the point object, and switches those markers'
 * icons and visibility by type, level, must-visit flag, show time, geofence state or id list.
 * Every method works on the shared map `mMarkers`, so `addMarker` must run for a point before any
 * other call can affect it. The level-based methods read the `level` values that `setPointLevel`
 * writes into the same point objects. A separate path picks one marker by id and replays a scale
 * pulse on it through a `Handler` until `stopMarkerAnimation` is called.
 */
package com.jalvatro.goba.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.animation.LinearInterpolator;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.animation.Animation;
import com.amap.api.maps.model.animation.ScaleAnimation;
import com.amap.api.trace.TraceOverlay;
import com.jalvatro.goba.R;
import com.jalvatro.goba.application.InitApplication;
import com.jalvatro.goba.model.SubScenicPointInfo;
import com.jalvatro.goba.type.MarkType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AMapOverlayHelper2 {
	AMap aMap = null;
	private Context mContext;
	/**
	 * Keys are the point objects themselves, and `setPointLevel` changes fields on those same
	 * objects.
	 */
	Map<SubScenicPointInfo, Marker> mMarkers = new HashMap<>();
	private Marker nextToPointMarker;
	private boolean isStopMarkerAnimation = false;
	/**
	 * Tolerance in degrees, used on latitude and longitude separately by `getMarkerByLatLng`.
	 */
	private double ACCURACY = 0.00001;
	/**
	 * Level values stored on each point: on-route points are 1, off-route points are 0.
	 */
	public static int POINT_ON_LINE = 1;
	public static int POINT_NO_ON_LINE = 0;
	/**
	 * Grows the marker from half size to full size on both axes, and is shared by every call to
	 * `setNextPointMarker`.
	 */
	Animation animation = new ScaleAnimation(0.5f, 1f, 0.5f, 1f);

	public AMapOverlayHelper2(Context context, AMap aMap){
		mContext = context;
		this.aMap = aMap;
	}
	
	public void addMarker(SubScenicPointInfo node, BitmapDescriptor pic) {
		LatLng latLng = new LatLng(node.getLat(),node.getLon());
		MarkerOptions markerOption = new MarkerOptions();
		markerOption.position(latLng);
		markerOption.title(node.getName());
		markerOption.icon(pic);
		Marker marker = aMap.addMarker(markerOption);
		// Both branches hide the marker, so every marker starts hidden until a show method runs.
		if (node.getMarkType() == MarkType.SCENIC_POINT) {
			marker.setVisible(false);
		} else {
			marker.setVisible(false);
		}
		marker.setObject(node);
		mMarkers.put(node, marker);
	}

	public static LatLng AMapCoordinateConverter(LatLng sourceLatLng) {
		// 初始化坐标转换
		CoordinateConverter converter = new CoordinateConverter(
				InitApplication.getAppContext());
		// 待转换坐标类型
		converter.from(CoordinateConverter.CoordType.BAIDU);
		// sourceLatLng  是在百度地图上获取的经纬度
		converter.coord(sourceLatLng);
		// 执行转换操作
		return converter.convert();
	}

	/**
	 * Returns the first marker whose point lies within `ACCURACY` on both axes, in hash-map order,
	 * or null if none does; e.g. a stored latitude of 30.000005 matches a query of 30.0 because
	 * 0.000005 < 0.00001.
	 */
	public Marker getMarkerByLatLng(LatLng latLng) {
		Marker marker = null;
		for (SubScenicPointInfo pointInfo : mMarkers.keySet()) {
			if (Math.abs(pointInfo.getLat() - latLng.latitude) < ACCURACY
					&& Math.abs(pointInfo.getLon() - latLng.longitude) < ACCURACY) {
				marker = mMarkers.get(pointInfo);
				return marker;
			}
		}
		return marker;
	}

	/**
	 * Unlike `getMarkerByLatLng`, this needs an exact `LatLng` match and only looks at markers the
	 * map currently reports as on screen.
	 */
	public Marker getMarkerByLatLng2(LatLng latLng) {
		List<Marker> mapScreenMarkers = aMap.getMapScreenMarkers();
		for (Marker marker : mapScreenMarkers) {
			if (marker.getPosition().equals(latLng)) {
				return marker;
			}
		}
		return null;
	}

	public void showMarkByTime() {
		for (SubScenicPointInfo pointInfo : mMarkers.keySet()) {
			// A null or empty show time means the point has no time limit, so its marker is left
			// untouched.
			if(pointInfo.getShowtime() != null && !pointInfo.getShowtime().equals("")) {
				mMarkers.get(pointInfo)
						.setIcon(BitmapDescriptorFactory
								.fromResource(R.drawable.time_limit));
				mMarkers.get(pointInfo).setVisible(true);
			}
		}
	}

	public void hiddenMarkByTime() {
		for (SubScenicPointInfo pointInfo : mMarkers.keySet()) {
			if(pointInfo.getShowtime() != null && !pointInfo.getShowtime().equals("")) {
				mMarkers.get(pointInfo).setVisible(false);
			}
		}
	}

	/**
	 * Markers whose type differs are not hidden here, so they keep whatever visibility they had.
	 */
	public void showMarkByType(MarkType type) {
		SubScenicPointInfo minSortInfo = null;
		SubScenicPointInfo maxSortInfo = null;
		List<LatLng> latLngs = new ArrayList<LatLng>();
		for (SubScenicPointInfo pointInfo : mMarkers.keySet()) {
			// On-route points outside the geofence get a numbered icon showing sort minus one;
			// geofenced ones keep the icon set by `updateMarkerIconIntoGeoFence`.
			if(pointInfo.getLevel() == POINT_ON_LINE && !pointInfo.isIntoGeoFence()) {
				if(pointInfo.getSort() > 0) {
					int sort = pointInfo.getSort() - 1;
					mMarkers.get(pointInfo).setIcon(
							BitmapDescriptorFactory.fromView(ViewToBitmapHelper
									.getMarkerLayoutView(mContext, sort, R.drawable.shuzibiwanjingdian)));
					// The point with sort 1 becomes the start and the one with the highest sort
					// becomes the end. With sorts 1, 2 and 3, point 2 shows index 1 and the other
					// two get the start and end icons below.
					if (pointInfo.getSort() == 1) {
						minSortInfo = pointInfo;
					}
					if (maxSortInfo == null) {
						maxSortInfo = pointInfo;
					} else {
						if (pointInfo.getSort() > maxSortInfo.getSort()) {
							maxSortInfo = pointInfo;
						}
					}
				}



			}
			if (type == pointInfo.getMarkType()) {
				LatLng latLng = new LatLng(pointInfo.getLat(),pointInfo.getLon());
				latLngs.add(latLng);
				mMarkers.get(pointInfo).setVisible(true);

			}

		}
		// These icons are set after the loop, so they replace the numbered icons given to the
		// first and last points.
		if (minSortInfo != null){
			mMarkers.get(minSortInfo).setIcon(
					BitmapDescriptorFactory
							.fromResource(R.drawable.point_his_start));
		}
		if (maxSortInfo != null){
			mMarkers.get(maxSortInfo).setIcon(
					BitmapDescriptorFactory
							.fromResource(R.drawable.point_his_dest));
		}

		if(latLngs.size() <= 0){
			Toast.makeText(mContext, "暂无数据", Toast.LENGTH_SHORT).show();
		}
		// Runs even when the list is empty; `setProperCamera` then does nothing.
		setProperCamera(latLngs);
	}

	/**
	 * Fits the camera to the bounding box of the points, padded on each side by a tenth of its
	 * span. Latitudes from 30.0 to 30.1 give a pad of 0.01, so the box runs from 29.99 to 30.11. A
	 * single point gives zero padding and one corner point.
	 */
	public void setProperCamera(List<LatLng>latLngs) {
		if(latLngs.size() <= 0){

		} else {
			double smallestLat = latLngs.get(0).latitude;
			double largestLat = latLngs.get(0).latitude;
			double smallestLng = latLngs.get(0).longitude;
			double largestLng = latLngs.get(0).longitude;
			for (LatLng latlng : latLngs) {
				double lat = latlng.latitude;
				double lng = latlng.longitude;
				if (lat <= smallestLat){
					smallestLat = lat;
				}
				if (lat >= largestLat){
					largestLat = lat;
				}
				if (lng <= smallestLng){
					smallestLng = lng;
				}
				if (lng >= largestLng){
					largestLng = lng;
				}
			}

			double diffLat = (largestLat - smallestLat)/10.0;
			double diffLng = (largestLng - smallestLng)/10.0;
			List<LatLng> outLineLatLngs = new ArrayList<LatLng>();
			outLineLatLngs.add(new LatLng(smallestLat - diffLat,smallestLng - diffLng));
			outLineLatLngs.add(new LatLng(largestLat + diffLat,largestLng + diffLng));
			TraceOverlay traceOverlay = new TraceOverlay(aMap);
			traceOverlay.setProperCamera(outLineLatLngs);
		}
	}

	public void hiddenMarkByType(MarkType type) {
		for (SubScenicPointInfo pointInfo : mMarkers.keySet()) {
			if (type == pointInfo.getMarkType()) {
				mMarkers.get(pointInfo).setVisible(false);
			}
		}
	}

	public void hiddenAllMark() {
		for (SubScenicPointInfo pointInfo : mMarkers.keySet()) {
			mMarkers.get(pointInfo).setVisible(false);
			
		}
	}

	/**
	 * Hides every marker, then shows only those whose point id equals some id in `infos`; ids with
	 * no marker are ignored.
	 */
	public void showPoniMarker(List<SubScenicPointInfo> infos) {
		hiddenAllMark();
		for (SubScenicPointInfo pointInfo : mMarkers.keySet()) {
			for (int i = 0; i < infos.size(); i++) {
				if (pointInfo.getId() == infos.get(i).getId()) 
					mMarkers.get(pointInfo).setVisible(true);

			}

		}
		
	}

	/**
	 * Demotes every on-route point outside the geofence to off-route, then promotes any point
	 * whose id is in `infos`. Geofenced points therefore stay on-route even when missing from
	 * `infos`.
	 */
	public void setPointLevel(List<SubScenicPointInfo> infos){
		for (SubScenicPointInfo subScenicPointInfo : mMarkers.keySet()) {
			if(subScenicPointInfo.getLevel() == POINT_ON_LINE && !subScenicPointInfo.isIntoGeoFence()){
				subScenicPointInfo.setLevel(POINT_NO_ON_LINE);
			}
			for (int i = 0; i < infos.size(); i++) {
				if(subScenicPointInfo.getId() == infos.get(i).getId()){
					subScenicPointInfo.setLevel(POINT_ON_LINE);
				}
			}
		}
	}

	public void showMarkerByLevel(int level) {
		SubScenicPointInfo minSortInfo = null;
		SubScenicPointInfo maxSortInfo = null;
		BitmapDescriptorFactory
				.fromResource(R.drawable.biyoujindian);
		for (SubScenicPointInfo subScenicPointInfo : mMarkers.keySet()) {
			if(subScenicPointInfo.getLevel() == level){
				if(subScenicPointInfo.getSort()>0) {
					int sort = subScenicPointInfo.getSort() - 1;
					// The must-visit flag picks the numbered icon style; values other than 0 or 1
					// leave the icon unchanged.
					if(subScenicPointInfo.getIsMust() == 0) {
						mMarkers.get(subScenicPointInfo).setIcon(
								BitmapDescriptorFactory.fromView(ViewToBitmapHelper
										.getMarkerLayoutView(mContext, sort, R.drawable.shuziputongjingdian)));
					} else if (subScenicPointInfo.getIsMust() == 1){
						mMarkers.get(subScenicPointInfo).setIcon(
								BitmapDescriptorFactory.fromView(ViewToBitmapHelper
										.getMarkerLayoutView(mContext, sort, R.drawable.shuzibiwanjingdian)));
					}
					if (subScenicPointInfo.getSort() == 1) {
						minSortInfo = subScenicPointInfo;
					}
					if (maxSortInfo == null) {
						maxSortInfo = subScenicPointInfo;
					} else {
						if (subScenicPointInfo.getSort() > maxSortInfo.getSort()) {
							maxSortInfo = subScenicPointInfo;
						}
					}
				}
			}
			// Applies to points at any level. It can still be replaced by the start or end icon
			// set after the loop.
			if(subScenicPointInfo.isSpeakingOut()){
				mMarkers.get(subScenicPointInfo)
						.setIcon(BitmapDescriptorFactory
								.fromResource(R.drawable.jingdianhui));
			}
			// Unlike `showMarkByType`, this also hides every marker at another level.
			if (subScenicPointInfo.getLevel() == level) {
				mMarkers.get(subScenicPointInfo).setVisible(true);
			} else {
				mMarkers.get(subScenicPointInfo).setVisible(false);
			}
		}
		if (minSortInfo != null){
			mMarkers.get(minSortInfo).setIcon(
					BitmapDescriptorFactory
							.fromResource(R.drawable.point_his_start));
		}
		if (maxSortInfo != null){
			mMarkers.get(maxSortInfo).setIcon(
					BitmapDescriptorFactory
							.fromResource(R.drawable.point_his_dest));
		}
	}

	/**
	 * Among markers of the given type, shows only must-visit ones and hides the rest; other types
	 * are untouched.
	 */
	public void showMarkerMust(MarkType type) {
		for (SubScenicPointInfo subScenicPointInfo : mMarkers.keySet()) {
			if (subScenicPointInfo.getMarkType() == type) {
				if (subScenicPointInfo.getIsMust() == 1) {
					mMarkers.get(subScenicPointInfo).setVisible(true);
				} else {
					mMarkers.get(subScenicPointInfo).setVisible(false);
				}

			}
		}
	}

	public void hiddenMarkerMust(MarkType type) {
		for (SubScenicPointInfo subScenicPointInfo : mMarkers.keySet()) {
			if (subScenicPointInfo.getMarkType() == type) {
				if (subScenicPointInfo.getIsMust() == 1) {
					mMarkers.get(subScenicPointInfo).setVisible(false);
				} else {
					mMarkers.get(subScenicPointInfo).setVisible(false);
				}

			}
		}
	}

	public void hiddenMarkerByLevel(int level) {
		for (SubScenicPointInfo subScenicPointInfo : mMarkers.keySet()) {
			if (subScenicPointInfo.getLevel() == level) {
				mMarkers.get(subScenicPointInfo).setVisible(false);
			} 
		}
	}

	public void updateMarkerIconIntoGeoFence(){
		for (SubScenicPointInfo subScenicPointInfo : mMarkers.keySet()) {
			if (subScenicPointInfo.isIntoGeoFence()){
				// These icons number from the sort itself, not sort minus one. Points with sort 0,
				// or negative sort while on-route, keep their current icon but are still shown.
				if(subScenicPointInfo.getSort()>0 && subScenicPointInfo.getLevel() == POINT_ON_LINE) {
					mMarkers.get(subScenicPointInfo).setIcon(
							BitmapDescriptorFactory.fromView(ViewToBitmapHelper
									.getMarkerLayoutView(mContext, subScenicPointInfo.getSort(), R.drawable.huipudongjingdian)));
				}
				if(subScenicPointInfo.getSort()>0 && subScenicPointInfo.getLevel() == POINT_NO_ON_LINE) {
					mMarkers.get(subScenicPointInfo).setIcon(
							BitmapDescriptorFactory.fromView(ViewToBitmapHelper
									.getMarkerLayoutView(mContext, subScenicPointInfo.getSort(), R.drawable.huipudongjingdian)));
				}
				if(subScenicPointInfo.getSort()<0 && subScenicPointInfo.getLevel() == POINT_NO_ON_LINE) {
					mMarkers.get(subScenicPointInfo).setIcon(
							BitmapDescriptorFactory.fromView(ViewToBitmapHelper
									.getMarkerLayoutView(mContext, subScenicPointInfo.getSort(), R.drawable.huipudongjingdian)));
				}
				mMarkers.get(subScenicPointInfo).setVisible(true);
			}
		}
	}

	/**
	 * Points the pulse at the marker of the last point whose id matches. If no id matches, no run
	 * is queued, and a loop still running goes on with the previous marker.
	 */
	public void setNextPointMarker(int pointId) {
		animation.setInterpolator(new LinearInterpolator());   
		animation.setDuration(1000);   
		for (SubScenicPointInfo subScenicPointInfo : mMarkers.keySet()) {
			if(subScenicPointInfo.getId() == pointId){
				nextToPointMarker = null;
				nextToPointMarker = mMarkers.get(subScenicPointInfo);
				nextToPointMarker.setAnimation(animation);
				isStopMarkerAnimation = false;
				handler.removeMessages(1);
				// The first pulse starts one second later, through message 1 on `handler`.
				handler.sendEmptyMessageDelayed(1, 1000);
			}
		}
		// Restart the animation after each run until stopMarkerAnimation() is called
		animation.setAnimationListener(new Animation.AnimationListener(){

			@Override
			public void onAnimationEnd() {

				if(isStopMarkerAnimation == true){
					return;
				} else {
					handler.removeMessages(1);
					handler.sendEmptyMessageDelayed(1 ,1000);
				}
			}

			@Override
			public void onAnimationStart() {
				
			}
			
		});

	}
	
	/**
	 * The current run finishes, and a message already queued still starts one more run; only the
	 * next end callback stops the loop.
	 */
	public void stopMarkerAnimation(){
		isStopMarkerAnimation = true;
	}
	
	/**
	 * Created with the default constructor, so it uses the Looper of the thread that builds this
	 * helper; that thread must have one.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			if(msg.what == 1){
				nextToPointMarker.startAnimation();
			}

		}
	};

}
