/*
 * Shows a placeholder. renderContentView only places activity_under_construction into the content
 * area, and the title comes from the style it was opened with.
 */
package com.wellebex.lib.activity;

import android.os.Bundle;

import com.wellebex.lib.R;
import com.wellebex.medclientuikit.activity.BaseActivity;

import org.json.JSONObject;

/** A module not yet offered: its title and a notice. */
public class UnderConstructionActivity extends BaseActivity {

	@Override
	public void renderContentView(Bundle savedInstanceState, JSONObject json) {
		addMainView(R.layout.activity_under_construction);
	}
}
