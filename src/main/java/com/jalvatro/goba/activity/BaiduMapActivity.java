/*
 * Shows a map centred on the "lat"/"lng" intent extras and follows the device's position through
 * the shared LocationHelper singleton. Each location fix is stored as the walking start point,
 * drawn as the my-location marker, and passed through the handler so the satellite count is
 * refreshed on the main thread. Tapping a point of interest opens an info window, and its button
 * starts GaodeWalkRouteCalculateActivity with the latest fix as the start and the tapped point as
 * the end. Location requests begin in onCreate and again in onResume, and onPause stops them.
 */
package com.jalvatro.goba.activity;

import android.content.Intent;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.jalvatro.goba.R;
import com.jalvatro.goba.helper.LocationHelper;
import com.jalvatro.goba.model.MarkInfo;
import com.jalvatro.goba.util.ASRHelperBase;
import com.jalvatro.goba.util.BitmapDesUtil;
import com.jalvatro.goba.util.DisplayTrack;
import com.jalvatro.goba.util.GPSHelper;
import com.jalvatro.goba.util.OverlayHelper;

public class BaiduMapActivity extends FragmentActivity implements View.OnClickListener, BaiduMap.OnMapTouchListener, BaiduMap.OnMapClickListener, LocationHelper.LocationListener {

    private static final String TAG = BaiduMapActivity.class.getName();

    /**
     * The only message code handleMessage acts on; onReceiveLocation posts it after every fix.
     */
    private static final int TO_UPDATE_GPS_INFORMATION = 0x1001;

    private ASRHelperBase asrHelper;

    // 地图相关控件定义
    private MapView mMapView;
    private BaiduMap mBaiduMap;

    private ImageButton btnBack;
    private ImageButton btnEitherPlayOrPause;
    private TextView txtTopTitle;

    private Button btnBeginNavigate;

    private OverlayHelper mOverlayHelper;
    private CircleOptions circleOptions;

    private DisplayTrack displayTrack;

    private TextView textViewGPSSignalVaule;
    private ImageView imageViewGPS;

    /**
     * Start coordinates copied from the latest fix; they stay 0.0 until the first fix arrives, so
     * a route opened before then starts at 0,0.
     */
    private double sBaiduLat;
    private double sBaiduLng;
    /**
     * End coordinates, written by showPop when a point of interest is tapped and read later by the
     * pop-up button's listener.
     */
    private double eBaiduLat;
    private double eBaiduLng;

    private GPSHelper mGPSHelper;

    //媒体播放器
    private MediaPlayer mPlayer;

    private LocationHelper mLocationHelper;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, the main
     * thread, so handleMessage can touch views even when the fix is delivered elsewhere.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TO_UPDATE_GPS_INFORMATION:
                    //更新卫星相关信息，如卫星数量等
                    updateGPSInformation();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private MarkInfo markInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baidu_map);

        initView();
        //初始化地图
        initMapView();
        //初始化百度地图
        initBaiduMap();
        //初始化类
        initClass();
        //初始化定位
        initLocation();

        circleOptions = new CircleOptions();

        Intent intent = getIntent();
        // getExtras() must be non-null here and in initBaiduMap, or these calls throw
        // NullPointerException.
        String action = intent.getExtras().getString("action");

        if ("NORMAL_MAP".equals(action)) {
            txtTopTitle.setText("地图");
            initLocation();
        }

        getCurrentLocationPeriodically();
    }


    private void initView() {
        btnBack = (ImageButton) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);
        btnEitherPlayOrPause = (ImageButton) findViewById(R.id.btnEitherPlayOrPause);
        btnEitherPlayOrPause.setOnClickListener(this);
        txtTopTitle = (TextView) findViewById(R.id.txtTopTitle);

        textViewGPSSignalVaule = (TextView) findViewById(R.id.textViewGPSSignalVaule);
        imageViewGPS = (ImageView) findViewById(R.id.imageViewGPS);

        btnBeginNavigate = (Button) findViewById(R.id.btnBeginNavigate);
        btnBeginNavigate.setOnClickListener(this);

    }


    /**
     * 初始化地图
     */
    private void initMapView() {
        mMapView = (MapView) findViewById(R.id.bmapView);
        // Removes the MapView's child at index 1; this throws if the map view has fewer than two
        // children.
        mMapView.removeViewAt(1);
        mMapView.showZoomControls(false); //不显示缩放控件
    }

    /**
     * 方法：设定百度地图默认状态，如缩放等级等
     */
    private void initBaiduMap() {
        mBaiduMap = mMapView.getMap(); //获取地图实例
        //去除3D效果
        mBaiduMap.setBuildingsEnabled(false);
        mBaiduMap.setMyLocationEnabled(true);

        mBaiduMap.getUiSettings().setAllGesturesEnabled(true); //启用地图所有手势
        mBaiduMap.getUiSettings().setCompassEnabled(true);     //默认开启指南针

        // Sets an empty location record so the my-location layer has data before the first real
        // fix replaces it.
        MyLocationData data = new MyLocationData.Builder().build();
        mBaiduMap.setMyLocationData(data);

        mBaiduMap.setOnMapTouchListener(this);           //获得焦点时触发 所有手势
        mBaiduMap.setOnMapClickListener(this);           //点击时触发

        mBaiduMap.setMyLocationEnabled(true);           //设置地图是否显示地位信息

        //初始化地图级别
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(18));


        // Both "lat" and "lng" extras must be numeric strings; a missing extra throws
        // NullPointerException and text such as "abc" throws NumberFormatException.
        double lat = Double.valueOf(getIntent().getExtras().getString("lat").trim());
        double lng = Double.valueOf(getIntent().getExtras().getString("lng").trim());

        Log.e(TAG,"MapduMapActivity  lat="+lat+";lng="+lng);

        LatLng latLng = new LatLng(lat,lng);
        // Moves the centre to the given point at zoom 18, replacing the bare zoom set just above.
        MapStatusUpdate update = MapStatusUpdateFactory.newLatLngZoom(latLng, 18);
        mBaiduMap.setMapStatus(update);
    }


    /**
     * 方法：初始化所有类
     */
    private void initClass() {
        asrHelper = new ASRHelperBase(BaiduMapActivity.this); //初始化-语音识别类
        // OverlayHelper works on mBaiduMap, so it must be built after initBaiduMap.
        mOverlayHelper = new OverlayHelper(mBaiduMap);        //初始化-覆盖物类

        //初始化gps帮助类
        mGPSHelper = new GPSHelper(BaiduMapActivity.this);
    }


    /**
     * 方法：初始化定位（暂无操作）
     */
    private void initLocation() {
    }

    private void updateGPSInformation() {
        // A count of 0 switches the GPS icon to c_01_2; any other count only updates the text and
        // leaves the icon as it is.
        int signal = mGPSHelper.getSatelliteNum();
        Log.i(TAG, "时间：" + System.currentTimeMillis() + "，卫星信号为" + signal);
        textViewGPSSignalVaule.setText(signal + "");
        if (signal == 0) {
            imageViewGPS.setImageResource(R.drawable.c_01_2);
        }
    }

    private void updateMapCenter(LatLng latLng) {
        MapStatusUpdate update = MapStatusUpdateFactory.newLatLng(latLng);
        mBaiduMap.setMapStatus(update);
    }

    private void updateMapZoomLevel(float zoom) {
        MapStatusUpdate update = MapStatusUpdateFactory.zoomTo(16);
        mBaiduMap.setMapStatus(update);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                finish();
                break;
            case R.id.btnEitherPlayOrPause:
                break;
            case R.id.btnBeginNavigate:


                break;
            default:
                break;
        }
    }

    @Override
    public void onTouch(MotionEvent event) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        getCurrentLocationPeriodically();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Fixes stop while the screen is in the background; onResume starts them again.
        LocationHelper.getInstance().stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mPlayer != null) {
            mPlayer.release();
        }
        mGPSHelper.removeListener();
        mMapView.onDestroy();
    }

    /**
     * 方法：重写地图单击回应函数
     *
     * @param latLng 位置经纬度
     */
    @Override
    public void onMapClick(LatLng latLng) {
        // A tap on empty map closes any point-of-interest pop-up opened by showPop.
        mBaiduMap.hideInfoWindow();
    }

    @Override
    public boolean onMapPoiClick(MapPoi mapPoi) {
        // 显示弹窗（我想要跟着他走）
        showPop(mapPoi.getName().replace("\\", ""), mapPoi.getPosition());
        return false;
    }


    // 我要跟着他走的弹窗（标签，位置）
    private void showPop(String showName, LatLng latLng) {
        // The end point is saved in fields because the click listener below reads it only when the
        // button is pressed.
        eBaiduLat = latLng.latitude;
        eBaiduLng = latLng.longitude;
        View view = View.inflate(this, R.layout.popw_location_map_poi_tips, null);
        TextView tvTips = (TextView) view.findViewById(R.id.tv_location_tips);
        ImageView ivBtn = (ImageView) view.findViewById(R.id.iv_location_genwozou);
        ImageView xiaosanjiao = (ImageView) view.findViewById(R.id.iv_xiaosanjiao);
        xiaosanjiao.setAlpha(92);
        // 跟着他走
        ivBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mBaiduMap.hideInfoWindow();

                //跳到高德步行导航
                Intent intent = new Intent(BaiduMapActivity.this,GaodeWalkRouteCalculateActivity.class);

                // The start extras are read when the button is pressed, so they carry the latest
                // fix rather than the position at the time the pop-up opened.
                intent.putExtra(GaodeWalkRouteCalculateActivity.MAP_TYPE,GaodeWalkRouteCalculateActivity.MAP_TYPE_BAIDU);

                intent.putExtra(GaodeWalkRouteCalculateActivity.START_LAT,sBaiduLat);
                intent.putExtra(GaodeWalkRouteCalculateActivity.START_LNG,sBaiduLng);

                intent.putExtra(GaodeWalkRouteCalculateActivity.END_LAT,eBaiduLat);
                intent.putExtra(GaodeWalkRouteCalculateActivity.END_LNG,eBaiduLng);

                startActivity(intent);

            }
        });
        // 提示文本框背景（透明）
        tvTips.getBackground().setAlpha(70);
        tvTips.setText(showName);
        // 弹窗位置坐标
        LatLng pt = new LatLng(latLng.latitude, latLng.longitude);
        // 将地理坐标(sll)转为屏幕坐标（px）
        Point point = mBaiduMap.getProjection().toScreenLocation(pt);    // the X,Y position where you want to place your View.
        point.y -= 47;                // the height of your custom View.
        // 将传过来的地理坐标转为屏幕坐标，并自动设置偏移量（如果view要展示的话）为“location在view的底部中间”。将屏幕坐标转为地理坐标
        InfoWindow mInfoWindow = new InfoWindow(view, pt, -10);
        mBaiduMap.showInfoWindow(mInfoWindow);

    }

    /**
     * Each call sets high-accuracy mode with GPS on and a 3000 ms scan span, so a fix arrives
     * about every 3 s in bd09ll coordinates. It then registers this activity on the singleton,
     * which replaces any listener set before.
     */
    private void getCurrentLocationPeriodically() {
        LocationHelper mLocationHelper = LocationHelper.getInstance();
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//可选，默认高精度，设置定位模式，高精度，低功耗，仅设备
        option.setOpenGps(true);//可选，默认false,设置是否使用gps
        option.setCoorType("bd09ll");//可选，默认gcj02，设置返回的定位结果坐标系
        option.setPriority(LocationClientOption.NetWorkFirst);//可选，设置定位优先级
        int span = 3000;//刷新时间
        option.setScanSpan(span);//可选，刷新频率 也就是定位频率
        mLocationHelper.setLocationOption(option);
        mLocationHelper.setLocationListener(this);
        mLocationHelper.start();
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        // These coordinates become the route start in showPop's listener.
        sBaiduLat = location.getLatitude();
        sBaiduLng = location.getLongitude();
        // The view update is handed to the handler; the map calls below run directly in this
        // callback.
        handler.sendEmptyMessage(TO_UPDATE_GPS_INFORMATION);
        // Uses the fix's accuracy radius and heading so the marker shows its error circle and
        // direction.
        MyLocationData locData = new MyLocationData.Builder().accuracy(location.getRadius()).direction(location.getDirection()).latitude(location.getLatitude()).longitude(location.getLongitude()).build();
        mBaiduMap.setMyLocationData(locData);
        //设置自定义图表
        mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, BitmapDesUtil.marker_loc_normal));

    }


}
