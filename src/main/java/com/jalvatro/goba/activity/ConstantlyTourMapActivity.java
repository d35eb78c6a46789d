package com.jalvatro.goba.activity;

import android.support.v4.app.FragmentActivity;

import com.amap.api.maps.model.LatLng;

/**
 * 实时导览地图
 */
public class ConstantlyTourMapActivity extends FragmentActivity {

    private LatLng endPoint;
    private String endPointName;
    private boolean isNavigation;

    public void setEndPoint(LatLng endPoint) {
        this.endPoint = endPoint;
    }

    public void setEndPointName(String endPointName) {
        this.endPointName = endPointName;
    }

    public void setNavigation(boolean navigation) {
        isNavigation = navigation;
    }
}
