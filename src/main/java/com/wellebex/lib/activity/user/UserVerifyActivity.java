/*
 * Verifies a phone by SMS code before sign-up. The get-code button sends request 513 with the
 * phone and starts a 60-second countdown on success, and the next button sends request 514 with
 * the phone and code. A status of 1 opens UserSignupActivity with the phone as JSON start data and
 * finishes this screen, and any other status shows an error. The shared countdown is cancelled in
 * onDestroy so no more ticks run once the activity is gone.
 */
package com.wellebex.lib.activity.user;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;

import com.wellebex.lib.R;
import com.wellebex.lib.util.IsMobileNo;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.medclientengine.utils.MessageUtils;
import com.wellebex.medclientuikit.activity.BaseActivity;
import com.wellebex.medclientuikit.listener.OnClickEffectiveListener;
import com.wellebex.medclientuikit.ui.widget.ClearEditText;
import com.wellebex.medutilities.JsonUtils;

import org.json.JSONObject;

public class UserVerifyActivity extends BaseActivity {
	private ClearEditText editPhone = null;
	private ClearEditText editCode = null;
	private Button        btnGet = null;
	private Button        btnNext = null;
	/**
	 * 60000 ms in total with 1000 ms ticks, so the get-code button stays disabled for about a
	 * minute while its label counts the seconds down.
	 */
	private TimeCount     timeCount = new TimeCount(60000, 1000);
	
	@Override
	protected void onDestroy() {
		timeCount.cancel();
		super.onDestroy();
	}
	
	// 校验短信验证码，通过后进入注册页面
	private void checkVerifyCode(final String strPhone, String strCode) {
		try {
			JSONObject jsonReq = new JSONObject();
			JSONObject jsonEntity = new JSONObject();
			
			jsonReq.put("request_type", 514);
			jsonEntity.put("phone", strPhone);
			jsonEntity.put("code", strCode);
			jsonReq.put("request_entity", jsonEntity);
			
			CloudUtils.sendRequests(mThis, false, jsonReq, new JsonResultHandler() {
				@Override
				protected void onFailure(int statusCode, JSONObject json) {
					MessageUtils.showMessage(mThis, JsonUtils.getStr(json, "msg"));					
				}
				@Override
				protected void onSuccess(int statusCode, JSONObject json) {
					int nStatus = JsonUtils.getInt(json, "status");
					if (1 == nStatus) {
						try {
							JSONObject jsonData = new JSONObject();
							// UserSignupActivity reads this "phone" field from its start data and
							// hides its own phone input.
							jsonData.put("phone", strPhone);
							openActivity(makeStyle(UserSignupActivity.class, mModuleType, "注册", "back", "返回", null, null),
									jsonData.toString());
							finish();
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						MessageUtils.showMessage(mThis, "输入的验证码错误，请重新获取！");
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// 请求发送短信验证码，成功后开始倒计时
	private void getVerifyCode(String strPhone) {
		try {
			JSONObject jsonReq = new JSONObject();
			JSONObject jsonEntity = new JSONObject();
			
			jsonReq.put("request_type", 513);
			jsonEntity.put("phone", strPhone);
			jsonReq.put("request_entity", jsonEntity);
			
			CloudUtils.sendRequests(mThis, false, jsonReq, new JsonResultHandler() {
				@Override
				protected void onFailure(int statusCode, JSONObject json) {
					MessageUtils.showMessage(mThis, JsonUtils.getStr(json, "msg"));
				}
				@Override
				protected void onSuccess(int statusCode, JSONObject json) {
					timeCount.start();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void renderContentView(Bundle savedInstanceState, JSONObject jsonData) {
		addMainView(R.layout.activity_user_verify);
		
		editPhone = (ClearEditText)findViewById(R.id.user_verify_phone_edit);
		editCode = (ClearEditText)findViewById(R.id.user_verify_code_edit);
		btnGet = (Button)findViewById(R.id.user_verify_getcode_button);
		btnNext = (Button)findViewById(R.id.user_verify_next_button);
		
		btnGet.setOnClickListener(new OnClickEffectiveListener() {
			@Override
			public void onClickEffective(View view) {
				// The phone is checked for emptiness and then with IsMobileNo.isMobileNo. It is
				// not trimmed, so the exact text is both checked and sent.
				String strPhone = editPhone.getText().toString();
				if(null == strPhone 
						|| strPhone.length() == 0) {
					MessageUtils.showMessage(mThis, "请先输入您的手机号码");
				}else if(IsMobileNo.isMobileNo(strPhone)){
					getVerifyCode(strPhone);
				}else {
					MessageUtils.showMessage(mThis, "请先输入您正确的手机号码");
				}
			}
		});		
		btnNext.setOnClickListener(new OnClickEffectiveListener() {
			@Override
			public void onClickEffective(View view) {
				// Here the phone and code are only checked for being non-empty; their correctness
				// is left to the server's status.
				String strPhone = editPhone.getText().toString();
				if(null == strPhone 
						|| strPhone.length() == 0) {
					MessageUtils.showMessage(mThis, "请先输入您的手机号码");
					editPhone.requestFocus();
				}else {
					String strCode = editCode.getText().toString();					
					if(null == strCode 
							|| strCode.length() == 0) {
						MessageUtils.showMessage(mThis, "请先输入验证码");
						editCode.requestFocus();
					}else {
						checkVerifyCode(strPhone, strCode);
					}
				}
			}
		});
	}
	
	/**
	 * onTick disables the button and shows the whole seconds left, truncated by integer division
	 * (45500 ms shows 45). onFinish re-enables the button and restores its string resource label.
	 */
	private class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
 
		@Override
		public void onFinish() {
			btnGet.setEnabled(true);
			btnGet.setText(getResources().getString(R.string.user_verify_getcode));
		}
 
		@Override
		public void onTick(long millisUntilFinished) {
			btnGet.setEnabled(false);
			btnGet.setText("再次获取(" + millisUntilFinished / 1000 + ")");
		}
	}
}
