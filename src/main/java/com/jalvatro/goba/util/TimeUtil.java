/*
 * Formats today's and tomorrow's dates as yyyy-MM-dd strings in the default time zone, with a new
 * formatter on each call.
 */
package com.jalvatro.goba.util;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;

public class TimeUtil{
	 
	/**
	 * 获取当前日期
	 *
	 */
	@SuppressLint("SimpleDateFormat")
	public static String getCurrentDate(){
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		return formatter.format(System.currentTimeMillis());
	}
	
	/**
	 * 获取明天日期
	 *
	 */
	@SuppressLint("SimpleDateFormat")
	public static String getTomorrowDate(){
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		// Tomorrow is the current time plus 86,400,000 ms.
		return formatter.format(System.currentTimeMillis()+24*3600*1000L);
	}
	
	
}
