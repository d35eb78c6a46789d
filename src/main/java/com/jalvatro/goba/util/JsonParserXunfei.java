package com.jalvatro.goba.util;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 讯飞听写结果解析
 */
public class JsonParserXunfei {

	/**
	 * Joins the first candidate word of every segment: ws[].cw[0].w. A result that cannot be read
	 * gives the words read so far.
	 */
	public static String parseIatResult(String json) {
		StringBuffer ret = new StringBuffer();
		try {
			JSONArray words = new JSONObject(json).getJSONArray("ws");
			for (int i = 0; i < words.length(); i++) {
				JSONArray items = words.getJSONObject(i).getJSONArray("cw");
				ret.append(items.getJSONObject(0).getString("w"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret.toString();
	}
}
