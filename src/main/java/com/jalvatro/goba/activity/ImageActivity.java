/*
 * Loads the server's image player page in a WebView for one item and exposes ImagePlayerJs to the
 * page's script. The back icon also closes the page.
 */
package com.jalvatro.goba.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.jalvatro.goba.R;
import com.jalvatro.goba.config.Config;
import com.jalvatro.goba.js.ImagePlayerJs;

import java.net.URLEncoder;

/**
 * 图片浏览：显示回答中的图片，页面通过 ImagePlayerJs.onClose 关闭
 */
@SuppressLint("SetJavaScriptEnabled")
public class ImageActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.protocol);
		findViewById(R.id.iv_back).setOnClickListener(this);
		WebView webView = (WebView) findViewById(R.id.webView);
		WebSettings s = webView.getSettings();
		s.setJavaScriptEnabled(true);
		s.setUseWideViewPort(true);
		// Wide viewport together with overview mode fits the page width to the screen.
		s.setLoadWithOverviewMode(true);
		webView.addJavascriptInterface(new ImagePlayerJs(this, this), "ImagePlayerJs");
		// searchWord and firstImage are URL-encoded, while id is appended as it is. String.valueOf
		// turns a missing extra into the text null.
		webView.loadUrl(Config.SrvIp + "/imageplayer?id=" + getIntent().getStringExtra("id")
				+ "&searchWord=" + URLEncoder.encode(String.valueOf(getIntent().getStringExtra("searchWord")))
				+ "&firstImage=" + URLEncoder.encode(String.valueOf(getIntent().getStringExtra("firstImage"))));
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
