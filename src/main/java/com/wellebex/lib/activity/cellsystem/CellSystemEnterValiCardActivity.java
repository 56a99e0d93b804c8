/*
 * Collects a patient name and card number and opens the queue list for them. fillData prefills
 * both fields from the last patient stored in AppConfig. loadData requires both fields to be
 * non-empty, stores them as the new last patient, and opens MyCellListActivity. It passes a JSON
 * object holding the name under "n" and the card under "c".
 */
package com.wellebex.lib.activity.cellsystem;

import android.widget.Toast;

import com.wellebex.lib.activity.common.ValiCardActivity;
import com.wellebex.medclientengine.app.AppConfig;
import com.wellebex.medutilities.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CellSystemEnterValiCardActivity extends ValiCardActivity {
	@Override
	protected void fillData(JSONObject data) {

		String str = AppConfig.getLastPatient(this);
		try {
			// An empty stored value leaves both fields blank. Malformed JSON is only printed.
			if (!str.isEmpty()) {
				JSONObject json = new JSONObject(str);
				userName.setText(JsonUtils.getStr(json, "name"));
				userCard.setText(JsonUtils.getStr(json, "card"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void coustomView() {
		userCard.setHint("就诊卡号");
	}

	@Override
	protected void loadData() {
		if (userName.getText().toString().isEmpty()
				|| userCard.getText().toString().isEmpty()) {
			Toast.makeText(mThis, "请输入完整的就诊人信息和就诊卡号", 1000).show();
		} else {
			// Saving before opening the list means the next visit prefills these values. The third
			// argument is an empty string.
			AppConfig.setLastPatient(CellSystemEnterValiCardActivity.this, userName
					.getText().toString(), userCard.getText().toString(), "");
			try {
				JSONObject json = new JSONObject();
				// MyCellListActivity sends this object as its request entity and later reads "n"
				// and "c" back from it.
				json.put("n", userName.getText().toString());
				json.put("c", userCard.getText().toString());
				openActivity(
						makeStyle(MyCellListActivity.class, 17,
								"我的叫号", "back", "返回", "refrash", "刷新"),
						json.toString());
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	}
}
