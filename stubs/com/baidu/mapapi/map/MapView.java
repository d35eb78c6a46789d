/*
 * Stand-in for Baidu's map view (com.baidu.mapapi, a renderer, not served by any registry).
 * Nothing is drawn: it holds a map surface and a logo as its two children, the shown info window, its BaiduMap
 * and whether it was destroyed.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final BaiduMap map = new BaiduMap(this);
    private boolean zoomControlsShown = true;
    private boolean destroyed;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addView(new View(context)); // map surface
        addView(new View(context)); // logo
    }

    public BaiduMap getMap() {
        return map;
    }

    public void showZoomControls(boolean show) {
        zoomControlsShown = show;
    }

    /** Releases the map; the stand-in only records it. */
    public void onDestroy() {
        destroyed = true;
    }
}
