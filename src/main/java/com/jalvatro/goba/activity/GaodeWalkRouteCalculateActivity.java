/*
 * Runs walking navigation between start and end points from intent extras, converting them from
 * Baidu coordinates when map_type is 1. It posts EventBusNaviBean(true) on creation and
 * EventBusNaviBean(false) from finish, so subscribers are told when navigation begins and ends.
 * After navigation init succeeds it requests a walk route and starts navigation once the route is
 * calculated. When a navigation text contains the end phrase, the screen closes after a 2.5-second
 * delay.
 */
package com.jalvatro.goba.activity;

import android.os.Bundle;

import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.AMapNaviView;
import com.amap.api.navi.model.NaviLatLng;
import com.jalvatro.goba.R;
import com.jalvatro.goba.model.EventBusNaviBean;

import org.greenrobot.eventbus.EventBus;

/**
 * 步导:
 * 起终点坐标按需由百度转高德，再规划路线
 */

public class GaodeWalkRouteCalculateActivity extends GaodeMapBaseActivity {


    /**
     * 地图类型
     * MAP_TYPE_BAIDU：百度 ； MAP_TYPE_GAODE：高德
     */
    public static final String MAP_TYPE = "map_type";
    /**
     * Compared with the map_type extra. Unlike the driving screen, a missing extra (0) matches
     * neither value and leaves the points unset.
     */
    public final static int MAP_TYPE_BAIDU = 1;
    public final static int MAP_TYPE_GAODE = 2;

    /**
     * 起点 lat 与lng
     */
    public static final String START_LAT = "start_lat";
    /**
     * Each coordinate is read with a default of 0.0 when the extra is absent.
     */
    public static final String START_LNG = "start_lng";

    /**
     * 终点 lat 与lng
     */
    public static final String END_LAT = "endlat";
    public static final String END_LNG = "end_lng";

    private double sLat;
    private double sLng;
    private double eLat;
    private double eLng;

    private LatLng sBaidu;
    private LatLng eBaidu;
    private LatLng sGaode;
    private LatLng eGaode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gaode_navi);
        mAMapNaviView = (AMapNaviView) findViewById(R.id.navi_view);
        mAMapNaviView.onCreate(savedInstanceState);
        mAMapNaviView.setAMapNaviViewListener(this);
        mAMapNaviView.getMap().getUiSettings().setLogoBottomMargin(-50);//去掉左下角logo
        // Posted before initData, paired with the false event sent from finish.
        EventBus.getDefault().post(new EventBusNaviBean(true));//正在导航中
        initData();
    }

    private void initData() {
        int type = getIntent().getIntExtra(MAP_TYPE, 0);

        sLat = getIntent().getDoubleExtra(START_LAT, 0.0);
        sLng = getIntent().getDoubleExtra(START_LNG, 0.0);
        eLat = getIntent().getDoubleExtra(END_LAT, 0.0);
        eLng = getIntent().getDoubleExtra(END_LNG, 0.0);

        if (type == MAP_TYPE_BAIDU) {
            sBaidu = new LatLng(sLat, sLng);
            eBaidu = new LatLng(eLat, eLng);
            sGaode = toGcj02(sBaidu);
            eGaode = toGcj02(eBaidu);
        } else if (type == MAP_TYPE_GAODE) {//高德地图
            sGaode = new LatLng(sLat, sLng);
            eGaode = new LatLng(eLat, eLng);
        }

    }

    /**
     * 百度地图转高德地图
     */
    public LatLng toGcj02(LatLng sourceLatLng) {
        //从百度坐标系转换到高德坐标系
        CoordinateConverter converter = new CoordinateConverter(getBaseContext());
        converter.from(CoordinateConverter.CoordType.BAIDU);
        converter.coord(sourceLatLng);
        return converter.convert();
    }

    @Override
    public void onInitNaviSuccess() {
        // Walk routing takes one start point and one end point directly, with no lists or
        // strategy.
        super.onInitNaviSuccess();
        mAMapNavi.calculateWalkRoute(new NaviLatLng(sGaode.latitude, sGaode.longitude), new NaviLatLng(eGaode.latitude, eGaode.longitude));
    }

    //路径规划成功
    @Override
    public void onCalculateRouteSuccess() {
        super.onCalculateRouteSuccess();
        mAMapNavi.startNavi(1);//开始导航
    }

    /**
     * 页面跳转及关闭：
     * 到达目的地
     */
    @Override
    public void onGetNavigationText(int type, String text) {
        // The end of navigation is detected by text content. A new thread sleeps 2500 ms and then
        // calls finish, so the screen closes after a delay instead of at once.
        if (text.contains("导航结束")) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(2500);
                        GaodeWalkRouteCalculateActivity.this.finish();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }).start();

        }
        // The superclass still receives every text, including the end phrase.
        super.onGetNavigationText(type, text);
    }

    @Override
    public void finish() {
        // Because finish is overridden here, the false event goes out from the delayed close above
        // and from any other call to finish.
        EventBus.getDefault().post(new EventBusNaviBean(false));//导航结束
        super.finish();
    }
}
