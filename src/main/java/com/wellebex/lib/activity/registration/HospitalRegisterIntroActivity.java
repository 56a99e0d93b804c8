/*
 * Shows a static page. renderContentView only places activity_register_intro into the base
 * activity's content area.
 */
package com.wellebex.lib.activity.registration;

import android.os.Bundle;

import com.wellebex.lib.R;
import com.wellebex.medclientuikit.activity.BaseActivity;

import org.json.JSONObject;

/** 预约须知 */
public class HospitalRegisterIntroActivity extends BaseActivity {

	@Override
	public void renderContentView(Bundle savedInstanceState, JSONObject json) {
		addMainView(R.layout.activity_register_intro);
	}
}
