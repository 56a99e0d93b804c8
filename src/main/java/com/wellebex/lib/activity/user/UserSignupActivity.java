/*
 * Registers a user from a nickname, a password, a matching confirmation and a phone number, then
 * signs straight in. The phone can come in the start data as the "phone" field of a JSON string
 * under "data", which is the shape UserVerifyActivity sends; in that case the phone field is
 * hidden and that number is used. After registration it signs in with the account and password
 * UserManager returns, and on success sets result 1 and finishes.
 */
package com.wellebex.lib.activity.user;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.wellebex.lib.R;
import com.wellebex.lib.util.IsMobileNo;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.manager.UserManager;
import com.wellebex.medclientengine.utils.MessageUtils;
import com.wellebex.medclientuikit.activity.BaseActivity;
import com.wellebex.medclientuikit.listener.OnClickEffectiveListener;
import com.wellebex.medclientuikit.ui.widget.ClearEditText;
import com.wellebex.medutilities.CommonUtils;
import com.wellebex.medutilities.JsonUtils;

import org.json.JSONObject;

public class UserSignupActivity extends BaseActivity {
	private ClearEditText editNickname = null;
	private ClearEditText editPhone = null;
	private ClearEditText editPassword = null;
	private ClearEditText editConfirm = null;
	private Button        btnSignup = null;
	/**
	 * Set from the start data in renderContentView; it stays null if that parsing throws, and then
	 * the phone is taken from the field.
	 */
	private String        strPhone = null;
	
	@Override
	public void renderContentView(Bundle savedInstanceState, JSONObject jsonData) {
		addMainView(R.layout.activity_user_signup);
		
		editNickname = (ClearEditText)findViewById(R.id.user_signup_nickname_edit);
		editPhone    = (ClearEditText)findViewById(R.id.user_signup_phone_edit);
		editPassword = (ClearEditText)findViewById(R.id.user_signup_password_edit);
		editConfirm  = (ClearEditText)findViewById(R.id.user_signup_confirm_edit);
		btnSignup    = (Button)findViewById(R.id.user_signup_signup_button);
		
		btnSignup.setOnClickListener(new OnClickEffectiveListener() {
			@Override
			public void onClickEffective(View view) {
				userSignup();
			}
		});	
		
		// If "data" is missing or is not valid JSON, the constructor throws and the exception is
		// printed. strPhone then stays null and the phone field keeps its layout visibility.
		try {
			JSONObject jsonPara = new JSONObject(JsonUtils.getStr(jsonData, "data"));
			strPhone = JsonUtils.getStr(jsonPara,"phone");			
			
			if (null != strPhone 
						&& strPhone.length() > 0) {					
				editPhone.setVisibility(View.GONE);
			} else {
				editPhone.setVisibility(View.VISIBLE);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 注册
	 */
	private void userSignup() {
		// All three inputs are trimmed before checking, so " abc123 " is validated and sent as
		// "abc123".
		String strNickname = editNickname.getText().toString().trim();
		String strPassword = editPassword.getText().toString().trim();
		String strConfirm = editConfirm.getText().toString().trim();

		if (CommonUtils.isEmptyString(strNickname)) {
			MessageUtils.showMessage(this, "请填写您的昵称！");
			editNickname.requestFocus();
		} else if(!IsMobileNo.isPassword(strPassword)){
			//判断密码是否是6~16位的数字、字母组成
			MessageUtils.showMessage(this, "请先输入6~16位的数字、字母组成的密码");
		}else if (CommonUtils.isEmptyString(strPassword)) {
			MessageUtils.showMessage(this, "密码不能为空！");
			editPassword.requestFocus();
		} else if(!IsMobileNo.isPassword(strConfirm)){
			//判断密码是否是6~16位的数字、字母组成
			MessageUtils.showMessage(this, "请先输入6~16位的数字、字母组成的密码");
		} else if (CommonUtils.isEmptyString(strConfirm)) {
			MessageUtils.showMessage(this, "确认密码不能为空！");
			editConfirm.requestFocus();
		} else if (!strPassword.equals(strConfirm)) {
			MessageUtils.showMessage(this, "两次输入的密码不一致！");
			editPassword.requestFocus();
		} else {
			// A null strPhone means no phone came from verification. The phone is then read from
			// the field on each attempt, so a corrected phone is the one sent.
			String phone = strPhone;
			if (null == phone) {
				phone = editPhone.getText().toString().trim();
				if (CommonUtils.isEmptyString(phone)) {
					MessageUtils.showMessage(this, "请填写您的手机号码！");
					editPhone.requestFocus();
					return;
				}
			}
			UserManager.userSignup(this, strNickname, phone, strPassword, new JsonResultHandler() {
				@Override
				protected void onSuccess(int statusCode, JSONObject json) {	
					Log.d("aaa", json.toString());
					// The follow-up sign-in uses the account and password read back from
					// UserManager, not the phone and password typed on this screen.
					UserManager.patientSignin(
							UserSignupActivity.this, 
							true,
							true,
							UserManager.getUserAccount(mThis),
							UserManager.getPassword(mThis),
							new JsonResultHandler() {
								@Override
								protected void onSuccess(int statusCode, JSONObject json) {
									// Result 1 matches what UserSigninActivity sets after a direct
									// sign-in.
									setResult(1);
									finish();
								}
					});
				}
			});
		}
	}
}
