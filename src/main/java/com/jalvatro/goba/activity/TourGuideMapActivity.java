/*
 * Runs a Baidu map screen for a scenic-area tour guide, in one of two modes chosen by the intent's
 * "action" extra: a plain map centred on a passed coordinate with a single marker, or a simulated
 * tour driven by DisplayTrack. onCreate wires views, listeners, the map, the helpers and the
 * orientation sensor, in that order, before it reads the mode. Location fixes from LocationHelper
 * reach onReceiveLocation, which moves the my-location dot and posts a message so the handler
 * refreshes the satellite count. Checkboxes and zoom changes show or hide marker categories
 * through DisplayTrack. Speech results from ASRHelperBase are matched by keyword to start route
 * threads, and the player state on displayTrack.lineThread is mirrored in the image of
 * btnEitherPlayOrPause2.
 */
package com.jalvatro.goba.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Animatable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMap.OnMapStatusChangeListener;
import com.baidu.mapapi.map.BaiduMap.OnMapTouchListener;
import com.baidu.mapapi.map.BaiduMap.OnMarkerClickListener;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.jalvatro.goba.R;
import com.jalvatro.goba.helper.LocationHelper;
import com.jalvatro.goba.model.MarkInfo;
import com.jalvatro.goba.model.MarkInfo.MarkType;
import com.jalvatro.goba.model.PointVo.ShowTime;
import com.jalvatro.goba.net.DemoData;
import com.jalvatro.goba.util.ASRHelperBase;
import com.jalvatro.goba.util.BitmapDesUtil;
import com.jalvatro.goba.util.DateUtil;
import com.jalvatro.goba.util.DisplayTrack;
import com.jalvatro.goba.util.ExtUtils;
import com.jalvatro.goba.util.GPSHelper;
import com.jalvatro.goba.util.MyOrientationListener;
import com.jalvatro.goba.util.MyOrientationListener.OnOrientationListener;
import com.jalvatro.goba.util.MySubstring;
import com.jalvatro.goba.util.OverlayHelper;
import com.jalvatro.goba.util.SharedPreferencesUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Acts as its own click, map-touch, speech-result, location and checkbox listener, so every
 * callback below shares the fields of this one instance.
 */
public class TourGuideMapActivity extends FragmentActivity implements OnClickListener, OnMapTouchListener,
		ASRHelperBase.ASRHelperResultListener, LocationHelper.LocationListener,OnCheckedChangeListener
{
	private static final String TAG = TourGuideMapActivity.class.getName();
	private BaiduMap mBaiduMap = null;
	private MapView mMapView = null;
	/**
	 * Replaced by each fix in onReceiveLocation; the follow-me button reads its coordinates, so
	 * before the first fix arrives it uses this unfilled object.
	 */
	private BDLocation myLocation = new BDLocation();
	/**
	 * The only message code the handler acts on; onReceiveLocation posts one per fix.
	 */
	private static final int TO_UPDATE_GPS_INFORMATION = 0x1001;
	
	/**
	 * 当前定位的经纬度
	 */
	private double mCurrentLantitude;
	private double mCurrentLongitude;
	/**
	 * 当前定位的方向
	 */
	private int mXDirection;
	/**
	 * 当前的精度
	 */
	private float mCurrentAccracy;

	/**
	 * Started in onStart and stopped in onStop, so mXDirection only changes while the screen is
	 * visible.
	 */
	private MyOrientationListener myOrientationListener;

	/**
	 * Serves both speech recognition (help button) and text-to-speech (popup play button, canned
	 * answers), and is handed to DisplayTrack as well.
	 */
	private ASRHelperBase asrHelper;
	/**
	 * Holds the tour state shared with the rest of this class: the route threads, RunState,
	 * IsStart and the public marker layers.
	 */
	private DisplayTrack displayTrack;
	/**
	 * Only created by startNavigate; in plain-map mode it stays null, which is why onDestroy
	 * checks it before release.
	 */
	private MediaPlayer mPlayer;
	private GPSHelper mGPSHelper;
	private OverlayHelper mOverlayHelper;

	/**
	 * Its image doubles as the player-state display: kaishianniu while the guide is playing,
	 * tingzhiyuananniu once it has stopped.
	 */
	private ImageView btnEitherPlayOrPause2;

	private ImageButton btnBack;
	private TextView txtTopTitle;
	private TextView textViewGPSSignalVaule;
	private ImageView imageViewGPS;

	private Button btnBeginNavigate;

	private  ImageButton  btnHelp;
	private LinearLayout linearLayoutSpeaking;
	private ImageView ivSpeakingAnimation;
	private TextView txtTips;
	private ImageView btnAdjustVolume;
	
	private LinearLayout mMarkerInfoLy;
	private TextView tv_window_title;
	private TextView tv_window_content;
	private TextView tv_showtime;
	private TextView tv_showTime_time;
	private ImageView iv_close;
	private CheckBox chbBasicService,chbLimitingCondition,chbFeatureFunction,chbShowAll;
	private ImageButton btnResetAll;
	private CheckBox chbToilet,chbChuRuKou,chbRestaurant,chbTicketOffice,chbPark,chbShopping,chbTimeLimiting;
	private CheckBox chbFitPeople,chbMustViewSpot,chbWay,chbComment,chbSimulation;
	private CheckBox chbViewSpo;
	
	/**
	 * Rows of filter checkboxes; each is shown or hidden by its category checkbox in
	 * onCheckedChanged.
	 */
	private HorizontalScrollView slvBasicService,slvLimitingCondition,slvFeatureFunction;
	
	private LocationHelper mLocationHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// setContentView must come before initView, which looks up every widget by id in this
		// layout.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tour_guide_map);

		// Order matters: initListener attaches to views found by initView, initBaiduMap needs the
		// MapView from initMapView, and initClass hands the finished mBaiduMap to OverlayHelper
		// and DisplayTrack.
		initView();
		initListener();
		initMapView();
		initBaiduMap();
		initClass();
		initOritationListener();
		Intent intent = getIntent();
		// getExtras() must be non-null here, so the starting intent has to carry at least the
		// "action", "lat" and "lng" strings.
		String action = intent.getExtras().getString("action");
		if ("NORMAL_MAP".equals(action)) {
			txtTopTitle.setText("地图");	
			// The coordinates arrive as strings; a value that is not a number throws
			// NumberFormatException and stops the activity during creation.
			double lat = Double.valueOf(intent.getExtras().getString("lat"));
			double lng = Double.valueOf(intent.getExtras().getString("lng"));
			updateMapCenter(new LatLng(lat,lng));
			
			MarkInfo  markInfo = new MarkInfo();
			markInfo.setLat(lat);
			markInfo.setLng(lng);
			mOverlayHelper.addMarker(markInfo, BitmapDesUtil.marker_location,null);
			//普通地图不走路线：小人线程只记状态，不启动
			displayTrack.lineThread = displayTrack.new MovePeopleThread(null, null, false, false);
		}
			
		// A separate if rather than else-if, but the two action strings differ, so at most one
		// branch runs for a given intent.
		if ("START_NAVIGATE".equals(action)) {
			txtTopTitle.setText("模拟导游");	
			startNavigate();
		}
	}

	private void initView()
	{
		btnBack = (ImageButton) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);

		btnEitherPlayOrPause2 = (ImageView) findViewById(R.id.btnEitherPlayOrPause2);
		btnEitherPlayOrPause2.setOnClickListener(this);

		txtTopTitle = (TextView) findViewById(R.id.txtTopTitle);
		textViewGPSSignalVaule = (TextView) this.findViewById(R.id.textViewGPSSignalVaule);
		imageViewGPS = (ImageView) this.findViewById(R.id.imageViewGPS);

		btnBeginNavigate = (Button) this.findViewById(R.id.btnBeginNavigate);
		btnBeginNavigate.setOnClickListener(this);

		btnHelp = (ImageButton) this.findViewById(R.id.btnHelp_20);
		// The cast requires the help button's drawable to be animatable; any other drawable throws
		// ClassCastException here.
		Animatable  helpRotateAnimation  = (Animatable) btnHelp.getDrawable();
		helpRotateAnimation.start();

		linearLayoutSpeaking = (LinearLayout) this.findViewById(R.id.linearLayoutSpeaking_20);
		ivSpeakingAnimation = (ImageView) this.findViewById(R.id.ivSpeakingAnimation_20);
		txtTips = (TextView) this.findViewById(R.id.txtTips_20);
		
		mMarkerInfoLy = (LinearLayout) findViewById(R.id.ll_msg_window);//景点弹出框的布局
		tv_window_title = (TextView) findViewById(R.id.tv_window_title);//标题
		iv_close = (ImageView) findViewById(R.id.iv_close);//关闭图片按钮
		
		tv_window_content = (TextView) findViewById(R.id.tv_window_content);//景点内容介绍
		tv_window_content.setMovementMethod(ScrollingMovementMethod.getInstance());
		tv_showtime = (TextView) findViewById(R.id.tv_showtime);//显示时间tv
		tv_showTime_time = (TextView) findViewById(R.id.tv_showTime_time);//显示的时间
		
		chbBasicService = (CheckBox) findViewById(R.id.btn_basic_service);
		chbLimitingCondition = (CheckBox) findViewById(R.id.btn_limiting_condition);
		chbFeatureFunction = (CheckBox) findViewById(R.id.btn_feature_function);
		chbShowAll = (CheckBox) findViewById(R.id.btn_show_all);
		btnResetAll = (ImageButton) findViewById(R.id.btn_reset_all);
		
		chbToilet = (CheckBox) findViewById(R.id.chb_weishengjian);
		chbToilet.setOnCheckedChangeListener(this);			//卫生间
		
		chbChuRuKou = (CheckBox) findViewById(R.id.chb_churukou);
		chbChuRuKou.setOnCheckedChangeListener(this);	//出入口
		
		chbRestaurant = (CheckBox) findViewById(R.id.chb_canguan);
		chbRestaurant.setOnCheckedChangeListener(this);//餐馆
		
		chbTicketOffice = (CheckBox) findViewById(R.id.chb_shoupianchu);
		chbTicketOffice.setOnCheckedChangeListener(this);//售票处
		
		chbPark = (CheckBox) findViewById(R.id.chb_park);
		chbPark.setOnCheckedChangeListener(this);	//停车
		
		chbShopping = (CheckBox) findViewById(R.id.chb_shopping);
		chbShopping.setOnCheckedChangeListener(this);	//购物
		
		chbTimeLimiting = (CheckBox) findViewById(R.id.chb_shijianxianding);
		chbTimeLimiting.setOnCheckedChangeListener(this);	//时间限定
		
		chbFitPeople = (CheckBox) findViewById(R.id.chb_shiherenqun);
		chbFitPeople.setOnCheckedChangeListener(this);	//适合人群
		
		chbMustViewSpot = (CheckBox) findViewById(R.id.chb_biwanjingdian);
		chbMustViewSpot.setOnCheckedChangeListener(this);	//必玩景点
		
		chbWay = (CheckBox) findViewById(R.id.chb_xianlu);
		chbWay.setOnCheckedChangeListener(this);	//线路
		
		chbComment = (CheckBox) findViewById(R.id.chb_jieshuo);
		chbComment.setOnCheckedChangeListener(this);	//解说
		
		chbSimulation = (CheckBox) findViewById(R.id.chb_moni);
		chbSimulation.setOnCheckedChangeListener(this);	//模拟
		
		chbViewSpo = (CheckBox) findViewById(R.id.chb_jingdian);
		chbViewSpo.setOnCheckedChangeListener(this);	//景点
		
		////> 音量
		btnAdjustVolume= (ImageView) this.findViewById(R.id.btnAdjustVolume);
		// Reads the same preference key that adjustVolume flips, so the speaker icon matches the
		// stored mode when the screen opens.
		boolean isSilentMode=SharedPreferencesUtil.getInstance().getBoolean("setting_silent_mode",false);
		if(isSilentMode){
			btnAdjustVolume.setImageResource(R.drawable.c_36_4);
		}else{ 
			btnAdjustVolume.setImageResource(R.drawable.c_36_3);
		}
		btnAdjustVolume.setOnClickListener(this);
		
		slvBasicService = (HorizontalScrollView) findViewById(R.id.slv_basic_service);
		slvFeatureFunction = (HorizontalScrollView) findViewById(R.id.slv_feature_function);
		slvLimitingCondition = (HorizontalScrollView) findViewById(R.id.slv_limiting_condition);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Each checkbox lands here: the three category boxes show or hide their scroll rows, and
		// the marker boxes call showPublicMark or hiddenPublicMark on DisplayTrack. Restaurant,
		// time-limiting, fit-people, route, commentary and simulation boxes register too but fall
		// to default and change nothing here.
		switch (buttonView.getId()) {
		case R.id.btn_basic_service:
			if(chbBasicService.isChecked()){
				slvBasicService.setVisibility(View.VISIBLE);
			}else{
				slvBasicService.setVisibility(View.GONE);
			}
			break;
		case R.id.chb_weishengjian:
			if(chbToilet.isChecked()){
				displayTrack.showPublicMark(MarkType.TOILET);
			}else{
				displayTrack.hiddenPublicMark(MarkType.TOILET);
			}
			break;
		case R.id.chb_churukou:
			if(chbChuRuKou.isChecked()){
				displayTrack.showPublicMark(MarkType.GATE);
			}else{
				displayTrack.hiddenPublicMark(MarkType.GATE);
			}
			break;
		case R.id.chb_shoupianchu:
			if(chbTicketOffice.isChecked()){
				displayTrack.showPublicMark(MarkType.TICKET);
			}else{
				displayTrack.hiddenPublicMark(MarkType.TICKET);
			}
			break;
		case R.id.chb_park:
			if(chbPark.isChecked()){
				displayTrack.showPublicMark(MarkType.PARK);
			}else{
				displayTrack.hiddenPublicMark(MarkType.PARK);
			}
			break;
		case R.id.chb_shopping:
			if(chbShopping.isChecked()){
				displayTrack.showPublicMark(MarkType.SHOPPING);
			}else{
				displayTrack.hiddenPublicMark(MarkType.SHOPPING);
			}
			break;
		case R.id.btn_limiting_condition:
			if(chbLimitingCondition.isChecked()){
				slvLimitingCondition.setVisibility(View.VISIBLE);
			}else{
				slvLimitingCondition.setVisibility(View.GONE);
			}
			break;
		case R.id.chb_biwanjingdian:
			if(chbMustViewSpot.isChecked()){
				displayTrack.showPublicMark(MarkType.MUST_SCENIC_POINT);
			}else{
				displayTrack.hiddenPublicMark(MarkType.MUST_SCENIC_POINT);
			}
			break;
		case R.id.btn_feature_function:
			if(chbFeatureFunction.isChecked()){
				slvFeatureFunction.setVisibility(View.VISIBLE);
			}else{
				slvFeatureFunction.setVisibility(View.GONE);
			}
			break;
		case R.id.chb_jingdian:
			if(chbViewSpo.isChecked()){
				displayTrack.showPublicMark(MarkType.SCENIC_POINT);
			}else{
				displayTrack.hiddenPublicMark(MarkType.SCENIC_POINT);
			}
			break;
			
		// Each setChecked call re-enters this method for that category box, which then shows or
		// hides its row; CompoundButton only fires the listener when the state really changes, so
		// boxes already in the target state stay quiet.
		case R.id.btn_show_all:
			if(chbShowAll.isChecked()){
				chbBasicService.setChecked(true);
				chbFeatureFunction.setChecked(true);
				chbLimitingCondition.setChecked(true);
			}else{
				chbBasicService.setChecked(false);
				chbFeatureFunction.setChecked(false);
				chbLimitingCondition.setChecked(false);
			}
			
			break;

		default:
			break;
		}
	}

	/**
	 * Must run after initView, since it attaches to iv_close, btnHelp and the category checkboxes
	 * found there; it also configures and starts location updates.
	 */
	private void initListener()
	{
		iv_close.setOnClickListener(this);

		// Press-and-hold voice input: press starts recognition and marks the guide as playing,
		// dragging upward cancels, and release stops recognition with the cancel flag.
		btnHelp.setOnTouchListener(new OnTouchListener() {
			// These three fields keep their values between touch events of one gesture, because
			// the same anonymous listener instance handles the whole press.
			int lastY = 0;
			 int distanceY  = 0;
			 boolean isCancel = false;
			 
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()){
				case MotionEvent.ACTION_DOWN:
					// Cleared on each press so a cancel from the previous gesture does not carry
					// over.
					isCancel = false;
					lastY  =  (int) event.getRawY();
					linearLayoutSpeaking.setVisibility(View.VISIBLE);
					Animatable  speaking  =  (Animatable) ivSpeakingAnimation.getDrawable();
					speaking.start();
					
					//暂停导游
					asrHelper.start();
					btnEitherPlayOrPause2.setVisibility(View.GONE);
					displayTrack.lineThread.setPlayerState(true);
					break;
				case MotionEvent.ACTION_MOVE:
					  // Positive when the finger moves up: pressing at rawY 800 and dragging to
					  // 650 gives 150, which is over 100 and switches to the cancel style.
					  distanceY =  (int) (lastY - event.getRawY()); //y=y start -y end
					  if(distanceY>100){  //上滑取消录音发送
						  // The flag makes the style change happen once per crossing instead of on
						  // every move event beyond the threshold.
						  if(!isCancel)
						  {
							  isCancel = true;
							  Log.i(TAG, "上滑取消");
							  ivSpeakingAnimation.setImageResource(R.drawable.c_82);
							  txtTips.setBackgroundColor(Color.rgb(136, 0, 0));
							  txtTips.setTextColor(Color.rgb(255, 255, 255));
						  }
					  }else{  //恢复发送
						  if(isCancel){
							  isCancel = false;
							  Log.i(TAG, "恢复发送");
							  ivSpeakingAnimation.setImageResource(R.drawable.animation_speaking);
							  txtTips.setBackgroundColor(Color.rgb(255, 255, 255));
							  txtTips.setTextColor(Color.rgb(172, 177, 199));
						  }
					  }
					break;
				case MotionEvent.ACTION_UP:
					// Resets the cancel styling on release so the next press starts from the
					// normal look.
					ivSpeakingAnimation.setImageResource(R.drawable.animation_speaking);
					txtTips.setBackgroundColor(Color.rgb(255, 255, 255));
					txtTips.setTextColor(Color.rgb(172, 177, 199));
					
					linearLayoutSpeaking.setVisibility(View.GONE);
					// The flag is passed before stop() so it is already set when recognition ends.
					asrHelper.setCancel(isCancel);
					asrHelper.stop();
					btnEitherPlayOrPause2.setVisibility(View.VISIBLE);
					break;
				default:
					break;
				}
				// Returning false lets the ImageButton's own touch handling run after this
				// listener.
				return false;
			}
		});
		
		chbBasicService.setOnCheckedChangeListener(this);
		chbLimitingCondition.setOnCheckedChangeListener(this);
		chbFeatureFunction.setOnCheckedChangeListener(this);
		//显示所有查询信息
		chbShowAll.setOnCheckedChangeListener(this);
		//重置所有查询信息
		btnResetAll.setOnClickListener(this);
				
		// Fixes use bd09ll coordinates, arrive every 1000 ms with GPS on in high-accuracy mode,
		// and are delivered to onReceiveLocation through this activity as listener.
		locationHelper = LocationHelper.getInstance();
		LocationClientOption option = new LocationClientOption();
		option.setCoorType("bd09ll");
		option.setProdName("goba");
		option.setScanSpan(1000);
		option.setOpenGps(true);
		option.setIsNeedAddress(true);
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setNeedDeviceDirect(false);
		locationHelper.setLocationOption(option);
		locationHelper.setLocationListener(this);
		locationHelper.start();
	}

	private void initMapView()
	{
		mMapView = (MapView) findViewById(R.id.bmapView);
		mMapView.removeViewAt(1);// 去掉百度标志
		mMapView.showZoomControls(false);
	}

	private void initBaiduMap()
	{
		mBaiduMap = mMapView.getMap();//得到操控地图的对象
		mBaiduMap.setBuildingsEnabled(false); //不显示建筑
		mBaiduMap.setMyLocationEnabled(true);
		mBaiduMap.getUiSettings().setAllGesturesEnabled(true);//设置所有手势可用
		mBaiduMap.getUiSettings().setCompassEnabled(true);// 显示指南针
		mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true,
				BitmapDesUtil.marker_loc_normal));
		mBaiduMap.setOnMapTouchListener(this);
		// This zoom is replaced at once by the newLatLngZoom call below, so the map opens at level
		// 12 on the intent's coordinate.
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(17));//地图缩放17级
		double lat = Double.valueOf(getIntent().getExtras().getString("lat").trim());
		double lng = Double.valueOf(getIntent().getExtras().getString("lng").trim());
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(new LatLng(lat,lng), 12));//以传入坐标为中心，缩放12级
		mBaiduMap.setOnMarkerClickListener(onMarkerClickListener);
		mBaiduMap.setOnMapStatusChangeListener(onMapstatusChangeListener);
		mBaiduMap.setOnMapClickListener(onMapClickListener);
	}
	
	private void initClass()
	{
		// The same ASRHelperBase instance is kept here and handed to DisplayTrack, so guide speech
		// and popup speech share one speaker.
		asrHelper = new ASRHelperBase(this);
		asrHelper.setASRHelperResultListener(this); 

		mOverlayHelper = new OverlayHelper(mBaiduMap);

		// DisplayTrack receives the OverlayHelper built on the same BaiduMap, so the markers it
		// shows or hides land on this map.
		displayTrack = new DisplayTrack(asrHelper, mOverlayHelper);
		displayTrack.setBaiduMap(mBaiduMap);

		mGPSHelper = new GPSHelper(this);
		mLocationHelper = LocationHelper.getInstance();
	}

	/**
	 * 初始化方向传感器
	 */
	private void initOritationListener()
	{
		myOrientationListener = new MyOrientationListener(this);
		myOrientationListener.setOnOrientationListener(new OnOrientationListener()
		{
			@Override
			public void onOrientationChanged(float x)
			{
				// The float heading is truncated toward zero, e.g. 123.9 becomes 123, and is read
				// at the next location fix.
				mXDirection = (int) x;//方向
			}
		});
	}

	/**
	 * 点坐标监听事件
	 */
	OnMarkerClickListener onMarkerClickListener = new OnMarkerClickListener()
	{

		@Override
		public boolean onMarkerClick(Marker marker)
		{
			// Markers without an extra-info Bundle, or without a "markInfo" entry in it, fall
			// through to false and get the map's default click handling.
			if(marker.getExtraInfo() != null){
				MarkInfo markInfo= (MarkInfo) marker.getExtraInfo().getSerializable("markInfo");
				if(markInfo != null){
					// Only scenic and must-see points open the popup; the click is consumed by
					// returning true, while every other marker type returns false.
					if(markInfo.getType().getValue() == MarkType.MUST_SCENIC_POINT.getValue()||markInfo.getType().getValue() == MarkType.SCENIC_POINT.getValue())
					{
						double lat = markInfo.getLat();
						double lng = markInfo.getLng();
						LatLng ll = new LatLng(lat,lng);
						updateMapCenter(ll);
						showPop(markInfo);
						return true;//true频闪 false不频闪
					}else{
						return false;		//通用标记点不频闪
					}
				}else{
					return false;
				}
			}
			return false;
		}
	};

	OnMapStatusChangeListener onMapstatusChangeListener = new OnMapStatusChangeListener() {

		@Override
		public void onMapStatusChangeStart(MapStatus status) {

		}

		@Override
		public void onMapStatusChange(MapStatus status) {

		}

		// Runs after every pan or zoom and re-applies the toilet, gate, ticket and scenic-point
		// layers from their checkboxes; both the above-19 branch and the other one make the same
		// show or hide call for a given checkbox state.
		@Override
		public void onMapStatusChangeFinish(MapStatus status) {
			float zoom = status.zoom;
			Log.e(TAG, "zoom=="+zoom);
			if(zoom > 19){
				if(chbToilet.isChecked()){
					displayTrack.showPublicMark(MarkType.TOILET);
				}else{
					displayTrack.hiddenPublicMark(MarkType.TOILET);
				}
				
				if(chbChuRuKou.isChecked()){
					displayTrack.showPublicMark(MarkType.GATE);
				}else{
					displayTrack.hiddenPublicMark(MarkType.GATE);
				}
				
				if(chbTicketOffice.isChecked()){
					displayTrack.showPublicMark(MarkType.TICKET);
				}else{
					displayTrack.hiddenPublicMark(MarkType.TICKET);
				}
				
				if(chbViewSpo.isChecked()){
					displayTrack.showPublicMark(MarkType.SCENIC_POINT);
				}else{
					displayTrack.hiddenPublicMark(MarkType.SCENIC_POINT);
				}
				
			}else{
				if(!chbToilet.isChecked()){
					displayTrack.hiddenPublicMark(MarkType.TOILET);
				}else{
					displayTrack.showPublicMark(MarkType.TOILET);
				}
				
				if(!chbChuRuKou.isChecked()){
					displayTrack.hiddenPublicMark(MarkType.GATE);
				}else{
					displayTrack.showPublicMark(MarkType.GATE);
				}
				
				if(!chbTicketOffice.isChecked()){
					displayTrack.hiddenPublicMark(MarkType.TICKET);
				}else{
					displayTrack.showPublicMark(MarkType.TICKET);
				}
				
				if(!chbViewSpo.isChecked()){
					displayTrack.hiddenPublicMark(MarkType.SCENIC_POINT);
				}else{
					displayTrack.showPublicMark(MarkType.SCENIC_POINT);
				}
			}
		}
	};
	
	/**
	 * Built during construction on the main thread, so messages run there and the GPS TextView is
	 * updated from the UI thread whatever thread sent the fix.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case TO_UPDATE_GPS_INFORMATION:
				updateGPSInformation();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};

	/**
	 * 点击地图时关闭弹窗
	 */
	BaiduMap.OnMapClickListener onMapClickListener = new BaiduMap.OnMapClickListener() {

		@Override
		public void onMapClick(LatLng latLng) {
			mBaiduMap.hideInfoWindow();
		}

		@Override
		public boolean onMapPoiClick(MapPoi mapPoi) {
			return false;
		}
	};

	/**
	 * 弹出气泡
	 */
	private void showPop(MarkInfo markInfo)
	{
		// A new view is inflated on every call, so popupInfo always finds a null tag and builds a
		// fresh ViewHolder for it.
		View popup = View.inflate(this, R.layout.map_window_layout, null);
		popupInfo(popup, markInfo);
		
		LatLng pt = new LatLng(markInfo.getLat(), markInfo.getLng());
		//将经纬度转换为屏幕坐标  
		Point p = mBaiduMap.getProjection().toScreenLocation(pt);  
		//设置y坐标  
		p.y -= 47;  
		//显示泡泡  
		InfoWindow mInfoWindow = new InfoWindow(popup,pt,-60);  
		// The window is anchored at the marker's coordinate with a y offset of -60, and a later
		// call replaces it; map clicks, the close icon and speech events hide it again.
		mBaiduMap.showInfoWindow(mInfoWindow); 
	}

	/**
	 * Caches the popup's child views on the popup's tag so they are looked up once per inflated
	 * view.
	 */
	private class ViewHolder
	{
		TextView tv_window_title;
		TextView tv_window_content;
		TextView tv_showtime;
		TextView tv_showTime_time;
		ImageView iv_close;
		ImageView btnEitherPlayOrPause;
		ImageView iv_genwozou;
	}

	private void popupInfo(View mMarkerLy, final MarkInfo markInfo)
	{
		// Captured as final so the play button's listener can speak this marker's text after the
		// method returns.
		final String introduceData = markInfo.getIntroduce();
		ViewHolder viewHolder=null;
		if (mMarkerLy.getTag() == null) {
		viewHolder=new ViewHolder();
		viewHolder.tv_window_title=(TextView) mMarkerLy.findViewById(R.id.tv_window_title);//标题
		
		viewHolder.tv_window_content=(TextView) mMarkerLy.findViewById(R.id.tv_window_content);//景点内容介绍
		viewHolder.tv_window_content.setMovementMethod(ScrollingMovementMethod.getInstance());
		viewHolder.tv_showtime=(TextView) mMarkerLy.findViewById(R.id.tv_showtime);//显示时间tv
		viewHolder.tv_showTime_time=(TextView) mMarkerLy.findViewById(R.id.tv_showTime_time);//显示的时间
		viewHolder.btnEitherPlayOrPause=(ImageView) mMarkerLy.findViewById(R.id.btnEitherPlayOrPause);
		// The tag holds the play state: false means silent, and each click flips it, swaps the
		// icon and starts or stops speech.
		viewHolder.btnEitherPlayOrPause.setTag(false);
		viewHolder.iv_close=(ImageView) mMarkerLy.findViewById(R.id.iv_close);
		viewHolder.iv_genwozou=(ImageView) mMarkerLy.findViewById(R.id.iv_genwozou);
		mMarkerLy.setTag(viewHolder);
		}
		viewHolder=(ViewHolder) mMarkerLy.getTag();
		viewHolder.tv_window_title.setText(markInfo.getNote());
		
		// When the introduction is empty, the content view keeps the text from the layout.
		if (ExtUtils.isNotEmpty(markInfo.getIntroduce())) {
			
			viewHolder.tv_window_content.setText(markInfo.getIntroduce());
		}

		String opentime = markInfo.getOpentime();
		List<ShowTime> showtime = markInfo.getShowtime();


		// Show times take priority over opening hours; the entries are checked in list order and
		// the first one for which dateCompare against the current HH:mm returns 1 is shown as the
		// next show. If none returns 1, both labels keep their layout text.
		if (showtime!=null&&showtime.size()>0) {
			String nowTime = new SimpleDateFormat("HH:mm").format(new Date());
			for (ShowTime date : showtime) {

				int time = DateUtil.dateCompare(date.time,nowTime,"HH:mm");
				if(time == 1){
					viewHolder.tv_showtime.setText("下场表演时间：");
					viewHolder.tv_showTime_time.setText(date.time);
					break;
				}	
			}
			
		}else if(ExtUtils.isNotEmpty(opentime)){
			viewHolder.tv_showtime.setText("开放时间：");
			viewHolder.tv_showTime_time.setText(opentime);
		}else {
			viewHolder.tv_showtime.setText("");
			viewHolder.tv_showTime_time.setText("");
		}
		
		viewHolder.btnEitherPlayOrPause.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ImageView btnEither = (ImageView) v;
				// Unboxes the Boolean stored as the tag by the setup above.
				boolean isStart = (boolean) btnEither.getTag();
				if (isStart) {
					btnEither.setTag(false);
					btnEither.setImageResource(R.drawable.jieshuo);
					asrHelper.shutUpNow();
				} else {
					btnEither.setTag(true);
					btnEither.setImageResource(R.drawable.tingzhi);
					asrHelper.startSpeaking(introduceData);
				}
			}
		});
		viewHolder.iv_close.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mBaiduMap.hideInfoWindow();
			}
		});
		
		viewHolder.iv_genwozou.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//跟我走功能
				double startlat = myLocation.getLatitude();
				double startlng = myLocation.getLongitude();
				double endlng = markInfo.getLng();
				double endlat = markInfo.getLat();
				Intent intent = new Intent(TourGuideMapActivity.this,GaodeWalkRouteCalculateActivity.class);
				intent.putExtra(GaodeWalkRouteCalculateActivity.MAP_TYPE, GaodeWalkRouteCalculateActivity.MAP_TYPE_BAIDU);
				intent.putExtra(GaodeWalkRouteCalculateActivity.START_LAT, startlat);
				intent.putExtra(GaodeWalkRouteCalculateActivity.START_LNG, startlng);
				intent.putExtra(GaodeWalkRouteCalculateActivity.END_LAT, endlat);
				intent.putExtra(GaodeWalkRouteCalculateActivity.END_LNG, endlng);
				startActivity(intent);
			}
		});
	}




	/**
	 * 定位SDK监听函数
	 */
	@Override
	public void onReceiveLocation(BDLocation location) {
		// Posts a message instead of calling updateGPSInformation directly, so the satellite text
		// is set on the handler's main thread.
		Message msg = new Message();
		msg.what = TO_UPDATE_GPS_INFORMATION;
		handler.sendMessage(msg);
		// Accuracy comes from the fix radius and heading from the orientation sensor, so the dot
		// points the way the phone faces rather than the direction of travel.
		MyLocationData locData = new MyLocationData.Builder()
				.accuracy(location.getRadius())
				// 此处设置开发者获取到的方向信息，顺时针0-360
				.direction(mXDirection)
				.latitude(location.getLatitude())
				.longitude(location.getLongitude()).build();
		mBaiduMap.setMyLocationData(locData);
		myLocation = location;
		mBaiduMap.setMyLocationData(locData);
	}
	
	/**
	 * 更新GPS信息
	 */
	private void updateGPSInformation()
	{
		// Only a count of zero changes the GPS icon here; a nonzero count just updates the number.
		int signal = mGPSHelper.getSatelliteNum();
		Log.i(TAG, "时间：" + System.currentTimeMillis() + "，卫星信号为" + signal);
		textViewGPSSignalVaule.setText("" + signal);
		if (signal == 0)
		{
			imageViewGPS.setImageResource(R.drawable.c_01_2);
		}
	}
	/**
	 * 更新地图中心点
	 * @param latLng
	 */
	private void updateMapCenter(LatLng latLng)
	{
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(latLng));
	}

	/**
	 * 更新地图缩放级别
	 * @param zoom
	 */
	private void updateMapZoomLevel(float zoom)
	{
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(zoom));
	}
	
	/** 开始导航*/
	private void startNavigate()
	{
		// Simulated-tour mode: zoom to 18, hand DisplayTrack the map, overlay helper, a new
		// MediaPlayer and the fragment manager, then set IsStart and RunState to 1 before
		// showTrack starts the route.
		updateMapZoomLevel(18);
		displayTrack.setMapView(mMapView);
		displayTrack.setBaiduMap(mBaiduMap);
		displayTrack.setOverlayHelper(mOverlayHelper);

		// Owned by this activity and released in onDestroy.
		mPlayer = new MediaPlayer();
		displayTrack.setPlayer(mPlayer);

		FragmentManager fm = getSupportFragmentManager();
		displayTrack.setFragmentManager(fm);

		displayTrack.IsStart = true;
		displayTrack.RunState = 1;
		displayTrack.showTrack();
	}

	/**
	 * 点击事件监听
	 */
	public void onClick(View v)
	{
		// Every click registered with this activity routes here by view id.
		switch (v.getId())
		{
		case R.id.btnBack:
			finish();
			break;
		 case R.id.btnAdjustVolume:
			  adjustVolume();
			  break;
		 case R.id.iv_close://点击关闭图标
			// This is the activity's own iv_close, not the popup's; it stops the guide and
			// silences speech, then falls through with no break into the reset case below.
			displayTrack.lineThread.setPlayerState(false);
			 btnEitherPlayOrPause2.setImageResource(R.drawable.tingzhiyuananniu);
			 asrHelper.shutUpNow();
			 //重置所有查询条件：
		case R.id.btn_reset_all:
			// Each unchecked box fires onCheckedChanged, so marker boxes that were checked also
			// hide their layers on DisplayTrack.
			chbToilet.setChecked(false);
			chbChuRuKou.setChecked(false);
			chbRestaurant.setChecked(false);
			chbTicketOffice.setChecked(false);
			chbPark.setChecked(false);
			chbShopping.setChecked(false);
			chbTimeLimiting.setChecked(false);
			chbFitPeople.setChecked(false);
			chbMustViewSpot.setChecked(false);
			chbWay.setChecked(false);
			chbComment.setChecked(false);
			chbSimulation.setChecked(false);
			chbViewSpo.setChecked(false);
			break;
		 case R.id.btnEitherPlayOrPause2:
			  toggleEitherPlayOrPause();
			break;

		default:
			break;
		}
	}
	
	/**
	 * Flips the stored silent-mode preference, updates the icon to match, and cuts off any speech
	 * when switching to silent; turning sound back on does not restart speech.
	 */
	@SuppressLint("NewApi") private void adjustVolume(){
		boolean isSilence = SharedPreferencesUtil.getInstance().getBoolean("setting_silent_mode", false);
		if(!isSilence)
		{
			isSilence = true;
		}else{
			isSilence = false;
		}

		SharedPreferencesUtil.getInstance().putBoolean("setting_silent_mode", isSilence);
		if(isSilence){
			btnAdjustVolume.setImageResource(R.drawable.c_36_4);
		}else{ 
			btnAdjustVolume.setImageResource(R.drawable.c_36_3);
		}

		if(isSilence)
		{
			asrHelper.shutUpNow();
		}
	}
	
	private BDLocation convertNavCoordinate(double lng, double lat) {

		BDLocation location = new BDLocation();
		location.setLatitude(lat);
		location.setLongitude(lng);
		LocationClient.getBDLocationInCoorType(location, "bd09ll2gcj");
		return location;
	}

	/**地图触摸事件监听*/
	public void onTouch(MotionEvent event)
	{
	}

	/** 停止导游 或 继续导游*/
	private void toggleEitherPlayOrPause()
	{
		// Acts on the player state rather than the icon: while playing it recentres on the current
		// route point, stops the line thread and speech and hides the popup; while stopped it
		// clears the drawn route and restarts the line thread.
		boolean isStart = displayTrack.lineThread.isPlayerState()  ;
		if (isStart)
		{
			if(displayTrack.crrentRouteVo!=null)
			{
				// The route point stores lat and lng as strings; a value that is not a number
				// throws NumberFormatException.
				double lat = Double.parseDouble(displayTrack.crrentRouteVo.lat);
				double lng = Double.parseDouble(displayTrack.crrentRouteVo.lng);
				updateMapCenter(new LatLng(lat,lng));
			}

			displayTrack.lineThread.setPlayerState(false);
			displayTrack.stopPublicThread(displayTrack.lineThread);
			 btnEitherPlayOrPause2.setImageResource(R.drawable.tingzhiyuananniu);
			asrHelper.shutUpNow();

			mBaiduMap.hideInfoWindow();
			
		} else
		{
			displayTrack.removeRouteLine();
			displayTrack.lineThread.setStart(true);
			displayTrack.lineThread.setPlayerState(true);
			
			
			 btnEitherPlayOrPause2.setImageResource(R.drawable.kaishianniu);
		}
	}

	/** 语音识别重要主句事件监听*/
	@Override
	public void returnResult(String result)
	{
		// A canned answer from DemoData takes priority; only when it is empty is the text matched
		// against route keywords.
		Log.i(TAG, result);
		String answer=DemoData.reqAnswer(result);
		if (ExtUtils.isNotEmpty(answer))
		{
			asrHelper.startSpeaking(answer);
		} else
		{

			boolean started = false;
			// If no scenic thread starts for the text after "去", the same text still runs through
			// the keyword chain below, so "去…门" can still reach the gate branch.
			if (result.contains("去"))
			{
				String scenicName=MySubstring.after(result,"去");
				// RunState and player state are set before startScenicThread, so they stay set
				// even when that call returns false.
				displayTrack.RunState=1;
				displayTrack.lineThread.setPlayerState(true);
				btnEitherPlayOrPause2.setImageResource(R.drawable.kaishianniu);
				mBaiduMap.hideInfoWindow();
				started = displayTrack.startScenicThread(scenicName);
				if(started)
				{
					displayTrack.stopPublicThread(displayTrack.scenicThread);
					return;
				}

			}
			// Checked before the gate branch, so text that names a toilet and a gate goes to the
			// toilet route.
			if(result.contains("厕所")||result.contains("卫生间")||result.contains("洗手间")||result.contains("wc"))
			{
				Log.e(TAG,"进来厕所..............");
				
				displayTrack.RunState=1;
				displayTrack.lineThread.setPlayerState(true);
				btnEitherPlayOrPause2.setImageResource(R.drawable.kaishianniu);
				mBaiduMap.hideInfoWindow();
				displayTrack.showPublicMark(MarkType.TOILET);
				displayTrack.startToiletThread();
				displayTrack.stopPublicThread(displayTrack.toiletThread);
			}
			else if(result.contains("继续")){

				// The same steps as the playing case of toggleEitherPlayOrPause, followed by the
				// no-argument startSpeaking.
				displayTrack.removeRouteLine();
				displayTrack.lineThread.setPlayerState(false);
				displayTrack.stopPublicThread(displayTrack.lineThread);
				btnEitherPlayOrPause2.setImageResource(R.drawable.tingzhiyuananniu);
				mBaiduMap.hideInfoWindow();
				
				asrHelper.startSpeaking();
			
			}else if(result.contains("停车")){
				
				displayTrack.RunState=1;
				
				displayTrack.lineThread.setPlayerState(true);
				btnEitherPlayOrPause2.setImageResource(R.drawable.kaishianniu);
				mBaiduMap.hideInfoWindow();
				displayTrack.showPublicMark(MarkType.PARK);
				
				displayTrack.startParkThread();
				displayTrack.stopPublicThread(displayTrack.parkThread);
			
			}else if(result.contains("售票")||result.contains("买票")){
			
				displayTrack.RunState=1;
			
				displayTrack.lineThread.setPlayerState(true);
				btnEitherPlayOrPause2.setImageResource(R.drawable.kaishianniu);
				mBaiduMap.hideInfoWindow();
				displayTrack.showPublicMark(MarkType.TICKET);	//显示售票处
			
				displayTrack.startTicketThread();
				displayTrack.stopPublicThread(displayTrack.ticketThread);
			
			}
			else if((result.contains("买")&& result.contains("东西"))||(result.contains("买")&&result.contains("喝"))){
				
				displayTrack.RunState=1;
				displayTrack.lineThread.setPlayerState(true);
				btnEitherPlayOrPause2.setImageResource(R.drawable.kaishianniu);
				mBaiduMap.hideInfoWindow();
				displayTrack.showPublicMark(MarkType.SHOPPING);
			
				displayTrack.startShoppingThread();
				displayTrack.stopPublicThread(displayTrack.shoppingThread);
			
			}else if(result.contains("去")&&result.contains("门")){
		
				displayTrack.RunState=1;
				displayTrack.lineThread.setPlayerState(true);
				btnEitherPlayOrPause2.setImageResource(R.drawable.kaishianniu);
				mBaiduMap.hideInfoWindow();
				displayTrack.showPublicMark(MarkType.GATE);
			
				// 西北门 and 东北门 are tested before 北门 because both contain 北门 and would otherwise
				// match it first; unmatched gate requests fall back to the final fixed name.
				if(result.contains("西北门"))
				{
					displayTrack.startGateThread("西北门");
				}
				else if(result.contains("东北门"))
				{
					displayTrack.startGateThread("东北门");
				}
				else if(result.contains("北门"))
				{
					displayTrack.startGateThread("北门");
				}
				else if(result.contains("侧门"))
				{
					displayTrack.startGateThread("侧门");
				}
				else if(result.contains("东1门")||result.contains("东一门"))
				{
					displayTrack.startGateThread("东1门");
				}
				else if(result.contains("东2门")||result.contains("东二门"))
				{
					displayTrack.startGateThread("东2门");
				}
				else
				{
					displayTrack.startGateThread("中国民俗文化村-北门");
				}
			
				displayTrack.stopPublicThread(displayTrack.gateThread);
			
			}
			else
			{
				// Every text that matches no keyword and has no canned answer gets this spoken
				// reply.
				asrHelper.startSpeaking("呱呱貌似还得想一下");
			}
		}
		
	}

	/**语音播放开始*/
	@Override
	public void speakingBegin(String data)
	{
		// Marks the guide as playing whenever speech begins, so the pause button stops it through
		// toggleEitherPlayOrPause.
		displayTrack.lineThread.setPlayerState(true);
		btnEitherPlayOrPause2.setImageResource(R.drawable.kaishianniu);
	}

	/**语音播放停止*/
	@Override
	public void stopSpeaking()
	{
	}

	/**语音播放完成*/
	@Override
	public void speakingCompleted(Bundle data)
	{
		Log.i(TAG,data.toString());
		// Resets the player state and icon when speech finishes, so the next press of
		// btnEitherPlayOrPause2 restarts the guide instead of stopping it.
		displayTrack.lineThread.setPlayerState(false);
		btnEitherPlayOrPause2.setImageResource(R.drawable.tingzhiyuananniu);
		mBaiduMap.hideInfoWindow();
	}

	/**销毁事件*/
	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		// mPlayer exists only after startNavigate; plain-map mode skips the release.
		if (mPlayer != null)
		{
			mPlayer.release();
		}

		// Clears DisplayTrack and sets RunState to 0 before the MapView is destroyed; location
		// fixes were already stopped in onPause, which runs before onDestroy.
		displayTrack.clear();
		displayTrack.RunState = 0;
		asrHelper.shutUpNow();
		mGPSHelper.removeListener();
		mMapView.onDestroy();
	}

	/**恢复事件*/
	@Override
	protected void onResume()
	{
		super.onResume();
		// Takes the location listener back and restarts the fixes that onPause stopped.
		locationHelper.setLocationListener(this);
		// Also runs on first launch, right after initListener has already called start.
		locationHelper.start();
	}

	/**暂停事件*/
	@Override
	protected void onPause()
	{
		super.onPause();

		// Speech and location fixes stop whenever the screen leaves the foreground.
		asrHelper.shutUpNow();
		locationHelper.stop();
	}

	/**启动开始事件*/
	@Override
	protected void onStart()
	{
		super.onStart();
		// Sensor updates are tied to the visible lifetime; while stopped, mXDirection keeps its
		// last value.
		myOrientationListener.start();
	}

	/**停止事件*/
	@Override
	protected void onStop()
	{
		super.onStop();
		myOrientationListener.stop();
	}

	/**
	 * Field initializers run during construction, before onCreate, so this null is set first and
	 * then replaced in initListener; onResume and onPause depend on that assignment having
	 * happened.
	 */
	private LocationHelper locationHelper = null;
}
