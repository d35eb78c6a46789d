/*
 * Pulls the value of one key out of raw JSON text by finding the literal "name": and parsing only
 * the single value after it; the array helper parses that text again as a JSONArray.
 */
package com.jalvatro.goba.net;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONTokener;

public class JsonParser {

	public JsonParser() {
		super();
	}

	public static String getStringFromName(String json, String name)
			throws JSONException {
		if (json == null || name == null)
			throw new NullPointerException("The json or name is null.");
		// The match is textual, so the first occurrence wins at any nesting depth, and a key
		// written with a space before its colon is not found.
		String realName = "\"" + name + "\":";
		if (!json.contains(realName))
			throw new JSONException("The name is not exists");
		JSONTokener jsonParser = new JSONTokener(json);
		jsonParser.skipPast(realName);
		return jsonParser.nextValue().toString();
	}

	public static JSONArray getJSONArrayFromName(String json, String name)
			throws JSONException {
		return new JSONArray(getStringFromName(json, name));
	}
}
