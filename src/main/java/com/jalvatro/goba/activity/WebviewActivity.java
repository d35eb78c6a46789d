/*
 * Shows a web page in a WebView, driven by extras on the launching Intent: the URL, a page type,
 * share data, and a shareType that picks the header text. onCreate reads every extra first, then
 * initView builds the view and starts loading, then showTitle fills the header, so the fields must
 * be set before either helper runs. A loading dialog stays up until onPageFinished. For the flight
 * ticket detail page type, four fields are URL-encoded and sent as a POST; every other page loads
 * with a plain GET. The back key and the back button both step back through WebView history before
 * finishing the activity.
 */
package com.jalvatro.goba.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvatro.goba.R;
import com.jalvatro.goba.type.PageType;
import com.jalvatro.goba.util.DialogUtils;
import com.jalvatro.goba.util.ExtUtils;
import com.jalvatro.goba.util.ShareUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.util.EncodingUtils;

@SuppressLint("NewApi")
public class WebviewActivity extends Activity implements OnClickListener {

	private WebView mWebview;
	private String mUrl;
	private String imageUrl;
	private String message;
	private String title;
	private long chatId;
	/**
	 * Picks the header text in showTitle; 0 (the default) and any code not listed there leave the
	 * header blank.
	 */
	private int shareType;
	private TextView tv_title;
	private Dialog mLoadingDialog;
	private ImageView mImageViewShare;
	private ImageView iv_back;
	private String firstPlace;
	private String secondPlace;
	/**
	 * Badge text, shown in tv_count only when non-empty; otherwise the view keeps the visibility
	 * set in the layout.
	 */
	private String mListCount;

	private int pageType;
	/**
	 * These four are filled only for the flight ticket detail page type, and initView URL-encodes
	 * them before posting.
	 */
	private String mdatakey;
	private String mdata;
	private String flyoffCity;
	private String arriveCity;
	private TextView mTextViewCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.webview);
		mUrl = getIntent().getStringExtra("url");
		pageType = getIntent().getIntExtra("pageType", 0);
		
		title = getIntent().getStringExtra("title");
		message = getIntent().getStringExtra("message");
		imageUrl = getIntent().getStringExtra("imageUrl");
		chatId = getIntent().getLongExtra("chatId", 0);
		shareType = getIntent().getIntExtra("shareType", 0);
		firstPlace = getIntent().getStringExtra("firstPlace");
		secondPlace = getIntent().getStringExtra("secondPlace");
		mListCount = getIntent().getStringExtra("listCount");
		
		// Flight detail pages carry their payload as POST fields instead of in the URL.
		if(pageType == PageType.FLIGHTTICKETDETAIL.getCode()){
			mdata = getIntent().getStringExtra("data");
			mdatakey = getIntent().getStringExtra("datakey");
			flyoffCity = getIntent().getStringExtra("FlyoffCity");
			arriveCity = getIntent().getStringExtra("ArriveCity");
		}
		
		initView();
		showTitle();
	}

	/**
	 * Builds the header from shareType and the two place names. For example, shareType 2 with
	 * firstPlace A and secondPlace B gives 呱呱旅游-A到B特价机票, and case 11 uses the title extra
	 * unchanged.
	 */
	private void showTitle() {
		String titleInfo = "";
		switch (shareType) {
		case 2:
			// The generic title is used only when both places are empty; if just one is empty, the
			// route form is still built.
			if (ExtUtils.isEmpty(firstPlace)
					&& ExtUtils.isEmpty(secondPlace)) {
				titleInfo = "呱呱旅游" + "-" + "特价机票";
			}else{
				titleInfo = "呱呱旅游" + "-" + firstPlace + "到" + secondPlace
						+ "特价机票";
			}
			break;
		case 3:
			if (ExtUtils.isEmpty(firstPlace)
					&& ExtUtils.isEmpty(secondPlace)) {
				titleInfo = "呱呱旅游" + "-" + "特价车票";
			}else{
				titleInfo = "呱呱旅游" + "-" + firstPlace + "到" + secondPlace
						+ "特价车票";
			}
			break;
		case 4:
			titleInfo = "呱呱旅游" + "-" + firstPlace + "门票信息";
			break;
		case 5:
			titleInfo = "呱呱旅游" + "-" + firstPlace + "介绍";
			break;
		case 7:
			titleInfo = "呱呱旅游" + "-" + firstPlace + "的" + secondPlace;
			break;
		case 8:
			titleInfo = "呱呱旅游" + "-" + firstPlace + "的" + secondPlace;
			break;
		case 9:
			titleInfo = "呱呱旅游" + "-" + firstPlace + "的美食";
			break;
		case 10:
			titleInfo = "呱呱旅游" + "-" + firstPlace + "的餐馆";
			break;
		case 11:
			titleInfo = title;
			break;
		default:
			break;
		}
		tv_title.setText(titleInfo);
	}

	private void initView() {
		// Shown before loading starts and dismissed in onPageFinished.
		mLoadingDialog = DialogUtils.createLoadingDialog(this, "");
		mLoadingDialog.show();
		
		mImageViewShare = (ImageView) findViewById(R.id.iv_share);
		tv_title = (TextView) findViewById(R.id.tv_title);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		mWebview = (WebView) findViewById(R.id.webView);
		mTextViewCount = (TextView) findViewById(R.id.tv_count);

		mImageViewShare.setOnClickListener(this);
		iv_back.setOnClickListener(this);

		if(ExtUtils.isNotEmpty(mListCount)){
			mTextViewCount.setVisibility(View.VISIBLE);
			mTextViewCount.setText(mListCount);
		}
		
		WebSettings settings = mWebview.getSettings();

		String userAgentString = settings.getUserAgentString();
		// String.replace changes every occurrence, so "Android 10" in the default agent becomes
		// "GUAGUA Android 10".
		settings.setUserAgentString(userAgentString.replace("Android",
				"GUAGUA Android"));
		settings.setSupportZoom(false);
		settings.setLoadWithOverviewMode(true);
		settings.setJavaScriptEnabled(true);
		// 启用地理定位
		settings.setGeolocationEnabled(true);
		settings.setBuiltInZoomControls(true);
		settings.setSavePassword(true);
		settings.setSaveFormData(true);
		// 开启DOM storage API 功能
		settings.setDomStorageEnabled(true);

		mWebview.requestFocus();
		mWebview.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
		mWebview.setWebViewClient(new WebViewClient() {
			
			@Override
			public void onPageFinished(WebView view, String url) {
				// This runs again on later navigations within the page, so the dismiss repeats
				// each time.
				mWebview.setVisibility(View.VISIBLE);
				mLoadingDialog.dismiss();
			}
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Links with this app scheme are consumed: returning true keeps the WebView from
				// loading them, and nothing else happens.
				boolean isCtripLink = url.contains("ctrip://wireless");

				if (isCtripLink) {

					return true;
				}
				// Payment links go to an external app through ACTION_VIEW. If no activity handles
				// the scheme, a toast asks the user to check the app is installed, and either way
				// the WebView does not load the link.
				boolean isWxPayUrl = url.contains("weixin://wap/pay");
				if (isWxPayUrl) {
					Uri uri = Uri.parse(url);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						ExtUtils.shortToast(WebviewActivity.this, "请检查是否安装微信");
					}
					return true;
				}

				// Returning false lets the WebView load all other URLs itself.
				return false;
			}

		});

		// 启用数据库
		settings.setDatabaseEnabled(true);
		// getDir creates the app-private database directory if it is absent; the geolocation
		// permission store lives there.
		String dir = this.getApplicationContext()
				.getDir("database", Context.MODE_PRIVATE).getPath();

		// 设置定位的数据库路径
		settings.setGeolocationDatabasePath(dir);

		mWebview.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onGeolocationPermissionsShowPrompt(final String origin,
					final GeolocationPermissions.Callback callback) {
				new AlertDialog.Builder(WebviewActivity.this).setMessage(origin + " 请求获取您的位置")
						.setPositiveButton("允许", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The third argument, false, means the choice is not retained, so
								// the same origin can be prompted again later.
								callback.invoke(origin, true, false);
							}
						}).setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								callback.invoke(origin, false, false);
							}
						}).show();
				super.onGeolocationPermissionsShowPrompt(origin, callback);
			}
		});

		if(pageType == PageType.FLIGHTTICKETDETAIL.getCode()){
			try {
				// URLEncoder turns spaces into +, and datakey is sent without encoding. Java
				// always supports UTF-8, so the catch is not expected to run.
				mdata = URLEncoder.encode(mdata,"UTF-8");
				flyoffCity = URLEncoder.encode(flyoffCity,"UTF-8");
				arriveCity = URLEncoder.encode(arriveCity,"UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
	    	// With data "a b", datakey k and cities X and Y, the body becomes
	    	// data=a+b&datakey=k&FlyoffCity=X&ArriveCity=Y.
	    	String postData = "data="+mdata+"&datakey="+mdatakey+"&FlyoffCity="+flyoffCity+"&ArriveCity="+arriveCity;
	    	// EncodingUtils converts the body to UTF-8 bytes for the POST.
	    	mWebview.postUrl(mUrl, EncodingUtils.getBytes(postData, "UTF-8")); 
		}else{
			mWebview.loadUrl(mUrl); 
		}
		
	}

	/*
	 * 捕捉返回键点击事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here so it goes through goBack instead of the default finish.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:// 返回
			goBack();
			break;
		case R.id.iv_share:// 分享
			// Shares the launch URL, not whatever page the user has since navigated to.
			ShareUtils.showShare(this, title, message, imageUrl,
					mUrl);
			break;
		default:
			break;
		}
	}

	/**
	 * Steps back through page history first; the activity closes only when no earlier page
	 * remains.
	 */
	private void goBack() {
		if (mWebview.canGoBack()) {
			mWebview.goBack();
		} else {
			this.finish();
		}
	}
}
