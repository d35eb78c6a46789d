/*
 * Stand-in for Baidu's map controller (com.baidu.mapapi, a renderer, not served by any registry).
 * Nothing is drawn: it keeps the map status, overlays, location data, settings and listeners, shows the
 * info window's view inside the MapView, and reports status changes to the listener on the main thread.
 */
package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    static final float MIN_ZOOM = 3, MAX_ZOOM = 21;

    final MapView view;
    final List<Overlay> overlays = new ArrayList<Overlay>();
    private final UiSettings uiSettings = new UiSettings();
    private final Handler main = new Handler(Looper.getMainLooper());
    private MapStatus status = new MapStatus(12, null);
    private MyLocationData locationData;
    private MyLocationConfiguration locationConfiguration;
    private InfoWindow infoWindow;
    private boolean buildingsEnabled = true, myLocationEnabled;
    /**
     * The touch, click and marker-click listeners are kept but never called here, while Baidu's
     * map calls them when the map is touched or tapped.
     */
    private OnMapTouchListener touchListener;
    private OnMapClickListener clickListener;
    private OnMarkerClickListener markerClickListener;
    private OnMapStatusChangeListener statusChangeListener;

    BaiduMap(MapView view) {
        this.view = view;
    }

    public interface OnMapTouchListener {
        void onTouch(MotionEvent event);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);

        boolean onMapPoiClick(MapPoi mapPoi);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    public void setBuildingsEnabled(boolean enabled) {
        buildingsEnabled = enabled;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMyLocationData(MyLocationData data) {
        locationData = data;
    }

    public MyLocationData getLocationData() {
        return locationData;
    }

    public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
        locationConfiguration = configuration;
    }

    public void setOnMapTouchListener(OnMapTouchListener listener) {
        touchListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        clickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        statusChangeListener = listener;
    }

    public MapStatus getMapStatus() {
        return status;
    }

    public float getMaxZoomLevel() {
        return MAX_ZOOM;
    }

    public float getMinZoomLevel() {
        return MIN_ZOOM;
    }

    public void setMapStatus(MapStatusUpdate update) {
        final MapStatus changed = update.applyTo(status);
        status = changed;
        main.post(new Runnable() {
            @Override
            public void run() {
                OnMapStatusChangeListener l = statusChangeListener;
                if (l != null) {
                    l.onMapStatusChangeStart(changed);
                    l.onMapStatusChange(changed);
                    l.onMapStatusChangeFinish(changed);
                }
            }
        });
    }

    /**
     * Nothing is animated: the new status applies at once, exactly as with setMapStatus, where
     * Baidu's map moves to it gradually.
     */
    public void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    public Projection getProjection() {
        return new Projection(status, view.getWidth(), view.getHeight());
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.newOverlay();
        overlay.map = this;
        overlays.add(overlay);
        return overlay;
    }

    public void showInfoWindow(InfoWindow window) {
        hideInfoWindow();
        infoWindow = window;
        // The view is added to the MapView without being placed at the window's position or
        // offset, unlike Baidu's map, which shows it above that point.
        view.addView(window.view);
    }

    public void hideInfoWindow() {
        if (infoWindow != null) {
            view.removeView(infoWindow.view);
            infoWindow = null;
        }
    }
}
