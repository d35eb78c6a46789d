/*
 * Runs a live tour of one scenic area. The launching intent supplies the area's id, its name and a
 * starting coordinate. Three asynchronous requests then fetch the area's points, routes and
 * outline. The points feed ConstantlyTourHelper and its markers, and once points and routes have
 * both arrived, the first route is handed to that helper at most once. Each location fix from the
 * shared AMapLocationHelper moves the position circle and icon and goes to the helper's geofence
 * check, and a non-null result is spoken. A two-page menu of check boxes shows or hides marker
 * categories through AMapOverlayHelper2, and a button starts walking navigation to endPoint.
 */
package com.jalvatro.goba.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalvatro.goba.R;
import com.jalvatro.goba.config.Config;
import com.jalvatro.goba.helper.AMapLocationHelper;
import com.jalvatro.goba.helper.AMapOverlayHelper2;
import com.jalvatro.goba.helper.ConstantlyTourHelper;
import com.jalvatro.goba.model.RouteLine;
import com.jalvatro.goba.model.ScenicInfo;
import com.jalvatro.goba.model.SubScenicPointInfo;
import com.jalvatro.goba.type.MarkType;
import com.jalvatro.goba.util.ASRHelperBase;
import com.jalvatro.goba.util.ExtUtils;
import com.jalvatro.goba.util.OkHttpClientManager;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实时导览地图：按用户的真实定位导览，进入景点围栏时播报介绍，离开时播报下一个景点并提供步行导航
 */
public class ConstantlyTourMapActivity extends FragmentActivity implements
        AMapLocationHelper.AMapLocationListener, ASRHelperBase.ASRHelperResultListener,
        View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private static final String TAG = ConstantlyTourMapActivity.class
            .getSimpleName();
    private MapView mMapView = null;
    private AMap aMap = null;
    private AMapLocationHelper aMapLocationHelper = null;
    private ConstantlyTourHelper constantlyTourHelper = null;
    private AMapOverlayHelper2 aMapOverlayHelper = null;
    /** 语音助手 */
    private ASRHelperBase asrHelper;
    /**
     * mCircle and mLocMarker are created together on the first good fix, so a null mLocMarker
     * means no position has been drawn yet.
     */
    private Circle mCircle;
    private Marker mLocMarker;
    /** 最近一次定位，步行导航的起点 */
    private LatLng myLocation;
    private ImageButton btnBack;
    private ImageButton btnToggleMenuVisiable_20;
    private Button btnNavigation;
    private TextView tvTopTitle;

    /**
     * Both lists start empty and are only appended to by the response callbacks. setLine waits
     * until each has at least one entry.
     */
    private List<RouteLine> lines = new ArrayList<RouteLine>();
    private List<SubScenicPointInfo> pointInfos = new ArrayList<SubScenicPointInfo>();
    /**
     * Filled by ScenicInfoCallback from the outline string, with the two numbers swapped into
     * latitude, longitude order. It is also used by setLine to fit the camera.
     */
    private List<LatLng> scenicOutLineLngs = new ArrayList<LatLng>();
    /**
     * Guards setLine so the first route is set once, whichever of the two callbacks arrives
     * second.
     */
    private boolean isSetLine = false;
    private String scenicID;
    private String scenicName;

    /** 下拉菜单 */
    private List<View> menuPagerViews;
    /**
     * Exactly two page layouts; findMenuView searches only these two when looking up a control.
     */
    private int[] menuViewPagerIDs = {
            R.layout.constantly_tour_menu_viewpager_layout_1,
            R.layout.constantly_tour_menu_viewpager_layout_2};
    /**
     * settingMenu looks up each of these ids on the pages and registers onCheckedChanged for it,
     * and onCheckedChanged has a case for each one.
     */
    private int[] menuBoxIDs = {R.id.chb_must_play_point, R.id.chb_all_play_point,
            R.id.chb_time, R.id.chb_pass, R.id.chb_ticket_office, R.id.chb_toilet,
            R.id.chb_park, R.id.chb_restaurant, R.id.chb_hotel, R.id.chb_shopping,
            R.id.chb_tour_car, R.id.chb_consultation, R.id.chb_rest, R.id.chb_supervise,
            R.id.chb_cable_station};
    private List<CheckBox> menuBoxes = new ArrayList<CheckBox>();
    private CheckBox chbMustplayPoint, chbAllPlayPoint;
    private ViewPager menuViewPager;
    /**
     * True means the menu pager is hidden, so the first toggle tap shows it.
     */
    private boolean isHideMenu = true;

    /** 下一个景点（由 ConstantlyTourHelper 设置），步行导航的终点 */
    private LatLng endPoint;
    /**
     * Used only in the navigation button's label, so it must be set before setNavigation is
     * called.
     */
    private String endPointName;
    private boolean isNavigation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_constantly_tour_map);
        mMapView = (MapView) findViewById(R.id.map);
        // The map view must get onCreate before initAMap calls getMap. It then receives every
        // lifecycle call below.
        mMapView.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // lat and lng arrive as string extras and must parse as numbers. They only position the
        // first camera view, at zoom 14.
        double lat = Double.valueOf(intent.getExtras().getString("lat"));
        double lng = Double.valueOf(intent.getExtras().getString("lng"));
        scenicID = intent.getStringExtra("id");
        // scenicName is read before initView, which puts it into the title.
        scenicName = intent.getStringExtra("scenicName");

        // Order matters: initAMap creates aMap, initClass hands it to the helpers, and the
        // requests come last because their callbacks use those helpers.
        initView();
        initAMap();
        initClass();

        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 14));
        getNetPoint();
        getNetLine();
        getScenicInfo();
    }

    private void initView() {
        btnBack = (ImageButton) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);
        btnToggleMenuVisiable_20 = (ImageButton) findViewById(R.id.btnToggleMenuVisiable_20);
        btnToggleMenuVisiable_20.setOnClickListener(this);
        btnNavigation = (Button) findViewById(R.id.btnNavigation);
        btnNavigation.setOnClickListener(this);
        tvTopTitle = (TextView) findViewById(R.id.txtTopTitle);
        tvTopTitle.setText("实时导览:" + scenicName);
        settingMenu();
    }

    /**
     * 初始化AMap对象并开始定位
     */
    private void initAMap() {
        if (aMap == null) {
            aMap = mMapView.getMap();
        }
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.getUiSettings().setRotateGesturesEnabled(false);
        // The location helper is an app-wide singleton holding one listener, so this page replaces
        // any earlier listener. startLocation does nothing if the client is already running.
        aMapLocationHelper = AMapLocationHelper.getInstance(this);
        aMapLocationHelper.setaMapLocationListener(this);
        aMapLocationHelper.startLocation();
    }

    /**
     * 初始化类；ConstantlyTourHelper 须以本页面为 Context
     */
    private void initClass() {
        asrHelper = new ASRHelperBase(this);
        asrHelper.setASRHelperResultListener(this);
        aMapOverlayHelper = new AMapOverlayHelper2(this, aMap);
        constantlyTourHelper = new ConstantlyTourHelper(this, aMap, asrHelper,
                aMapOverlayHelper);
    }

    /**
     * 景点和线路都到达后设置第一条线路（只设置一次）
     */
    private void setLine() {
        // Called from both the point and the line callbacks. For example, if lines arrive first,
        // that call fails the size check and the later point callback performs the setup.
        if (pointInfos.size() > 0 && lines.size() > 0 && !isSetLine) {
            isSetLine = true;
            // 线路规划完成的监听须在设置线路之前
            constantlyTourHelper.setSearchRouteProgressListener(new ConstantlyTourHelper.SearchRouteProgressListener() {
                @Override
                public void onFinish() {
                    Log.i(TAG, "线路规划完成");
                }
            });
            constantlyTourHelper.setFirstSetLine(true);
            // Only the first route is used. The camera is then fitted to whatever outline points
            // have been parsed so far.
            constantlyTourHelper.setLinePoint(lines.get(0));
            aMapOverlayHelper.setProperCamera(scenicOutLineLngs);
        }
    }

    private void getScenicInfo() {
        // The area name, not the id, is the lookup key here; the response goes to
        // ScenicInfoCallback.
        OkHttpClientManager.getAsyn(Config.SrvIp
                        + "/TourGuide/getScenicInfoByName?scenicName=" + scenicName,
                new ScenicInfoCallback());
    }

    private void getNetPoint() {
        OkHttpClientManager.getAsyn(Config.SrvIp
                        + "/TourGuide/getPointsByScenicId?scenicId=" + scenicID,
                new PointInfoResultCallback());
    }

    private void getNetLine() {
        OkHttpClientManager.getAsyn(Config.SrvIp
                        + "/TourGuide/getLineByScenicId?scenicId=" + scenicID,
                new LineInfoResultCallback());
    }

    /**
     * 每次定位：画出位置，交给围栏计算；刚进入景点或出入口的围栏时播报它的介绍
     */
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // A null location or a non-zero error code leaves the drawn position and the geofence
        // state untouched; errors are only logged.
        if (aMapLocation != null) {
            if (aMapLocation.getErrorCode() == 0) {
                myLocation = new LatLng(aMapLocation.getLatitude(),
                        aMapLocation.getLongitude());
                // The first good fix creates the circle and the icon. Later fixes move both and
                // reset the circle radius to the new accuracy in meters.
                if (mLocMarker == null) {
                    addCircle(myLocation, aMapLocation.getAccuracy());// 添加定位精度圆
                    addMarker(myLocation);// 添加定位图标
                } else {
                    mCircle.setCenter(myLocation);
                    mCircle.setRadius(aMapLocation.getAccuracy());
                    mLocMarker.setPosition(myLocation);
                }
                // A non-null result starts speaking that point's intro immediately.
                SubScenicPointInfo pointInfo = constantlyTourHelper.computeGeoFence(myLocation);
                if (pointInfo != null) {
                    asrHelper.startSpeaking(pointInfo.getIntro());
                }
            } else {
                Log.e(TAG, "location Error, ErrCode:"
                        + aMapLocation.getErrorCode() + ", errInfo:"
                        + aMapLocation.getErrorInfo());
            }
        }
    }

    /**
     * 往地图上添加定位精度圆
     */
    private void addCircle(LatLng latlng, double radius) {
        CircleOptions options = new CircleOptions();
        options.strokeWidth(1f);
        // A fill alpha of 10 out of 255 leaves the map visible through the circle, while the
        // stroke uses alpha 180.
        options.fillColor(Color.argb(10, 0, 0, 180));
        options.strokeColor(Color.argb(180, 3, 145, 255));
        options.center(latlng);
        options.radius(radius);
        mCircle = aMap.addCircle(options);
    }

    /**
     * 往地图上添加定位图标
     */
    private void addMarker(LatLng latlng) {
        Bitmap bMap = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.icon_map_locate_mode_normal_havespeed);
        MarkerOptions options = new MarkerOptions();
        options.icon(BitmapDescriptorFactory.fromBitmap(bMap));
        // Centres the icon on the position.
        options.anchor(0.5f, 0.5f);
        options.position(latlng);
        mLocMarker = aMap.addMarker(options);
    }

    private void addOutLine(List<LatLng> latLngs) {
        // A 7-pixel dotted line through the points in the order given; a polyline does not join
        // its last point back to its first.
        aMap.addPolyline(new PolylineOptions().addAll(latLngs).width(7)
                .setDottedLine(true).color(Color.parseColor("#046363")));
    }

    /**
     * onClick reads these coordinates, so endPoint must be set before the navigation button is
     * tapped.
     */
    public void setEndPoint(LatLng endPoint) {
        this.endPoint = endPoint;
    }

    public void setEndPointName(String endPointName) {
        this.endPointName = endPointName;
    }

    /**
     * 打开导航时显示去下一个景点的步行导航按钮
     */
    public void setNavigation(boolean navigation) {
        // The label uses endPointName as it is at this moment; a later name change shows only
        // after the next call.
        isNavigation = navigation;
        btnNavigation.setText("步行导航:" + endPointName);
        btnNavigation.setVisibility(isNavigation ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnBack:
                finish();
                break;
            case R.id.btnToggleMenuVisiable_20:
                isHideMenu = !isHideMenu;
                menuViewPager.setVisibility(isHideMenu ? View.GONE : View.VISIBLE);
                break;
            // 从当前位置步行导航到下一个景点（高德坐标）
            case R.id.btnNavigation:
                // Walking navigation from myLocation to endPoint in AMap coordinates. It needs at
                // least one good fix and a target to have been set.
                Intent intent = new Intent(this, GaodeWalkRouteCalculateActivity.class);
                intent.putExtra(GaodeWalkRouteCalculateActivity.MAP_TYPE, GaodeWalkRouteCalculateActivity.MAP_TYPE_GAODE);
                intent.putExtra(GaodeWalkRouteCalculateActivity.START_LAT, myLocation.latitude);
                intent.putExtra(GaodeWalkRouteCalculateActivity.START_LNG, myLocation.longitude);
                intent.putExtra(GaodeWalkRouteCalculateActivity.END_LAT, endPoint.latitude);
                intent.putExtra(GaodeWalkRouteCalculateActivity.END_LNG, endPoint.longitude);
                startActivity(intent);
                break;
            // 取消勾选会隐藏各自的标注
            case R.id.btn_reset_all:
                // Each setChecked(false) that changes a box runs onCheckedChanged, which hides
                // that category. Boxes that are already clear fire nothing.
                for (CheckBox checkBox : menuBoxes) {
                    checkBox.setChecked(false);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 必玩景点与全部景点互斥；其余各项显示或隐藏一类标注
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // type stays null until a case sets it. Must-play and time return early because they use
        // their own show and hide calls.
        MarkType type = null;
        switch (compoundButton.getId()) {
            case R.id.chb_must_play_point:
                if (isChecked) {
                    // Unchecking the other box re-enters this method for it before the show below.
                    // For example, checking must-play while all-play is on first hides all
                    // SCENIC_POINT markers, then shows the must-play ones.
                    chbAllPlayPoint.setChecked(false);
                    aMapOverlayHelper.showMarkerMust(MarkType.SCENIC_POINT);
                } else {
                    aMapOverlayHelper.hiddenMarkerMust(MarkType.SCENIC_POINT);
                }
                return;
            case R.id.chb_all_play_point:
                if (isChecked) {
                    // In the same way, this hides the must-play markers by re-entry; the break
                    // then reaches showMarkByType(SCENIC_POINT).
                    chbMustplayPoint.setChecked(false);
                }
                type = MarkType.SCENIC_POINT;
                break;
            case R.id.chb_time:
                if (isChecked) {
                    aMapOverlayHelper.showMarkByTime();
                } else {
                    aMapOverlayHelper.hiddenMarkByTime();
                }
                return;
            case R.id.chb_pass:
                type = MarkType.GATE;
                break;
            case R.id.chb_ticket_office:
                type = MarkType.TICKET;
                break;
            case R.id.chb_toilet:
                type = MarkType.TOILET;
                break;
            case R.id.chb_park:
                type = MarkType.PARK;
                break;
            case R.id.chb_restaurant:
                type = MarkType.RESTAURANT;
                break;
            case R.id.chb_hotel:
                type = MarkType.HOTEL;
                break;
            case R.id.chb_shopping:
                type = MarkType.SHOPPING;
                break;
            case R.id.chb_tour_car:
                type = MarkType.TOUR_BUS;
                break;
            case R.id.chb_consultation:
                type = MarkType.CONSULTATION;
                break;
            case R.id.chb_rest:
                type = MarkType.REST;
                break;
            case R.id.chb_supervise:
                type = MarkType.SUPERVISE;
                break;
            case R.id.chb_cable_station:
                type = MarkType.CABLEWAY;
                break;
        }
        // Shared show and hide for every category box that reached the break.
        if (isChecked) {
            aMapOverlayHelper.showMarkByType(type);
        } else {
            aMapOverlayHelper.hiddenMarkByType(type);
        }
    }

    /**
     * 两页菜单（与模拟导游共用）
     */
    private void settingMenu() {
        menuViewPager = (ViewPager) findViewById(R.id.constantly_tour_viewPager);
        menuPagerViews = new ArrayList<View>();
        for (int i = 0; i < menuViewPagerIDs.length; i++) {
            // Pages are inflated without a parent so the adapter can add them to the pager and
            // remove them.
            menuPagerViews.add(LayoutInflater.from(this).inflate(menuViewPagerIDs[i], null));
        }
        for (int id : menuBoxIDs) {
            // Lookups work before the adapter is set because the page views already exist, only
            // detached.
            CheckBox checkBox = (CheckBox) findMenuView(id);
            checkBox.setOnCheckedChangeListener(this);
            menuBoxes.add(checkBox);
        }
        // These are the same objects as in menuBoxes, kept separately for the mutual exclusion in
        // onCheckedChanged.
        chbMustplayPoint = (CheckBox) findMenuView(R.id.chb_must_play_point);
        chbAllPlayPoint = (CheckBox) findMenuView(R.id.chb_all_play_point);
        findMenuView(R.id.btn_reset_all).setOnClickListener(this);
        menuViewPager.setAdapter(new MyMenuPagerAdapter());
    }

    /**
     * Searches page 0, then page 1, and returns null if neither page has the id.
     */
    private View findMenuView(int id) {
        View view = menuPagerViews.get(0).findViewById(id);
        return view != null ? view : menuPagerViews.get(1).findViewById(id);
    }

    /**
     * Serves the same pre-inflated views every time rather than creating new ones. The page object
     * is the view itself, so isViewFromObject compares identity.
     */
    class MyMenuPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return menuPagerViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(menuPagerViews.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(menuPagerViews.get(position), 0);
            return menuPagerViews.get(position);
        }
    }

    @Override
    public void speakingBegin(String speakString) {
    }

    @Override
    public void speakingCompleted(Bundle bundle) {
    }

    @Override
    public void returnResult(String result) {
    }

    @Override
    public void stopSpeaking() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onStop() {
        // Cuts speech when the page is hidden. Location updates keep arriving until onDestroy, so
        // onLocationChanged can still call startSpeaking meanwhile.
        asrHelper.shutUpNow();
        super.onStop();
    }

    /**
     * 关闭页面即停止定位，不再计算围栏和播报
     */
    @Override
    protected void onDestroy() {
        // Stops the shared location client. The singleton still holds this page as its listener
        // until another caller replaces it.
        aMapLocationHelper.stopLocation();
        mMapView.onDestroy();
        asrHelper.shutUpNow();
        super.onDestroy();
    }

    private class PointInfoResultCallback extends
            OkHttpClientManager.ResultCallback<String> {
        @Override
        public void onError(Request request, Exception e) {
            ExtUtils.errorLog(TAG, request.urlString() + e.getMessage());
        }

        @Override
        public void onResponse(String response) {
            try {
                // Expects an object whose data field is an array, and Gson maps each element to
                // SubScenicPointInfo; only JSONException is caught.
                JSONArray jsonArray = new JSONObject(response).getJSONArray("data");
                List<SubScenicPointInfo> list = new Gson().fromJson(
                        jsonArray.toString(),
                        new TypeToken<List<SubScenicPointInfo>>() {
                        }.getType());
                // The helper is initialised with the whole accumulated list, then markers are
                // added, then setLine is tried.
                pointInfos.addAll(list);
                constantlyTourHelper.init(pointInfos);
                constantlyTourHelper.addMarker();
                setLine();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private class LineInfoResultCallback extends
            OkHttpClientManager.ResultCallback<String> {
        @Override
        public void onError(Request request, Exception e) {
            ExtUtils.errorLog(TAG, request.urlString() + e.getMessage());
        }

        @Override
        public void onResponse(String response) {
            try {
                JSONArray jsonArray = new JSONObject(response).getJSONArray("data");
                List<RouteLine> list = new Gson().fromJson(jsonArray.toString(),
                        new TypeToken<List<RouteLine>>() {
                        }.getType());
                lines.addAll(list);
                setLine();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 景区轮廓为 "lng,lat|lng,lat|..."，经度在前，画成虚线
     */
    private class ScenicInfoCallback extends OkHttpClientManager.ResultCallback<String> {
        @Override
        public void onError(Request request, Exception e) {
            ExtUtils.errorLog(TAG, request.urlString() + e.getMessage());
        }

        @Override
        public void onResponse(String response) {
            try {
                // Only the first element of data is used. An empty array or an empty outline
                // leaves nothing drawn.
                JSONArray jsonArray = new JSONObject(response).getJSONArray("data");
                if (jsonArray.length() > 0) {
                    ScenicInfo scenicInfo = new Gson().fromJson(jsonArray.getJSONObject(0).toString(), ScenicInfo.class);
                    if (scenicInfo.getOutline() != null && scenicInfo.getOutline().length() > 0) {
                        // Example: "116.39,39.90|116.40,39.91" gives LatLng(39.90, 116.39) and
                        // LatLng(39.91, 116.40). A piece without a comma is skipped.
                        for (String s : scenicInfo.getOutline().split("\\|")) {
                            String[] splitLatlng = s.split(",");
                            if (splitLatlng.length > 1) {
                                scenicOutLineLngs.add(new LatLng(Double.valueOf(splitLatlng[1]),
                                        Double.valueOf(splitLatlng[0])));
                            }
                        }
                    }
                }
                if (scenicOutLineLngs.size() > 0) {
                    addOutLine(scenicOutLineLngs);
                }
            } catch (JSONException | NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }
}
