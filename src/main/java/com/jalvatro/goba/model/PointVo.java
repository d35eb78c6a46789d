/*
 * One point of interest held as strings, with its picture, intro, level, opening and show times.
 * getaMapLatLng turns its lat/lng strings into an AMap coordinate.
 */
package com.jalvatro.goba.model;

import com.amap.api.maps.model.LatLng;
import com.jalvatro.goba.helper.AMapOverlayHelper;

import java.util.List;

public class PointVo {

    public String id;
    public String pic;
    public String introduce;
    public String lat;
    public String lng;
    public String tips;
    public String level;
    public String opentime;
    public List<ShowTime> showtime;

    public class ShowTime {
        public String time;
    }


    private LatLng aMapLatLng;

    /**
     * Parses lat and lng again on every call. A null or non-numeric string throws from
     * Double.parseDouble before any conversion happens.
     */
    public LatLng getaMapLatLng() {
        // 经纬度的百度地图的坐标系转换为高德地图
        LatLng src = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
        return AMapOverlayHelper.AMapCoordinateConverter(src);
    }
}
