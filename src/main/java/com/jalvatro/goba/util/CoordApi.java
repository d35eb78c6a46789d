/*
 * Looks up place names through the Baidu Place search web API on a background thread, and returns
 * the first match for each name as JSON text. getCoordByName() queries the from name and then the
 * to name, skipping an empty one, puts the two results into a Bundle under fromJSON and toJSON,
 * and calls onResult. Each lookup builds a query URL, reads the body and keeps results[0]; any
 * failure gives an empty string for that name.
 */
package com.jalvatro.goba.util;

import android.os.Bundle;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class CoordApi {
	private Callback callback;
	private String region = "";
	private String fromname = "";
	private String toname = "";

	public CoordApi(String region, String fromname, String toname,
			Callback callback) {
		this.callback = callback;
		this.region = region;
		this.fromname = fromname;
		this.toname = toname;
	}

	public void getCoordByName() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				String fromJSON = "";
				String toJSON = "";

				// An empty name is not sent, and its Bundle entry stays the empty string.
				if (!fromname.equals("")) {
					fromJSON = getCoordByName(region, fromname);
				}

				if (!toname.equals("")) {
					toJSON = getCoordByName(region, toname);
				}
				Bundle data = new Bundle();
				data.putString("fromJSON", fromJSON);
				data.putString("toJSON", toJSON);
				// This runs on the new thread, not the main thread, so a callback that touches
				// views must post to the main thread itself.
				callback.onResult(data);
			}
		}).start();

	}

	private String getCoordByName(String region, String name) {

		String httpUrl = "http://api.map.baidu.com/place/v2/search";
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("query", name);
		map.put("page_size", "10");
		map.put("page_num", "0");
		map.put("scope", "1");
		map.put("region", region);
		map.put("output", "json");
		map.put("ak", "YOUR_BAIDU_MAP_AK");

		String jsonStr = net(httpUrl, map);
		return getDataFromJSON(jsonStr);
	}

	private String net(String httpUrl, HashMap<String, String> map) {
		BufferedReader reader = null;
		InputStream in = null;
		HttpURLConnection conn = null;
		StringBuffer sbf = new StringBuffer();

		StringBuilder tempParams = new StringBuilder(httpUrl);

		// HashMap iteration order is unspecified, so the order of the parameters in the URL can
		// vary; the first key gets ? and each later key gets &.
		for (String key : map.keySet()) {
			String value = map.get(key);

			if (tempParams.toString().contains("?")) {
				tempParams.append("&");
			} else {
				tempParams.append("?");
			}

			tempParams.append(key);
			tempParams.append("=");
			// A null value is appended as the text null, since StringBuilder.append writes it that
			// way.
			tempParams.append(encode(value));
		}

		try {
			URL url = new URL(tempParams.toString());

			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			// Only a read timeout, in milliseconds, is set; the connect step uses the default
			// timeout.
			conn.setReadTimeout(5000);
			conn.connect();
			in = conn.getInputStream();
			reader = new BufferedReader(new InputStreamReader(in, "utf-8"));
			String strRead = null;

			while ((strRead = reader.readLine()) != null) {
				sbf.append(strRead);

			}
		} catch (Exception e) {
			e.printStackTrace();
			// This text is not JSON, so getDataFromJSON turns it into an empty result.
			return "Failed get the data";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return sbf.toString();
	}

	private String encode(String input) {
		if (input == null || input.equals("")) {
			// Null and empty values pass through unencoded.
			return input;
		}
		try {
			input = URLEncoder.encode(input, "utf-8");

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return input;
	}

	private String getDataFromJSON(String jsonStr) {
		JSONObject resultJO = null;
		JSONArray resultsJA = null;
		String results = "";
		try {
			JSONObject dataJson = new JSONObject(jsonStr);
			results = dataJson.getString("results");
			resultsJA = new JSONArray(results);
			// Only the first match is kept; a missing or empty results array throws, the exception
			// is caught, and the method returns an empty string.
			resultJO = resultsJA.getJSONObject(0);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultJO != null ? resultJO.toString() : "";

	}

	public interface Callback {
		public void onResult(Bundle result);
	}

}
