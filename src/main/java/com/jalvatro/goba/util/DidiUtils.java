/*
 * Opens a ride page through DIOpenSDK, passing the start and end coordinates, place names,
 * business id, map type and phone number in one parameter map.
 */
package com.jalvatro.goba.util;

import android.app.Activity;

import com.sdu.didi.openapi.DIOpenSDK;

import java.util.HashMap;
import java.util.Map;

public class DidiUtils {

	// 业务线编号映射
	static Map<String, String> bizMap = new HashMap<String, String>();
	static {
		bizMap.put("257", "1");
		bizMap.put("258", "2");
		bizMap.put("260", "3");
		bizMap.put("259", "4");
		bizMap.put("261", "5");
	}

	public static void showDDPage(String sLat, String sLng,
			String startPlace, String eLat, String eLng, String endPlace,
			String maptype, String bizid, String phoneNumber, Activity activity) {

		// 设置参数
		HashMap<String, String> paramMap = new HashMap<String, String>();
		// Each value goes into the map as given, with no conversion; HashMap accepts null values.
		paramMap.put("fromlat", sLat);
		paramMap.put("fromlng", sLng);
		paramMap.put("fromname", startPlace);
		paramMap.put("tolat", eLat);
		paramMap.put("tolng", eLng);
		paramMap.put("toname", endPlace);
		paramMap.put("bizid", bizid);
		paramMap.put("maptype", maptype);
		paramMap.put("phone", phoneNumber);

		// 启动页面
		DIOpenSDK.showDDPage(activity, paramMap);
	}
	
	/**
	 * An instance method, unlike showDDPage, so it needs a DidiUtils object; it turns null into
	 * the empty string and returns any other string unchanged.
	 */
	public String exchangeNullStr(String str){
		if(str==null){
			return "";
		}
		return str;
	}
}
