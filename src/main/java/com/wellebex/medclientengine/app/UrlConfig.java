/*
 * Builds hospital server addresses from the configured host. A request URL packs the type and the
 * JSON entity into the query string of the "hos" API.
 */
package com.wellebex.medclientengine.app;

import android.content.Context;

import com.wellebex.medutilities.JsonUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class UrlConfig {

	/** The hospital server, http://host:port, from the configuration. */
	public static String getHospitalServerUrl(Context context) {
		return "http://" + JsonUtils.getStr(AppConfig.getConfig(context), "host");
	}

	/** The path of an API on the hospital server, /api/name. */
	public static String getApiUrl(Context context, String name) {
		// The path is fixed apart from name; for example, "hos" gives "/api/hos".
		return "/api/" + name;
	}

	/** A request as a URL: the API address with the type and the entity as query parameters. */
	public static String getRequestUrl(Context context, int type, JSONObject entity) {
		try {
			return getHospitalServerUrl(context) + getApiUrl(context, "hos") + "?request_type=" + type
					+ "&request_entity=" + URLEncoder.encode(String.valueOf(entity), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
