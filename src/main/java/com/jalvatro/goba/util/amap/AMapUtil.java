/*
 * Formats route distance and duration as short Chinese text.
 */
package com.jalvatro.goba.util.amap;

import java.text.DecimalFormat;

/**
 * 路程、时间的中文文字，如 "850米"、"1.2公里"、"25分钟"、"1小时5分钟"。
 */
public class AMapUtil {

	public static String getFriendlyLength(int meters) {
		if (meters < 1000) {
			return meters + "米";
		}
		// Shows at most one decimal: 1260 m gives 1.3公里, and 2000 m gives 2公里.
		return new DecimalFormat("0.#").format(meters / 1000.0) + "公里";
	}

	/** 不足一分钟的部分按一分钟算 */
	public static String getFriendlyTime(int seconds) {
		// Rounds up to whole minutes: 61 s gives (61+59)/60 = 2 minutes, and 3900 s gives 65
		// minutes, shown as 1小时5分钟.
		int minutes = (seconds + 59) / 60;
		if (minutes < 60) {
			return minutes + "分钟";
		}
		return minutes / 60 + "小时" + (minutes % 60 > 0 ? minutes % 60 + "分钟" : "");
	}
}
