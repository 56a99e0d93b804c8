/*
 * Shows a department's address and name for a symptom and lets the user start registration for it.
 * renderContentView parses the "data" JSON string from the extras: if it holds a "dep" entry,
 * departData is built from it at once; otherwise a server request fills departData, deptId and the
 * boards when its success handler runs. The register button calls request, which needs departData
 * from either path and opens DepartmentRegisterActivity3 with the department JSON plus deptId,
 * depending on the doctor_mode config value.
 */
package com.wellebex.lib.activity.registration.symptom;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellebex.lib.R;
import com.wellebex.lib.activity.gh.DepartmentRegisterActivity3;
import com.wellebex.medclientengine.app.AppConfig;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.object.DepartmentData;
import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.medclientengine.utils.MessageUtils;
import com.wellebex.medclientuikit.activity.BaseActivity;
import com.wellebex.medclientuikit.ui.widget.DisplayBoard;
import com.wellebex.medutilities.JsonUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SicknessDetailForSymptomActivity extends BaseActivity implements
		View.OnClickListener {
	private Button btnReg;
	private TextView txtTitle;
	private LinearLayout lytParent;
	private DisplayBoard dbRemind;
	private DisplayBoard dbAddress;
	private DisplayBoard dbDepartment;
	private Button btnBack;
	private TextView barcodeTitle;
	private DepartmentData departData;
	private JSONArray thisJsonDepArr;
	/**
	 * Set only in the server-response path; when the department comes from the "dep" entry it
	 * stays null when request adds it.
	 */
	String deptId;

	@SuppressLint("NewApi")
	@Override
	public void renderContentView(Bundle savedInstanceState, JSONObject extra) {
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
		addMainView(R.layout.activity_sickness_detail_vertical);
		btnReg = (Button) findViewById(R.id.btn_hospitalregister);
		btnReg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				request();
			}
		});
		lytParent = (LinearLayout) findViewById(R.id.sickness_detail_parent_layout);
		dbRemind = (DisplayBoard) findViewById(R.id.sickness_detail_remind_display);
		dbAddress = (DisplayBoard) findViewById(R.id.sickness_detail_address_display);
		dbDepartment = (DisplayBoard) findViewById(R.id.sickness_detail_department_display);
		// A parse failure before departData is assigned is only printed, so departData stays null
		// and the register button shows a message instead of navigating.
		try {
			String strData = JsonUtils.getStr(extra, "data");
			JSONObject jsonData = new JSONObject(strData);
			String dep = JsonUtils.getStr(jsonData, "dep");
			// A "dep" entry takes precedence over asking the server, and the remind board is left
			// untouched in this branch.
			if (dep != null) {
				departData = new DepartmentData(new JSONObject(dep));
				dbAddress.setDisplayContent(departData.getAddress());
				dbDepartment.setDisplayContent(departData.getName());
			} else {
				// no department given, fetch its details from the server
				JSONObject jsonReq = new JSONObject();
				jsonReq.put("request_type", 1556);
				jsonReq.put("request_entity", jsonData);
				// Until onSuccess runs, departData stays null, so a click on the register button
				// before then only shows the message.
				CloudUtils.sendRequests(mThis, true, jsonReq,
						new JsonResultHandler() {

							@Override
							protected void onSuccess(int statusCode, JSONObject json) {
								departData = new DepartmentData(json);
								deptId = JsonUtils.getStr(json, "id");
								String strDep = JsonUtils.getStr(json, "name");
								// The remind board is always cleared in this path, while address
								// and name come from the response fields.
								String strRemind = "";
								String strAddress = JsonUtils.getStr(json, "address");
								dbRemind.setDisplayContent(strRemind);
								dbAddress.setDisplayContent(strAddress);
								dbDepartment.setDisplayContent(strDep);
							}
						});

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@SuppressLint("NewApi")
	@Override
	protected void onResume() {
		getWindow().getDecorView().setSystemUiVisibility(8);
		super.onResume();
	}

	private void setBack() {
	}

	@Override
	public void clickRightButton(View view) {

	}

	private void request() {
		// Null when neither the extras nor a server response have produced a department.
		if (departData == null) {
			MessageUtils.showMessage(this, "暂无该科室");
		} else {
			JSONObject tmp = departData.toJson();
			// If adding deptId fails, the error is only printed and navigation still goes ahead
			// with the department JSON alone.
			try {
				tmp.put("deptId", deptId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Class<?> clz = null;
			// Modes 1, 2 and 3 open the same screen with the same title and button labels; any
			// other mode makes the click do nothing.
			switch (AppConfig.versionParamInteger(this, "doctor_mode")) {
			case 1:
			case 3:
				clz = DepartmentRegisterActivity3.class;
				openActivity(makeStyle(clz,
						2, "预约挂号", "back", "返回",
						null, null), tmp.toString());
				break;
			case 2:
				clz = DepartmentRegisterActivity3.class;

				openActivity(makeStyle(clz,
						2, "预约挂号", "back", "返回",
						null, null), tmp.toString());
				break;
			default:
				break;
			}
		}
	}

}
