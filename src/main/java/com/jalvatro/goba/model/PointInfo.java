/*
 * Holds one stored route point: the id of its route, a Baidu LatLng kept as a single object, and
 * addTime. getLatLng returns that stored object itself rather than a copy, and every field stays
 * null or 0 until its setter runs.
 */
package com.jalvatro.goba.model;

import com.baidu.mapapi.model.LatLng;

/**
 * 路线上的一个点（百度坐标），tbl_point 的一行
 */
public class PointInfo {

    private String id;
    private String routeId;
    private LatLng latLng;
    private long addTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getRouteId() {
        return routeId;
    }

    public void setRouteId(String routeId) {
        this.routeId = routeId;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public void setLatLng(LatLng latLng) {
        this.latLng = latLng;
    }

    public long getAddTime() {
        return addTime;
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }
}
