package com.jalvatro.goba.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.jalvatro.goba.R;

/**
 * Zoom buttons that step the map by one level. Clicks do nothing until setMapView has supplied a
 * map.
 */
public class ZoomControlView extends RelativeLayout implements View.OnClickListener {

	ImageButton mBtnZoomIn;
	ImageButton mBtnZoomOut;
	MapView mMapView;
	// the max level
	float mMaxZoomLevel;
	// the min level
	float mMinZoomLevel;
	// the current level
	float mCurZoomLevel;
	/**
	 *
	 * @param context
	 *            The {@link Context} to use
	 * @param attrs
	 *            The attributes of the XML tag that is inflating the view.
	 */
	public ZoomControlView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 *
	 * @param context
	 *            The {@link Context} to use
	 * @param attrs
	 *            The attributes of the XML tag that is inflating the view.
	 * @param defStyle
	 *            The default style to apply to this view. If 0, no style will
	 *            be applied (beyond what is included in the theme). This may
	 *            either be an attribute resource, whose value will be retrieved
	 *            from the current theme, or an explicit style resource.
	 */
	public ZoomControlView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	private void initView() {
		View view = null;
		// Inflated with no parent and added afterwards, so the layout root's layout_* attributes
		// are not applied.
		view = LayoutInflater.from(getContext()).inflate(R.layout.view_zoomcontrol, null);
		mBtnZoomIn = (ImageButton) view.findViewById(R.id.btn_zoom_in);
		mBtnZoomOut = (ImageButton) view.findViewById(R.id.btn_zoom_out);
		mBtnZoomIn.setOnClickListener(this);
		mBtnZoomOut.setOnClickListener(this);
		addView(view);
	}

	private void zoomIn() {

		// The current zoom is re-read because gestures may have changed it since the last click.
		mCurZoomLevel = mMapView.getMap().getMapStatus().zoom;
		if (mCurZoomLevel < mMaxZoomLevel) {
			mCurZoomLevel += 1.0f;
			refreshMap();
		}
	}

	private void zoomOut() {
		mCurZoomLevel = mMapView.getMap().getMapStatus().zoom;
		if (mCurZoomLevel > mMinZoomLevel) {
			mCurZoomLevel -= 1.0f;
		}
		// Runs even at the minimum; refreshMap then re-applies the minimum.
		refreshMap();
	}

	private void refreshMap() {

		// Both bounds are inclusive. If the max is 21, a step from 20 to 21 is animated, and
		// likewise a step that lands exactly on the min.
		if(mCurZoomLevel <= mMaxZoomLevel && mCurZoomLevel >= mMinZoomLevel) {
			Log.e("RefreshMap","The mCurZoomLevel = "+mCurZoomLevel);
			MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().zoom(mCurZoomLevel).build());
			mMapView.getMap().animateMapStatus(mapStatusUpdate);
		}
	}

	/**
	 * set the mapview
	 *
	 * @param mapView
	 */
	public void setMapView(MapView mapView) {
		mMapView = mapView;
		// Bounds are cached once per map. The current zoom is then re-applied through the same
		// bounds check.
		mMaxZoomLevel = mMapView.getMap().getMaxZoomLevel();
		mMinZoomLevel = mMapView.getMap().getMinZoomLevel();
		mCurZoomLevel = mMapView.getMap().getMapStatus().zoom;
		refreshMap();

	}

	@Override
	public void onClick(View v) {

		if (mMapView != null) {
			switch (v.getId()) {
				case R.id.btn_zoom_in:
					zoomIn();
					break;
				case R.id.btn_zoom_out:
					zoomOut();
					break;
			}
		}
	}
}
