/*
 * Runs a simulated tour-guide screen for one scenic area. On creation it centres the map on the
 * coordinates from the intent and sends three asynchronous requests, for the area's points, its
 * lines and its outline. Once both the points and the lines have arrived, setLine gives the first
 * line to PublicAMapHelper2. That helper moves a simulated marker along the line and reports back
 * through onMarkerMove, where the activity pauses at the start point, announces arrivals and keeps
 * the marker on screen. Typed or spoken questions appear in a four-slot chat strip and go to an
 * FAQ endpoint, and faqAction turns each reply into speech, a trip, a walking-time answer or a
 * layer change. Menu checkboxes show or hide marker layers through onCheckedChanged, and voice
 * show/hide commands tick the same boxes.
 */
package com.jalvatro.goba.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.bingoogolapple.photopicker.activity.BGAPhotoPreviewActivity;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkRouteResult;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalvatro.goba.R;
import com.jalvatro.goba.config.Config;
import com.jalvatro.goba.helper.AMapLocationHelper;
import com.jalvatro.goba.helper.AMapOverlayHelper2;
import com.jalvatro.goba.helper.PublicAMapHelper2;
import com.jalvatro.goba.helper.SearchHelper;
import com.jalvatro.goba.helper.SensorEventHelper;
import com.jalvatro.goba.helper.SimpleBaseAdapter;
import com.jalvatro.goba.model.RouteLine;
import com.jalvatro.goba.model.ScenicInfo;
import com.jalvatro.goba.model.SubScenicImg;
import com.jalvatro.goba.model.SubScenicPointInfo;
import com.jalvatro.goba.type.MarkType;
import com.jalvatro.goba.util.ASRHelperBase;
import com.jalvatro.goba.util.DeviceUtil;
import com.jalvatro.goba.util.ExtUtils;
import com.jalvatro.goba.util.GsonUtils;
import com.jalvatro.goba.util.OkHttpClientManager;
import com.jalvatro.goba.util.ShareUtils;
import com.jalvatro.goba.util.SharedPreferencesUtil;
import com.jalvatro.goba.util.amap.AMapUtil;
import com.jalvatro.goba.util.amap.RouteOverlay;
import com.jalvatro.goba.widget.MarqueeText;
import com.squareup.okhttp.Request;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoopsycheTourMapAcitvity extends FragmentActivity implements
        AMapLocationHelper.AMapLocationListener, LocationSource,
        ASRHelperBase.ASRHelperResultListener, View.OnClickListener,
        PublicAMapHelper2.OnMarkerMoveListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Index of the right-hand entry in the array returned by TextView.getCompoundDrawables(),
     * which is ordered left, top, right, bottom. The chat touch listeners use it to find the edit
     * icon that setChatData puts on user lines.
     */
    private static final int DRAWABLE_RIGHT = 2;
    private static final String TAG = NoopsycheTourMapAcitvity.class
            .getSimpleName();
    private MapView mMapView = null;
    private AMap aMap = null;
    private AMapLocationHelper aMapLocationHelper = null;
    private SensorEventHelper mSensorHelper;
    private LocationSource.OnLocationChangedListener mListener = null;
    private PublicAMapHelper2 publicAMapHelper = null;
    private AMapOverlayHelper2 aMapOverlayHelper = null;
    /**
     * Stays false until the first valid fix. onLocationChanged uses it to create the accuracy
     * circle and the location marker once, and after that only moves them.
     */
    private boolean mFirstFix = false;
    /**
     * Accuracy circle around the device position. addCircle creates it on the first fix, and later
     * fixes re-centre and resize it.
     */
    private Circle mCircle;
    /**
     * Marker for the device position. The sensor helper rotates it, and because onPause drops that
     * helper, onResume gives the marker back to the new one.
     */
    private Marker mLocMarker;
    /**
     * Title that addMarker gives to the device-position marker. Scenic-point markers instead carry
     * a SubScenicPointInfo object.
     */
    public static final String LOCATION_MARKER_FLAG = "mylocation";
    // 当前Marker
    private Marker currentMarker = null;
    /**
     * A single info-window view, inflated on first use and shared by every marker. render rebinds
     * it each time, and speakingBegin and speakingCompleted update its play button.
     */
    private View popup = null;
    // 开始结束按钮
    private ImageView btnStartOrStop;
    private ImageButton btnBack;
    /**
     * True while the start/stop button shows the start image. A click starts the simulated walk
     * when it is true and stops the walk when it is false, and an arrival sets it back to true.
     */
    private boolean isStart = true;
    private boolean isSpeaking = false;
    private TextView tvTopTitle;
    /**
     * 到达目标
     */
    private Marker toMarker = null;
    /**
     * Set to true whenever a line is set or picked. The first move callback on that line clears
     * it, stops the walk at the start point and speaks that point's intro.
     */
    private boolean isFirst = true;
    private ListView listViewLine;
    private LineViewAdapter lineViewAdapter;

    private AlertDialog dialog;
    /**
     * Tour lines from the server. The list is only ever appended to, so index 0 is the default
     * line and positions match the rows of the line dialog.
     */
    private List<RouteLine> lines = new ArrayList<RouteLine>();
    /**
     * All points of the area as the server returned them. faqAction searches this list by exact
     * name to find a destination.
     */
    private List<SubScenicPointInfo> pointInfos = new ArrayList<SubScenicPointInfo>();
    // 输入框
    private EditText etInput;
    private ImageButton btnSendSMS;
    private ImageView ivArc;
    private ImageButton btnSwitch;
    private ImageButton btnAdd;
    private ImageButton btnToggleMenuVisiable_20;
    private ImageButton noopsyche_tour_share;
    /** 是否输入问题 */
    private boolean isTextInput = false;
    /** 下拉菜单组件 */
    private CheckBox chbMustplayPoint, chbAllPlayPoint, chbTime, chbShopping,
            chbPhotographyPoint, chbTourCar, chbToilet, chbPass, chbPark,
            chbTicketOffice, chbHotel, chbRestaurant;
    private CheckBox chbLine, chbPeople, chbConsultation, chbSimulation,
            chbRest, chbCableStation, chbSupervise;
    private TextView tv_chat1, tv_chat2, tv_chat3, tv_chat4;
    /**
     * Texts of the four chat lines, oldest first. A null entry is an empty slot; setChatData fills
     * empty slots before it starts shifting.
     */
    private String[] datas = new String[4];
    private AlertDialog loadingDialog;
    private AVLoadingIndicatorView loading;

    /**
     * Outline of the area parsed by ScenicInfoCallback. It is drawn as a dashed polyline, and
     * setLine fits the camera to it.
     */
    private List<LatLng> scenicOutLineLngs = new ArrayList<LatLng>();

    /**
     * Guards setLine so that the default line and the greeting are set once only, even though both
     * the point response and the line response call it.
     */
    private boolean isSetLine = false;
    /**
     * Index into lines of the line picked in the dialog, 0 until the user picks one.
     * LineViewAdapter highlights this row.
     */
    private int selectedLineNumber = 0;

    private SearchHelper searchHelper;
    private LinearLayout lyChat;

    private String scenicID;

    private String scenicName;
    private ScenicInfo scenicInfo;
    /** 语音相关 */
    private LinearLayout linearLayoutSpeaking;
    private ImageView ivSpeakingAnimation;
    private TextView txtTips;
    private ImageButton btnHelp;
    /** 设置相关 */
    private ImageButton btnResetAll;
    private ImageButton btnAdjustVolume;

    /** 语音识别助手 */
    private ASRHelperBase asrHelper;
    /** 提问相关问题 */
    private String faqActionDistance;// 距离
    private String faqActionDuration;// 时间
    private String faqChatMessage;// 对话

    private List<View> menuPagerViews;
    /**
     * Layouts of the two menu pages, in page order. settingMenu looks up one set of checkboxes on
     * page 0 and a different set on every later page, so this order must match the layouts.
     */
    private int[] menuViewPagerIDs = {
            R.layout.constantly_tour_menu_viewpager_layout_1,
            R.layout.constantly_tour_menu_viewpager_layout_2};
    private ViewPager menuViewPager;
    /**
     * True while the menu pager is hidden. toggleMenuVisible flips it together with the pager's
     * visibility, and map taps, marker taps and the back key use it to close an open menu.
     */
    private boolean isHideMenu = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_noopsyche_tour_map_acitvity);
        mMapView = (MapView) findViewById(R.id.map);
        // MapView has to receive the activity's lifecycle calls to create and keep its map. This
        // is the first of them; the other overrides forward onResume, onPause, onSaveInstanceState
        // and onDestroy.
        mMapView.onCreate(savedInstanceState);
        // Edit icon for user chat lines. setCompoundDrawables draws a drawable only inside its
        // bounds, so the bounds are set once here to the icon's minimum size.
        dw = getResources().getDrawable(R.drawable.edit_right);
        dw.setBounds(0, 0, dw.getMinimumWidth(), dw.getMinimumHeight());
        Intent intent = getIntent();
        // The intent must carry lat and lng as decimal strings. A missing extra or a non-numeric
        // value throws here, and the screen fails to open.
        double lat = Double.valueOf(intent.getExtras().getString("lat"));
        double lng = Double.valueOf(intent.getExtras().getString("lng"));
        scenicID = getIntent().getStringExtra("id");
        scenicName = getIntent().getStringExtra("scenicName");

        // The init calls must run in this order. initView builds the menu checkboxes, initAMap
        // obtains aMap, initClass builds the helpers on top of aMap, and initListener wires all of
        // these, so it depends on every earlier step.
        showLoadingDialog();
        initView();
        initAMap();
        initClass();
        initListener();

        LatLng location = new LatLng(lat, lng);
        // Zoom 14 around the intent's coordinates is the starting view; setLine later refits the
        // camera to the area outline.
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 14));
        // All three requests are asynchronous and can finish in any order. The point callback and
        // the line callback both end in setLine, which acts only once both lists have data.
        getNetPoint();
        getNetLine();
        getScenicInfo();
    }

    private void setLine() {
        if (pointInfos.size() > 0 && lines.size() > 0) {
            if(!isSetLine){
            isSetLine = true;
            isFirst = true;
            publicAMapHelper.setFirstSetLine(true);
            publicAMapHelper.setLinePoint(lines.get(0));
            // introduceLine reads the helper's current line points, so it has to run after
            // setLinePoint.
            introduceLine(selectedLineNumber, true);
            aMapOverlayHelper.setProperCamera(scenicOutLineLngs);
            }
        }
    }

    private void getScenicInfo() {
        // ScenicInfoCallback handles the reply: it stores scenicInfo, which supplies the share
        // image, and draws the area outline.
        OkHttpClientManager.getAsyn(Config.SrvIp
                        + "/TourGuide/getScenicInfoByName?scenicName=" + scenicName,
                new ScenicInfoCallback());
    }

    private void getFaqAnswer(String question) {
        // Uri.encode percent-encodes the free text, so spaces and Chinese characters arrive intact
        // in the query string. FaqAnswResultCallback unpacks the reply into the arguments of
        // faqAction.
        OkHttpClientManager.getAsyn(Config.SrvIp
                        + "/TourGuide/getTourGuideAnswer?reqstr=" + Uri.encode(question),
                new FaqAnswResultCallback());

    }

    /**
     * Carries out one FAQ reply. actionType selects the kind of answer and facilityType the kind
     * of place. Actions 0, 4, 5 and 6 show and speak the answer text, 1 sends the simulated marker
     * to a facility, 2 and 3 report the walking distance and time to endPoint, and 7 closes the
     * screen. Actions 8 and 9 show or hide a marker layer, and any other action reports that there
     * is no data.
     */
    private void faqAction(int actionType, int facilityType,
                           String facilityName, String startPoint, String endPoint,
                           String answer, String mainKey) {
        // Position of the simulated marker, used as the start of route queries.
        LatLng currentLatLng = publicAMapHelper.getSmoothMarkerPosition();
        LatLng startPointLatLng = null;
        LatLng endPointLatLng = null;
        // Any non-empty startPoint means the trip starts from the simulated marker. Its text is
        // never looked up.
        if (!startPoint.equals("")) {
            startPointLatLng = currentLatLng;
        }
        // endPoint is matched by exact name against pointInfos, and the first match wins. An
        // unknown name leaves endPointLatLng null, and cases 2 and 3 then answer with the apology
        // message.
        if (!endPoint.equals("")) {
            for (SubScenicPointInfo subScenicPointInfo : pointInfos) {
                if (subScenicPointInfo.getName().equals(endPoint)) {
                    endPointLatLng = subScenicPointInfo.getLatLng();
                    break;
                }
            }
        }
        switch (actionType) {

            // Actions 0, 4, 5 and 6 behave the same way: the answer appears in the chat strip with
            // the assistant prefix and is spoken without it.
            case 0:
                faqChatMessage = "呱呱：" + answer;
                setChatData(faqChatMessage);
                asrHelper.startSpeaking(answer);
                break;
            case 1:
                // Only scenic points and gates pass endPoint to goToPoint, so those two go to a
                // named point. Every other facility type passes null and the helper searches by
                // type alone.
                switch (facilityType) {
                    case 0:// 景点
                        goToPoint(MarkType.SCENIC_POINT.getValue(), endPoint);
                        break;
                    case 1:// 厕所
                        goToPoint(MarkType.TOILET.getValue(), null);
                        break;
                    case 2:// 停车
                        goToPoint(MarkType.PARK.getValue(), null);
                        break;
                    case 3:// 出入口
                        goToPoint(MarkType.GATE.getValue(), endPoint);
                        break;
                    case 4:// 售票处
                        goToPoint(MarkType.TICKET.getValue(), null);
                        break;
                    case 5:// 餐馆
                        goToPoint(MarkType.RESTAURANT.getValue(), null);
                        break;
                    case 6:// 酒店
                        goToPoint(MarkType.HOTEL.getValue(), null);
                        break;
                    case 7:// 游览车
                        goToPoint(MarkType.TOUR_BUS.getValue(), null);
                        break;
                    case 8:// 购物
                        goToPoint(MarkType.SHOPPING.getValue(), null);
                        break;
                    case 9:// 索道
                        goToPoint(MarkType.CABLEWAY.getValue(), null);
                        break;
                    case 10:// 咨询处
                        goToPoint(MarkType.CONSULTATION.getValue(), null);
                        break;
                    case 11:// 休息区
                        goToPoint(MarkType.REST.getValue(), null);
                        break;
                    case 12:// 管理中心
                        goToPoint(MarkType.SUPERVISE.getValue(), null);
                        break;
                    case 13://入口
                        goToPoint(MarkType.ENTRANCE.getValue(), null);
                        break;
                    // Code 14, code 50 and any code not listed all get the same apology, both in
                    // chat and in speech.
                    case 14:// 其它
                        faqChatMessage = "呱呱：对不起，呱呱暂时未能提供相关信息";
                        setChatData(faqChatMessage);
                        asrHelper.startSpeaking("对不起，呱呱暂时未能提供相关信息");
                        break;
                    case 50:
                        faqChatMessage = "呱呱：对不起，呱呱暂时未能提供相关信息";
                        setChatData(faqChatMessage);
                        asrHelper.startSpeaking("对不起，呱呱暂时未能提供相关信息");
                        break;
                    default:
                        faqChatMessage = "呱呱：对不起，呱呱暂时未能提供相关信息";
                        setChatData(faqChatMessage);
                        asrHelper.startSpeaking("对不起，呱呱暂时未能提供相关信息");
                        break;
                }
                break;
            case 2:// 步行查询

                // With no start point given, the start falls back to the simulated marker and then
                // to the first point of the current line. If neither exists, or no destination was
                // found, the apology is given and no query is sent.
                if (startPointLatLng == null) {
                    startPointLatLng = currentLatLng != null ? currentLatLng
                            : publicAMapHelper.getCurrentLinePoints().isEmpty() ? null
                            : publicAMapHelper.getCurrentLinePoints().get(0).getLatLng();
                }
                if (startPointLatLng == null || endPointLatLng == null) {
                    faqChatMessage = "呱呱：对不起，呱呱暂时未能提供相关信息";
                    setChatData(faqChatMessage);
                    asrHelper.startSpeaking("对不起，呱呱暂时未能提供相关信息");
                    break;
                }
                // Each query builds its own RouteSearch, and its listener handles walking results
                // only. The first path is used: its distance and duration are cast to int,
                // formatted by AMapUtil, then shown and spoken. A null or empty result produces no
                // message.
                RouteSearch routeSearch = new RouteSearch(this);
                routeSearch
                        .setRouteSearchListener(new RouteSearch.OnRouteSearchListener() {
                            @Override
                            public void onBusRouteSearched(
                                    BusRouteResult busRouteResult, int i) {

                            }

                            @Override
                            public void onDriveRouteSearched(
                                    DriveRouteResult driveRouteResult, int i) {

                            }

                            @Override
                            public void onWalkRouteSearched(
                                    WalkRouteResult walkRouteResult, int i) {
                                if (walkRouteResult != null
                                        && walkRouteResult.getPaths() != null) {
                                    if (walkRouteResult.getPaths().size() > 0) {
                                        WalkPath walkPath = walkRouteResult
                                                .getPaths().get(0);
                                        faqActionDistance = AMapUtil
                                                .getFriendlyLength((int) walkPath
                                                        .getDistance());
                                        faqActionDuration = AMapUtil
                                                .getFriendlyTime((int) walkPath
                                                        .getDuration());
                                        faqChatMessage = "呱呱：您好，距离此地大概为："
                                                + faqActionDistance + "，走路过去需要："
                                                + faqActionDuration;
                                        setChatData(faqChatMessage);
                                        asrHelper
                                                .startSpeaking("您好，距离此地大概为："
                                                        + faqActionDistance
                                                        + "，走路过去需要："
                                                        + faqActionDuration);
                                    }
                                }
                            }

                            @Override
                            public void onRideRouteSearched(
                                    RideRouteResult rideRouteResult, int i) {

                            }
                        });
                LatLonPoint sLatLonPoint = new LatLonPoint(
                        startPointLatLng.latitude, startPointLatLng.longitude);
                LatLonPoint eLatLonPoint = new LatLonPoint(
                        endPointLatLng.latitude, endPointLatLng.longitude);
                RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(
                        sLatLonPoint, eLatLonPoint);
                RouteSearch.WalkRouteQuery walkRouteQuery = new RouteSearch.WalkRouteQuery(
                        fromAndTo, 0);
                routeSearch.calculateWalkRouteAsyn(walkRouteQuery);
                break;
            // Action 3 sends the same walking query as action 2 and gives the same
            // distance-and-time answer.
            case 3:

                if (startPointLatLng == null) {
                    startPointLatLng = currentLatLng != null ? currentLatLng
                            : publicAMapHelper.getCurrentLinePoints().isEmpty() ? null
                            : publicAMapHelper.getCurrentLinePoints().get(0).getLatLng();
                }
                if (startPointLatLng == null || endPointLatLng == null) {
                    faqChatMessage = "呱呱：对不起，呱呱暂时未能提供相关信息";
                    setChatData(faqChatMessage);
                    asrHelper.startSpeaking("对不起，呱呱暂时未能提供相关信息");
                    break;
                }
                RouteSearch routeSearch1 = new RouteSearch(this);
                routeSearch1
                        .setRouteSearchListener(new RouteSearch.OnRouteSearchListener() {
                            @Override
                            public void onBusRouteSearched(
                                    BusRouteResult busRouteResult, int i) {

                            }

                            @Override
                            public void onDriveRouteSearched(
                                    DriveRouteResult driveRouteResult, int i) {

                            }

                            @Override
                            public void onWalkRouteSearched(
                                    WalkRouteResult walkRouteResult, int i) {
                                if (walkRouteResult != null
                                        && walkRouteResult.getPaths() != null) {
                                    if (walkRouteResult.getPaths().size() > 0) {
                                        WalkPath walkPath = walkRouteResult
                                                .getPaths().get(0);
                                        faqActionDistance = AMapUtil
                                                .getFriendlyLength((int) walkPath
                                                        .getDistance());
                                        faqActionDuration = AMapUtil
                                                .getFriendlyTime((int) walkPath
                                                        .getDuration());
                                        faqChatMessage = "呱呱：您好，距离此地大概为："
                                                + faqActionDistance + "，走路过去需要："
                                                + faqActionDuration;
                                        setChatData(faqChatMessage);
                                        asrHelper
                                                .startSpeaking("您好，距离此地大概为："
                                                        + faqActionDistance
                                                        + "，走路过去需要："
                                                        + faqActionDuration);
                                    }
                                }
                            }

                            @Override
                            public void onRideRouteSearched(
                                    RideRouteResult rideRouteResult, int i) {

                            }
                        });
                LatLonPoint sLatLonPoint1 = new LatLonPoint(
                        startPointLatLng.latitude, startPointLatLng.longitude);
                LatLonPoint eLatLonPoint1 = new LatLonPoint(
                        endPointLatLng.latitude, endPointLatLng.longitude);
                RouteSearch.FromAndTo fromAndTo1 = new RouteSearch.FromAndTo(
                        sLatLonPoint1, eLatLonPoint1);
                RouteSearch.WalkRouteQuery walkRouteQuery1 = new RouteSearch.WalkRouteQuery(
                        fromAndTo1, 0);
                routeSearch1.calculateWalkRouteAsyn(walkRouteQuery1);
                break;
            case 4:
                faqChatMessage = "呱呱：" + answer;
                setChatData(faqChatMessage);
                asrHelper.startSpeaking(answer);
                break;
            case 5:
                faqChatMessage = "呱呱：" + answer;
                setChatData(faqChatMessage);
                asrHelper.startSpeaking(answer);
                break;
            case 6:// 其它
                faqChatMessage = "呱呱：" + answer;
                setChatData(faqChatMessage);
                asrHelper.startSpeaking(answer);
                break;
            case 7:// 关闭
                // finish() runs one second later. The Handler is bound to the looper of the thread
                // that runs this code.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 1000);
                break;
            // Case 8 ticks the matching menu checkbox and also calls the overlay helper directly.
            // setChecked fires onCheckedChanged only when the state actually changes, so the
            // direct call still shows the layer if the box was already ticked. Entrances (13) have
            // no checkbox and are shown directly. Cable cars (9), 14 and 50 get the apology, and
            // unknown codes do nothing.
            case 8: {// 显示
                switch (facilityType) {
                    case 0:
                        // mainKey chooses between the must-play subset and all scenic points.
                        // Ticking one of the two boxes unticks the other through onCheckedChanged.
                        if (mainKey.equals("必玩")) {
                            chbMustplayPoint.setChecked(true);
                            aMapOverlayHelper
                                    .showMarkerMust(MarkType.SCENIC_POINT);
                            asrHelper.startSpeaking("已显示必玩景点");
                        } else {
                            chbAllPlayPoint.setChecked(true);
                            aMapOverlayHelper
                                    .showMarkByType(MarkType.SCENIC_POINT);
                            asrHelper.startSpeaking("已显示全部景点");
                        }
                        break;
                    case 1:
                        chbToilet.setChecked(true);
                        aMapOverlayHelper.showMarkByType(MarkType.TOILET);
                        asrHelper.startSpeaking("已显示洗手间");
                        break;
                    case 2:
                        chbPark.setChecked(true);
                        aMapOverlayHelper.showMarkByType(MarkType.PARK);
                        asrHelper.startSpeaking("已显示停车场");
                        break;
                    case 3:
                        chbPass.setChecked(true);
                        aMapOverlayHelper.showMarkByType(MarkType.GATE);
                        asrHelper.startSpeaking("已显示出入口");
                        break;
                    case 4:
                        chbTicketOffice.setChecked(true);
                        aMapOverlayHelper.showMarkByType(MarkType.TICKET);
                        asrHelper.startSpeaking("已显示售票处");
                        break;
                    case 5:
                        chbRestaurant.setChecked(true);
                        aMapOverlayHelper.showMarkByType(MarkType.RESTAURANT);
                        asrHelper.startSpeaking("已显示餐馆");
                        break;
                    case 6:
                        chbHotel.setChecked(true);
                        aMapOverlayHelper.showMarkByType(MarkType.HOTEL);
                        asrHelper.startSpeaking("已显示酒店");
                        break;
                    case 7:
                        chbTourCar.setChecked(true);
                        aMapOverlayHelper.showMarkByType(MarkType.TOUR_BUS);
                        asrHelper.startSpeaking("已显示游览车");
                        break;
                    case 8:
                        chbShopping.setChecked(true);
                        aMapOverlayHelper.showMarkByType(MarkType.SHOPPING);
                        asrHelper.startSpeaking("已显示购物点");
                        break;
                    case 9:// 索道
                        asrHelper.startSpeaking("对不起，呱呱暂时未能提供相关信息");
                        break;
                    case 10:// 咨询处
                        chbConsultation.setChecked(true);
                        aMapOverlayHelper.showMarkByType(MarkType.CONSULTATION);
                        asrHelper.startSpeaking("已显示咨询中心");
                        break;
                    case 11:// 休息区
                        chbRest.setChecked(true);
                        aMapOverlayHelper.showMarkByType(MarkType.REST);
                        asrHelper.startSpeaking("已显示休息点");

                        break;
                    case 12:// 管理中心
                        chbSupervise.setChecked(true);
                        aMapOverlayHelper.showMarkByType(MarkType.SUPERVISE);
                        asrHelper.startSpeaking("已显示管理处");
                        break;
                    case 13://入口
                        aMapOverlayHelper.showMarkByType(MarkType.ENTRANCE);
                        asrHelper.startSpeaking("已显示出入口");
                        break;
                    case 14:// 其它
                        asrHelper.startSpeaking("对不起，呱呱暂时未能提供相关信息");
                        break;
                    case 50:
                        asrHelper.startSpeaking("对不起，呱呱暂时未能提供相关信息");
                        break;
                    default:

                        break;

                }
                break;
            }
            // Case 9 mirrors case 8: it unticks the box and hides the layer. Code 9 has no hide
            // branch, so it falls to the silent default like any unknown code.
            case 9: {// 隐藏
                switch (facilityType) {
                    case 0:
                        if (mainKey.equals("必玩")) {
                            chbMustplayPoint.setChecked(false);
                            aMapOverlayHelper
                                    .hiddenMarkerMust(MarkType.SCENIC_POINT);
                            asrHelper.startSpeaking("已隐藏必玩景点");
                        } else {
                            chbAllPlayPoint.setChecked(false);
                            aMapOverlayHelper
                                    .hiddenMarkByType(MarkType.SCENIC_POINT);
                            asrHelper.startSpeaking("已隐藏全部景点");
                        }
                        break;
                    case 1:
                        chbToilet.setChecked(false);
                        aMapOverlayHelper.hiddenMarkByType(MarkType.TOILET);
                        asrHelper.startSpeaking("已隐藏洗手间");
                        break;
                    case 2:
                        chbPark.setChecked(false);
                        aMapOverlayHelper.hiddenMarkByType(MarkType.PARK);
                        asrHelper.startSpeaking("已隐藏停车场");
                        break;
                    case 3:
                        chbPass.setChecked(false);
                        aMapOverlayHelper.hiddenMarkByType(MarkType.GATE);
                        asrHelper.startSpeaking("已隐藏出入口");
                        break;
                    case 4:

                        chbTicketOffice.setChecked(false);
                        aMapOverlayHelper.hiddenMarkByType(MarkType.TICKET);
                        asrHelper.startSpeaking("已隐藏售票处");
                        break;
                    case 5:
                        chbRestaurant.setChecked(false);
                        aMapOverlayHelper.hiddenMarkByType(MarkType.RESTAURANT);
                        asrHelper.startSpeaking("已隐藏餐馆");
                        break;
                    case 6:
                        chbHotel.setChecked(false);
                        aMapOverlayHelper.hiddenMarkByType(MarkType.HOTEL);
                        asrHelper.startSpeaking("已隐藏酒店");
                        break;
                    case 7:
                        chbTourCar.setChecked(false);
                        aMapOverlayHelper.hiddenMarkByType(MarkType.TOUR_BUS);
                        asrHelper.startSpeaking("已隐藏游览车");
                        break;
                    case 8:
                        chbShopping.setChecked(false);
                        aMapOverlayHelper.hiddenMarkByType(MarkType.SHOPPING);
                        asrHelper.startSpeaking("已隐藏购物点");
                        break;
                    case 10:
                        chbConsultation.setChecked(false);
                        aMapOverlayHelper
                                .hiddenMarkByType(MarkType.CONSULTATION);
                        asrHelper.startSpeaking("已隐藏咨询中心");
                        break;
                    case 11:
                        chbRest.setChecked(false);
                        aMapOverlayHelper.hiddenMarkByType(MarkType.REST);
                        asrHelper.startSpeaking("已隐藏休息点");
                        break;
                    case 12:
                        chbSupervise.setChecked(false);
                        aMapOverlayHelper.hiddenMarkByType(MarkType.SUPERVISE);
                        asrHelper.startSpeaking("已隐藏管理处");
                        break;
                    case 13:
                        aMapOverlayHelper.hiddenMarkByType(MarkType.ENTRANCE);
                        asrHelper.startSpeaking("已隐藏出入口");
                        break;
                    case 14:
                        asrHelper.startSpeaking("对不起，呱呱暂时未能提供相关信息");
                        break;

                    default:
                        break;
                }
                break;
            }
            default:
                faqChatMessage = "呱呱：暂无数据";
                setChatData(faqChatMessage);
                asrHelper.startSpeaking("暂无数据");
                break;
        }
    }

    private void getNetPoint() {
        // PointInfoResultCallback handles the points for this scenicID and also closes the loading
        // dialog.
        OkHttpClientManager.getAsyn(Config.SrvIp
                        + "/TourGuide/getPointsByScenicId?scenicId=" + scenicID,
                new PointInfoResultCallback());
    }

    private void getNetLine() {
        // LineInfoResultCallback handles the lines. It ends in setLine, just as the point callback
        // does.
        OkHttpClientManager.getAsyn(Config.SrvIp
                        + "/TourGuide/getLineByScenicId?scenicId=" + scenicID,
                new LineInfoResultCallback());
    }

    /**
     * 初始化类
     */
    private void initClass() {
        // asrHelper has to exist before PublicAMapHelper2 and SearchHelper are built, because both
        // receive it. aMapOverlayHelper likewise has to exist before PublicAMapHelper2. The
        // activity registers itself for recognition results and speech events.
        asrHelper = new ASRHelperBase(this);
        asrHelper.setASRHelperResultListener(this);
        aMapOverlayHelper = new AMapOverlayHelper2(this, aMap);
        publicAMapHelper = new PublicAMapHelper2(this, aMap, asrHelper,
                aMapOverlayHelper);
        searchHelper = new SearchHelper(this, asrHelper);
    }

    private void initView() {
        // Looks up the views of the input bar, the voice controls and the header. The settingMenu
        // call below assigns the menu checkboxes and the reset button, which initListener later
        // wires.
        ivArc = (ImageView) findViewById(R.id.ivBackground_20);
        etInput = (EditText) findViewById(R.id.editTextQuestion_20);
        btnSwitch = (ImageButton) findViewById(R.id.btnToggleInputMode_20);
        btnSendSMS = (ImageButton) findViewById(R.id.btnSendSMS_20);
        btnAdd = (ImageButton) findViewById(R.id.btnAdd_20);
        btnToggleMenuVisiable_20 = (ImageButton) findViewById(R.id.btnToggleMenuVisiable_20);
        noopsyche_tour_share = (ImageButton) findViewById(R.id.noopsyche_tour_share);
        // The help button's drawable must be Animatable, otherwise the cast on the next line
        // throws. Its animation starts straight away.
        btnHelp = (ImageButton) findViewById(R.id.btnHelp_20);
        ((Animatable) btnHelp.getDrawable()).start();
        linearLayoutSpeaking = (LinearLayout) findViewById(R.id.linearLayoutSpeaking_20);
        ivSpeakingAnimation = (ImageView) findViewById(R.id.ivSpeakingAnimation_20);
        txtTips = (TextView) findViewById(R.id.txtTips_20);
        btnStartOrStop = (ImageView) findViewById(R.id.btn_startOrStop);
        btnBack = (ImageButton) findViewById(R.id.btnBack);
        btnAdjustVolume = (ImageButton) findViewById(R.id.btnAdjustVolume);
        // Silent mode is a stored preference that defaults to false. The volume button's icon
        // shows its state here, and adjustVolume flips it.
        if (SharedPreferencesUtil.getInstance().getBoolean("setting_silent_mode", false)) {
            btnAdjustVolume.setImageResource(R.drawable.c_36_4);
        } else {
            btnAdjustVolume.setImageResource(R.drawable.c_36_3);
        }
        btnAdjustVolume.setOnClickListener(this);

        settingMenu();
        tvTopTitle = (TextView) findViewById(R.id.txtTopTitle);
        tvTopTitle.setText("模拟导游:" + scenicName);
        tv_chat1 = (MarqueeText) findViewById(R.id.tv_chat1);
        tv_chat2 = (MarqueeText) findViewById(R.id.tv_chat2);
        tv_chat3 = (MarqueeText) findViewById(R.id.tv_chat3);
        tv_chat4 = (MarqueeText) findViewById(R.id.tv_chat4);
        lyChat = (LinearLayout) findViewById(R.id.ly_chat);
        // An alpha of 95 out of 255 makes each chat line's background about 37% opaque over the
        // map.
        tv_chat1.getBackground().setAlpha(95);
        tv_chat2.getBackground().setAlpha(95);
        tv_chat3.getBackground().setAlpha(95);
        tv_chat4.getBackground().setAlpha(95);
        // Each chat line treats a press on its right-hand icon as a request to edit that question.
        // The hit test compares the touch x with the view width minus the icon's bound width. For
        // a 600 px line and a 40 px icon, a press at x above 560 copies the line into the input;
        // any other press returns false and is handled normally.
        tv_chat1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (tv_chat1.getCompoundDrawables()[DRAWABLE_RIGHT] != null) {
                            if (event.getX()>tv_chat1.getWidth()-tv_chat1.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width()) {
                                setEtInputText(tv_chat1);
                                return true;
                            }
                        }
                        break;
                }
                return false;
            }
        });
        // The same hit test for the second line. The four listeners differ only in which view they
        // read.
        tv_chat2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (tv_chat2.getCompoundDrawables()[DRAWABLE_RIGHT] != null) {
                            if (event.getX()>tv_chat2.getWidth()-tv_chat2.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width()) {
                                setEtInputText(tv_chat2);
                                return true;
                            }
                        }
                        break;
                }
                return false;
            }
        });
        tv_chat3.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (tv_chat3.getCompoundDrawables()[DRAWABLE_RIGHT] != null) {
                            if (event.getX()>tv_chat3.getWidth()-tv_chat3.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width()) {
                                setEtInputText(tv_chat3);
                                return true;
                            }
                        }
                        break;
                }
                return false;
            }
        });
        tv_chat4.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (tv_chat4.getCompoundDrawables()[DRAWABLE_RIGHT] != null) {
                            if (event.getX()>tv_chat4.getWidth()-tv_chat4.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width()) {
                                setEtInputText(tv_chat4);
                                return true;
                            }
                        }
                        break;
                }
                return false;
            }
        });
    }

    /**
     * 将对话内容（去掉前缀）填入输入框并切换到文字输入
     */
    private void setEtInputText(TextView tvChat) {
        // Switches to text mode the same way the toggle button does. It then loads the line
        // without its first two characters, which are the 我： prefix that setChatData uses to mark
        // user lines.
        isTextInput = true;
        ivArc.setVisibility(View.GONE);
        btnHelp.setVisibility(View.GONE);
        btnSwitch.setImageResource(R.drawable.c_38);
        etInput.setVisibility(View.VISIBLE);
        etInput.setText(tvChat.getText().toString().substring(2));
        // Places the cursor at the end of the loaded text so the user can keep typing.
        etInput.setSelection(etInput.getText().toString().length());
        etInput.setFocusable(true);
        etInput.setFocusableInTouchMode(true);
        etInput.requestFocus();
        // toggleSoftInput flips the keyboard's current state, so the keyboard opens here only if
        // it was closed.
        toggleSoftInput(true);
    }

    private void initListener() {
        btnBack.setOnClickListener(this);
        aMap.setOnMarkerClickListener(markerClickListener);
        aMap.setInfoWindowAdapter(infoWindowAdapter);
        aMap.setOnMapClickListener(mapClickListener);
        noopsyche_tour_share.setOnClickListener(this);
        btnAdd.setOnClickListener(this);

        btnStartOrStop.setOnClickListener(this);

        publicAMapHelper.setOnMarkerMoveListener(this);
        btnSwitch.setOnClickListener(this);
        btnSendSMS.setOnClickListener(this);
        // Press-and-hold voice input. Pressing starts recognition and hides the chat strip and the
        // start button; releasing stops recognition and brings them back. Dragging more than 100
        // px upward marks the input as cancelled and turns the tip red, and dragging back clears
        // the mark. Example: a press at rawY 900 moved to 780 gives distanceY 120, which cancels;
        // moving back to 850 gives 50, and sending resumes.
        btnHelp.setOnTouchListener(new View.OnTouchListener() {
            int lastY = 0;
            int distanceY = 0;
            boolean isCancel = false;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        lyChat.setVisibility(View.GONE);
                        isCancel = false;
                        lastY = (int) event.getRawY();
                        linearLayoutSpeaking.setVisibility(View.VISIBLE);
                        ((Animatable) ivSpeakingAnimation.getDrawable()).start();
                        asrHelper.start();
                        btnStartOrStop.setVisibility(View.GONE);
                        break;
                    case MotionEvent.ACTION_UP:
                        ivSpeakingAnimation
                                .setImageResource(R.drawable.animation_speaking);
                        txtTips.setBackgroundColor(Color.rgb(255, 255, 255));
                        txtTips.setTextColor(Color.rgb(172, 177, 199));
                        linearLayoutSpeaking.setVisibility(View.GONE);
                        // The cancel flag is passed in before stop(), so it is already set when
                        // recognition ends.
                        asrHelper.setCancel(isCancel);
                        asrHelper.stop();
                        btnStartOrStop.setVisibility(View.VISIBLE);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        distanceY = (int) (lastY - event.getRawY());
                        if (distanceY > 100) {
                            if (!isCancel) {
                                isCancel = true;
                                Log.i(TAG, "上滑取消");
                                ivSpeakingAnimation
                                        .setImageResource(R.drawable.c_82);
                                txtTips.setBackgroundColor(Color.rgb(136, 0, 0));
                                txtTips.setTextColor(Color.rgb(255, 255, 255));
                            }
                        } else {
                            if (isCancel) {
                                isCancel = false;
                                Log.i(TAG, "恢复发送");
                                ivSpeakingAnimation
                                        .setImageResource(R.drawable.animation_speaking);
                                txtTips.setBackgroundColor(Color.rgb(255, 255,
                                        255));
                                txtTips.setTextColor(Color.rgb(172, 177, 199));
                            }
                        }
                        break;
                }
                // Returning false leaves every event to the button's own default handling.
                return false;
            }
        });

        // The send button replaces the add button whenever the input holds any text, spaces
        // included; the send handler trims the text before it checks.
        etInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (etInput.getText().length() > 0) {
                    btnSendSMS.setVisibility(View.VISIBLE);
                    btnAdd.setVisibility(View.GONE);
                } else {
                    btnSendSMS.setVisibility(View.GONE);
                    btnAdd.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // btnResetAll and the checkboxes below come from the menu pages built by settingMenu. All
        // the checkboxes share onCheckedChanged, which switches on the view id.
        btnResetAll.setOnClickListener(this);
        // listener
        chbMustplayPoint.setOnCheckedChangeListener(this);
        chbAllPlayPoint.setOnCheckedChangeListener(this);
        chbTime.setOnCheckedChangeListener(this);
        chbShopping.setOnCheckedChangeListener(this);
        chbPhotographyPoint.setOnCheckedChangeListener(this);
        chbTourCar.setOnCheckedChangeListener(this);
        chbToilet.setOnCheckedChangeListener(this);
        chbPass.setOnCheckedChangeListener(this);
        chbPark.setOnCheckedChangeListener(this);
        chbTicketOffice.setOnCheckedChangeListener(this);
        chbHotel.setOnCheckedChangeListener(this);
        chbRestaurant.setOnCheckedChangeListener(this);
        chbLine.setOnCheckedChangeListener(this);
        chbPeople.setOnCheckedChangeListener(this);
        chbCableStation.setOnCheckedChangeListener(this);
        chbConsultation.setOnCheckedChangeListener(this);
        chbRest.setOnCheckedChangeListener(this);
        chbSupervise.setOnCheckedChangeListener(this);
        chbSimulation.setOnCheckedChangeListener(this);
        btnToggleMenuVisiable_20.setOnClickListener(this);
    }

    /**
     * 初始化AMap对象
     */
    private void initAMap() {
        // getMap is called only while aMap is still unset.
        if (aMap == null) {
            aMap = mMapView.getMap();
        }
        // The sensor helper turns the location marker once onLocationChanged hands it the marker
        // on the first fix.
        mSensorHelper = new SensorEventHelper(this);
        if (mSensorHelper != null) {
            mSensorHelper.registerSensorListener();
        }
        UiSettings uiSettings = aMap.getUiSettings();
        // A negative bottom margin moves the map logo down. Zoom buttons and rotation gestures are
        // turned off.
        uiSettings.setLogoBottomMargin(-50);
        uiSettings.setZoomControlsEnabled(false);
        aMap.getUiSettings().setRotateGesturesEnabled(false);
        // The activity is registered as the map's location source, but positions arrive from
        // AMapLocationHelper through onLocationChanged, which draws its own accuracy circle and
        // marker.
        aMap.setLocationSource(this);
        aMap.setMyLocationEnabled(true);
        aMap.setMyLocationType(AMap.LOCATION_TYPE_MAP_FOLLOW);
        aMapLocationHelper = AMapLocationHelper.getInstance(this);
        aMapLocationHelper.setaMapLocationListener(this);
        aMapLocationHelper.startLocation();
    }

    private void addOutLine(List<LatLng> latLngs) {
        // Draws the area boundary as a 7 px dashed polyline, with the points in the order the
        // outline lists them. A polyline is left open unless its last point repeats the first.
        aMap.addPolyline(new PolylineOptions().addAll(latLngs).width(7)
                .setDottedLine(true).color(Color.parseColor("#046363")));
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (aMapLocation != null) {
            // An error code of 0 means a valid fix. A failed fix is only logged, and the circle
            // and marker stay where they were.
            if (aMapLocation.getErrorCode() == 0) {
                LatLng location = new LatLng(aMapLocation.getLatitude(),
                        aMapLocation.getLongitude());
                // The first valid fix creates the circle and the marker. Later fixes move both and
                // resize the circle to the new accuracy.
                if (!mFirstFix) {
                    mFirstFix = true;
                    addCircle(location, aMapLocation.getAccuracy());// 添加定位精度圆
                    addMarker(location);// 添加定位图标
                    mSensorHelper.setCurrentMarker(mLocMarker);// 定位图标旋转
                } else {
                    mCircle.setCenter(location);
                    mCircle.setRadius(aMapLocation.getAccuracy());
                    mLocMarker.setPosition(location);
                }
            } else {
                Log.e(TAG, "location Error, ErrCode:"
                        + aMapLocation.getErrorCode() + ", errInfo:"
                        + aMapLocation.getErrorInfo());
            }
        }
    }

    /**
     * 往地图上添加一个Circle
     */
    private void addCircle(LatLng latlng, double radius) {
        // Draws a thin blue outline at alpha 180 over an almost transparent fill at alpha 10.
        int STROKE_COLOR = Color.argb(180, 3, 145, 255);
        int FILL_COLOR = Color.argb(10, 0, 0, 180);

        CircleOptions options = new CircleOptions();
        options.strokeWidth(1f);
        options.fillColor(FILL_COLOR);
        options.strokeColor(STROKE_COLOR);
        options.center(latlng);
        options.radius(radius);
        mCircle = aMap.addCircle(options);
    }

    /**
     * 往地图上添加一个Marker
     */
    private void addMarker(LatLng latlng) {
        // The location marker is created once only; later calls return straight away.
        if (mLocMarker != null) {
            return;
        }
        // The icon is decoded from resources, and the 0.5, 0.5 anchor centres it on the position,
        // so it turns about its middle when rotated.
        Bitmap bMap = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.icon_map_locate_mode_normal_havespeed);
        BitmapDescriptor des = BitmapDescriptorFactory.fromBitmap(bMap);

        MarkerOptions options = new MarkerOptions();
        options.icon(des);
        options.anchor(0.5f, 0.5f);// 设置定位图标的偏移
        options.position(latlng);
        mLocMarker = aMap.addMarker(options);
        mLocMarker.setTitle(LOCATION_MARKER_FLAG);
    }

    /**
     * Tapping a marker toggles its info window. An open menu is closed first, and the camera zooms
     * to 18 when a window opens. A tap on the simulated walker, found by an exact position match,
     * is ignored. Returning true consumes the tap, so the map's default marker handling does not
     * run as well.
     */
    AMap.OnMarkerClickListener markerClickListener = new AMap.OnMarkerClickListener() {
        @Override
        public boolean onMarkerClick(Marker marker) {
            // 点击移动中的模拟标记时不处理
            if (publicAMapHelper.getSmoothMarker() != null
                    && marker.getPosition().equals(
                    publicAMapHelper.getSmoothMarker().getPosition())) {

            } else {
                // The menu is closed before the window opens, so the two are never shown together
                // after a marker tap.
                if (!isHideMenu) {
                    toggleMenuVisible();
                }
                currentMarker = marker;
                if (marker.isInfoWindowShown()) {
                    marker.hideInfoWindow();
                } else {
                    marker.showInfoWindow();
                    aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                            marker.getPosition(), 18));
                }
            }
            return true;
        }
    };

    /**
     * Only markers that carry a SubScenicPointInfo object get a custom window. The one shared
     * popup is rendered for whichever marker is shown, and the camera moves to that point at zoom
     * 17.
     */
    AMap.InfoWindowAdapter infoWindowAdapter = new AMap.InfoWindowAdapter() {

        @Override
        public View getInfoWindow(final Marker marker) {
            Object object = marker.getObject();
            if (object != null) {
                if (popup == null) {
                    popup = View.inflate(NoopsycheTourMapAcitvity.this,
                            R.layout.map_window_layout, null);
                }
                final SubScenicPointInfo markInfo = (SubScenicPointInfo) object;
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                        markInfo.getLatLng(), 17));
                render(markInfo, popup, marker);
                return popup;
            }
            return null;
        }

        @Override
        public View getInfoContents(Marker marker) {
            return null;
        }
    };

    /**
     * 渲染信息窗口
     */
    public void render(final SubScenicPointInfo markInfo, View mMarkerLy,
                       final Marker marker) {
        // A null intro is replaced by an empty string on the point object itself, so later
        // readers, such as onMarkerMove, get empty text instead of null.
        if (markInfo.getIntro() == null) {
            markInfo.setIntro("");
        }
        final String introduceData = markInfo.getIntro();
        ViewHolder viewHolder;
        // The popup stores its ViewHolder in its tag, so the views are looked up on the first
        // render only. Texts and listeners are set again on every render because all markers share
        // this one view.
        if (mMarkerLy.getTag() == null) {
            viewHolder = new ViewHolder();
            viewHolder.tv_window_title = (TextView) mMarkerLy
                    .findViewById(R.id.tv_window_title);
            viewHolder.tv_window_content = (TextView) mMarkerLy
                    .findViewById(R.id.tv_window_content);
            viewHolder.tv_window_content.setMovementMethod(ScrollingMovementMethod.getInstance());
            viewHolder.tv_showtime = (TextView) mMarkerLy
                    .findViewById(R.id.tv_showtime);
            viewHolder.tv_showTime_time = (TextView) mMarkerLy
                    .findViewById(R.id.tv_showTime_time);
            viewHolder.btnEitherPlayOrPause = (ImageView) mMarkerLy
                    .findViewById(R.id.btnEitherPlayOrPause);
            // The play button's tag holds a Boolean speaking flag. It starts as false, and the
            // click handler, speakingBegin and speakingCompleted flip it.
            viewHolder.btnEitherPlayOrPause.setTag(false);
            viewHolder.iv_genwozou = (ImageView) mMarkerLy
                    .findViewById(R.id.iv_genwozou);
            viewHolder.iv_icon = (ImageView) mMarkerLy
                    .findViewById(R.id.iv_icon);
            viewHolder.guide_window_feedback = (ImageButton) mMarkerLy
                    .findViewById(R.id.guide_window_feedback);
            viewHolder.guide_window_radiogroup = (RadioGroup) mMarkerLy
                    .findViewById(R.id.guide_window_radiogroup);
            viewHolder.guide_window_introduction = (RadioButton) mMarkerLy
                    .findViewById(R.id.guide_window_introduction);
            viewHolder.guide_window_time = (RadioButton) mMarkerLy
                    .findViewById(R.id.guide_window_time);
            viewHolder.guide_window_limit = (RadioButton) mMarkerLy
                    .findViewById(R.id.guide_window_limit);
            mMarkerLy.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) mMarkerLy.getTag();
        }
        // The feedback button is hidden for every point.
        viewHolder.guide_window_feedback.setVisibility(View.GONE);
        if (markInfo.getImgUrl() != null
                && !markInfo.getImgUrl().equals("")) {
            // A point with an image URL shows that image, trimmed of surrounding spaces, through
            // Glide. A point without one shows the launcher icon.
            Glide.with(this).load(markInfo.getImgUrl().trim())
                    .into(viewHolder.iv_icon);
        } else {
            Glide.with(this).load(R.drawable.ic_launcher)
                    .into(viewHolder.iv_icon);
        }
        // Tapping the image fetches the point's full image list by its id, and
        // PointImgInfoCallback then opens the gallery. Taps on points without an image URL are
        // ignored.
        viewHolder.iv_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (markInfo.getImgUrl() != null
                        && !markInfo.getImgUrl().equals("")) {
                    int pointId = markInfo.getId();
                    OkHttpClientManager.getAsyn(Config.SrvIp
                            + "/TourGuide/getPointImgs?pointId=" + pointId, new PointImgInfoCallback());
                }
            }
        });
        viewHolder.tv_window_title.setText(markInfo.getName());
        // Only scenic points and gates get intro text and the play button, and the button only
        // appears when the intro is non-empty. Every other type shows an empty body with no
        // button.
        if (markInfo.getMarkType() == MarkType.SCENIC_POINT
                || markInfo.getMarkType() == MarkType.GATE) {
            if (ExtUtils.isNotEmpty(markInfo.getIntro())) {
                viewHolder.btnEitherPlayOrPause.setVisibility(View.VISIBLE);
                viewHolder.tv_window_content.setText(markInfo.getIntro());
            } else {
                viewHolder.btnEitherPlayOrPause.setVisibility(View.GONE);
                viewHolder.tv_window_content.setText("");
            }
            // The click reads the Boolean tag. If speech is playing it stops all speech with
            // shutUpNow; if not, it speaks introduceData, the intro captured when this window was
            // rendered.
            viewHolder.btnEitherPlayOrPause
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ImageView btnEither = (ImageView) v;
                            boolean isSpeaking = (Boolean) btnEither.getTag();
                            if (isSpeaking) {
                                btnEither.setTag(false);
                                btnEither
                                        .setImageResource(R.drawable.jieshuo);
                                asrHelper.shutUpNow();
                            } else {
                                btnEither.setTag(true);
                                btnEither
                                        .setImageResource(R.drawable.tingzhi);
                                asrHelper
                                        .startSpeaking(introduceData);
                            }
                        }
                    });
        } else {
            viewHolder.btnEitherPlayOrPause.setVisibility(View.GONE);
            viewHolder.tv_window_content.setText("");
        }
        // The listener is cleared on every render, so the follow-me button does nothing on this
        // screen.
        viewHolder.iv_genwozou.setOnClickListener(null);
        viewHolder.guide_window_feedback
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Toast.makeText(NoopsycheTourMapAcitvity.this,
                                "您点击了报错按钮", Toast.LENGTH_SHORT).show();
                    }
                });
        // Every render resets the tabs to the introduction tab. The change listener below only
        // shows a toast naming the chosen tab.
        viewHolder.guide_window_introduction.setChecked(true);
        viewHolder.guide_window_radiogroup
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group,
                                                 int checkedId) {
                        String type = new String();
                        switch (checkedId) {
                            case R.id.guide_window_introduction:
                                type = "介绍";
                                break;
                            case R.id.guide_window_time:
                                type = "时间";
                                break;
                            case R.id.guide_window_limit:
                                type = "限制";
                                break;
                        }
                        Toast.makeText(NoopsycheTourMapAcitvity.this,
                                type + "被选中", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * View references for the shared popup, kept in its tag so that render looks them up only
     * once.
     */
    private class ViewHolder {
        TextView tv_window_title;
        ImageView iv_icon;
        TextView tv_window_content;
        ImageView btnEitherPlayOrPause;
        ImageView iv_genwozou;
        ImageButton guide_window_feedback;
        RadioGroup guide_window_radiogroup;
        RadioButton guide_window_introduction;
        RadioButton guide_window_time;
        RadioButton guide_window_limit;
        TextView tv_showTime_time;
        TextView tv_showtime;
    }

    /**
     * 菜单显示或隐藏
     */
    private  void toggleMenuVisible() {
        // Keeps the pager's visibility and isHideMenu in step. Every path that opens or closes the
        // menu goes through here, except the map click listener, which closes it directly.
        if (isHideMenu) {
            menuViewPager.setVisibility(View.VISIBLE);
            isHideMenu = false;
        } else {
            menuViewPager.setVisibility(View.GONE);
            isHideMenu = true;
        }
    }

    @Override
    public void onClick(View view) {
        // One handler for all the buttons, switched on the view id.
        switch (view.getId()) {
            case R.id.btnBack:
                finish();
                break;
            case R.id.btnAdjustVolume:
                adjustVolume();
                break;
            // Toggles between voice mode, with the arc and the hold-to-talk button, and text mode,
            // with the input box. setEtInputText applies the same text-mode changes when a chat
            // line is edited.
            case R.id.btnToggleInputMode_20:
                if (!isTextInput) {
                    isTextInput = true;
                    ivArc.setVisibility(View.GONE);
                    btnHelp.setVisibility(View.GONE);
                    btnSwitch.setImageResource(R.drawable.c_38);
                    etInput.setVisibility(View.VISIBLE);
                } else {
                    isTextInput = false;
                    ivArc.setVisibility(View.VISIBLE);
                    btnHelp.setVisibility(View.VISIBLE);
                    btnSwitch.setImageResource(R.drawable.c_25);
                    etInput.setVisibility(View.GONE);
                }
                break;
            case R.id.btnToggleMenuVisiable_20:
                toggleMenuVisible();
                break;
            case R.id.btnAdd_20:
                Toast.makeText(this, "暂无功能", Toast.LENGTH_SHORT).show();
                break;
            case R.id.btnSendSMS_20:
                // Questions are trimmed, so input made only of spaces counts as empty. After
                // sending, the box is cleared, and the text watcher brings the add button back.
                String question = etInput.getText().toString().trim();
                if (question.equals("") || question == null) {
                    Toast.makeText(this, "问题不能为空", Toast.LENGTH_SHORT).show();
                    break;
                } else {
                    getAnswer(question);
                    // toggleSoftInput flips the keyboard, so a keyboard left open while typing is
                    // closed.
                    toggleSoftInput(true);
                    etInput.setText("");
                }
                break;
            // The share image comes from scenicInfo; until ScenicInfoCallback stores it, none is sent.
            case R.id.noopsyche_tour_share:
                String title = "我用呱呱旅游，游遍" + scenicName;
                String message = "人工智能旅游助手，百问百答，旅游机器人酷炫体验，出游更智能更省心，您的24小时私人智能导游";

                String mUrl = Config.shareUrl
                        + "/TourGuide/toTourGuide?scenicName=" + "模拟导游:" + scenicName;
                ShareUtils.showShare(this, title, message, scenicInfo != null ? scenicInfo.getImgUrl() : null, mUrl);
                break;
            // Starting requires the helper to have line points. It hides any open info window and
            // stops speech before the walk begins. Stopping halts the walk and restores the start
            // image. On a freshly set line, the first move callback pauses the walk again at the
            // start point (see isFirst).
            case R.id.btn_startOrStop:
                if (isStart) {
                    if (publicAMapHelper.getCurrentLinePoints() != null
                            && publicAMapHelper.getCurrentLinePoints().size() > 0) {
                        isStart = false;
                        btnStartOrStop.setImageResource(R.drawable.tingzhiyuananniu);
                        publicAMapHelper.startMove();

                        if (currentMarker != null) {
                            currentMarker.hideInfoWindow();
                        }
                        asrHelper.shutUpNow();
                    } else {
                        Toast.makeText(this, "请先设置路线！", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    isStart = true;
                    btnStartOrStop.setImageResource(R.drawable.kaishianniu);
                    publicAMapHelper.stopMove();
                }
                break;
            // Unticking every box fires onCheckedChanged for each box that was ticked, which hides
            // that box's layer; boxes that were already unticked fire nothing.
            case R.id.btn_reset_all:
                chbMustplayPoint.setChecked(false);
                chbAllPlayPoint.setChecked(false);
                chbTime.setChecked(false);
                chbShopping.setChecked(false);
                chbPhotographyPoint.setChecked(false);
                chbTourCar.setChecked(false);
                chbToilet.setChecked(false);
                chbPass.setChecked(false);
                chbPark.setChecked(false);
                chbTicketOffice.setChecked(false);
                chbHotel.setChecked(false);
                chbRestaurant.setChecked(false);
                chbLine.setChecked(false);
                chbPeople.setChecked(false);
                chbCableStation.setChecked(false);
                chbConsultation.setChecked(false);
                chbRest.setChecked(false);
                chbSupervise.setChecked(false);
                chbSimulation.setChecked(false);
                chbLine.setChecked(false);
                break;
            default:
                break;
        }
    }

    /**
     * 隐藏和显示
     */
    private void toggleSoftInput(boolean open) {
        InputMethodManager imm = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // The HIDE_NOT_ALWAYS flag is passed to toggleSoftInput, which flips the keyboard between
        // shown and hidden.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * PublicAMapHelper2 calls this as the simulated marker moves, passing a distance and two
     * points; a distance of exactly 0 is handled as arrival at eLatLng. Each call keeps the marker
     * on screen and hides the last facility reached. It also pauses the walk on the first move of
     * a line and handles arrivals.
     */
    @Override
    public void onMarkerMove(double distance, final LatLng sLatLng, final LatLng eLatLng) {
        updateMapCenter(publicAMapHelper.getSmoothMarkerPosition());
        // toMarker is the facility reached by the last point-to-point trip. It is hidden as soon
        // as the marker moves again.
        if (toMarker != null) {
            toMarker.setVisible(false);
        }
        if (publicAMapHelper.getSearchRouteType() == PublicAMapHelper2.LINE) {
            // On the first move after a line is set, the walk stops at once and the button resets.
            // The start point (sLatLng) opens its window and speaks its intro, and the walk
            // continues only after the user presses start again. Clearing isFirst lets later moves
            // through.
            if (isFirst) {
                isFirst = false;
                // runOnUiThread runs the block at once when called on the main thread and queues
                // it otherwise, so these UI changes work whichever thread the helper calls from.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        isStart = true;
                        btnStartOrStop
                                .setImageResource(R.drawable.kaishianniu);
                        publicAMapHelper.stopMove();
                        Marker marker = aMapOverlayHelper
                                .getMarkerByLatLng(sLatLng);
                        // When getMarkerByLatLng finds no marker, nothing is shown or spoken. A
                        // marker on a hidden layer is made visible first so that its window can
                        // open.
                        if (marker != null) {
                            if (!marker.isVisible()) {
                                marker.setVisible(true);
                            }
                            currentMarker = marker;
                            marker.showInfoWindow();
                            SubScenicPointInfo markInfo = (SubScenicPointInfo) marker.getObject();
                            if (markInfo != null) {
                                if (markInfo.getIntro() != null) {
                                    asrHelper.startSpeaking(markInfo
                                            .getIntro());
                                }
                            }
                        }
                    }
                });

            }
        }

        // The route type is tested in this order for a reason: the point-to-point branch switches
        // the type back to LINE, and because the LINE branch has already been checked, the same
        // arrival is not handled twice.
        if (distance == 0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    isStart = true;
                    btnStartOrStop.setImageResource(R.drawable.kaishianniu);
                    if (publicAMapHelper.getSearchRouteType() == PublicAMapHelper2.LINE) {
                        Marker marker = aMapOverlayHelper
                                .getMarkerByLatLng(eLatLng);
                        if (marker != null) {
                            if (!marker.isVisible()) {
                                marker.setVisible(true);
                            }
                            currentMarker = marker;
                            marker.showInfoWindow();
                            SubScenicPointInfo markInfo = (SubScenicPointInfo) marker.getObject();
                            if (markInfo.getIntro() != null) {
                                asrHelper.startSpeaking(markInfo
                                        .getIntro());
                            }
                        }
                    }
                    if (publicAMapHelper.getSearchRouteType() == PublicAMapHelper2.POINT_TO_POINT) {
                        // A point-to-point trip ends by removing its route line and going back to
                        // line mode.
                        RouteOverlay.removeLine();
                        publicAMapHelper.setSearchRouteType(PublicAMapHelper2.LINE);
                        Marker marker = aMapOverlayHelper
                                .getMarkerByLatLng(eLatLng);
                        if (marker != null) {
                            if (!marker.isVisible()) {
                                marker.setVisible(true);
                            }
                            SubScenicPointInfo markInfo = (SubScenicPointInfo) marker.getObject();
                            currentMarker = marker;
                            // A scenic point opens its window and speaks its intro. Every listed
                            // facility type instead becomes toMarker, gets a spoken arrival notice
                            // and is hidden on the next move. Entrances and types not listed get
                            // neither.
                            if (markInfo.getMarkType() == MarkType.SCENIC_POINT) {
                                marker.showInfoWindow();
                                asrHelper.startSpeaking(markInfo.getIntro());
                            }
                            if (markInfo.getMarkType() == MarkType.TOILET) {
                                toMarker = marker;
                                asrHelper.startSpeaking("您已到达洗手间");
                            }
                            if (markInfo.getMarkType() == MarkType.PARK) {
                                toMarker = marker;
                                asrHelper.startSpeaking("您已到达停车场");
                            }

                            if (markInfo.getMarkType() == MarkType.TICKET) {
                                toMarker = marker;
                                asrHelper.startSpeaking("您已到达售票处");
                            }
                            if (markInfo.getMarkType() == MarkType.SHOPPING) {
                                toMarker = marker;
                                asrHelper.startSpeaking("您已到达购物点");
                            }
                            if (markInfo.getMarkType() == MarkType.GATE) {
                                toMarker = marker;
                                asrHelper.startSpeaking("您已到达大门");
                            }
                            if (markInfo.getMarkType() == MarkType.RESTAURANT) {
                                toMarker = marker;
                                asrHelper.startSpeaking("您已到达餐馆");
                            }

                            if (markInfo.getMarkType() == MarkType.HOTEL) {
                                toMarker = marker;
                                asrHelper.startSpeaking("您已到达酒店");
                            }
                            if (markInfo.getMarkType() == MarkType.TOUR_BUS) {
                                toMarker = marker;
                                asrHelper.startSpeaking("您已到达游览车");
                            }
                            if (markInfo.getMarkType() == MarkType.CONSULTATION) {
                                toMarker = marker;
                                asrHelper.startSpeaking("您已到咨询中心");
                            }
                            if (markInfo.getMarkType() == MarkType.REST) {
                                toMarker = marker;
                                asrHelper.startSpeaking("您已到达休息点");
                            }
                            if (markInfo.getMarkType() == MarkType.SUPERVISE) {
                                toMarker = marker;
                                asrHelper.startSpeaking("您已到达管理处");
                            }
                        }
                    }
                }
            });

        }
    }

    /**
     * Recentres the camera on the simulated marker at zoom 17 when the marker is in the outer 20%
     * of the screen width or height. On a 1080 by 1920 screen this happens when x is at most 216
     * or at least 864, or y is at most 384 or at least 1536. Inside that band the camera does not
     * move. More than one check can fire in one call, and each moves to the same place.
     */
    private void updateMapCenter(final LatLng latLng) {
        Point mPoint = aMap.getProjection().toScreenLocation(latLng);
        int width = DeviceUtil.getScreenWidth(getBaseContext());
        int height = DeviceUtil.getScreenHeight(getBaseContext());

        if (mPoint.x >= width * 0.8) {
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(publicAMapHelper.getSmoothMarkerPosition(), 17));
        }

        if (mPoint.y >= height * 0.8) {
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(publicAMapHelper.getSmoothMarkerPosition(), 17));
        }

        if (mPoint.x <= width * 0.2) {
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                    publicAMapHelper.getSmoothMarkerPosition(), 17));
        }

        if (mPoint.y <= height * 0.2) {
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                    publicAMapHelper.getSmoothMarkerPosition(), 17));
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Maps each menu checkbox to one marker layer: a ticked box shows the layer and an
        // unticked box hides it. Boxes that have no case here, namely time, photography, people
        // and cable station, do not change the map.
        switch (compoundButton.getId()) {
            // The two scenic boxes exclude each other. Ticking must-play unticks all-play, whose
            // own callback hides every scenic point before showMarkerMust runs, so only the
            // must-play subset stays visible. Ticking all-play works the same way in reverse.
            case R.id.chb_must_play_point:
                if (chbMustplayPoint.isChecked()) {
                    chbAllPlayPoint.setChecked(false);
                    aMapOverlayHelper.showMarkerMust(MarkType.SCENIC_POINT);
                } else {
                    aMapOverlayHelper.hiddenMarkerMust(MarkType.SCENIC_POINT);
                }
                break;
            case R.id.chb_all_play_point:
                if (chbAllPlayPoint.isChecked()) {
                    chbMustplayPoint.setChecked(false);
                    aMapOverlayHelper.showMarkByType(MarkType.SCENIC_POINT);
                } else {
                    aMapOverlayHelper.hiddenMarkByType(MarkType.SCENIC_POINT);
                }
                break;
            case R.id.chb_shopping:
                if (chbShopping.isChecked()) {
                    aMapOverlayHelper.showMarkByType(MarkType.SHOPPING);
                } else {
                    aMapOverlayHelper.hiddenMarkByType(MarkType.SHOPPING);
                }
                break;
            case R.id.chb_hotel:
                if (chbHotel.isChecked()) {
                    aMapOverlayHelper.showMarkByType(MarkType.HOTEL);
                } else {
                    aMapOverlayHelper.hiddenMarkByType(MarkType.HOTEL);
                }
                break;
            case R.id.chb_restaurant:
                if (chbRestaurant.isChecked()) {
                    aMapOverlayHelper.showMarkByType(MarkType.RESTAURANT);
                } else {
                    aMapOverlayHelper.hiddenMarkByType(MarkType.RESTAURANT);
                }
                break;
            case R.id.chb_park:
                if (chbPark.isChecked()) {
                    aMapOverlayHelper.showMarkByType(MarkType.PARK);
                } else {
                    aMapOverlayHelper.hiddenMarkByType(MarkType.PARK);
                }
                break;
            case R.id.chb_pass:
                if (chbPass.isChecked()) {
                    aMapOverlayHelper.showMarkByType(MarkType.GATE);
                } else {
                    aMapOverlayHelper.hiddenMarkByType(MarkType.GATE);
                }
                break;
            // Ticking the line box opens the line dialog only once lines have loaded. Unticking
            // does nothing here; the dialog itself unticks the box when it is cancelled or a row
            // is picked.
            case R.id.chb_line:
                if (chbLine.isChecked()) {
                    if (lines != null && lines.size() > 0) {
                        showLineDialog();
                    }
                }

                break;
            // 	游览车
            case R.id.chb_tour_car:
                if (chbTourCar.isChecked()) {
                    aMapOverlayHelper.showMarkByType(MarkType.TOUR_BUS);
                } else {
                    aMapOverlayHelper.hiddenMarkByType(MarkType.TOUR_BUS);
                }
                break;
            case R.id.chb_toilet:
                if (chbToilet.isChecked()) {
                    aMapOverlayHelper.showMarkByType(MarkType.TOILET);
                } else {
                    aMapOverlayHelper.hiddenMarkByType(MarkType.TOILET);
                }
                break;
            case R.id.chb_ticket_office:
                if (chbTicketOffice.isChecked()) {
                    aMapOverlayHelper.showMarkByType(MarkType.TICKET);
                } else {
                    aMapOverlayHelper.hiddenMarkByType(MarkType.TICKET);
                }
                break;
            case R.id.chb_consultation:
                if (chbConsultation.isChecked()) {
                    aMapOverlayHelper.showMarkByType(MarkType.CONSULTATION);
                } else {
                    aMapOverlayHelper.hiddenMarkByType(MarkType.CONSULTATION);
                }
                break;
            case R.id.chb_rest:
                if (chbRest.isChecked()) {
                    aMapOverlayHelper.showMarkByType(MarkType.REST);
                } else {
                    aMapOverlayHelper.hiddenMarkByType(MarkType.REST);
                }
                break;
            case R.id.chb_supervise:
                if (chbSupervise.isChecked()) {
                    aMapOverlayHelper.showMarkByType(MarkType.SUPERVISE);
                } else {
                    aMapOverlayHelper.hiddenMarkByType(MarkType.SUPERVISE);
                }
                break;
            // The simulation box only shows a toast when it is ticked.
            case R.id.chb_simulation:
                if (chbSimulation.isChecked()) {
                    Toast.makeText(this, "模拟", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Opens a list of all loaded lines with the current one highlighted. Picking a row makes it
     * the helper's line and re-arms the start pause. It also closes the menu and any info window,
     * then speaks the new line's summary.
     */
    private void showLineDialog() {
        dialog = new AlertDialog.Builder(this).create();
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                chbLine.setChecked(false);
            }
        });
        // The custom layout is set on the dialog's window after show(), and it replaces the
        // default AlertDialog content.
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_line);
        listViewLine = (ListView) window.findViewById(R.id.lv_line);
        lineViewAdapter = new LineViewAdapter(this, lines);
        listViewLine.setAdapter(lineViewAdapter);
        listViewLine
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView,
                                            View view, int position, long l) {
                        // selectedLineNumber is set before notifyDataSetChanged, so the list
                        // redraws with the new row highlighted.
                        selectedLineNumber = position;
                        lineViewAdapter.notifyDataSetChanged();
                        if (lines.size() > 0) {
                            isFirst = true;
                            publicAMapHelper.setLinePoint(lines.get(position));
                            if (currentMarker != null) {
                                if (currentMarker.isInfoWindowShown()) {
                                    currentMarker.hideInfoWindow();
                                }
                            }
                            if (!isHideMenu) {
                                toggleMenuVisible();
                            }
                            chbLine.setChecked(false);
                            // cancel() also fires the cancel listener, which unticks the line box
                            // once more.
                            dialog.cancel();
                        }
                        // introduceLine runs after setLinePoint, so the spoken count and names
                        // come from the newly picked line.
                        introduceLine(position, false);
                    }
                });
    }

    /**
     * Builds and speaks the spoken summary of a line. Index 0 of the line's points is not counted
     * as a scenic spot, so a line with 4 points reports 3 spots. Count and names are taken from
     * publicAMapHelper's current line points, so they belong to the line set in the helper at the
     * time of the call.
     */
    private void introduceLine(int position, boolean first) {

        // With no lines loaded, nothing is spoken. The greeting is spoken from setLine, once both
        // the points and the lines have arrived.
        if (lines.size() > 0 && position <= lines.size()) {
            String data = new String();
            // first is true only for the greeting once the first line is set. It adds the welcome
            // sentence and the hint about the line button.
            if (first) {
                data = data + "您好，感谢您使用呱呱导游。";
            }

            // A line with at most two spots (three points, counting index 0) has every spot from
            // index 1 onward read out. A longer line names two spots picked at random. Example: 3
            // points give size-1 = 2, so both spots are read.
            if (publicAMapHelper.getCurrentLinePoints().size()-1 <= 2) {
                data = data
                        + "本次导游的线路名称为："
                        + lines.get(position).getTypeName() + "，包含：";
                for (int i = 1; i < publicAMapHelper.getCurrentLinePoints().size(); i++) {
                    data = data + publicAMapHelper.getCurrentLinePoints().get(i).getName() + "，";
                }
                data = data + "共" + (publicAMapHelper.getCurrentLinePoints().size()-1) + "个景点，游玩时间为："
                        + lines.get(position).getDuration() + "。";
            } else {
                // 随機取兩個景點
                int rand1 = (int) (Math.random() * (publicAMapHelper
                        .getCurrentLinePoints().size()-1)) + 1;
                // Both picks fall in the range 1 to size-1, so index 0 is never picked. This
                // branch always has at least three spots, so a different second index exists and
                // the retry loop ends. Example: 5 points give picks from 1 to 4.
                int rand2 = (int) (Math.random() * (publicAMapHelper
                        .getCurrentLinePoints().size()-1)) + 1;
                while (rand2 == rand1) {
                    rand2 = (int) (Math.random() * (publicAMapHelper
                            .getCurrentLinePoints().size()-1)) + 1;
                }
                data = data
                        + "本次导游的线路名称为："
                        + lines.get(position).getTypeName()
                        + "，包含："
                        + publicAMapHelper.getCurrentLinePoints().get(rand1).getName()
                        + "、"
                        + publicAMapHelper.getCurrentLinePoints().get(rand2).getName()
                        + "等"
                        + (publicAMapHelper.getCurrentLinePoints().size()-1)
                        + "个景点，游玩时间为："
                        + lines.get(position).getDuration() + "。";
            }

            if (first) {
                data = data + "您可以通过线路按钮选择其他线路。";
            }
            // The whole summary is spoken as a single utterance.
            asrHelper.startSpeaking(data);
        }
    }

    /**
     * Outside touches do not close the loading dialog. It is dismissed only after the points have
     * loaded or failed to load.
     */
    private void showLoadingDialog() {
        loadingDialog = new AlertDialog.Builder(this).create();
        loadingDialog.show();
        loadingDialog.setCanceledOnTouchOutside(false);
        Window window = loadingDialog.getWindow();
        // The loading layout replaces the dialog's content after the first show(). The indicator
        // view is kept so that the point callback can hide it.
        window.setContentView(R.layout.dialog_loading);
        loading = (AVLoadingIndicatorView) window.findViewById(R.id.loading);
        loadingDialog.show();
        TextView tv_loading = (TextView) window.findViewById(R.id.tv_loaing);
        tv_loading.setText("正在加载中。。。。。");
    }


    @SuppressLint("NewApi")
    private void adjustVolume() {
        // Flips the stored silent-mode flag and updates the button icon. Switching silence on
        // stops any speech in progress; switching it off does not resume anything.
        boolean isSilence = SharedPreferencesUtil.getInstance().getBoolean("setting_silent_mode",false);
        if (!isSilence) {
            isSilence=true;
        } else {
            isSilence=false;
        }
        SharedPreferencesUtil.getInstance().putBoolean("setting_silent_mode", isSilence);

        if (isSilence) {
            btnAdjustVolume.setImageResource(R.drawable.c_36_4);
        } else {
            btnAdjustVolume.setImageResource(R.drawable.c_36_3);
        }
        if (isSilence) {
            asrHelper.shutUpNow();
        }
    }

    /**
     * Tapping empty map closes the menu and any open info window. It never opens the menu.
     */
    AMap.OnMapClickListener mapClickListener = new AMap.OnMapClickListener() {
        @Override
        public void onMapClick(LatLng latLng) {
            if (!isHideMenu) {
            menuViewPager.setVisibility(View.GONE);
            isHideMenu=true;
            }

            if (currentMarker != null && currentMarker.isInfoWindowShown()) {
                currentMarker.hideInfoWindow();
            }

        }
    };

    @Override
    protected void onDestroy() {
        // The MapView is destroyed before super.onDestroy, and speech is stopped so that nothing
        // keeps speaking after the screen closes.
        mMapView.onDestroy();
        asrHelper.shutUpNow();
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        // Speech also stops whenever the screen leaves view, not only when it is destroyed.
        asrHelper.shutUpNow();
        super.onStop();
    }

    @Override
    protected void onResume() {
        // onPause drops the sensor helper, so after a pause a new helper is built here and given
        // the existing location marker. On the first resume the helper created in initAMap is
        // still present, and it is registered again.
        super.onResume();
        mMapView.onResume();
        if (mSensorHelper != null) {
            mSensorHelper.registerSensorListener();
        } else {
            mSensorHelper = new SensorEventHelper(this);
            if (mSensorHelper != null) {
                mSensorHelper.registerSensorListener();
                if (mSensorHelper.getCurrentMarker() == null && mLocMarker != null) {
                    mSensorHelper.setCurrentMarker(mLocMarker);
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
        // While paused, the sensor listener is unregistered and the helper is released. The marker
        // link is cleared first, so the released helper holds no marker.
        if (mSensorHelper != null) {
            mSensorHelper.unRegisterSensorListener();
            mSensorHelper.setCurrentMarker(null);
            mSensorHelper = null;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Forwarded so the MapView can save its own state into the bundle.
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    public void activate(LocationSource.OnLocationChangedListener onLocationChangedListener) {
        // The map calls this on its location source; the listener is only stored here.
        mListener = onLocationChangedListener;
    }

    @Override
    public void deactivate() {

    }

    /**
     * Starts a trip from the simulated marker to a point of the given type. The helper switches to
     * POINT_TO_POINT, takes the marker's position as the origin, and searches by type alone or by
     * type and name. The method returns whether a named point was found, and false for a search by
     * type. When the helper reports the route ready, onFinish hides any open info window and
     * starts the walk; onMarkerMove handles the arrival.
     */
    private boolean goToPoint(int type, String pointName) {
        boolean found = false;
        publicAMapHelper.setSearchRouteType(PublicAMapHelper2.POINT_TO_POINT);
        publicAMapHelper.setCurrentPosition(publicAMapHelper
                .getSmoothMarkerPosition());
        if (pointName == null) {
            publicAMapHelper.startSearchPoint(type);
        } else {
            found = publicAMapHelper.startSearchPoint(type, pointName);
        }

        publicAMapHelper
                .setSearchRouteProgressListener(new PublicAMapHelper2.SearchRouteProgressListener() {
                    @Override
                    public void onFinish() {
                        if (currentMarker != null) {
                            currentMarker.hideInfoWindow();
                        }
                        publicAMapHelper.startMove();
                    }
                });
        return found;
    }

    @Override
    public void returnResult(String result) {
        // Recognised speech follows the same path as a typed question.
        Log.i(TAG, result);
        getAnswer(result);
    }

    private void getAnswer(String result) {
        // The 我： prefix marks the line as the user's. setChatData gives such lines the edit icon,
        // and setEtInputText strips the prefix.
        String chat = "我：" + result;
        setChatData(chat);
        getFaqAnswer(result);
    }

    /**
     * Edit icon for user chat lines; onCreate sets its size.
     */
    private Drawable dw;

    /**
     * Shows the chat strip and adds the message to one of four slots. Empty slots fill from the
     * top and their lines become visible. Once all four are used, each new message shifts the
     * others up and drops the oldest; for example, after messages A to E the lines read B, C, D,
     * E. Lines containing 我： get the edit icon on the right, and all other lines have their icons
     * cleared.
     */
    private void setChatData(String message) {
        lyChat.setVisibility(View.VISIBLE);
        if (datas[0] == null) {
            tv_chat1.setVisibility(View.VISIBLE);
            datas[0] = message;
        } else if (datas[1] == null) {
            datas[1] = message;
            tv_chat2.setVisibility(View.VISIBLE);

        } else if (datas[2] == null) {
            datas[2] = message;
            tv_chat3.setVisibility(View.VISIBLE);
        } else if (datas[3] == null) {
            datas[3] = message;
            tv_chat4.setVisibility(View.VISIBLE);
        } else if (datas[3] != null) {
            datas[0] = datas[1];
            datas[1] = datas[2];
            datas[2] = datas[3];
            datas[3] = message;
        }
        tv_chat1.setText(datas[0]);
        tv_chat2.setText(datas[1]);
        tv_chat3.setText(datas[2]);
        tv_chat4.setText(datas[3]);
        // The icon is worked out again for every line on each call, because the texts move up one
        // slot at a time.
        if (tv_chat1.getText().toString().contains("我：")) {
            tv_chat1.setCompoundDrawables(null, null, dw, null);
            tv_chat1.setCompoundDrawablePadding(7);
        } else {
            tv_chat1.setCompoundDrawables(null, null, null, null);
        }
        if (tv_chat2.getText().toString().contains("我：")) {
            tv_chat2.setCompoundDrawables(null, null, dw, null);
            tv_chat2.setCompoundDrawablePadding(7);
        } else {
            tv_chat2.setCompoundDrawables(null, null, null, null);
        }
        if (tv_chat3.getText().toString().contains("我：")) {
            tv_chat3.setCompoundDrawables(null, null, dw, null);
            tv_chat3.setCompoundDrawablePadding(7);
        } else {
            tv_chat3.setCompoundDrawables(null, null, null, null);
        }
        if (tv_chat4.getText().toString().contains("我：")) {
            tv_chat4.setCompoundDrawables(null, null, dw, null);
            tv_chat4.setCompoundDrawablePadding(7);
        } else {
            tv_chat4.setCompoundDrawables(null, null, null, null);
        }


    }
/**
 * True from the end of speech until the chat strip is hidden. speakingBegin clears it, so a
 * pending hide message does nothing while a new reply is being spoken.
 */
boolean isSend=false;
    @Override
    public void speakingCompleted(Bundle data) {
        Log.i(TAG, "完成");
        // Schedules the chat strip to hide 8 s after speech ends, and resets the popup's play
        // button to idle.
        handler.sendEmptyMessageDelayed(1, 8000);
        isSend=true;
        // popup exists only once an info window has been rendered, and its tag then holds the
        // ViewHolder that render stored there.
        if (popup != null) {
            ViewHolder viewHolder = (ViewHolder) popup.getTag();
            viewHolder.btnEitherPlayOrPause.setTag(false);
            viewHolder.btnEitherPlayOrPause
                    .setImageResource(R.drawable.jieshuo);
        }
    }



    @Override
    public void speakingBegin(String data) {
        Log.i(TAG, "开始");
        // Clears isSend so that any pending hide message leaves the strip visible, and shows the
        // stop image on the popup's play button.
        isSend=false;
        if (popup != null) {
            ViewHolder viewHolder = (ViewHolder) popup.getTag();
            viewHolder.btnEitherPlayOrPause.setTag(true);
            viewHolder.btnEitherPlayOrPause.setImageResource(R.drawable.tingzhi);
        }
    }

    /**
     * Message 1 hides the chat strip, but only while isSend is still true. Example: speech ends at
     * t=0 and posts the message; if a new reply starts speaking at t=5 s, isSend turns false, and
     * the message at t=8 s leaves the strip visible.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1&&isSend) {
                isSend=false;
                lyChat.setVisibility(View.GONE);

            }
        }
    };

    @Override
    public void stopSpeaking() {
        // A stopped utterance hides the chat strip after 8 s, just as a finished one does.
        handler.sendEmptyMessageDelayed(1, 8000);
        isSend=true;
    }

    /**
     * Turns a point's image list into a photo preview that opens at the first image. An empty data
     * array opens nothing, and JSON errors are only printed.
     */
    private class PointImgInfoCallback extends OkHttpClientManager.ResultCallback<String> {

        @Override
        public void onError(Request request, Exception e) {
            System.out.println();
        }

        @Override
        public void onResponse(String response) {
            try {
                JSONObject json = new JSONObject(response);
                JSONArray jsonArray = json.getJSONArray("data");
                if (jsonArray != null && jsonArray.length()>0) {
                    ArrayList<String> imgsUrl = new ArrayList<String>();
                    // GsonUtils maps the array to SubScenicImg objects, and only their URLs go to
                    // the preview.
                    List<SubScenicImg> list = GsonUtils.fromJson(jsonArray.toString(), new TypeToken<List<SubScenicImg>>() {
                    }.getType());
                    for (SubScenicImg ssi:list){
                        imgsUrl.add(ssi.getImgUrl());
                    }
                    startActivity(BGAPhotoPreviewActivity.newIntent(NoopsycheTourMapAcitvity.this, null, imgsUrl, 0));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Accepts only replies whose status is 1. All seven data fields must be present, because
     * getInt and getString throw on a missing key; in that case the whole reply is dropped with a
     * printed stack trace. Request errors are ignored.
     */
    private class FaqAnswResultCallback extends OkHttpClientManager.ResultCallback<String> {

        @Override
        public void onError(Request request, Exception e) {

        }

        @Override
        public void onResponse(String response) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.getInt("status") != 1) {
                    Toast.makeText(NoopsycheTourMapAcitvity.this, "获取FAQ信息失败", Toast.LENGTH_SHORT).show();
                } else {
                    JSONObject dataJSONObject = jsonObject.getJSONObject("data");
                    int actionType = dataJSONObject.getInt("type");
                    int facilityType = dataJSONObject.getInt("facilityType");
                    String facilityName = dataJSONObject.getString("facilityName");
                    String startPoint = dataJSONObject.getString("startPoint");
                    String endPoint = dataJSONObject.getString("endPoint");
                    String answer = dataJSONObject.getString("answer");
                    String mainKey = dataJSONObject.getString("mainKey");
                    faqAction(actionType, facilityType, facilityName,
                            startPoint, endPoint, answer,mainKey);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads the area's points and closes the loading dialog on every outcome: a request error, a
     * success or malformed JSON.
     */
    private class PointInfoResultCallback extends
            OkHttpClientManager.ResultCallback<String> {
        @Override
        public void onError(Request request, Exception e) {
            // The request URL and the exception message are written to the error log.
            ExtUtils.errorLog(TAG, request.urlString() + e.getMessage());
            loadingDialog.dismiss();
            loading.hide();
        }

        @Override
        public void onResponse(String response) {
            try {
                JSONObject json = new JSONObject(response);
                JSONArray jsonArray = json.getJSONArray("data");
                Gson gson = new Gson();
                List<SubScenicPointInfo> list = gson.fromJson(
                        jsonArray.toString(),
                        new TypeToken<List<SubScenicPointInfo>>() {
                        }.getType());
                // The points are appended, the helper is initialised with the whole list and draws
                // the markers, and only then does setLine run, so the first line is set on a
                // helper that already holds the points.
                pointInfos.addAll(list);
                publicAMapHelper.init(pointInfos);
                publicAMapHelper.addMarker();
                setLine();
                loadingDialog.dismiss();
                loading.hide();
            } catch (JSONException e) {
                e.printStackTrace();
                loadingDialog.dismiss();
                loading.hide();
            }
        }
    }

    /**
     * Appends the lines and calls setLine. If the request fails, lines stays empty and setLine
     * never sets a default line.
     */
    private class LineInfoResultCallback extends
            OkHttpClientManager.ResultCallback<String> {

        @Override
        public void onError(Request request, Exception e) {

        }

        @Override
        public void onResponse(String response) {
            try {
                JSONObject json = new JSONObject(response);
                JSONArray jsonArray = json.getJSONArray("data");
                Gson gson = new Gson();
                List<RouteLine> list = gson.fromJson(jsonArray.toString(),
                        new TypeToken<List<RouteLine>>() {
                        }.getType());
                lines.addAll(list);
                setLine();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open menu and consumes the key. With the menu hidden, the key goes
        // to the default handling, which leaves the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && !isHideMenu) {
            toggleMenuVisible();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Pages over the fixed list of menu views built by settingMenu. The views are reused, not
     * recreated, so checkbox states persist across swipes. isViewFromObject compares identity
     * because instantiateItem returns the view itself.
     */
    class MyMenuPagerAdapter extends PagerAdapter {
        public MyMenuPagerAdapter() {
            super();
        }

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
            // Each page view is added to the pager when instantiated and removed again in
            // destroyItem.
            container.addView(menuPagerViews.get(position), 0);
            return menuPagerViews.get(position);
        }
    }

    /**
     * Inflates each page layout and copies its controls into the activity's fields. Page 0 holds
     * the line, scenic, hotel, restaurant, shopping, gate, toilet, parking and ticket boxes; every
     * later page holds the remaining boxes and the reset button.
     */
    private void settingMenu() {
        menuViewPager = (ViewPager) findViewById(R.id.constantly_tour_viewPager);
        menuPagerViews = new ArrayList<View>();
        LayoutInflater inflater;
        for (int i = 0; i < menuViewPagerIDs.length; i++) {

            getLayoutInflater();
            inflater = LayoutInflater.from(this);

            View view = inflater.inflate(menuViewPagerIDs[i], null);
            if (i == 0) {
                chbLine = (CheckBox) view.findViewById(R.id.chb_line);
                chbMustplayPoint = (CheckBox) view.findViewById(R.id.chb_must_play_point);
                chbHotel = (CheckBox) view.findViewById(R.id.chb_hotel);
                chbRestaurant = (CheckBox) view.findViewById(R.id.chb_restaurant);
                chbShopping = (CheckBox) view.findViewById(R.id.chb_shopping);
                chbPass = (CheckBox) view.findViewById(R.id.chb_pass);
                chbAllPlayPoint = (CheckBox) view.findViewById(R.id.chb_all_play_point);
                chbToilet = (CheckBox) view.findViewById(R.id.chb_toilet);
                chbPark = (CheckBox) view.findViewById(R.id.chb_park);
                chbTicketOffice = (CheckBox) view.findViewById(R.id.chb_ticket_office);
            } else {
                chbPeople = (CheckBox) view.findViewById(R.id.chb_people);
                chbTime = (CheckBox) view.findViewById(R.id.chb_time);
                chbConsultation = (CheckBox) view.findViewById(R.id.chb_consultation);
                chbSupervise = (CheckBox) view.findViewById(R.id.chb_supervise);
                chbCableStation = (CheckBox) view.findViewById(R.id.chb_cable_station);
                chbRest = (CheckBox) view.findViewById(R.id.chb_rest);
                chbTourCar = (CheckBox) view.findViewById(R.id.chb_tour_car);
                chbPhotographyPoint = (CheckBox) view.findViewById(R.id.chb_photography_point);
                btnResetAll = (ImageButton) view.findViewById(R.id.btn_reset_all);
                chbSimulation = (CheckBox) view.findViewById(R.id.chb_simulation);
            }

            menuPagerViews.add(view);
        }
        menuViewPager.setAdapter(new MyMenuPagerAdapter());
        menuViewPager.setCurrentItem(0);
    }

    /**
     * Binds the rows of the line dialog. All rows share one layout and differ only in colours and
     * the tick mark, chosen by comparing position with selectedLineNumber.
     */
    private class LineViewAdapter extends
            SimpleBaseAdapter<RouteLine> {

        public LineViewAdapter(Context context, List<RouteLine> data) {
            super(context, data);
        }

        @Override
        public int getItemResource() {
            return R.layout.listview_line;
        }

        @Override
        public View getItemView(int position, View convertView,
                                SimpleBaseAdapter<RouteLine>.ViewHolder holder) {

            LinearLayout linearLayout = holder
                    .getView(R.id.listview_line);
            TextView listViewLineName = holder
                    .getView(R.id.listview_line_name);
            TextView listViewLineCount = holder
                    .getView(R.id.listview_line_count);
            TextView listViewLineTime = holder
                    .getView(R.id.listview_line_time);
            ImageView listViewLineSelect = holder
                    .getView(R.id.listview_line_select);
            if (position == selectedLineNumber) {
                linearLayout.setBackgroundColor(Color.rgb(244, 251, 249));
                listViewLineName.setText(data.get(position)
                        .getTypeName());
                listViewLineName.setTextColor(Color.rgb(46, 179, 134));
                // The spot count is the size of lineDetails minus one, the same minus-one rule
                // that introduceLine uses when it speaks; for example, a line with 5 details shows
                // 4 spots.
                listViewLineCount.setText(data.get(position)
                        .getLineDetails().size()-1 + "个景点");
                listViewLineCount.setTextColor(Color.rgb(46, 179, 134));
                listViewLineTime.setText(data.get(position).getDuration());
                listViewLineTime.setTextColor(Color.rgb(46, 179, 134));
                listViewLineSelect.setVisibility(View.VISIBLE);
            } else {
                linearLayout.setBackgroundColor(Color.rgb(255, 255, 255));
                listViewLineName.setText(data.get(position)
                        .getTypeName());
                listViewLineName.setTextColor(Color.rgb(164, 168, 172));
                listViewLineCount.setText(data.get(position)
                        .getLineDetails().size()-1 + "个景点");
                listViewLineCount.setTextColor(Color.rgb(164, 168, 172));
                listViewLineTime.setText(data.get(position).getDuration());
                listViewLineTime.setTextColor(Color.rgb(164, 168, 172));
                listViewLineSelect.setVisibility(View.GONE);
            }
            return convertView;
        }
    }

    /**
     * Reads the first entry of the data array into scenicInfo and turns its outline into map
     * points. The outline is a list of longitude,latitude pairs separated by '|'. For example,
     * 120.1,30.2|120.3,30.4 gives LatLng(30.2, 120.1) and LatLng(30.4, 120.3). Pairs with fewer
     * than two parts are skipped.
     */
    private class ScenicInfoCallback extends OkHttpClientManager.ResultCallback<String> {
        @Override
        public void onError(Request request, Exception e) {

        }

        @Override
        public void onResponse(String response) {
            try {
                JSONObject json = new JSONObject(response);
                JSONArray jsonArray = json.getJSONArray("data");
                if (jsonArray != null && jsonArray.length()>0) {
                    JSONObject info = jsonArray.getJSONObject(0);
                    Gson gson = new Gson();
                    scenicInfo = gson.fromJson(info.toString(), ScenicInfo.class);
                    if (scenicInfo.getOutline() != null && scenicInfo.getOutline().length() > 0) {
                        String[] splitLine = scenicInfo.getOutline().split("\\|");
                        for (int i = 0; i < splitLine.length; i++) {
                            String[] splitLatlng = splitLine[i].split(",");
                            if (splitLatlng.length > 1) {
                                LatLng latLng = new LatLng(Double.valueOf(splitLatlng[1]),
                                        Double.valueOf(splitLatlng[0]));
                                scenicOutLineLngs.add(latLng);
                            }
                        }
                    }
                }
                // A NumberFormatException in any pair jumps straight to the catch, so no outline
                // is drawn, although the pairs parsed before it stay in scenicOutLineLngs.
                if (scenicOutLineLngs.size() > 0) {
                    addOutLine(scenicOutLineLngs);
                }
            } catch (JSONException | NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }
}
