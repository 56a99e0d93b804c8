/*
 * Shows a menu layout, and a click on one of four rows opens UnderConstructionActivity with a
 * title for that row and a JSON payload whose freeType is 1 to 4. fillData ignores the data it is
 * given, so the screen depends only on its layout.
 */
package com.wellebex.lib.activity.free;

import android.view.View;

import com.wellebex.lib.R;
import com.wellebex.lib.activity.BaseActivity2;
import com.wellebex.lib.activity.UnderConstructionActivity;
import com.wellebex.medutilities.JsonUtils;

import org.json.JSONObject;

public class FreeEnterActivity extends BaseActivity2 implements View.OnClickListener {


	@Override
	protected void initView() {
		addMainView(R.layout.activity_freeenter);
	}


	@Override
	protected void fillData(JSONObject json) {
		
	}
	
	@Override
	public void onClick(View v) {
		// A new object is built on each click, so the payload carries only the freeType of the
		// tapped row; a view has a single id, so at most one of the four checks matches.
		JSONObject sendJson = new JSONObject();
		if (v.getId() == R.id.free_yj_door_rela) {
			JsonUtils.put(sendJson, "freeType", 1);
			openActivity(makeStyle(UnderConstructionActivity.class, 18, "门诊预交金额查询", "back", "返回",
					null, null), sendJson.toString());
			
		}
		if (v.getId() == R.id.free_yj_in_hospital_rela) {
			JsonUtils.put(sendJson, "freeType", 2);
			openActivity(makeStyle(UnderConstructionActivity.class, 18, "住院预交金余额", "back", "返回",
					null, null), sendJson.toString());
		}
		if (v.getId() == R.id.free_door_rela) {
			JsonUtils.put(sendJson, "freeType", 3);
			openActivity(makeStyle(UnderConstructionActivity.class, 18, "门诊费用", "back", "返回",
					null, null), sendJson.toString());
		}
		if (v.getId() == R.id.free_in_hospital_rela) {
			JsonUtils.put(sendJson, "freeType", 4);
			openActivity(makeStyle(UnderConstructionActivity.class, 18, "住院费用", "back", "返回",
					null, null), sendJson.toString());
		}
	}

}
