/*
 * Shows the page at Config.SrvIp plus "/protocol" in a WebView with JavaScript and DOM storage
 * enabled. Both the hardware back key and the back image step back through the WebView's history
 * first, and close the screen only when there is no page to return to.
 */
package com.jalvatro.goba.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import com.jalvatro.goba.R;
import com.jalvatro.goba.config.Config;

@SuppressLint("NewApi")
public class ProtocolActivity extends Activity implements View.OnClickListener{
	private WebView mWebview;
	
	private ImageView iv_back;
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.protocol);
		initView();
	}

	private void initView() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		mWebview = (WebView)findViewById(R.id.webView);
		iv_back.setOnClickListener(this);
		WebSettings s = mWebview.getSettings();
		s.setSupportZoom(false);
		// With a wide viewport, overview mode fits the page width to the screen.
		s.setLoadWithOverviewMode(true);
		s.setUseWideViewPort(true);
		s.setJavaScriptEnabled(true);

		s.setGeolocationEnabled(true);
		s.setBuiltInZoomControls(true);

		s.setSavePassword(true);
		s.setSaveFormData(true);

		s.setDomStorageEnabled(true);

		mWebview.requestFocus();

		mWebview.setOverScrollMode(View.OVER_SCROLL_NEVER);

		mWebview.loadUrl(Config.SrvIp + "/protocol");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the back key, so it never reaches the default handler that would close the
		// screen directly.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			goBack();
			break;

		default:
			break;
		}
	}

	/**
	 * Shared by the back key and the back image.
	 */
	private void goBack() {
		if (mWebview.canGoBack()) {
			mWebview.goBack();
		} else {
			finish();
		}
	}
}
