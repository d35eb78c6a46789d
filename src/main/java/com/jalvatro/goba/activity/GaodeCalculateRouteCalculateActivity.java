/*
 * Starts turn-by-turn driving navigation between two points passed as intent extras, converting
 * them from Baidu coordinates to the AMap system when map_type asks for it. initData fills sGaode
 * and eGaode during onCreate. Later, onInitNaviSuccess builds one-point start and end lists and
 * requests a drive route, and onCalculateRouteSuccess starts navigation. mAMapNavi and the
 * listener wiring are inherited from GaodeMapBaseActivity.
 */
package com.jalvatro.goba.activity;

import android.os.Bundle;

import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.AMapNaviView;
import com.amap.api.navi.model.NaviLatLng;
import com.jalvatro.goba.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 驾车导航:
 * 起终点坐标按需由百度转高德，再规划路线
 */

public class GaodeCalculateRouteCalculateActivity extends GaodeMapBaseActivity {

    /**
     * Intent extra keys; callers put the coordinates as doubles under these keys, and map_type as
     * one of the MapType codes.
     */
    public static final String MAP_TYPE = "map_type";
    public static final String S_LAT = "sLat";
    public static final String S_LNG = "sLng";
    public static final String E_LAT = "eLat";
    public static final String E_LNG = "eLng";
    private LatLng sBaidu;
    private LatLng eBaidu;
    private LatLng sGaode;
    private LatLng eGaode;
    private double sLat;
    private double sLng;
    private double eLat;
    private double eLng;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gaode_navi);
        mAMapNaviView = (AMapNaviView) findViewById(R.id.navi_view);
        mAMapNaviView.onCreate(savedInstanceState);
        mAMapNaviView.setAMapNaviViewListener(this);
        mAMapNaviView.getMap().getUiSettings().setLogoBottomMargin(-50);//去掉左下角logo
        initData();
    }

    private void initData() {
        // A missing map_type gives 0, which is handled like GAODE (2), so the coordinates are used
        // as given. Any other code leaves sGaode and eGaode unset.
        int mapType = getIntent().getIntExtra(MAP_TYPE, 0);

        // Each missing coordinate extra defaults to 0.0.
        sLat = getIntent().getDoubleExtra(S_LAT, 0.0);
        sLng = getIntent().getDoubleExtra(S_LNG, 0.0);
        eLat = getIntent().getDoubleExtra(E_LAT, 0.0);
        eLng = getIntent().getDoubleExtra(E_LNG, 0.0);
        if (mapType == MapType.BAIDU.getCode()) {
            sBaidu = new LatLng(sLat, sLng);
            eBaidu = new LatLng(eLat, eLng);
            sGaode = toGcj02(sBaidu);
            eGaode = toGcj02(eBaidu);
        } else if (mapType == 0 || mapType == MapType.GAODE.getCode()) {
            sGaode = new LatLng(sLat, sLng);
            eGaode = new LatLng(eLat, eLng);

        }
    }

    //百度转高德
    public LatLng toGcj02(LatLng sourceLatLng) {
        //从百度坐标系转换到高德坐标系
        CoordinateConverter converter = new CoordinateConverter(getBaseContext());
        // The source type is set before coord and convert; convert returns the point in AMap's
        // coordinate system.
        converter.from(CoordinateConverter.CoordType.BAIDU);
        converter.coord(sourceLatLng);
        return converter.convert();
    }


    @Override
    public void onInitNaviSuccess() {
        // strategy stays 0 if strategyConvert throws. Only the first of the five flags is set.
        int strategy = 0;
        try {
            strategy = mAMapNavi.strategyConvert(true, false, false, false, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        List<NaviLatLng> sLists = new ArrayList<>();
        sLists.add(new NaviLatLng(sGaode.latitude, sGaode.longitude));
        List<NaviLatLng> eLists = new ArrayList<>();
        eLists.add(new NaviLatLng(eGaode.latitude, eGaode.longitude));
        // A null waypoint list means a route straight from the single start to the single end.
        mAMapNavi.calculateDriveRoute(sLists, eLists, null, strategy);
    }

    //路径规划成功
    @Override
    public void onCalculateRouteSuccess() {
        super.onCalculateRouteSuccess();
        mAMapNavi.startNavi(1);//开始导航
    }

    /**
     * The codes are compared with the map_type extra; name is not read anywhere in this file.
     */
    public enum MapType {

        BAIDU("百度", 1), GAODE("高德", 2);

        private final String name;
        private final int code;


        MapType(String name, int code) {
            this.name = name;
            this.code = code;
        }

        public String getName() {
            return name;
        }

        public int getCode() {
            return code;
        }
    }
}
