/*
 * Stand-in for Baidu's info window (com.baidu.mapapi, a renderer, not served by any registry):
 * the view, its position and offset; BaiduMap shows the view inside the MapView.
 */
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class InfoWindow {
    final View view;
    final LatLng position;
    final int yOffset;

    public InfoWindow(View view, LatLng position, int yOffset) {
        this.view = view;
        this.position = position;
        this.yOffset = yOffset;
    }
}
