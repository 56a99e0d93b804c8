/*
 * HTTP helpers for the app. sendRequests posts a JSON object to the hospital server, or to a URL
 * the handler supplies, and download saves a file; each call runs on a new thread. Every
 * connection shares the process-wide CookieManager installed in the static block, so cookies set
 * by one reply go out with later requests and can be read through getCookieStore. The handler's
 * send methods are called from the worker thread, and only the progress dialog is dismissed
 * through the main-thread Handler.
 */
package com.wellebex.medclientengine.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.wellebex.medclientengine.R;
import com.wellebex.medclientengine.app.UrlConfig;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.handler.TextResultHandler;
import com.wellebex.medutilities.CommonUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.CookieStore;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Talks to the hospital server: each request is a JSON object posted on a worker thread, and the
 * reply reaches the handler on the main thread. One cookie store keeps the session for all
 * requests.
 */
public class CloudUtils {

	/**
	 * Milliseconds, used for both the connect timeout and the read timeout, so a stalled request
	 * can take up to 15 seconds in each phase.
	 */
	private static final int TIMEOUT = 15000;
	private static final Handler sMainHandler = new Handler(Looper.getMainLooper());
	/**
	 * With a null store, CookieManager uses its own in-memory store, and ACCEPT_ALL keeps cookies
	 * from any host.
	 */
	private static final CookieManager sCookieManager = new CookieManager(null, CookiePolicy.ACCEPT_ALL);
	/**
	 * Null until the first sendRequests; after that, it always holds the application context.
	 */
	private static Context sContext;

	static {
		// setDefault makes every HttpURLConnection in the process use this manager, so the session
		// cookies also apply to connections opened outside this class.
		CookieHandler.setDefault(sCookieManager);
	}

	/** The cookies of the app's session, as the requests keep them. */
	public static CookieStore getCookieStore() {
		return sCookieManager.getCookieStore();
	}

	/** The application's context, as the last request gave it. */
	public static Context getContext() {
		return sContext;
	}

	public static void sendRequests(Context context, boolean isForeground,
			final JSONObject jsonReq, final JsonResultHandler resultHandler) {
		// Keeps the application context rather than the caller, so the static field does not hold
		// a screen after it closes.
		sContext = context.getApplicationContext();
		String serverUrl = resultHandler == null ? null : resultHandler.serverUrl();
		// A URL from the handler wins; otherwise the hospital server address is joined with the
		// API path for "hos".
		final String url = serverUrl != null ? serverUrl : UrlConfig.getHospitalServerUrl(context)
				+ UrlConfig.getApiUrl(context, "hos");
		// The dialog is shown only for foreground requests from an Activity that is not finishing,
		// because a finishing Activity's window cannot host it.
		final ProgressDialog dialog = isForeground && context instanceof Activity
				&& !((Activity) context).isFinishing()
				? ProgressDialog.show(context, null, "请稍候...") : null;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Stays 0 if the exchange fails before a response code arrives. Since 0 is never
				// HTTP_OK, such failures always reach sendFailureMessage.
				int status = 0;
				JSONObject json;
				try {
					HttpURLConnection conn = open(url);
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
					OutputStream os = conn.getOutputStream();
					os.write(jsonReq.toString().getBytes("UTF-8"));
					os.close();
					status = conn.getResponseCode();
					// For 400 and above, HttpURLConnection's getInputStream throws, so the body
					// comes from getErrorStream. That stream may be null, and read() turns null
					// into an empty body.
					String body = new String(read(status < 400 ? conn.getInputStream()
							: conn.getErrorStream()), "UTF-8");
					// An empty body becomes an empty object, so a 200 with no body still counts as
					// success. A body that is not JSON throws, and the catch below reports it as a
					// connection failure.
					json = body.trim().length() == 0 ? new JSONObject() : new JSONObject(body);
				} catch (IOException | JSONException e) {
					json = new JSONObject();
					try {
						json.put("msg", "网络连接失败，请稍后重试！");
						json.put("kind", "REQUEST_ERROR");
					} catch (JSONException ignored) {
					}
					// Resets the status so that a reply which arrived with, for example, 200 but
					// could not be parsed is reported as a failure.
					status = 0;
				}
				// The dismiss is posted to the main thread because the dialog belongs to the UI
				// thread.
				if (dialog != null) {
					sMainHandler.post(new Runnable() {
						@Override
						public void run() {
							try {
								dialog.dismiss();
							} catch (IllegalArgumentException e) {
								// the screen that showed it is gone, and its window with it
							}
						}
					});
				}
				if (resultHandler != null) {
					// Only exactly 200 counts as success; codes such as 201 or 204 go to
					// sendFailureMessage with the parsed body.
					if (status == HttpURLConnection.HTTP_OK) {
						resultHandler.sendSuccessMessage(status, json);
					} else {
						resultHandler.sendFailureMessage(status, json);
					}
				}
			}
		}).start();
	}

	/** Downloads an image into the app's cache and passes the file's path. */
	public static void downloadImage(Context context, String url, TextResultHandler resultHandler) {
		// The file name is the URL's hashCode, so the same URL always maps to the same file and a
		// new download overwrites it. The hash can be negative, giving a name such as "-1234".
		File dir = new File(context.getCacheDir(), "images");
		dir.mkdirs();
		download(url, new File(dir, String.valueOf(url.hashCode())).getPath(), resultHandler);
	}

	/** Downloads a banner image to destPath and passes that path. */
	public static void downloadBannerImage(Context context, String url, String destPath,
			TextResultHandler resultHandler) {
		download(url, destPath, resultHandler);
	}

	/**
	 * Unlike sendRequests, resultHandler must not be null here, because both outcomes call it.
	 */
	private static void download(final String url, final String destPath,
			final TextResultHandler resultHandler) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				int status = 0;
				try {
					HttpURLConnection conn = open(url);
					status = conn.getResponseCode();
					if (status == HttpURLConnection.HTTP_OK) {
						byte[] data = read(conn.getInputStream());
						File file = new File(destPath);
						// destPath must contain a folder part, since getParentFile() is
						// dereferenced directly.
						file.getParentFile().mkdirs();
						FileOutputStream fos = new FileOutputStream(file);
						fos.write(data);
						fos.close();
						// On success the handler receives destPath; on failure it receives the
						// URL, so each outcome carries the string the caller needs.
						resultHandler.sendSuccessMessage(status, destPath);
						return;
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Reached after a non-200 status, which passes that code, or after an exception,
				// which passes 0 if no response code was read.
				resultHandler.sendFailureMessage(status, url);
			}
		}).start();
	}

	/** Opens the sign-in screen through its intent action, with a back button in its header. */
	public static void gotoSignin(Context context) {
		Intent intent = new Intent(context.getString(R.string.signin_action));
		JSONObject style = new JSONObject();
		try {
			CommonUtils.makeHeaderStyle(0, context.getString(R.string.app_name), null, "back",
					"返回", null, null, style);
		} catch (JSONException e) {
			// A JSONException here is rethrown unchecked, so callers need no handler of their own.
			throw new IllegalStateException(e);
		}
		intent.putExtra("json", style.toString());
		// Starting an Activity from a non-Activity context, such as the application context,
		// requires FLAG_ACTIVITY_NEW_TASK.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		return conn;
	}

	/** The stream's bytes to its end (none for a null stream); closes it. */
	public static byte[] read(InputStream is) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		if (is == null) {
			return bos.toByteArray();
		}
		byte[] buf = new byte[8192];
		int n;
		try {
			while ((n = is.read(buf)) > 0) {
				bos.write(buf, 0, n);
			}
		} finally {
			is.close();
		}
		return bos.toByteArray();
	}
}
