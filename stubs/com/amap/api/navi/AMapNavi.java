/*
 * Stand-in for AMap's navigation engine (com.amap.api.navi; the served engine is native and cannot run on the JVM).
 * Plain: it keeps the route asked for and reports, on the main thread, init to each listener as it is added,
 * a computed route, and the start of guidance.
 */
package com.amap.api.navi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.AMapException;
import com.amap.api.navi.model.NaviLatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AMapNavi {
    private static AMapNavi instance;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<AMapNaviListener> listeners = new ArrayList<AMapNaviListener>();
    private List<NaviLatLng> from, to, ways;
    private int strategy, naviType;

    public static synchronized AMapNavi getInstance(Context context) throws AMapException {
        if (instance == null)
            instance = new AMapNavi();
        return instance;
    }

    public static synchronized void destroy() {
        instance = null;
    }

    public void addAMapNaviListener(final AMapNaviListener listener) {
        listeners.add(listener);
        main.post(() -> {
            if (listeners.contains(listener))
                listener.onInitNaviSuccess();
        });
    }

    public void removeAMapNaviListener(AMapNaviListener listener) {
        listeners.remove(listener);
    }

    /** Packs the five preferences into one strategy value, kept by calculateDriveRoute. */
    public int strategyConvert(boolean congestion, boolean avoidSpeed, boolean cost, boolean highSpeed, boolean multipleRoute) {
        return (congestion ? 1 : 0) | (avoidSpeed ? 2 : 0) | (cost ? 4 : 0) | (highSpeed ? 8 : 0) | (multipleRoute ? 16 : 0);
    }

    public boolean calculateWalkRoute(NaviLatLng from, NaviLatLng to) {
        return calculateDriveRoute(Collections.singletonList(from), Collections.singletonList(to), null, 0);
    }

    public boolean calculateDriveRoute(List<NaviLatLng> from, List<NaviLatLng> to, List<NaviLatLng> ways, int strategy) {
        this.from = from;
        this.to = to;
        this.ways = ways;
        this.strategy = strategy;
        main.post(() -> {
            for (AMapNaviListener l : new ArrayList<AMapNaviListener>(listeners))
                l.onCalculateRouteSuccess();
        });
        return true;
    }

    public boolean startNavi(final int type) {
        if (to == null)
            return false;
        naviType = type;
        main.post(() -> {
            for (AMapNaviListener l : new ArrayList<AMapNaviListener>(listeners))
                l.onStartNavi(type);
        });
        return true;
    }

    public void stopNavi() {
        naviType = 0;
    }
}
