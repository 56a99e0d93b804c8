/*
 * Abstract base for a form in which the user picks a patient and enters a card number before
 * submitting. Tapping the name field sends signed-out users to sign-in; otherwise it opens the
 * patient list with request code 1000. The PatientData returned fills the name and card fields.
 * Subclasses supply coustomView for extra setup and loadData for the submit action, which runs
 * only when both fields have text.
 */
package com.wellebex.lib.activity.common;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.wellebex.lib.R;
import com.wellebex.lib.activity.BaseActivity2;
import com.wellebex.lib.activity.patient.PatientListReturnActivity;
import com.wellebex.medclientengine.manager.UserManager;
import com.wellebex.medclientengine.object.PatientData;
import com.wellebex.medclientengine.utils.CloudUtils;

import org.json.JSONObject;

public abstract class ValiCardActivity extends BaseActivity2 implements View.OnClickListener {

	protected TextView userName;// 就诊人姓名
	protected TextView userCard;// 就诊卡号
	protected TextView phone;//手机号
	protected Button submit;// 提交按钮

	@Override
	protected void fillData(JSONObject data) {
	}

	@Override
	protected void initView() {
		addMainView(R.layout.activity_valicard);
		userName = (TextView) findViewById(R.id.user_name);
		userCard = (TextView) findViewById(R.id.user_card);
		submit = (Button) findViewById(R.id.submit_button);
		userName.setOnClickListener(this);
		// Called last so subclasses can use the views already bound above.
		coustomView();
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.user_name) {
			if (!UserManager.isSignin(this)) {
				CloudUtils.gotoSignin(this);
				// Returning here keeps the patient list from opening behind the sign-in screen.
				return;
			}
			openActivityForResult(1000,
					makeStyle(PatientListReturnActivity.class, 2, "就诊人信息列表", "back", "返回", null, "新增"),
					null);
		}
		if (v.getId() == R.id.submit_button) {
			// Guards loadData, so subclasses may assume both name and card are non-empty.
			if(!TextUtils.isEmpty(userName.getText()) && !TextUtils.isEmpty(userCard.getText())) {
				loadData();
			} else {
				Toast.makeText(mThis, "请输入完整的就诊人姓名和就诊卡号", 1000).show();
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1000 && resultCode == RESULT_OK && data != null) {
        	// The patient list returns its choice as a serializable PatientData under the "data"
        	// key.
        	PatientData p = (PatientData) data.getSerializableExtra("data");
        	System.out.println(p.getName());
        	userName.setText(p.getName());
    		userCard.setText(p.getCard());
	    }
    }
	
	/**
	 * 特殊处理
	 */
	protected abstract void coustomView();
	
	/**
	 * 特殊处理
	 */
	protected abstract void loadData();
}
