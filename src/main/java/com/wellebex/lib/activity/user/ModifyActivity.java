/*
 * Edits one field of the user's personal data and hands the whole updated record back to the
 * caller. renderContentView reads "result_type" and "result_data" from the incoming "data" string.
 * It shows the nickname box for type 2 and the general box otherwise, and prefills it with the
 * nickname (2), address (5) or company (6). clickRightButton reads the visible box, writes the
 * text into the same PersonalData object, and finishes with the type as result code and the
 * record's JSON under "result_data".
 */
package com.wellebex.lib.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.wellebex.lib.R;
import com.wellebex.medclientengine.manager.UserManager;
import com.wellebex.medclientengine.object.PersonalData;
import com.wellebex.medclientengine.utils.MessageUtils;
import com.wellebex.medclientuikit.activity.BaseActivity;
import com.wellebex.medclientuikit.ui.widget.ClearEditText;
import com.wellebex.medutilities.JsonUtils;

import org.json.JSONObject;

public class ModifyActivity extends BaseActivity {

    private ClearEditText editContent;
    private ClearEditText nickeditContent;
    String strContent;
    private int resultType = 0;
    private PersonalData plData = null;

    @Override
    public void clickRightButton(View v) {

        // 填写称呼
        if (resultType == 2) {
            // Only the nickname must be non-empty after trimming; address and company may be saved
            // blank.
            strContent = nickeditContent.getText().toString().trim();
            if (strContent == null || strContent.equals("")) {
                MessageUtils.showMessage(mThis, "昵称不能为空");
                return;
            }
        }else{
            strContent = editContent.getText().toString().trim();
        }

        Intent intent = new Intent();
        // 填写内容
            switch (resultType) {
                case 2:
                    plData.setNickname(strContent);
                    // The nickname is also written through UserManager, not only into the returned
                    // record.
                    UserManager.setNickname(ModifyActivity.this,strContent);
                    break;
                case 5:
                    plData.setAddress(strContent);
                    break;
                case 6:
                    plData.setCompany(strContent);
					break;
            }
            // For a type other than 2, 5 or 6 no field is changed, but the record is still
            // returned.
            intent.putExtra("result_data", plData.toJson().toString());
            // The result code is the same type that was received, so the caller can tell which
            // field changed.
            setResult(resultType, intent);
            finish();
    }

    @Override
    public void renderContentView(Bundle bundle, JSONObject json) {
        addMainView(R.layout.activity_modify);
        editContent = (ClearEditText) findViewById(R.id.modify_content_edit);
        nickeditContent = (ClearEditText) findViewById(R.id.nick_content_edit);
        try {
            String strData = JsonUtils.getStr(json, "data");
            JSONObject jsonData = new JSONObject(strData);
            // This one value picks the visible box, the field that is prefilled and edited, and
            // the result code.
            resultType = JsonUtils.getInt(jsonData, "result_type");
            JSONObject jsonPersonal = JsonUtils.getJson(jsonData, "result_data");
            if(resultType == 2){
                nickeditContent.setVisibility(View.VISIBLE);
                editContent.setVisibility(View.GONE);
            }else{
                nickeditContent.setVisibility(View.GONE);
                editContent.setVisibility(View.VISIBLE);
            }
            plData = new PersonalData(jsonPersonal);
            switch (resultType) {
                case 2:
                    nickeditContent.setText(plData.getNickname());
                    break;
                case 5:
                    editContent.setText(plData.getAddress());
                    break;
                case 6:
                    editContent.setText(plData.getCompany());
					break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
