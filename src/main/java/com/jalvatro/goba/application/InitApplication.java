/*
 * Sets up the multidex, map, speech and share libraries when the process starts, and exposes
 * itself as a static context. getAppContext throws until onCreate stores the instance, which
 * happens after the map and speech SDKs start but before ShareSDK.
 */
package com.jalvatro.goba.application;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import cn.sharesdk.framework.ShareSDK;

import com.baidu.mapapi.SDKInitializer;
import com.iflytek.cloud.SpeechUtility;

/**
 * 初始化Application基类
 */
public class InitApplication extends Application {
	private static Context mContext;

	/**
	 * 获取Application级别的域
	 */
	public static Context getAppContext() {
		if (mContext == null) {
			throw new RuntimeException("The Application is not initialized");// 程序没有初始化
		}
		return mContext;
	}

	@Override
	public void onCreate() {
		// MultiDex is installed before super.onCreate so that classes in secondary dex files can
		// load.
		MultiDex.install(this);
		super.onCreate();
		SDKInitializer.initialize(this);
		//注册AppID
		SpeechUtility.createUtility(this, "appid=YOUR_IFLYTEK_APPID");
		mContext = this;
		ShareSDK.initSDK(this);
	}
}
