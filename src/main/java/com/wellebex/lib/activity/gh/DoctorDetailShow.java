/*
 * Activity whose renderContentView does nothing, so it adds no views or data handling.
 */
package com.wellebex.lib.activity.gh;

import android.os.Bundle;

import com.wellebex.medclientuikit.activity.BaseActivity;

import org.json.JSONObject;

public class DoctorDetailShow extends BaseActivity {

	@Override
	public void renderContentView(Bundle savedInstanceState, JSONObject data) {
	}

}
