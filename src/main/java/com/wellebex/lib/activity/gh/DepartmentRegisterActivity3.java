/*
 * Resolves a department id, fetches that department's schedule with request 771, and hands the
 * reply to the parent's rendering as if it were a doctor's schedule. The parent renders nothing
 * until that reply succeeds.
 */
package com.wellebex.lib.activity.gh;

import android.os.Bundle;

import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.medutilities.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 科室挂号：按科室 id（裸 id，或 JSON 里的 deptId）取科室排班（771），
 * 再像医生排班一样显示和预约。
 */
public class DepartmentRegisterActivity3 extends RegDoctorBaseActivity {

	@Override
	public void renderContentView(final Bundle bundle, final JSONObject json) {
		// "data" holds either a bare id or a JSON object. If it parses as JSON, deptId is taken
		// from it; if not, the string is kept as the id.
		String deptId = JsonUtils.getStr(json, "data");
		try {
			deptId = JsonUtils.getStr(new JSONObject(deptId), "deptId");
		} catch (JSONException e) {
			// 裸 id
		}
		JSONObject jsonReq = JsonUtils.put(new JSONObject(), "request_type", 771);
		JsonUtils.put(jsonReq, "request_entity", JsonUtils.put(new JSONObject(), "deptId", deptId));
		CloudUtils.sendRequests(mThis, true, jsonReq, new JsonResultHandler() {
			@Override
			protected void onSuccess(int statusCode, JSONObject reply) {
				// The reply replaces "data" in the same json object, and only then does the
				// parent's renderContentView run, so it never sees the raw id.
				JsonUtils.put(json, "data", reply.toString());
				DepartmentRegisterActivity3.super.renderContentView(bundle, json);
			}
		});
	}
}
