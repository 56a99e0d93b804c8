/*
 * A card-check screen that fills in the name and card fields from the last saved patient and picks
 * the card hint from freeType. On submit it saves the entered pair as the last patient and opens a
 * result screen with n, c and freeType. fillData must run before loadData, because loadData sends
 * the freeType that fillData stored.
 */
package com.wellebex.lib.activity.free;

import com.wellebex.lib.activity.UnderConstructionActivity;
import com.wellebex.lib.activity.common.ValiCardActivity;
import com.wellebex.medclientengine.app.AppConfig;
import com.wellebex.medutilities.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class FreeValiCardActivity extends ValiCardActivity{

	private int freeType;
	@Override
	protected void fillData(JSONObject json) {
		freeType = JsonUtils.getInt(json, "freeType");
		// Types 1 and 3 get one hint and types 2 and 4 the other; any other value keeps the
		// layout's hint.
		if (freeType == 1 || freeType == 3) {
			userCard.setHint("就诊卡号");
		}
		if (freeType == 2 || freeType == 4) {
			userCard.setHint("住院号");
		}
		
		String str = AppConfig.getLastPatient(this);
        try {
            // An empty stored string means no earlier patient, so both fields stay blank;
            // malformed JSON is only logged.
            if (!str.isEmpty()) {
                JSONObject jsonBody = new JSONObject(str);
                userName.setText(JsonUtils.getStr(jsonBody, "name"));
                userCard.setText(JsonUtils.getStr(jsonBody, "card"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
		
		
	}
	@Override
	protected void coustomView() {
		
		
	}

	@Override
	protected void loadData() {
		System.out.println(freeType);
		// If either field is empty nothing happens: no patient is saved and no screen opens.
		if (userName.getText().toString().isEmpty() || userCard.getText().toString().isEmpty()) {
			return;
		}
		
		AppConfig.setLastPatient(FreeValiCardActivity.this, userName.getText().toString(), userCard.getText().toString() , "");
		JSONObject sendJson = new JSONObject();
		JsonUtils.put(sendJson, "n", userName.getText().toString());
		JsonUtils.put(sendJson, "c", userCard.getText().toString());
		JsonUtils.put(sendJson, "freeType", freeType);
		openActivity(makeStyle(UnderConstructionActivity.class, 17, "查询结果", "back", "返回",
				null, null), sendJson.toString());
	}

}
