package com.wellebex.medclientengine.app;

import android.content.Context;

import com.wellebex.medutilities.JsonUtils;

public class UrlConfig {

	/** The hospital server, http://host:port, from the configuration. */
	public static String getHospitalServerUrl(Context context) {
		return "http://" + JsonUtils.getStr(AppConfig.getConfig(context), "host");
	}

	/** The path of an API on the hospital server, /api/name. */
	public static String getApiUrl(Context context, String name) {
		return "/api/" + name;
	}
}
