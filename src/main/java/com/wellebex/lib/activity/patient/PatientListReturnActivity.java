/*
 * Lists patients and changes what a tap does. A caller that expects a result gets the tapped
 * patient back; otherwise the tap opens that patient's details.
 */
package com.wellebex.lib.activity.patient;

import android.content.Intent;

import com.wellebex.medclientengine.object.PatientData;

/**
 * 就诊人列表。为结果启动时，点选的就诊人作为 "data" 返回；否则打开就诊人详情（请求码 2）。
 */
public class PatientListReturnActivity extends PatientListActivity {

	@Override
	public void toTargetActivity(PatientData patient) {
		// getCallingActivity is non-null only when this screen was started for a result.
		if (getCallingActivity() != null) {
			setResult(RESULT_OK, new Intent().putExtra("data", patient));
			finish();
		} else {
			openActivityForResult(2, makeStyle(PatientDetailActivity.class, mModuleType, "就诊人信息", "back", "返回", null, "保存"),
					patient.toJson().toString());
		}
	}

	/**
	 * Left empty, so list items get no long-click behaviour.
	 */
	@Override
	public void setListViewLongClick() {
	}
}
