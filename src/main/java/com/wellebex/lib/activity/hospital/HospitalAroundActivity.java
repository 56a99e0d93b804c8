/*
 * Reuses HospitalGuideActivity's geo intent and replaces only the search text with a fixed term.
 */
package com.wellebex.lib.activity.hospital;

import org.json.JSONObject;

/** Hands the hospital's location to the device's map app as a search for merchants nearby. */
public class HospitalAroundActivity extends HospitalGuideActivity {

	@Override
	protected String query(JSONObject location) {
		return "商户";
	}
}
