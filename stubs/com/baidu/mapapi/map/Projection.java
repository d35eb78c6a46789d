/*
 * Stand-in for Baidu's map projection (com.baidu.mapapi, a renderer, not served by any registry):
 * Web Mercator at the status's zoom, with the map centre in the middle of the view.
 */
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public final class Projection {
    private final MapStatus status;
    private final int width, height;

    Projection(MapStatus status, int width, int height) {
        this.status = status;
        this.width = width;
        this.height = height;
    }

    public Point toScreenLocation(LatLng latLng) {
        double scale = 256 * Math.pow(2, status.zoom);
        LatLng c = status.target != null ? status.target : latLng;
        return new Point((int) Math.round((x(latLng) - x(c)) * scale) + width / 2,
                (int) Math.round((y(latLng) - y(c)) * scale) + height / 2);
    }

    private static double x(LatLng p) {
        return (p.longitude + 180) / 360;
    }

    private static double y(LatLng p) {
        double s = Math.sin(Math.toRadians(p.latitude));
        return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
    }
}
