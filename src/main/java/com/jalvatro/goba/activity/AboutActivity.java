/*
 * Shows the version name from VersionUtils after the 版本 label. The back icon is the only view
 * given a click listener, so any click closes the page.
 */
package com.jalvatro.goba.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jalvatro.goba.R;
import com.jalvatro.goba.util.VersionUtils;

/**
 * 关于：显示版本号
 */
public class AboutActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        findViewById(R.id.iv_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_version)).setText("版本 " + VersionUtils.getVersionName(this));
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
