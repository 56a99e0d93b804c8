/*
 * Entry page offering two report kinds. onClick checks the clicked view's id: report_sh_rela opens
 * UnderConstructionActivity with reportType 1, and report_yx_rela opens ReportValiCardActivity
 * with reportType 2. Clicks on any other view do nothing, and fillData uses no input.
 */
package com.wellebex.lib.activity.report;

import android.view.View;

import com.wellebex.lib.R;
import com.wellebex.lib.activity.BaseActivity2;
import com.wellebex.lib.activity.UnderConstructionActivity;
import com.wellebex.medutilities.JsonUtils;

import org.json.JSONObject;

/**
 * Report Activity
 * 
 */
public class ReportEnterActivity extends BaseActivity2 implements View.OnClickListener {

	@Override
	protected void fillData(JSONObject jsonParam) {

	}

	@Override
	protected void initView() {
		addMainView(R.layout.activity_report_enter);

	}

	@Override
	public void onClick(View v) {
		// Both branches send a fresh JSON holding only reportType, which later pages read to pick
		// their saved data and request type.
		JSONObject json = new JSONObject();
		if (v.getId() == R.id.report_sh_rela) {
			JsonUtils.put(json, "reportType", 1);
			openActivity(
					makeStyle(UnderConstructionActivity.class,
							16,
							"检查报告单",
							"back", "返回",
							null, null), json.toString());

		}
		if (v.getId() == R.id.report_yx_rela) {

			JsonUtils.put(json, "reportType", 2);

			openActivity(
					makeStyle(ReportValiCardActivity.class,
							16,
							"检验报告单",
							"back", "返回",
							null, null), json.toString());
		}
	}

}
