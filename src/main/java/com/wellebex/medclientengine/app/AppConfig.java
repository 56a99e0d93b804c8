/*
 * Keeps all app settings in one private SharedPreferences file. A JSON configuration string lives
 * under "config" and is seeded from a raw resource the first time it is read. Separate keys hold
 * the last patient entries, the WeChat id, the hospital news markers, the server version already
 * offered and the reminder alerts. Every getter re-reads and re-parses the stored configuration,
 * so a setHost change is seen by the next getHost or UrlConfig call. Writes use commit, so they
 * are on disk when a setter returns.
 */
package com.wellebex.medclientengine.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.wellebex.medclientengine.R;
import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.medutilities.JsonUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.IOException;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URISyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's settings. The shipped configuration (res/raw/config_aliyun_release: server host,
 * hospital id, hotline and version parameters) is copied into the preferences on first use, where
 * the settings screens change it. init also sets up the image loader.
 */
public class AppConfig {

	/**
	 * Every key of this class lives in this one file, "appConfig".
	 */
	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences("appConfig", Context.MODE_PRIVATE);
	}

	/**
	 * The configuration is read first, so the raw copy is stored; then the global ImageLoader is
	 * set to cache images in memory and on disk by default.
	 */
	public static void init(Context context) {
		getConfig(context);
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(context)
				.defaultDisplayImageOptions(new DisplayImageOptions.Builder()
						.cacheInMemory(true).cacheOnDisk(true).build())
				.build());
	}

	/**
	 * Package-visible so UrlConfig can read the host. Each call returns a fresh parse, so edits to
	 * the returned object are lost unless they are written back, as setHost does.
	 */
	static JSONObject getConfig(Context context) {
		SharedPreferences sp = getPreferences(context);
		String config = sp.getString("config", null);
		try {
			// Only the first read copies the raw resource. After that the stored copy wins, so a
			// changed resource is not picked up while "config" exists.
			if (config == null) {
				config = readRaw(context, R.raw.config_aliyun_release);
				sp.edit().putString("config", config).commit();
			}
			return new JSONObject(config);
		} catch (JSONException e) {
			// A stored or shipped configuration that is not valid JSON makes every caller fail
			// with IllegalStateException rather than get partial settings.
			throw new IllegalStateException("bad configuration", e);
		}
	}

	private static String readRaw(Context context, int id) {
		try {
			// The resource bytes are decoded as UTF-8.
			return new String(CloudUtils.read(context.getResources().openRawResource(id)), "UTF-8");
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String getHost(Context context) {
		return JsonUtils.getStr(getConfig(context), "host");
	}

	/** Points the app at another hospital server, host[:port]. */
	public static void setHost(Context context, String host) {
		// The whole configuration is written back with only "host" replaced, so the other keys
		// keep their stored values.
		JSONObject config = JsonUtils.put(getConfig(context), "host", host);
		getPreferences(context).edit().putString("config", config.toString()).commit();
	}

	/** A version parameter of the configuration, 0 when it is not set. */
	public static int versionParamInteger(Context context, String name) {
		// Reads name inside the nested "version_params" object of the configuration.
		return JsonUtils.getInt(JsonUtils.getJson(getConfig(context), "version_params"), name);
	}

	/** Whether a version parameter of the configuration is set (non-zero). */
	public static boolean isVersionParam(Context context, String name) {
		return versionParamInteger(context, name) != 0;
	}

	public static String getHospitalID(Context context) {
		return JsonUtils.getStr(getConfig(context), "hospital_id");
	}

	/** Whether the package is installed. */
	public static boolean checkBrowser(Context context, String packageName) {
		try {
			// Only existence matters here: getPackageInfo throws NameNotFoundException for an
			// absent package, and that maps to false.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Stores the three values as one JSON object string under key, replacing any earlier entry;
	 * the matching getters return that string unparsed.
	 */
	private static void setPatient(Context context, String key, String name, String card, String idNum) {
		JSONObject json = new JSONObject();
		JsonUtils.put(json, "name", name);
		JsonUtils.put(json, "card", card);
		JsonUtils.put(json, "idNum", idNum);
		putString(context, key, json.toString());
	}

	private static String getString(Context context, String key, String defValue) {
		return getPreferences(context).getString(key, defValue);
	}

	private static void putString(Context context, String key, String value) {
		getPreferences(context).edit().putString(key, value).commit();
	}

	/** The last patient queried, JSON {name, card, idNum}, or "" when none. */
	public static String getLastPatient(Context context) {
		return getString(context, "lastPatient", "");
	}

	public static String getLastReport(Context context) {
		return getString(context, "lastReport", "");
	}

	public static String getLastReportTwo(Context context) {
		return getString(context, "lastReportTwo", "");
	}

	public static void setLastPatient(Context context, String name, String card, String idNum) {
		setPatient(context, "lastPatient", name, card, idNum);
	}

	public static void setLastReport(Context context, String name, String card, String idNum) {
		setPatient(context, "lastReport", name, card, idNum);
	}

	public static void setLastReportTwo(Context context, String name, String card, String idNum) {
		setPatient(context, "lastReportTwo", name, card, idNum);
	}

	public static String getHotline(Context context) {
		return JsonUtils.getStr(getConfig(context), "hotline");
	}

	/** The WeChat app id, as JSON text {"wxId":…}. */
	public static String getWXId(Context context) {
		return getString(context, "wxId", null);
	}

	public static void setWXId(Context context, String wxId) {
		// The id is wrapped in an object before storing; before any setWXId, getWXId returns null.
		putString(context, "wxId", JsonUtils.put(new JSONObject(), "wxId", wxId).toString());
	}

	/** The creation time of the newest hospital news seen, or null before any was seen. */
	public static String getHospitalDynamicNewData(Context context) {
		return getString(context, "hosDynamicTime", null);
	}

	public static void setHospitalDynamicNewData(Context context, String createdTime) {
		putString(context, "hosDynamicTime", createdTime);
	}

	/** 1 while there is hospital news the user has not seen, else 0. */
	public static int getHosDynamicIsNew(Context context) {
		// Kept as an int, not a boolean; setHosDynamicIsNew stores whatever int it is given.
		return getPreferences(context).getInt("hosDynamicIsNew", 0);
	}

	public static void setHosDynamicIsNew(Context context, int isNew) {
		getPreferences(context).edit().putInt("hosDynamicIsNew", isNew).commit();
	}

	/** The version code of this build, which the upgrade check sends. */
	public static int getUpgradeVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The newest server version already offered; at first this build's own. */
	public static int getServerVeision(Context context) {
		// Until setServerVersion runs, the default is this build's versionCode; for example, build
		// 12 with nothing stored reports 12.
		return getPreferences(context).getInt("serverVersion", getUpgradeVersion(context));
	}

	public static void setServerVersion(Context context, int version) {
		getPreferences(context).edit().putInt("serverVersion", version).commit();
	}

	/** Copies the session cookies of the app's requests to the web views, for the url's pages. */
	public static void synCookies(Context context, String url) {
		try {
			// Cookies are looked up by the url's URI in the cookie store that CloudUtils uses. A
			// url that is not a valid URI copies nothing.
			for (HttpCookie cookie : CloudUtils.getCookieStore().get(new URI(url))) {
				android.webkit.CookieManager.getInstance().setCookie(url, cookie.toString());
			}
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
	}

	/** How a queue's call reminder alerts: by vibration, by sound. */
	public static void setRmdAlert(Context context, String queueId, boolean vibration, boolean listen) {
		// Both flags are stored as one JSON object under a key per queue. For example, queue "7"
		// gives key "rmdAlert7" holding vibration and listen.
		JSONObject json = JsonUtils.put(new JSONObject(), "vibration", vibration);
		putString(context, "rmdAlert" + queueId, JsonUtils.put(json, "listen", listen).toString());
	}
}
