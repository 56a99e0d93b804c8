/*
 * Places activity_hospital_floor and loads the image at the url inside the "data" JSON into its
 * single ImageView.
 */
package com.wellebex.lib.activity.hospital;

import android.os.Bundle;
import android.widget.ImageView;

import com.wellebex.lib.R;
import com.wellebex.medclientuikit.activity.BaseActivity;
import com.wellebex.medutilities.JsonUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

/** Shows one image, the {url} it is opened with (the floor plan or the hospital's logo). */
public class HosptialFloorActivity extends BaseActivity {

	@Override
	public void renderContentView(Bundle savedInstanceState, JSONObject json) {
		addMainView(R.layout.activity_hospital_floor);
		try {
			// When "data" is not valid JSON, the stack trace is logged and the image view stays
			// empty.
			String url = JsonUtils.getStr(new JSONObject(JsonUtils.getStr(json, "data")), "url");
			ImageLoader.getInstance().displayImage(url, (ImageView) findViewById(R.id.hospital_floor_image));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
