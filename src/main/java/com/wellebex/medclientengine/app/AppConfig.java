package com.wellebex.medclientengine.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.wellebex.medclientengine.R;
import com.wellebex.medutilities.JsonUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's settings. The shipped configuration (res/raw/config_aliyun_release: server host,
 * hospital id, hotline and version parameters) is copied into the preferences on first use, where
 * the settings screens change it. init also sets up the image loader.
 */
public class AppConfig {

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences("appConfig", 0);
	}

	public static void init(Context context) {
		getConfig(context);
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(context)
				.defaultDisplayImageOptions(new DisplayImageOptions.Builder()
						.cacheInMemory(true).cacheOnDisk(true).build())
				.build());
	}

	static JSONObject getConfig(Context context) {
		SharedPreferences sp = getPreferences(context);
		String config = sp.getString("config", null);
		try {
			if (config == null) {
				config = readRaw(context, R.raw.config_aliyun_release);
				sp.edit().putString("config", config).commit();
			}
			return new JSONObject(config);
		} catch (JSONException e) {
			throw new IllegalStateException("bad configuration", e);
		}
	}

	private static String readRaw(Context context, int id) {
		InputStream is = context.getResources().openRawResource(id);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		int n;
		try {
			while ((n = is.read(buf)) > 0) {
				bos.write(buf, 0, n);
			}
			is.close();
			return bos.toString("UTF-8");
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Points the app at another hospital server, host[:port]. */
	public static void setHost(Context context, String host) {
		JSONObject config = JsonUtils.put(getConfig(context), "host", host);
		getPreferences(context).edit().putString("config", config.toString()).commit();
	}

	/** A version parameter of the configuration, 0 when it is not set. */
	public static int versionParamInteger(Context context, String name) {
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
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	private static void setPatient(Context context, String key, String name, String card, String idNum) {
		JSONObject json = new JSONObject();
		JsonUtils.put(json, "name", name);
		JsonUtils.put(json, "card", card);
		JsonUtils.put(json, "idNum", idNum);
		getPreferences(context).edit().putString(key, json.toString()).commit();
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
}
