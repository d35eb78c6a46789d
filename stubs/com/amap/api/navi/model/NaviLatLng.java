/*
 * Stand-in for AMap navigation's coordinate (com.amap.api.navi; the served engine is native and cannot run on the JVM).
 */
package com.amap.api.navi.model;

public class NaviLatLng {
    final double latitude, longitude;

    public NaviLatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
