/*
 * Base for AMap navigation screens. onCreate obtains the navigation singleton and registers this
 * page as its listener. Subclasses supply mAMapNaviView, and each lifecycle call is forwarded to
 * that view when it is set. onDestroy stops navigation, unregisters the listener and destroys the
 * singleton. Cancelling navigation finishes the page.
 */
package com.jalvatro.goba.activity;

import android.app.Activity;
import android.os.Bundle;

import com.amap.api.maps.AMapException;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.AMapNaviView;
import com.amap.api.navi.AMapNaviViewListener;
import com.jalvatro.goba.util.ExtUtils;

/**
 * 高德导航页面基类：创建导航引擎，转发导航视图生命周期，取消导航或返回时关闭页面
 */
public class GaodeMapBaseActivity extends Activity implements AMapNaviListener, AMapNaviViewListener {

    /**
     * Stays null until a subclass sets it, which is why each forward below checks it first.
     */
    protected AMapNaviView mAMapNaviView;
    protected AMapNavi mAMapNavi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // On AMapException the error is logged and mAMapNavi stays null, which onDestroy
            // checks for.
            mAMapNavi = AMapNavi.getInstance(getApplicationContext());
            mAMapNavi.addAMapNaviListener(this);
        } catch (AMapException e) {
            ExtUtils.errorLog("GaodeMapBaseActivity", e.getMessage());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mAMapNaviView != null) {
            mAMapNaviView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mAMapNaviView != null) {
            mAMapNaviView.onPause();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mAMapNaviView != null) {
            mAMapNaviView.onSaveInstanceState(outState);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mAMapNaviView != null) {
            mAMapNaviView.onDestroy();
        }
        if (mAMapNavi != null) {
            mAMapNavi.stopNavi();
            mAMapNavi.removeAMapNaviListener(this);
            // Releases the shared engine, but only after this page's listener has been removed.
            AMapNavi.destroy();
        }
    }

    @Override
    public void onInitNaviSuccess() {
    }

    @Override
    public void onCalculateRouteSuccess() {
    }

    @Override
    public void onStartNavi(int type) {
    }

    @Override
    public void onGetNavigationText(int type, String text) {
    }

    @Override
    public void onNaviCancel() {
        finish();
    }
}
