/*
 * Sends the first launch to the guide and later launches to the main screen, then finishes so this
 * screen is not left on the back stack. The first_guide flag is cleared before the guide opens, so
 * the guide is shown only once, and onResume and onPause mark this page's start and end for
 * analytics.
 */
package com.jalvatro.goba.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.umeng.analytics.MobclickAgent;

public class SplashActivity extends BaseActivity {

    private final String TAG = "SplashActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences sp = getSharedPreferences("first_guide", Context.MODE_PRIVATE);
        if (sp.getBoolean("first_guide", true)) {
            sp.edit().putBoolean("first_guide", false).apply();
            openActivity(GuideActivity.class);
        } else {
            openActivity(MainActivity.class);
        }
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }
}
