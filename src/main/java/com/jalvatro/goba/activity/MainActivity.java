/*
 * The main chat screen: a WebView chat page plus native controls that collect questions by
 * hold-to-talk voice, typed text, menu shortcuts or an uploaded photo, and pass each one to
 * ASRHelper. onCreate runs a fixed sequence. It registers this activity and a MediaPlayer in
 * CacheData, reads or requests a guest user id, requests a speech token, builds views and dialogs,
 * then checks a remote version file for updates. Background callbacks for downloads, guest ids and
 * location post Messages to Handlers, so view changes happen on the main thread. onResume starts
 * periodic location fixes, normalized in saveUserlocation and cached in currentCity and
 * currentLocationInfo, and the city-based shortcuts read those fields.
 */
package com.jalvatro.goba.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClientOption;
import com.baidu.navisdk.util.common.StringUtils;
import com.google.gson.Gson;
import com.jalvatro.goba.R;
import com.jalvatro.goba.config.Config;
import com.jalvatro.goba.helper.LocationHelper;
import com.jalvatro.goba.js.ChattingJs;
import com.jalvatro.goba.model.BaseData;
import com.jalvatro.goba.model.PositionInfo;
import com.jalvatro.goba.net.HttpMultipartPost;
import com.jalvatro.goba.net.JsonParser;
import com.jalvatro.goba.net.NetworkControl;
import com.jalvatro.goba.util.ASRHelper;
import com.jalvatro.goba.util.AssetsCopyer;
import com.jalvatro.goba.util.CacheData;
import com.jalvatro.goba.util.CacheUtils;
import com.jalvatro.goba.util.DateUtil;
import com.jalvatro.goba.util.DialogUtils;
import com.jalvatro.goba.util.ExtUtils;
import com.jalvatro.goba.util.GsonUtils;
import com.jalvatro.goba.util.LogUtil;
import com.jalvatro.goba.util.MyCamera;
import com.jalvatro.goba.util.OkHttpClientManager;
import com.jalvatro.goba.util.ShareUtils;
import com.jalvatro.goba.util.SharedPreferencesUtil;
import com.jalvatro.goba.util.TokenUtils;
import com.jalvatro.goba.util.VersionUtils;
import com.jalvatro.goba.view.MenuDialog;
import com.squareup.okhttp.Request;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends FragmentActivity implements View.OnClickListener,
		ViewPager.OnPageChangeListener, RadioGroup.OnCheckedChangeListener,
		MyCamera.UpdataUiForPhoto, HttpMultipartPost.UploadImageResult, LocationHelper.LocationListener {

	/**
	 * Values for the handler's msg.what; each code selects one branch of handler.handleMessage,
	 * and other codes fall to the default branch.
	 */
	private static final int TO_EDIT_QUESTION = 0x1002;
	private static final int TO_HIDE_INPUTMETHOD = 0x1003;
	private static final int TO_GET_CURRENT_LOCATION = 0x1004;
	private static final int TO_HIDE_MENU_BUTTON = 0x1005;
	private static final String TAG = MainActivity.class.getName();
	private ASRHelper asrHelper;
	private ImageButton btnHelp;
	private TextView txtTitle;
	private ImageButton btnToggleMenuVisiable;
	private ImageButton btnToggleInputMode;
	private ImageButton btnHelpActivity;
	private ImageButton btnSendSMS;
	private ImageButton btnAdjustVolume;
	private ImageButton btnAdd;
	private ImageButton btnProfile;
	private RelativeLayout linearLayoutTitleBar;
	private EditText editText;

	private ImageView ivBackground;
	private LinearLayout linearLayoutSpeaking;
	private ImageView ivSpeakingAnimation;
	private TextView txtTips;
	private WebView webview;
	/**
	 * Tracks whether menu_bottom is hidden, as toggleMenuVisiable sees it; every path that hides
	 * the menu elsewhere sets this back to true, so the next toggle opens it instead of closing an
	 * already hidden menu.
	 */
	private boolean isHideMenu = true;
	/**
	 * True while the hold-to-talk button is shown and false while the text field is shown;
	 * toggleInputModeAmongTextOrAudio reads it to decide which way to switch.
	 */
	private boolean isAudioInputMethod = true;
	private List<View> pagerViews;
	private RadioGroup radioGroup;
	private ViewPager viewPager;
	/**
	 * Each layout is inflated once in initView into pagerViews, so the pager has exactly as many
	 * pages as this array has entries, here two.
	 */
	private int[] viewPagerIDs = new int[] { R.layout.menu_viewpager_layout,
			R.layout.menu_viewpager_layout_1 };
	private InputMethodManager inputManager;
	private ProgressDialog mProgressDialog;
	private ProgressDialog progressDialog;
	private Dialog updateDialog;
	private RelativeLayout mRelativeLayoutGuide;
	private RelativeLayout mRelativeLayoutImage;
	private TextView mTextViewTakePicture;
	private TextView mTextViewChoosePicture;
	public AlertDialog mMenuDialog;
	/**
	 * Indexed by pager position in onPageSelected to check the matching radio button;
	 * onCheckedChanged maps a button id back to a position.
	 */
	private int[] radioButtonIDs = new int[] { R.id.radioButton1,
			R.id.radioButton2, R.id.radioButton3, R.id.radioButton4,
			R.id.radioButton5 };
	private MyCamera myCamera;
	private LinearLayout menu_bottom;

	private LinearLayout menu_top_1;
	/**
	 * Time in milliseconds of the last Back press that showed the exit hint; starts at 0, so the
	 * first press always shows the hint.
	 */
	private long exitTime;
	private int msgID = -1;

	private Dialog mLoadingDialog;

	private Context mContext;

	// 定位功能
	LocationHelper locationHelper = null;
	/**
	 * Starts with empty brackets; the TO_GET_CURRENT_LOCATION branch replaces it with latitude,
	 * longitude, address and city between the same two markers.
	 */
	public String currentLocationInformation = "locationinfomation[]locationinfomation";
	/**
	 * URL-encoded JSON of the latest location; it stays empty until the first fix is handled, and
	 * it is reset to empty if encoding fails.
	 */
	public String currentLocationInfo = "";
	/**
	 * The "NONECITY" sentinel is what the city shortcut methods test to fall back to the saved
	 * default city before any fix has arrived.
	 */
	public String currentCity = "NONECITY";
	/**
	 * Set by clickToReadImage before uploading the bundled sample; onHandleReturnResult appends it
	 * to the image question and then clears it.
	 */
	public boolean isReadImageExample = false;
	/**
	 * Lets mHandler set the maximum and show the download dialog only on the first progress
	 * message, not on every one.
	 */
	private boolean hasSetTheProgress = false;

	private ImageView mImageViewGuideA;
	private ImageView mImageViewGuideB;
	private ImageView mImageViewGuideC;
	private ImageView mImageViewGuideD;


	/**
	 * Receives total and current byte counts from the update download and turns them into a
	 * percent of 100; for example current 512 of total 2048 gives (512/2048)*100 = 25. When
	 * current reaches total, it shows a completion toast and dismisses the dialog.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int total = msg.getData().getInt("total");
			int current = msg.getData().getInt("current");
			if (!hasSetTheProgress) {
				progressDialog.setMax(100);
				hasSetTheProgress = true;
				progressDialog.show();
			}
			progressDialog.setProgress((int) (((float) current / (float) total) * 100f));
			if (total == current) {
				ExtUtils.shortToast(MainActivity.this, "下载完成");
				progressDialog.dismiss();
			}
		}
	};

	/**
	 * Toast Msg 主線程化
	 */
	public Handler mToastHandler = new Handler(){
		// Shows the same fixed toast for any message it receives; it reads nothing from the
		// message, so callers only need to send an empty Message to get it on the main thread.
		@Override
		public void handleMessage(Message msg) {
			Toast.makeText(MainActivity.this, "尚未定位成功", Toast.LENGTH_SHORT).show();
		}
	};

    /*
     * recommendHandler 发送每天推荐内容
     *
     */
	private Handler recommendHandler = new Handler() {
		// Unpacks the user id from the bundle and calls sendEverydayRecommend here on the main
		// thread. WebView calls must run on that thread, and the id may come from a network
		// callback.
		@Override
		public void handleMessage(Message msg) {
			int uid = msg.getData().getInt("userid");
			sendEverydayRecommend(uid);
		}
	};
	
	/**
	 * The main UI handler: focus listeners, location callbacks and toEdit send it messages, so
	 * every view change below runs on the main thread.
	 */
	private Handler handler = new Handler() {
		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			switch (msg.what) {
			// 进入编辑状态
			case TO_EDIT_QUESTION:
				// Puts the question in the field with the cursor at its end, then switches to text
				// mode with the same steps as the audio branch of toggleInputModeAmongTextOrAudio:
				// it hides the menu and opens the keyboard.
				editText.setText(data.getString("question"));
				editText.setSelection(editText.getText().length());
				btnToggleInputMode.setImageResource(R.drawable.c_38);
				editText.setVisibility(View.VISIBLE);
				editText.requestFocus();
				ivBackground.setVisibility(View.GONE);
				btnHelp.setVisibility(View.GONE);
				menu_top_1.setBackgroundResource(R.drawable.c_24_2_2);
				isAudioInputMethod = false;
				
				menu_bottom.setVisibility(View.GONE);
				isHideMenu = true;
				
				toggleSoftInput(true);
				break;
			// 隐藏软键盘
			case TO_HIDE_INPUTMETHOD:
				toggleSoftInput(false);
				break;
			// Saves the city as default_city only when no default exists yet, so the first city
			// seen stays the default; the "市" suffix is removed first, turning "广州市" into "广州".
			case TO_GET_CURRENT_LOCATION:
				currentCity = msg.getData().getString("city");
				if(ExtUtils.isNotEmpty(currentCity)) {
					String cityDefault = SharedPreferencesUtil.getInstance().getString("default_city","");
					if(ExtUtils.isEmpty(cityDefault)){
						SharedPreferencesUtil.getInstance().putString("default_city",currentCity.replace("市",""));
					}
				}

				// Produces, for example,
				// "locationinfomation[latitude=23.1,longitude=113.3,address=...,city=广州市]locationinfomation";
				// fields missing from the bundle appear as the text null.
				currentLocationInformation = "locationinfomation[latitude="
						+ data.getString("latitude") + ",longitude="
						+ data.getString("longitude") + ",address="
						+ data.getString("address") + ",city="
						+ currentCity
						+ "]locationinfomation";

                // The same four values are serialized to JSON by Gson and then URL-encoded, so
                // currentLocationInfo can be put directly into a query string.
                Map<String,String> map = new HashMap<>();
                map.put("latitude",data.getString("latitude"));
				map.put("longitude",data.getString("longitude"));
				map.put("address",data.getString("address"));
				map.put("city",data.getString("city"));

                Gson gson = new Gson();
                String locationInfo = gson.toJson(map,Map.class);
                Log.e(TAG,"定位结果："+locationInfo);
				try {
					currentLocationInfo = URLEncoder.encode(locationInfo,"utf-8");
				} catch (UnsupportedEncodingException e) {
					currentLocationInfo = "";
				}
				break;

			// Sent when the text field gains focus; it hides the image picker and the menu. It has
			// no break and falls into the default branch, which only breaks.
			case TO_HIDE_MENU_BUTTON:
				mRelativeLayoutImage.setVisibility(View.GONE);
				menu_bottom.setVisibility(View.GONE);
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * The guest or cached user id, where -1 means none is cached yet; the callbacks in
	 * loadLocalConf and initEverydayRecommend overwrite it once the server answers.
	 */
	private int userid;

	/**
	 * 初始化加载首页面的日常推荐内容
	 */
	private void initEverydayRecommend() {
		// Uses the cached id when there is one, and otherwise fetches a guest id, caches it and
		// then posts it. Both paths go through recommendHandler, so sendEverydayRecommend runs on
		// the main thread whichever thread the network callback uses.
		userid = SharedPreferencesUtil.getInstance().getInt("cache_user_id", -1);
		if (userid == -1) {
            NetworkControl.IOCallBack callBack = new NetworkControl.IOCallBack() {
                @Override
                public void getIOCallBack(String result) {
                    try{
                        // A non-numeric response makes Integer.valueOf throw; the catch only logs
                        // it, so in that case no id is cached and no recommendation is sent.
                        userid = Integer.valueOf(result);
						SharedPreferencesUtil.getInstance().putInt("cache_user_id", userid);
                        Message msg = new Message();
                        Bundle b = new Bundle();
                        b.putInt("userid", userid);
                        msg.setData(b);
                        recommendHandler.sendMessage(msg);
                    }catch (Exception e){
                        ExtUtils.errorLog(TAG, "server error...");
                    }

                }
            };
            String url = Config.SrvIp + "/getGuestId";
            new NetworkControl(callBack).get(url);
		} else {
			Message msg = new Message();
			Bundle b = new Bundle();
			b.putInt("userid", userid);
			msg.setData(b);
			recommendHandler.sendMessage(msg);
		}
	}

	/**
	 * 发送每天首次访问时发推荐内容的js动作
	 * @param userid
	 */
	public void sendEverydayRecommend(int userid) {
        // is_first_login holds the time the recommendation was last sent, in this pattern.
        // Comparing it with now limits the everydayRecommend JavaScript call to once per calendar
        // day, as DateUtil.isToday decides.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//获取系统当前时间
        Date date = new Date();
		String isFirstLogin = SharedPreferencesUtil.getInstance().getString("is_first_login", "");
        //当日期不为空时，判断保存的日期是否为当日，是当日则不执行。
        if( !StringUtils.isEmpty(isFirstLogin) ){
            try {
                Date parse = sdf.parse(isFirstLogin);
                boolean isToday = DateUtil.isToday(parse, date);

                //当保存时间不是今天时，发送每日推荐
                if (!isToday){
                    webview.loadUrl("javascript:everydayRecommend('" + userid + "');");
                    String formatDate = sdf.format(date);
					SharedPreferencesUtil.getInstance().putString("is_first_login",formatDate);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }else{
            // An empty value means it was never sent: send now and record the current time.
            webview.loadUrl("javascript:everydayRecommend('" + userid + "');");
            String formatDate = sdf.format(date);
			SharedPreferencesUtil.getInstance().putString("is_first_login",formatDate);
        }
	}

	/**
	 * The order matters: CacheData must hold this activity and a MediaPlayer before the helpers
	 * use them, and setContentView must come before initView looks up views. The cached userid is
	 * read before initView builds the page URL with it. The update check runs last because its
	 * callback shows updateDialog, which initView creates.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		LogUtil.getInstance().debug("AA","testing");

		//初始化缓存数据
		initCacheData();

		setContentView(R.layout.activity_main_activity2);
		loadLocalConf();
		initClass();

		initAssets();
		initView();
		OkHttpClientManager.getAsyn(Config.SrvIp + "/apk/v.json", new AutoUpdateResultCallback());
	}

	private void initCacheData() {
		CacheData.getInstance().setMain(this);
		CacheData.getInstance().setMediaPlayer(new MediaPlayer());
	}

	private void initClass() {
		asrHelper = new ASRHelper();
	}

	/**
	 * Same guest-id lookup as initEverydayRecommend, but it only caches the id. The speech token
	 * request after it runs on every call, including each toRefresh, and stores the raw response
	 * in CacheData.
	 */
	private void loadLocalConf() {
		userid = SharedPreferencesUtil.getInstance().getInt("cache_user_id", -1);
		if (userid == -1) {
			NetworkControl.IOCallBack callBack = new NetworkControl.IOCallBack() {
				@Override
				public void getIOCallBack(String result) {
					try {
						userid = Integer.valueOf(result);
						SharedPreferencesUtil.getInstance().putInt("cache_user_id", userid);
					} catch (Exception e) {
						ExtUtils.errorLog(TAG, "server error...");
					}
				}
			};
			String url = Config.SrvIp + "/getGuestId";
			NetworkControl net = new NetworkControl(callBack);
			net.get(url);
		}


		// 加载百度语音Token
		NetworkControl.IOCallBack callback = new NetworkControl.IOCallBack() {
			public void getIOCallBack(String result) {
				String token = result;
				Log.i(TAG, "百度语音token=" + token);
				CacheData.getInstance().setBaiduYuyinToken(token);
			}
		};
		String url = Config.SrvIp + "/getYuyinToken";
		NetworkControl net = new NetworkControl(callback);
		net.get(url);
	}

	/**
	 * Looks up and wires every view, creates the progress, update and loading dialogs, configures
	 * and loads the WebView, and fills the menu pager. It is called once from onCreate after
	 * setContentView.
	 */
	private void initView() {
		inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		mLoadingDialog = DialogUtils.createLoadingDialog(this, "");
		mRelativeLayoutGuide = (RelativeLayout) findViewById(R.id.rl_guide);
		mImageViewGuideA = (ImageView) findViewById(R.id.iv_guide_a);
		mImageViewGuideA.setOnClickListener(this);
		mImageViewGuideB = (ImageView) findViewById(R.id.iv_guide_b);
		mImageViewGuideB.setOnClickListener(this);
		mImageViewGuideC = (ImageView) findViewById(R.id.iv_guide_c);
		mImageViewGuideC.setOnClickListener(this);
		mImageViewGuideD = (ImageView) findViewById(R.id.iv_guide_d);
		mImageViewGuideD.setOnClickListener(this);


		// The guide overlay is shown only once per install, because the flag is written as soon as
		// the overlay becomes visible rather than when it is closed.
		if(!SharedPreferencesUtil.getInstance().getBoolean("has_show_main_guide",false)){
			mRelativeLayoutGuide.setVisibility(View.VISIBLE);
			SharedPreferencesUtil.getInstance().putBoolean("has_show_main_guide",true);
		}
		// The horizontal progress dialog that mHandler drives during the update download; it
		// cannot be cancelled, so it stays up until the download reports completion.
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setTitle("下载进度");
		// Shown by AutoUpdateResultCallback when the server lists a newer version. The update
		// button starts the download, and its progress callback posts to mHandler instead of
		// touching the dialog directly.
		updateDialog = new AlertDialog.Builder(this).setTitle("有新版本更新")
				.setMessage("有新版本哦，请赶快更新吧").setCancelable(false)
				.setPositiveButton("更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						updateDialog.dismiss();
						ExtUtils.longToast(MainActivity.this, "开始下载，请耐心等候...");
						VersionUtils.downloadApk(MainActivity.this, new OkHttpClientManager.DownloadProgress() {
							@Override
							public void onProgressChange(int total, int current) {
								Message msg = new Message();
								Bundle b = new Bundle();
								b.putInt("total", total);
								b.putInt("current", current);
								msg.setData(b);
								mHandler.sendMessage(msg);
							}
						});

					}
				}).setNegativeButton("不更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						updateDialog.dismiss();
					}
				}).create();

		webview = (WebView) findViewById(R.id.webview);
		webview.setFocusable(false);
		webview.setWebChromeClient(new WebChromeClient());
		// A touch-down on the page hides the keyboard, the menu and the image picker. Returning
		// false leaves the event unconsumed, so the WebView still scrolls and handles taps.
		webview.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					closeInputFrame();
					menu_bottom.setVisibility(View.GONE);
					mRelativeLayoutImage.setVisibility(View.GONE);
					break;
				}
				return false;
			}
		});
		
		// Consuming every long press stops the WebView's default long-press behaviour, such as
		// text selection.
		webview.setOnLongClickListener(new View.OnLongClickListener(){
			@Override
			public boolean onLongClick(View v){
				return true;
			}
		});
		WebSettings s = webview.getSettings();
		// Replaces the first-found "Android" tokens with "GUAGUA Android", so the page can tell it
		// is running inside this app.
		s.setUserAgentString(s.getUserAgentString().replace("Android",
				"GUAGUA Android"));
		s.setJavaScriptEnabled(true);
		s.setJavaScriptCanOpenWindowsAutomatically(true);
		// Exposes a ChattingJs bound to this activity to page scripts under the name chatjs; this
		// is how the page can call back into the app.
		webview.addJavascriptInterface(new ChattingJs(this, this), "chatjs");
		
		long userChatId = SharedPreferencesUtil.getInstance().getLong("login_user_chat_id", 0);
		// gid is the user id and userChatId is 0 when no login id is stored; the t timestamp makes
		// each load URL different.
		webview.loadUrl(Config.MainUrl + "?gid=" + userid+"&t="+System.currentTimeMillis()+"&userChatId="+userChatId);
		// The client is attached right after loadUrl; its onPageFinished starts the daily
		// recommendation and scrolls the chat to the bottom.
		webview.setWebViewClient(new GuaguaWebviewClient());

		radioGroup = (RadioGroup) findViewById(R.id.radioGroupInput);
		radioGroup.setOnCheckedChangeListener(this);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		pagerViews = new ArrayList<>();
		// Pages are inflated with no parent; MyPagerAdapter adds and removes these same View
		// objects as the pager instantiates and destroys positions.
		for (int i = 0; i < viewPagerIDs.length; i++) {
			getLayoutInflater();
			LayoutInflater inflater = LayoutInflater.from(this);
			View view = inflater.inflate(viewPagerIDs[i], null);
			pagerViews.add(view);
		}

		viewPager.setAdapter(new MyPagerAdapter());
		viewPager.setOnPageChangeListener(this);
		viewPager.setCurrentItem(0);

		menu_bottom = (LinearLayout) findViewById(R.id.menu_bottom);
		menu_top_1 = (LinearLayout) findViewById(R.id.menu_top_1);
		linearLayoutSpeaking = (LinearLayout) findViewById(R.id.linearLayoutSpeaking);
		linearLayoutTitleBar = (RelativeLayout) findViewById(R.id.titleBar);
		linearLayoutTitleBar.setOnClickListener(this);
		editText = (EditText) findViewById(R.id.editTextQuestion);
		// The send button appears only while the field holds text, and the add button only while
		// it is empty, so exactly one of the two is visible after each edit.
		editText.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (editText.getText().length() > 0) {
					btnSendSMS.setVisibility(View.VISIBLE);
					btnAdd.setVisibility(View.GONE);
				} else {
					btnSendSMS.setVisibility(View.GONE);
					btnAdd.setVisibility(View.VISIBLE);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});
		// Losing focus posts TO_HIDE_INPUTMETHOD to close the keyboard, and gaining focus posts
		// TO_HIDE_MENU_BUTTON to close the picker and menu; both go through handler.
		editText.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener(){
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){
					Message msg = new Message();
					msg.what = TO_HIDE_INPUTMETHOD;
					handler.sendMessage(msg);
				}else{
					Message msg = new Message();
					msg.what = TO_HIDE_MENU_BUTTON;
					handler.sendMessage(msg);
				}
			}});
		
		editText.setOnClickListener(new android.view.View.OnClickListener(){
			@Override
			public void onClick(View v) {
				mRelativeLayoutImage.setVisibility(View.GONE);
				menu_bottom.setVisibility(View.GONE);
			}
		});

		txtTips = (TextView) findViewById(R.id.txtTips);
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtTitle.setOnClickListener(this);

		ivBackground = (ImageView) findViewById(R.id.ivBackground);
		
		btnHelp = (ImageButton) findViewById(R.id.btnHelp);
		((Animatable)this.btnHelp.getDrawable()).start();
		// Hold-to-talk. Pressing starts recognition and the speaking animation. Dragging more than
		// 100 px above the press point switches to cancel mode; for example, a press at y=800
		// moved to 650 gives distanceY 150, shows the red cancel tip, and moving back to 750 (50)
		// restores it. Releasing stops recognition and passes the cancel flag to asrHelper first.
		btnHelp.setOnTouchListener(new View.OnTouchListener() {

			boolean isCancel = false;
			int lastY = 0;
			int distanceY = 0;

			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					isCancel = false;
					lastY = (int) event.getRawY();

					linearLayoutSpeaking.setVisibility(View.VISIBLE);
					((Animatable)ivSpeakingAnimation.getDrawable()).start();
					
					asrHelper.start();
					break;
				case MotionEvent.ACTION_MOVE:
					distanceY = (int) (lastY - event.getRawY());
					if (distanceY > 100) {
						if (!isCancel) {
							isCancel = true;
							Log.i(TAG, "上滑取消");
							ivSpeakingAnimation.setImageResource(R.drawable.c_82);
							txtTips.setBackgroundColor(Color.rgb(0x88, 0, 0));
							txtTips.setTextColor(Color.rgb(0xff, 0xff, 0xff));
						}
					} else {
						if (isCancel) {
							isCancel = false;
							Log.i(TAG, "恢复发送");
							ivSpeakingAnimation.setImageResource(R.drawable.animation_speaking);
							txtTips.setBackgroundColor(Color.rgb(0xff, 0xff, 0xff));
							txtTips.setTextColor(Color.rgb(0xac, 0xb1, 0xc7));
						}
					}
					break;
				case MotionEvent.ACTION_UP:
					ivSpeakingAnimation.setImageResource(R.drawable.animation_speaking);
					txtTips.setBackgroundColor(Color.rgb(0xff, 0xff, 0xff));
					txtTips.setTextColor(Color.rgb(0xac, 0xb1, 0xc7));

					linearLayoutSpeaking.setVisibility(View.GONE);
					asrHelper.setCancel(isCancel);
					asrHelper.stop();
					
					break;
				}
				// Returning false leaves every touch unconsumed, so the button's own pressed state
				// and click handling still work.
				return false;
			}
		});

		btnToggleMenuVisiable = (ImageButton) findViewById(R.id.btnToggleMenuVisiable);
		btnToggleMenuVisiable.setOnClickListener(this);

		btnToggleInputMode = (ImageButton) findViewById(R.id.btnToggleInputMode);
		btnToggleInputMode.setFocusable(false);
		btnToggleInputMode.setOnClickListener(this);

		btnHelpActivity = (ImageButton) findViewById(R.id.btnHelpActivity);
		btnHelpActivity.setOnClickListener(this);

		btnSendSMS = (ImageButton) findViewById(R.id.btnSendSMS);
		btnSendSMS.setOnClickListener(this);

		btnAdjustVolume = (ImageButton) findViewById(R.id.btnAdjustVolume);
		// The icon reflects the saved silent mode at start-up; adjustVolume keeps the icon and the
		// preference in step afterwards.
		boolean silent = SharedPreferencesUtil.getInstance().getBoolean("setting_silent_mode",
				false);
		if (silent==true) {
			btnAdjustVolume.setImageResource(R.drawable.c_36_4);
		} else {
			btnAdjustVolume.setImageResource(R.drawable.c_36_3);
		}
		btnAdjustVolume.setOnClickListener(this);

		btnAdd = (ImageButton) findViewById(R.id.btnAdd);
		btnAdd.setOnClickListener(this);

		btnProfile = (ImageButton) findViewById(R.id.btnProfile);
		btnProfile.setOnClickListener(this);

		ivSpeakingAnimation = (ImageView) findViewById(R.id.ivSpeakingAnimation);

		mRelativeLayoutImage = (RelativeLayout) findViewById(R.id.rl_image_container);
		mTextViewChoosePicture = (TextView) findViewById(R.id.tv_choose_picture);
		mTextViewTakePicture = (TextView) findViewById(R.id.tv_take_picture);
		mTextViewChoosePicture.setOnClickListener(this);
		mTextViewTakePicture.setOnClickListener(this);

		// Shown by onHandleReturnResult while an uploaded image is recognized, and closed by
		// dialogDismiss.
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage("正在识别中...");
	}

	/*
	 * 长按聊天页面，弹出菜单问题
	 */
	public void showMenuDialog(final String id, final String text, int type,
			final int shareType) {
		// A type of 1 gives copy and delete items for a text message, and a type of 2 gives share
		// and delete; any other type builds a dialog with no items. Every item first closes the
		// dialog through dismissMenuDialog, which relies on mMenuDialog being set below.
		String[] itemsText = { "复制", "删除" };
		String[] itemsApp = { "分享", "删除" };
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		switch (type) {
		case 1:
			builder.setItems(itemsText, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dismissMenuDialog();
					switch (which) {
					case 0:
						// 复制
						ExtUtils.copy(text, MainActivity.this);
						ExtUtils.shortToast(MainActivity.this,"复制成功");
						break;
					case 1:
						deleteChatHistoryById(id);
						break;
					default:
						break;
					}
				}
			});
			break;

		case 2:
			builder.setItems(itemsApp, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dismissMenuDialog();
					switch (which) {
					case 0:
						// 分享
						ShareUtils.showShare(MainActivity.this,shareType);
						break;
					case 1:
						// 删除
						deleteChatHistoryById(id);
						break;
					default:
						break;
					}
				}
			});
			break;
		}

		mMenuDialog = builder.create();
		mMenuDialog.show();
	}

	// 删除单个聊天记录api
	public void deleteChatHistoryById(final String id) {
		// Runs on the main thread so the loading dialog can be shown from any caller's thread.
		// DeleteResultCallback dismisses the dialog and reloads the page on success.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mLoadingDialog.show();
				OkHttpClientManager.getAsyn(
						Config.SrvIp
								+ "/account/deleteChatHistoryById?id="
								+ id,
						new DeleteResultCallback());
			}
		});
	}

	public void dismissMenuDialog() {
		mMenuDialog.dismiss();
	}

	/**
	 * Hooks page load completion; the work runs on every finished load, including the reloads from
	 * toRefresh.
	 */
	public class GuaguaWebviewClient extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

			// Called on every load, but sendEverydayRecommend itself allows only one
			// recommendation per day.
			MainActivity.this.initEverydayRecommend();
			
			MainActivity.this.scrollToBottom();
		}
	}

	private Context getActivity() {
		return this;
	}

	/**
	 * On each touch-down, hides the keyboard when the focused view is an EditText and the touch
	 * lands outside it. The event is always passed on to the normal dispatch.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideKeyboard(v, ev)) {
				hideKeyboard(v.getWindowToken());
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Compares the touch point with the EditText's bounds in window coordinates. For example, a
	 * field at (0,1800) sized 900x120 spans y 1800 to 1920, so a touch at y=1700 is outside and
	 * gives true. Points exactly on an edge count as outside, because the comparisons are strict.
	 */
	private boolean isShouldHideKeyboard(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			int[] l = { 0, 0 };
			v.getLocationInWindow(l);
			int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left
					+ v.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				// 点击EditText的事件，忽略它。
				return false;
			} else {
				return true;
			}
		}
		// 如果焦点不是EditText则忽略，这个发生在视图刚绘制完，第一个焦点不在EditView上，和用户用轨迹球选择其他的焦点
		return false;
	}

	private void hideKeyboard(IBinder token) {
		if (token != null) {
			InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(token,
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Copies bundled assets through AssetsCopyer on a background thread; any exception is
	 * swallowed, so a failed copy leaves no trace.
	 */
	private void initAssets() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					AssetsCopyer assetsCopyer = new AssetsCopyer(
							MainActivity.this);
					assetsCopyer.copy();
				} catch (Exception e) {

				}
			}
		}).start();
	}

	/**
	 * Opening targets editText, so it only shows when that field can take input; closing uses
	 * editText's window token.
	 */
	private void toggleSoftInput(boolean open) {
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (open) {
			inputMethodManager.showSoftInput(editText, 0);
		} else {
			inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	public void onCompletedCopy(int state) {
	}

	/**
	 * An id of "0" is ignored. The login chat id is used when positive, and otherwise the cached
	 * guest id, which may be -1. The JavaScript reqChat call gets mode 1 here and mode 2 in
	 * onReqAnswer.
	 */
	public void onReqChat(String id) {
		if (!id.equals("0")) {
			long userChatId = SharedPreferencesUtil.getInstance().getLong("login_user_chat_id", 0);
			if(userChatId<=0){
				userChatId = SharedPreferencesUtil.getInstance().getInt("cache_user_id", -1);
			}
			webview.loadUrl("javascript:reqChat('" + userChatId + "'," + toJsString(id)
					+ ", 1);");
		}
	}

	private static String toJsString(String value) {
		StringBuilder sb = new StringBuilder("'");
		if (value != null) {
			for (int i = 0; i < value.length(); i++) {
				char c = value.charAt(i);
				if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
					sb.append(c);
				} else {
					sb.append(String.format("\\u%04x", (int) c));
				}
			}
		}
		return sb.append('\'').toString();
	}

	/**
	 * Same user-id fallback as onReqChat, but it has no check for "0" and asks for mode 2.
	 */
	public void onReqAnswer(String id) {
		long userChatId = SharedPreferencesUtil.getInstance().getLong("login_user_chat_id", 0);
		if(userChatId<=0){
			userChatId = SharedPreferencesUtil.getInstance().getInt("cache_user_id", -1);
		}
		webview.loadUrl("javascript:reqChat('" + userChatId + "'," + toJsString(id)
				+ ", 2);");
	}

	/**
	 * Dispatches clicks for every view registered with this listener in initView; the title text
	 * and the title bar share one branch by falling through.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		// 点击标题栏，使聊天页面点击焦点失去
		case R.id.txtTitle:
		
		case R.id.titleBar:
			editText.clearFocus();
			break;
		case R.id.btnAdjustVolume:
			adjustVolume();
			break;
		case R.id.btnHelpActivity:
			startActivity(new Intent(this, IntroActivity.class));
			break;
		// A logged-in user with an expired token is logged out and sent to the login screen; only
		// a valid token opens the profile.
		case R.id.btnProfile:
			boolean isLogined = SharedPreferencesUtil.getInstance().getBoolean("is_logined",
					false);
			if (isLogined) {
				// 已经登录
				if (TokenUtils.isTokenExpired()) {
					ExtUtils.logout();
					startActivity(new Intent(this, LoginTempActivity.class));
				} else {
					startActivity(new Intent(this, PersonalInfoActivity.class));
				}

			} else {
				// 未登录
				startActivity(new Intent(this, LoginTempActivity.class));
			}
			break;
		case R.id.btnToggleInputMode:
			toggleInputModeAmongTextOrAudio();
			scrollToBottom();
			menu_bottom.setVisibility(View.GONE);
			mRelativeLayoutImage.setVisibility(View.GONE);
			break;
		case R.id.btnToggleMenuVisiable:
			toggleMenuVisiable();
			scrollToBottom();
			mRelativeLayoutImage.setVisibility(View.GONE);
			break;
		// Toggles the image picker and always hides the menu. isHideMenu is set to true so the
		// next menu toggle opens the menu.
		case R.id.btnAdd:
			if (mRelativeLayoutImage.isShown()) {
				mRelativeLayoutImage.setVisibility(View.GONE);
			} else {
				mRelativeLayoutImage.setVisibility(View.VISIBLE);
				isHideMenu = true;
			}
			menu_bottom.setVisibility(View.GONE);
			break;
		case R.id.btnSendSMS:
			sendMessage2ASRHelper();
			break;
		// Both picture actions create myCamera lazily first; the result comes back through
		// onActivityResult and then updataUiForPhotoPath.
		case R.id.tv_choose_picture:
			initMyCamera();
			myCamera.takingCellPicture();
			break;
		case R.id.tv_take_picture:
			initMyCamera();
			myCamera.takingPicture();
			break;
		// The guide steps through images A, B, C and D in turn, one click each, and tapping D
		// closes the whole overlay.
		case R.id.iv_guide_a:
			mImageViewGuideA.setVisibility(View.GONE);
			mImageViewGuideB.setVisibility(View.VISIBLE);
			break;
		case R.id.iv_guide_b:
			mImageViewGuideB.setVisibility(View.GONE);
			mImageViewGuideC.setVisibility(View.VISIBLE);
			break;
		case R.id.iv_guide_c:
			mImageViewGuideC.setVisibility(View.GONE);
			mImageViewGuideD.setVisibility(View.VISIBLE);
			break;
		case R.id.iv_guide_d:
			mImageViewGuideD.setVisibility(View.GONE);
			mRelativeLayoutGuide.setVisibility(View.GONE);
			break;

	}
	}
    
	protected void closeInputFrame() {  
		/** 在此处将隐藏软键盘 */     
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);     
		if (imm != null) {
			imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
		}
	}
	
	/**
	 * Created lazily with this activity as the photo callback. onRestoreInstanceState and
	 * onActivityResult also call it, because the activity may be recreated before a camera result
	 * arrives.
	 */
	private void initMyCamera() {
		if (myCamera == null) {
			myCamera = new MyCamera(this, null);
			myCamera.setUpdataUiForPhotoInterface(this);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (myCamera != null) {
			myCamera.saveState(outState);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		initMyCamera();
		myCamera.restoreState(savedInstanceState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		initMyCamera();
		// Both capture paths return the same file, faceimage0.jpg in the external cache, so each
		// new photo replaces the previous one.
		myCamera.processonActivityResult(requestCode, resultCode, data,
				new MyCamera.TakePhotoInterface() {

					@Override
					public String getTakingPicturePath() {
						return CacheUtils.getExternalCachePath(MainActivity.this)
								+ "faceimage0.jpg";
					}

					@Override
					public String getTakingCellPicturePath() {
						return CacheUtils.getExternalCachePath(MainActivity.this)
								+ "faceimage0.jpg";
					}
				});
	}

	/**
	 * Text mode shows the field, hides the talk button and the menu, and opens the keyboard. Audio
	 * mode clears the field and its focus before hiding it, so no stale text remains, and then
	 * closes the keyboard.
	 */
	private void toggleInputModeAmongTextOrAudio() {
		if (isAudioInputMethod) {
			btnToggleInputMode.setImageResource(R.drawable.c_38);
			editText.setVisibility(View.VISIBLE);
			editText.requestFocus();
			ivBackground.setVisibility(View.GONE);
			btnHelp.setVisibility(View.GONE);
			menu_top_1.setBackgroundResource(R.drawable.c_24_2_2);
			isAudioInputMethod = false;
			
			menu_bottom.setVisibility(View.GONE);
			isHideMenu = true;
			
			toggleSoftInput(true);

		} else {
			editText.setText("");
			editText.clearFocus();
			btnToggleInputMode.setImageResource(R.drawable.c_25);

			editText.setVisibility(View.GONE);
			ivBackground.setVisibility(View.VISIBLE);
			btnHelp.setVisibility(View.VISIBLE);
			menu_top_1.setBackgroundResource(R.drawable.c_24_2);
			isAudioInputMethod = true;
			
			toggleSoftInput(false);
		}
	}

	/**
	 * Flips menu_bottom using isHideMenu rather than the view's actual visibility, so the flag
	 * must be kept in step by everything that hides the menu.
	 */
	private void toggleMenuVisiable() {
		if (isHideMenu) {
			menu_bottom.setVisibility(View.VISIBLE);
			isHideMenu = false;
		} else {
			menu_bottom.setVisibility(View.GONE);
			isHideMenu = true;
		}
	}

	private void sendMessage2ASRHelper() {
		// 发送问题
		String question = editText.getText().toString().trim();
		if (question.equals("") || question == null) {
			Toast.makeText(this, "问题不能为空", Toast.LENGTH_SHORT).show();
		} else if (question.indexOf("@ip:") == 0) {
			question = question.replace("@ip:", "");
			Config.SrvIp = "http://" + question;
			Config.MainUrl =  "http://" + question+ "/chatindex";
			editText.setText("");
		} else {
			asrHelper.toAsk(question);
			editText.setText("");
		}
	}

	/**
	 * Flips the stored silent flag and updates the icon; switching to silent also stops any speech
	 * that is playing through asrHelper.shutUpNow.
	 */
	@SuppressLint("NewApi")
	private void adjustVolume() {
		// 静音或不静音
		boolean isSilence = SharedPreferencesUtil.getInstance().getBoolean("setting_silent_mode",
				false);
		if (isSilence==false) {
			isSilence = true;
		} else {
			isSilence = false;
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
	 * Turns the sight returned for the current city into a ticket-price question. A request error
	 * falls back to a fixed sight. A response without msg "ok", or one that fails to parse, does
	 * nothing, and the menu stays open.
	 */
	public class TicketResultCallback extends
			OkHttpClientManager.ResultCallback<String> {
		@Override
		public void onError(Request request, Exception e) {
			asrHelper.toAsk("广州塔的门票多少钱");
			isHideMenu = true;
			menu_bottom.setVisibility(View.GONE);
		}

		@Override
		public void onResponse(String response) {
			try {
				JSONObject obj = new JSONObject(response);
				if (obj.has("msg") && "ok".equals(obj.getString("msg"))) {
					String sight = obj.getString("sight");
					if (ExtUtils.isEmpty(sight)) {
						sight = "广州塔";
					}

					asrHelper.toAsk(sight + "的门票多少钱");

					isHideMenu = true;
					menu_bottom.setVisibility(View.GONE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Same flow as TicketResultCallback, but it asks for photos. On error it uses the city passed
	 * to the constructor, while an ok response with an empty sight uses a fixed default.
	 */
	public class ImageResultCallback extends
			OkHttpClientManager.ResultCallback<String> {
		private String city;

		public ImageResultCallback(String city){
			this.city = city;
		}

		@Override
		public void onError(Request request, Exception e) {
			asrHelper.toAsk("找几张"+city+"的照片看看");

			isHideMenu = true;
			menu_bottom.setVisibility(View.GONE);
		}

		@Override
		public void onResponse(String response) {
			try {
				JSONObject obj = new JSONObject(response);
				if (obj.has("msg") && "ok".equals(obj.getString("msg"))) {
					String sight = obj.getString("sight");
					if (ExtUtils.isEmpty(sight)) {
						sight = "广州塔";
					}

					asrHelper.toAsk("找几张"+sight+"的照片看看");

					isHideMenu = true;
					menu_bottom.setVisibility(View.GONE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	// 开始周期定位
	private void getCurrentLocationPeriodically() {


		// Baidu location options: GPS enabled, bd09ll coordinates, network first, a fix every 5000
		// ms with an address. Each fix calls onReceiveLocation. This starts on every onResume and
		// stops in onPause.
		locationHelper = LocationHelper.getInstance();
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		option.setPriority(LocationClientOption.NetWorkFirst);
		option.setScanSpan(5000);
		option.setIsNeedAddress(true);
		locationHelper.setLocationOption(option);
		locationHelper.setLocationListener(this);
		locationHelper.start();


	}

    /**
     * The last known values. Address and city keep their previous value when a fix returns null
     * for them, so one fix without an address does not erase a known one.
     */
    private String latitude = "";
    private String longitude = "";
    private String address = "";
    private String city = "";

	/**
	 * When no address is known yet, the coordinates are reverse-geocoded through the Baidu
	 * geocoder web API, and a null or "-1" reply is ignored. Otherwise the four values go to
	 * saveUserlocation as a map.
	 */
	@Override
	public void onReceiveLocation(BDLocation location) {
			latitude = String.valueOf(location.getLatitude());
			longitude = String.valueOf(location.getLongitude());
            address = location.getAddrStr() == null ? address : String.valueOf(location.getAddrStr());
            city = location.getCity() == null ? city : String.valueOf(location.getCity());

            Log.e(TAG, "locationInfo:" + latitude + "," + longitude + "," + address + "," + city + ":type=" + location.getLocType());
            if (StringUtils.isEmpty(address)) {
			//当定位不到位置时，请求百度查询当前经纬度是在哪
			String toaken = "YOUR_BAIDU_MAP_AK";
            String baiduApiGeocoderURL = "http://api.map.baidu.com/geocoder/v2/?output=json&ak=" + toaken + "&location=" + latitude + "," + longitude;
            NetworkControl.IOCallBack callback = new NetworkControl.IOCallBack() {
					public void getIOCallBack(String result) {
						if (result != null && !result.equals("-1")) {
							saveUserlocation(result, null);
						}
					}
				};
            NetworkControl network = new NetworkControl(callback);
                network.get(baiduApiGeocoderURL);
            } else {
                Map<String,String> map = new HashMap<>();
                map.put("latitude",latitude);
				map.put("longitude",longitude);
				map.put("address",address);
				map.put("city",city);
                saveUserlocation(null,map);
            }
	}

    /**
     * With no map and a non-empty result, parses the geocoder JSON, where status 0 means success.
     * The server is updated only when a formatted address is present. Otherwise it reads the map
     * and updates the server only for a non-empty address. Either way, handler gets a
     * TO_GET_CURRENT_LOCATION message, with empty strings for fields not found.
     */
    private void saveUserlocation(String result,Map<String,String> locationMap) {
		PositionInfo jsonData;
        String longitudeStr = "";
        String latitudeStr = "";
        String addressStr = "";
        String cityStr = "";

		if (locationMap == null && ExtUtils.isNotEmpty(result)) {
			jsonData = GsonUtils.fromJson(result,PositionInfo.class);
			if (jsonData.status!=null&&jsonData.status == 0) {
				if(jsonData.result!=null && jsonData.result.location!=null) {
					if(jsonData.result.location.lng!=null) {
						longitudeStr = "" + jsonData.result.location.lng;
					}
					if(jsonData.result.location.lat!=null) {
						latitudeStr = "" + jsonData.result.location.lat;
					}
				}
				if(jsonData.result!=null && jsonData.result.addressComponent!=null && jsonData.result.addressComponent.city!=null){
					cityStr = jsonData.result.addressComponent.city;
				}
				if(jsonData.result!=null && jsonData.result.formatted_address!=null) {
					addressStr = jsonData.result.formatted_address;
                    reqNetworkSaveLocation(longitudeStr,latitudeStr,addressStr,cityStr);
				}
			}
		}else{
				latitudeStr = locationMap.get("latitude");
				longitudeStr = locationMap.get("longitude");
				addressStr = locationMap.get("address");
				cityStr = locationMap.get("city");
				if(ExtUtils.isNotEmpty(addressStr)){
                    reqNetworkSaveLocation(longitudeStr,latitudeStr,addressStr,cityStr);
				}
		}

		Message msg = new Message();
		msg.what = TO_GET_CURRENT_LOCATION;
		Bundle data = new Bundle();
		data.putString("latitude",latitudeStr);
		data.putString("longitude",longitudeStr);
		data.putString("address",addressStr);
		data.putString("city",cityStr);
		msg.setData(data);
		handler.sendMessage(msg);
    }

    /**
     * Address and city are URL-encoded while latitude and longitude are appended as they are; id
     * is the cached user id, or -1 if there is none. The empty callback means the response is
     * ignored.
     */
    private void reqNetworkSaveLocation(String longitudeStr, String latitudeStr, String addressStr,String cityStr) {
		String updateurl;
		try {
			updateurl = Config.SrvIp + "/updatepos?lat=" + latitudeStr + "&lng=" + longitudeStr + "&addr=" + URLEncoder.encode(addressStr, "utf-8")
					+ "&city=" + URLEncoder.encode(cityStr, "utf-8") + "&id=" + SharedPreferencesUtil.getInstance().getInt("cache_user_id", -1);
		} catch (UnsupportedEncodingException e) {
			return;
		}
		NetworkControl.IOCallBack callback0 = new NetworkControl.IOCallBack() {
			public void getIOCallBack(String result0) {
			}
		};
		NetworkControl nets = new NetworkControl(callback0);
		nets.get(updateurl);
	}

	/**
	 * Serves the pre-inflated views. instantiateItem returns the view itself as the page key,
	 * which is why isViewFromObject compares by identity.
	 */
	class MyPagerAdapter extends PagerAdapter {

		public MyPagerAdapter() {
		}

		@Override
		public int getCount() {
			return pagerViews.size();
		}
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(pagerViews.get(position));
		}
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(pagerViews.get(position), 0);
			return pagerViews.get(position);
		}
	}

	public void onPageSelected(int position) {
		Log.e(TAG, "position=" + position);
		// Keeps the radio indicator in step with swipes; position indexes radioButtonIDs, so it
		// must stay below that array's length.
		radioGroup.check(radioButtonIDs[position]);
	}

	public void onPageScrollStateChanged(int state) {

	}

	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Maps the checked button back to a page index; an id not listed keeps position 0.
		int position = 0;
		switch (checkedId) {
		case R.id.radioButton1:
			position = 0;
			break;
		case R.id.radioButton2:
			position = 1;
			break;
		case R.id.radioButton3:
			position = 2;
			break;
		case R.id.radioButton4:
			position = 3;
			break;
		case R.id.radioButton5:
			position = 4;
			break;
		}
		viewPager.setCurrentItem(position);
	}
	
	/************************************个性化内容*************************************/
	public void onClickOfGetCurrentLocationButton(View v) {
		// Each shortcut below sends a fixed or city-based question through asrHelper, and most of
		// them also close the menu and set isHideMenu.
		asrHelper.toAsk("帮我定位一下这个地方");
		isHideMenu = true;
		menu_bottom.setVisibility(View.GONE);
	}
	public void onClickOfNote(View v) {
		asrHelper.toAsk("速记");
	}
	public void onClickOfTrips(View v) {
		asrHelper.toAsk("模拟导游动物园");
	}
	public void clickToExchange(View v) {
		asrHelper.toAsk("今天美元的汇率是多少");
		isHideMenu = true;
		menu_bottom.setVisibility(View.GONE);
	}
	public void clickToReadImage(View v) {
		// Flags the upload as the example so the image question carries true, then copies a
		// bundled sample picture to files/temp/temp.png in 1024-byte chunks and uploads it like a
		// picked photo. If the copy fails it is only logged, and the upload of that path still
		// runs.
		isReadImageExample = true;
		AssetManager assets = this.getResources().getAssets();
		try {
			InputStream is = assets.open("goba/trips/pic/1.jpg");

			File dirFile = new File(getFilesDir().toString() + "/temp");
			if (!dirFile.exists()) {
				dirFile.mkdir();
			}
			File file = new File(getFilesDir().toString() + "/temp/temp.png");
			if (!file.exists()) {
				try {
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			OutputStream os = new FileOutputStream(file);

			byte[] buffer = new byte[1024];
			int bytesRead;
			while ((bytesRead = is.read(buffer, 0, 1024)) != -1) {
				os.write(buffer, 0, bytesRead);
			}
			os.close();
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		updataUiForPhotoPath(getFilesDir().toString() + "/temp/temp.png");
		menu_bottom.setVisibility(View.GONE);
	}
	
	
	public void clickToJoke(View v) {
		asrHelper.toAsk("给我讲个笑话");
		isHideMenu = true;
		menu_bottom.setVisibility(View.GONE);
	}
	public void clickToRestaurant(View v) {
		asrHelper.toAsk("附近有哪些餐馆");
		isHideMenu = true;
		menu_bottom.setVisibility(View.GONE);
	}
	public void clickToShoppingPlace(View v) {
		// City resolution shared by these shortcuts: strip "市", fall back to the saved default
		// city while currentCity is still the "NONECITY" sentinel, and to "广州" when empty. For
		// example "深圳市" gives "深圳".
		String city = currentCity.replace("市", "");
		if ("NONECITY".equals(city)) {
			city = SharedPreferencesUtil.getInstance().getString("default_city", "广州");
		}
		if (ExtUtils.isEmpty(city)) {
			city = "广州";
		}
		asrHelper.toAsk(city+"去哪里购物比较好");
		isHideMenu = true;
		menu_bottom.setVisibility(View.GONE);
	}
	public void clickToSight(View v) {
		String city = currentCity.replace("市", "");
		if ("NONECITY".equals(city)) {
			city = SharedPreferencesUtil.getInstance().getString("default_city", "广州");
		}
		if (ExtUtils.isEmpty(city)) {
			city = "广州";
		}
		asrHelper.toAsk(city+"有什么好玩的");
		isHideMenu = true;
		menu_bottom.setVisibility(View.GONE);
	}
	public void clickToFood(View v) {
		String city = currentCity.replace("市", "");
		if ("NONECITY".equals(city)) {
			city = SharedPreferencesUtil.getInstance().getString("default_city", "广州");
		}
		if (ExtUtils.isEmpty(city)) {
			city = "广州";
		}
		asrHelper.toAsk(city+"有什么好吃的");
		isHideMenu = true;
		menu_bottom.setVisibility(View.GONE);
	}
	public void clickToSpecialty(View v) {
		String city = currentCity.replace("市", "");
		if ("NONECITY".equals(city)) {
			city = SharedPreferencesUtil.getInstance().getString("default_city", "广州");
		}
		if (ExtUtils.isEmpty(city)) {
			city = "广州";
		}
		asrHelper.toAsk(city+"有什么特产");
		isHideMenu = true;
		menu_bottom.setVisibility(View.GONE);
	}
	public void clickToHotel(View v) {
		asrHelper.toAsk("帮我订个酒店");
		isHideMenu = true;
		menu_bottom.setVisibility(View.GONE);
	}
	public void clickToTicket(View v) {
		// 找5个当地景区
		String city = currentCity.replace("市", "");
		if ("NONECITY".equals(city)) {
			city = SharedPreferencesUtil.getInstance().getString("default_city", "广州");
		}
		if (ExtUtils.isEmpty(city)) {
			city = "广州";
		}
		// The question is built in TicketResultCallback from the sight the server returns for the
		// city, not sent directly.
		OkHttpClientManager.getAsyn(
				Config.SrvIp + "/find5ASightByCity?city="
						+ city,
				new TicketResultCallback());
	}
	public void clickToVisa(View v) {
		String city = currentCity.replace("市", "");
		if ("NONECITY".equals(city)) {
			city = SharedPreferencesUtil.getInstance().getString("default_city", "广州");
		}
		if (ExtUtils.isEmpty(city)) {
			city = "广州";
		}
		
		asrHelper.toAsk("从"+city+"去美国的签证");
		isHideMenu = true;
		menu_bottom.setVisibility(View.GONE);
	}
	public void clickToLine(View v) {
	}
	public void clickToAirTicket(View v) {
		asrHelper.toAsk("帮我订张机票");
		isHideMenu = true;
		menu_bottom.setVisibility(View.GONE);
	}
	public void clickToTrainTicket(View v) {
		asrHelper.toAsk("帮我订张火车票");
		isHideMenu = true;
		menu_bottom.setVisibility(View.GONE);
	}
	public void clickToTexi(View v) {
		asrHelper.toAsk("帮我打个车");
		isHideMenu = true;
		menu_bottom.setVisibility(View.GONE);
	}
	public void clickToWether(View v) {
		asrHelper.toAsk("今天天气怎么样");
		isHideMenu = true;
		menu_bottom.setVisibility(View.GONE);
	}
	public void clickToImage(View v) {
		String city = currentCity.replace("市", "");
		if ("NONECITY".equals(city)) {
			city = SharedPreferencesUtil.getInstance().getString("default_city", "广州");
		}
		if (ExtUtils.isEmpty(city)) {
			city = "广州";
		}
		// The city is passed to the callback so a failed request can still ask for photos of the
		// city itself.
		OkHttpClientManager.getAsyn(
				Config.SrvIp + "/find5ASightByCity?city="
						+ city,
				new ImageResultCallback(city));
	}
	
	// HelpActivity中回调方法
	public void askFromHelpActivity(String question) {
		asrHelper.toAsk(question);
	}
	
	/**
	 * 查询地点信息并打开全屏播放页
	 * @param nskey
	 */
	public void showPlayer(String nskey) {
		// Looks up the place by key and opens the full-screen player for the first match. It opens
		// it only when imgs is not a JSON array holding a single empty string. A JSON parse
		// failure is logged with the raw result and nothing opens.
		String placeName = URLEncoder.encode(nskey);
		
		String url = Config.Srv + "reqplacevod.php?key=" + placeName;
		Log.i("url", url);
		
		NetworkControl.IOCallBack callback = new NetworkControl.IOCallBack() {
			@Override
			public void getIOCallBack(String result) {
				try {
					JSONArray jsons = JsonParser.getJSONArrayFromName(result,
							"place");
					Log.i("SEARCH RESULT ", result);

					long placeid = Long.valueOf(jsons.getJSONObject(0).getString("id"));
					double lat = Double.valueOf(jsons.getJSONObject(0).getString("lat"));
					double lng = Double.valueOf(jsons.getJSONObject(0).getString("lng"));
					String imgs = jsons.getJSONObject(0).getString("imgs");
					Log.i("图片地址=>", ">" + imgs + "<");
					if (!imgs.equals("[\"\"]")) {
						String intro = jsons.getJSONObject(0).getString("intro");
						String placetitle = jsons.getJSONObject(0).getString("title");
						Intent intent = new Intent(getActivity(),
								FullScreenActivity.class);
						Log.i("地点ID", placeid + "");
						intent.putExtra("placeid", placeid + "");
						intent.putExtra("title",placetitle);
						intent.putExtra("filename","player");
						intent.putExtra("intro", intro);
						intent.putExtra("imgs", imgs);
						MainActivity.this.startActivity(intent);
					}
				} catch (JSONException e) {
					Log.e("SEARCH ERR", result);
				}
			}
		};
		NetworkControl network = new NetworkControl(callback);
		network.get(url);
	}
	
	public void toEdit(String question) {
		Log.i(TAG, "编辑文字:" + question);
		// Goes through handler so the field and keyboard change on the main thread, wherever the
		// call comes from.
		Message msg = new Message();
		msg.what = TO_EDIT_QUESTION;
		Bundle data = new Bundle();
		data.putString("question", question);
		msg.setData(data);
		handler.sendMessage(msg);
	}

	//弹出菜单，
	public void toShowMenu(String msgid) {
		// The menu gets the message id and the cached user id as text, which is "-1" when none is
		// cached; a delete reloads the chat page.
		MenuDialog.MenuCallBack callback = new MenuDialog.MenuCallBack() {
			@Override
			public void onDelete(Bundle data) {
				toRefresh();
			}
		};
		Bundle data = new Bundle();
		data.putString("msgid", msgid);
		data.putString("uid",SharedPreferencesUtil.getInstance().getInt("cache_user_id", -1)+"");
		MenuDialog dialog = new MenuDialog(callback, data);
		dialog.show(getSupportFragmentManager(), "MENU");
	}
	public void toDelete(int msgID) {
		// Only stores the id; nothing in this class reads msgID afterwards.
		this.msgID = msgID;
	}
	
	public void toRefresh() {
		// Repeats loadLocalConf, which requests a new speech token each time, and reloads the page
		// with the same URL pattern as initView, including a new timestamp.
		loadLocalConf();
		long userChatId = SharedPreferencesUtil.getInstance().getLong("login_user_chat_id", 0);
		webview.loadUrl(Config.MainUrl + "?gid=" + userid+"&t="+System.currentTimeMillis()+"&userChatId="+userChatId);

	}
	
	public void toGetAns() {
		asrHelper.getAns();
	}
	
	public void refreshLanguageSetting() {
		asrHelper.languageSetting();
	}

	public void sendSMS(String question) {
		asrHelper.toAsk(question);
	}
	
	public void scrollToBottom() {
		webview.loadUrl("javascript:scrollToBottom();");
		Log.i(TAG,"页面滚到底部");
	}
	
	public void changeTitleText(String titleText) {
		txtTitle.setText(titleText);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		getCurrentLocationPeriodically();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);

		CacheData.getInstance().getMediaPlayer().reset();
		asrHelper.shutUpNow();
        locationHelper.stop();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(mContext, "再按一次退出", Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				finish();
			}
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	@Override
	public void updataUiForPhotoPath(String path) {
		File[] files = new File[] {
				new File(path),
		};
		HttpMultipartPost post = new HttpMultipartPost(this,Config.ImageSearchUrl
				, "image", files);
		post.setUploadImageResult(this);
		post.execute();
	}

	@Override
	public void onHandleReturnResult(String content) {
		if(content==null||!content.contains("queryImageUrl': '")){
			Toast.makeText(this, "图片识别失败，请换一张试试", Toast.LENGTH_SHORT).show();
			return;
		}
		mProgressDialog.show();
		// 回传结果，拿到url了
			int lindex = "queryImageUrl': '".length();
			String imageUrl = content.substring(content.indexOf("queryImageUrl': '")+lindex, content.indexOf("'",content.indexOf("queryImageUrl': '")+lindex+1)).replace("\\", "");
			Log.e("imageUrl", imageUrl);

			lindex = "guessWord': '".length();
			String guessWord = "NONE";
			if(content.indexOf("guessWord': ''")>-1 || content.indexOf("guessWord': '")<0) {
				guessWord = "NONE";
			}else{
				guessWord = content.substring(content.indexOf("guessWord': '")+lindex, content.indexOf("'",content.indexOf("guessWord': '")+lindex+1));
			}
			asrHelper.toImageAsk(guessWord + "@##@" + imageUrl +"@##@"+isReadImageExample);
			isReadImageExample = false;
	}
	/**
	 * Closes the recognition dialog and the image picker; mProgressDialog is shown in
	 * onHandleReturnResult.
	 */
	public void dialogDismiss() {
		mProgressDialog.dismiss();
		mRelativeLayoutImage.setVisibility(View.GONE);
	}

	/**
	 * Closes the loading dialog opened by deleteChatHistoryById in both outcomes; only a
	 * successful response reloads the chat.
	 */
	public class DeleteResultCallback extends
			OkHttpClientManager.ResultCallback<BaseData> {
		@Override
		public void onError(Request request, Exception e) {
			mLoadingDialog.dismiss();
			ExtUtils.shortToast(MainActivity.this,"删除失败，请稍后再试");
		}

		@Override
		public void onResponse(BaseData resultData) {
			mLoadingDialog.dismiss();
			toRefresh();
		}
	}

	/**
	 * Shows the update dialog when the server's version number is greater than the installed
	 * version code. Missing, non-numeric or unparsable data is swallowed, so no dialog appears.
	 */
	public class AutoUpdateResultCallback extends
			OkHttpClientManager.ResultCallback<String> {
		@Override
		public void onError(Request request, Exception e) {
			ExtUtils.errorLog(TAG, request.urlString() + e.getMessage());
		}

		@Override
		public void onResponse(String content) {
			try {
				JSONObject obj = new JSONObject(content);
				if (obj.has("version")) {
					int version = Integer.parseInt(obj.getString("version"));
					int currentAppVersion = VersionUtils.getVersion(MainActivity.this);
					if (version > currentAppVersion) {
						updateDialog.show();
					}
				}
			} catch (Exception e) {
			}
		}
	}

}
