/*
 * Places MarkInfo nodes on an AMap as markers and keeps a MarkInfo-to-Marker map, so markers can
 * be found by position or shown and hidden by mark type. addMarker must run for a node before the
 * lookup and visibility methods can see it.
 */
package com.jalvatro.goba.helper;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.jalvatro.goba.application.InitApplication;
import com.jalvatro.goba.model.MarkInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AMapOverlayHelper {

    AMap aMap = null;
    Map<MarkInfo,Marker> mMarkers = new HashMap<MarkInfo, Marker>();
    public AMapOverlayHelper(AMap amap){
        aMap = amap;
    }
    public void addMarker(MarkInfo node,BitmapDescriptor pic){
        LatLng latLng = new LatLng(node.getLat(), node.getLng());
        AMapCoordinateConverter(latLng);
        MarkerOptions markerOption = new MarkerOptions();
        // The marker is placed at the node's AMap coordinates, not at the raw lat/lng read above.
        markerOption.position(node.getaMapLatLng());

        markerOption.title(node.getNote());
        markerOption.icon(pic);
        Marker marker = aMap.addMarker(markerOption);
        // Only MUST_SCENIC_POINT marks start visible; other types stay hidden until
        // showMarkByType.
        if(node.getType().getValue() == MarkInfo.MarkType.MUST_SCENIC_POINT.getValue()){
            marker.setVisible(true);
        }else{
            marker.setVisible(false);
        }

        // Attaching the node lets code holding only the Marker recover its MarkInfo.
        marker.setObject(node);
        mMarkers.put(node, marker);

    }

    public static LatLng AMapCoordinateConverter(LatLng sourceLatLng){
        // Converts a point from Baidu's coordinate system to AMap's, using the application
        // context.
        CoordinateConverter converter  = new CoordinateConverter(InitApplication.getAppContext());
        converter.from(CoordinateConverter.CoordType.BAIDU);
        converter.coord(sourceLatLng);
        return converter.convert();
    }

    /**
     * Tolerance in degrees for position matching: 30.123456 and 30.123460 differ by 0.000004,
     * below it, so they match.
     */
    private double ACCURACY = 0.00001;
    public Marker getMarkerByLatLng(LatLng latLng){
        Marker rtn  = null;
        // Returns the first match in HashMap iteration order, which is unspecified, or null if no
        // mark is close enough.
        for(MarkInfo mInfo:mMarkers.keySet()){
            if(Math.abs(mInfo.getaMapLatLng().latitude - latLng.latitude) < ACCURACY &&
                    Math.abs(mInfo.getaMapLatLng().longitude - latLng.longitude) < ACCURACY){
                rtn = mMarkers.get(mInfo);
                break;
            }
        }
        return rtn;
    }

    public Marker getMarkerByLatLng2(LatLng latLng){
        Marker rtn  = null;
        // Searches only markers currently on screen and needs an exact position match.
        List<Marker> mapScreenMarkers = aMap.getMapScreenMarkers();
        for (Marker marker:mapScreenMarkers){
            if(marker.getPosition().equals(latLng)){
                rtn = marker;
                break;
            }
        }

        return rtn;
    }

    /**
     * 显示符合type的mark
     * @param type
     */
    public void showMarkByType(MarkInfo.MarkType type){
        for(MarkInfo mInfo:mMarkers.keySet()){
            // Enum constants are compared by identity.
            if(type == mInfo.getType()){
                mMarkers.get(mInfo).setVisible(true);
            }
        }
    }
    /**
     * 隐藏符合type的mark
     * @param type
     */
    public void hiddenMarkByType(MarkInfo.MarkType type){
        for(MarkInfo mInfo:mMarkers.keySet()){
            if(type == mInfo.getType()){
                mMarkers.get(mInfo).setVisible(false);
            }
        }
    }

    /**
     * 隐藏地图上所有的mark
     */
    public void hiddenAllMark(){
        for(MarkInfo mInfo:mMarkers.keySet()){
            // Markers are hidden, not removed, and stay in mMarkers.
            mMarkers.get(mInfo).setVisible(false);
        }
    }
}
