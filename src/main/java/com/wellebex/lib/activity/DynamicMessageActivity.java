package com.wellebex.lib.activity;

import android.os.Bundle;

import com.wellebex.lib.R;
import com.wellebex.medclientuikit.activity.BaseActivity;

import org.json.JSONObject;

/** 动态消息 */
public class DynamicMessageActivity extends BaseActivity {

	@Override
	public void renderContentView(Bundle savedInstanceState, JSONObject json) {
		addMainView(R.layout.activity_dynamic_message);
	}
}
