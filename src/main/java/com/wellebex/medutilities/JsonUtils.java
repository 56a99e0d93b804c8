/*
 * The getters share the private opt lookup and then coerce its result; put wraps JSONObject.put so
 * that callers can chain calls without handling JSONException.
 */
package com.wellebex.medutilities;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Null-safe access to org.json objects: a missing key, a JSON null or a null object gives null
 * (0 or the default for numbers and flags) instead of an exception.
 */
public class JsonUtils {

	private static Object opt(JSONObject json, String key) {
		// isNull is true for a missing key and for JSONObject.NULL alike.
		if (json == null || key == null || json.isNull(key)) {
			return null;
		}
		return json.opt(key);
	}

	/** The value as text; a nested object or array gives its JSON text. */
	public static String getStr(JSONObject json, String key) {
		Object value = opt(json, key);
		// Numbers come back in Java's text form: an int 3 gives "3" and a double 2.5 gives "2.5".
		return value == null ? null : value.toString();
	}

	/** The value as an int; a number written as text is parsed, anything else gives 0. */
	public static int getInt(JSONObject json, String key) {
		Object value = opt(json, key);
		if (value instanceof Number) {
			// Fractions are truncated, so 2.9 gives 2, and a long outside the int range wraps.
			return ((Number) value).intValue();
		}
		try {
			// Text such as " 42 " parses after trimming; "4.2" or "abc" give 0.
			return value == null ? 0 : Integer.parseInt(value.toString().trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public static boolean getBoolean(JSONObject json, String key, boolean defaultValue) {
		Object value = opt(json, key);
		if (value instanceof Boolean) {
			return (Boolean) value;
		}
		// Text is true only when it reads "true", ignoring case; any other text gives false, not
		// the default.
		return value == null ? defaultValue : Boolean.parseBoolean(value.toString());
	}

	public static JSONObject getJson(JSONObject json, String key) {
		Object value = opt(json, key);
		return value instanceof JSONObject ? (JSONObject) value : null;
	}

	public static JSONObject getJson(JSONArray array, int index) {
		// An index out of range, or an element that is not an object, gives null.
		return array == null ? null : array.optJSONObject(index);
	}

	public static JSONArray getJsonArray(JSONObject json, String key) {
		Object value = opt(json, key);
		return value instanceof JSONArray ? (JSONArray) value : null;
	}

	/** Puts the value (a null value removes the key) and returns the same object. */
	public static JSONObject put(JSONObject json, String key, Object value) {
		if (json != null) {
			try {
				json.put(key, value);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return json;
	}
}
