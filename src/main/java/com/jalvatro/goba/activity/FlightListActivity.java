package com.jalvatro.goba.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalvatro.goba.R;
import com.jalvatro.goba.util.ExtUtils;

/**
 * 航班列表界面
 */
@SuppressLint("NewApi")
public class FlightListActivity extends Activity implements View.OnClickListener {

	private WebView mWebview;
	private String mUrl;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);
		mUrl = getIntent().getStringExtra("url"); // 这个是我们的webview的url
		initView();
	}
	
	private void initView() {

		mWebview = (WebView) findViewById(R.id.webView);   // webview主体部分
		findViewById(R.id.iv_back).setOnClickListener(this);

		mWebview.setVisibility(View.VISIBLE);
		WebSettings webSettings = mWebview.getSettings();
		mWebview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);//设置js可以直接打开窗口，如window.open()，默认为false
		mWebview.setWebChromeClient(new WebChromeClient());//设置WebChromeClient类
		webSettings.setSupportZoom(false);// 缩放

		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setGeolocationEnabled(true); //地理定位
		webSettings.setBuiltInZoomControls(true);
		//启用密码或让浏览器提供保存表单数据(默认不保存)
		webSettings.setSavePassword(true);
		webSettings.setSaveFormData(true);
		webSettings.setDomStorageEnabled(true);//启用或禁用DOM存储API。默认false

		mWebview.requestFocus();//触摸焦点起作用
		mWebview.setOverScrollMode(WebView.OVER_SCROLL_NEVER);//禁用越界滚动效果
		//设置WebViewClient
		mWebview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true stops the WebView from loading the URL. Ctrip app links are
				// swallowed. WeChat pay links go to the system via ACTION_VIEW, with a toast if no
				// app handles them. All other URLs return false and load in place.
				if(url.contains("ctrip://wireless")){
					// 拦截携程客户端链接，不作处理
				}else if(url.contains("weixin://wap/pay")){
					Uri uri = Uri.parse(url);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						ExtUtils.shortToast(FlightListActivity.this, "请检查是否安装微信");
					}
				}else{
					return false;
				}

				return true;
			}
		});

		webSettings.setDatabaseEnabled(true);
		// getDir returns, creating it if needed, an app-private directory called "database", which
		// is used as the geolocation database path.
		String dir = this.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
		//启用地理定位
		webSettings.setGeolocationDatabasePath(dir);

		mWebview.loadUrl(mUrl);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		//返回键处理
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_back:
				goBack(); // 后退
				break;

		}
	}

	// 后退的操作
	private void goBack() {
		// For example, after opening two pages from the start page, two backs return to the start
		// page and a third back closes the activity.
		if (mWebview.canGoBack()) {
			mWebview.goBack();
		} else {
			FlightListActivity.this.finish();
		}
	}


}
