/*
 * Reads the "data" JSON, launches the map app at its coordinates with a search query, and always
 * finishes without showing a layout. Subclasses change only the search text through query.
 */
package com.wellebex.lib.activity.hospital;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.wellebex.medclientengine.utils.MessageUtils;
import com.wellebex.medclientuikit.activity.BaseActivity;
import com.wellebex.medutilities.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hands the hospital's location ({lat, lng, hosName}) to the device's map app as a geo: intent
 * searching for the hospital there, then closes.
 */
public class HospitalGuideActivity extends BaseActivity {

	@Override
	public void renderContentView(Bundle savedInstanceState, JSONObject json) {
		try {
			JSONObject location = new JSONObject(JsonUtils.getStr(json, "data"));
			// {"lat":30.5,"lng":104.0,"hosName":"X"} becomes "geo:30.5,104.0?q=X", with the query
			// URI-encoded. A missing lat or lng throws a JSONException and shows the no-location
			// message.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + location.getDouble("lat") + ","
					+ location.getDouble("lng") + "?q=" + Uri.encode(query(location)))));
		} catch (JSONException e) {
			MessageUtils.showMessage(this, "医院没有位置信息！");
		} catch (ActivityNotFoundException e) {
			MessageUtils.showMessage(this, "没有可用的地图应用");
		}
		// The activity finishes on success and on both failures alike.
		finish();
	}

	/** What the map app searches for near the location. */
	protected String query(JSONObject location) {
		return JsonUtils.getStr(location, "hosName");
	}
}
