/*
 * Displays a department summary: fillData puts the sectSummary value, prefixed with four spaces,
 * into the text view, and the button closes the screen. initView must run before fillData, because
 * fillData writes to the view that initView looks up.
 */
package com.wellebex.lib.activity.gh;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.wellebex.lib.R;
import com.wellebex.lib.activity.BaseActivity2;

import org.json.JSONException;
import org.json.JSONObject;

public class BigDepartmentDetailShow extends BaseActivity2{
	JSONObject json;	
	TextView sectshow;
	Button sectin;
	@Override
	protected void fillData(JSONObject data) {
		json=data;
		try {
			sectshow.setText("    "+json.getString("sectSummary"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void initView() {	
		addMainView(R.layout.bigdepartmentdetailshow);
		sectshow=(TextView) findViewById(R.id.sectshow);
		sectin=(Button) findViewById(R.id.sectin);
		sectin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();			
			}
		});
	}	
}
