/*
 * Lists the sub-departments of one section and routes a tap on a row to a registration or doctor
 * screen. fillData stores the incoming section JSON and calls requestSmall, which sends request
 * 921 with the sectId. On success, requestSmall parses the departments and shows their names in
 * the Deplv ListView through DepAdaperList. A row tap copies that department's id and name into
 * deptId and mmtitle, then calls request(), which branches on mModuleType. The right button opens
 * BigDepartmentDetailShow with the section summary.
 */
package com.wellebex.lib.activity.gh;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.wellebex.lib.R;
import com.wellebex.lib.activity.BaseActivity2;
import com.wellebex.lib.activity.DepAdaperList;
import com.wellebex.medclientengine.app.AppConfig;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.object.DepartmentData;
import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.medclientengine.utils.MessageUtils;
import com.wellebex.medutilities.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SmallDepartmentShow extends BaseActivity2{

	ListView Deplv;

	DepAdaperList adapter ;
	List<DepartmentData> departments;

	String deptId;
	String mmtitle;
	
	String sectSummary;
	String sectName;
	JSONObject depjson;
	@Override
	protected void fillData(JSONObject json) {
			// requestSmall reads sectId from depjson, so this must be assigned before the call
			// below.
			depjson = json;
			sectSummary = JsonUtils.getStr(json, "sectSummary");
			sectName = JsonUtils.getStr(json, "sectName");
			requestSmall(mModuleType);
	}

	@Override
	protected void initView() {
		addMainView(R.layout.smalldepartmentshow);
		Deplv = (ListView) findViewById(R.id.sds);
		Deplv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// position indexes departments directly; this works because the adapter's names
				// were copied from departments in the same order. departments stays null until a
				// 921 response succeeds, but no rows exist before then.
				deptId = departments.get(position).getdeptId();
				mmtitle = departments.get(position).getdeptName();
				request();
			}
		});
	}
	@Override
	protected void clickRightButton(View v) {
		super.clickRightButton(v);
		JSONObject json = new JSONObject();
		try {
			json.put("sectSummary", sectSummary);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The section name becomes the next screen's title; the summary travels as a JSON string.
		openActivity(makeStyle(BigDepartmentDetailShow.class, mModuleType, sectName,
				"back", "返回", null, null), json.toString());
	}

	private void requestSmall(int module) {
		try {
			JSONObject jsonReq = new JSONObject();
			jsonReq.put("request_type", 921);
			// getString throws if sectId is absent; the catch below only logs it, so no request is
			// sent and the list stays empty.
			jsonReq.put("id", depjson.getString("sectId"));
			CloudUtils.sendRequests(this, true, jsonReq,
					new JsonResultHandler() {

						@Override
						protected void onFailure(int statusCode, JSONObject json) {
							MessageUtils.showMessage(SmallDepartmentShow.this,
									JsonUtils.getStr(json, "msg"));
						}

						@Override
						protected void onSuccess(int statusCode, JSONObject json) {
							Log.d("点击预约展示信息", json.toString());
							// Each success replaces departments, so the list and the tap handler
							// always index the same list.
							departments = DepartmentData.parseDepartmentListData(json);
							List<String> dataarray = new ArrayList<String>();
							for (int i = 0; i < departments.size(); i++) {
								dataarray.add(departments.get(i).getdeptName());
							}
							adapter= new DepAdaperList(mThis, dataarray, null);
							Deplv.setAdapter(adapter);
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void request() {
		/**
		 * 预约挂号
		 */
		if (2 == mModuleType) {
			// In module 2, doctor_mode picks the screen: 1 or 3 opens RegisterDoctorShow with
			// deptId and deptname as JSON, and 2 opens DepartmentRegisterActivity3 with the bare
			// deptId string. Any other value opens nothing.
			int doctorMode = AppConfig.versionParamInteger(this,
					"doctor_mode");
			if (doctorMode == 1 || doctorMode == 3) {
				JSONObject json = new JSONObject();
				try {
					json.put("deptId", deptId);
					json.put("deptname", mmtitle);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				openActivity(makeStyle(RegisterDoctorShow.class, mModuleType,
						mmtitle, "back", "返回", null, null), json.toString());

			} else if (doctorMode == 2) {

				openActivity(
						makeStyle(DepartmentRegisterActivity3.class, mModuleType,
								mmtitle, "back", "返回", null, null), deptId);

			}

		}// 全科室展示
		else {
			JSONObject jsonReq = new JSONObject();
			try {
				// Other modules first fetch the department's data with request 780 and open
				// RegisterDoctorShow only after it succeeds.
				jsonReq.put("request_type", 780);
				jsonReq.put("s", "0");
				jsonReq.put("id", deptId); // 科室id
			} catch (Exception e) {
				// A failure here is rethrown unchecked, so it stops the tap rather than sending a
				// partial request.
				throw new RuntimeException(e);
			}
			CloudUtils.sendRequests(mThis, true, jsonReq,
					new JsonResultHandler() {
						@Override
						protected void onFailure(int statusCode, JSONObject json) {
							MessageUtils.showMessage(mThis,
									JsonUtils.getStr(json, "msg"));
						}

						@Override
						protected void onSuccess(int statusCode, JSONObject json) {
							// 显示医生信息
							try {
								// The department id is added to the server response so the doctor
								// screen gets it along with the returned data.
								json.put("deptId", deptId);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							openActivity(makeStyle(RegisterDoctorShow.class,
									mModuleType, mmtitle, "back", "返回", null, null),
									json.toString());
						}
					});
		}
	}

}
