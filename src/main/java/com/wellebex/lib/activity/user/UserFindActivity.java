/*
 * Resets a forgotten password using a phone number and a verification code. The get-code button
 * checks the number with IsMobileNo and sends request 519; on success a 60-second countdown locks
 * that button. The commit button checks in order that the phone, code and password are present,
 * that both password entries match the required format, and that they are equal. Only then does it
 * send request 520. On success it starts a sign-in with the new password, shows a success message
 * and closes.
 */
package com.wellebex.lib.activity.user;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.wellebex.lib.R;
import com.wellebex.lib.util.IsMobileNo;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.manager.UserManager;
import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.medclientengine.utils.MessageUtils;
import com.wellebex.medclientuikit.activity.BaseActivity;
import com.wellebex.medclientuikit.ui.widget.ClearEditText;
import com.wellebex.medutilities.JsonUtils;

import org.json.JSONObject;

public class UserFindActivity extends BaseActivity {
	
	private TimeCount timeCount;
	private ClearEditText editPhone ;
	private ClearEditText editCode ;
	private ClearEditText editPassword ;
	private ClearEditText editConfirm ;
	private Button btnGet ;
	private Button btnCommit ;
	
    /**
     * Each tick disables the get-code button and shows the seconds left; the finish re-enables it
     * and restores its original label.
     */
    private class TimeCount extends CountDownTimer {
    	public TimeCount(long millisInFuture, long countDownInterval) {
    		super(millisInFuture, countDownInterval);
    	}

    	@Override
    	public void onFinish() {//计时完毕时触发
    		btnGet.setEnabled(true);
    		btnGet.setText(getResources().getString(R.string.user_verify_getcode));
    	}

    	@Override
    	public void onTick(long millisUntilFinished){//计时过程显示
    		btnGet.setEnabled(false);
    		btnGet.setText("再次获取("+millisUntilFinished /1000+")");
    	}
    }
    
    public UserFindActivity(){
        // 60000 ms in 1000 ms steps. The callbacks touch btnGet, which is bound only in
        // renderContentView, so the timer starts only after a request succeeds.
        timeCount = new TimeCount(60000, 1000);
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops pending ticks from touching the button once the activity is gone.
        timeCount.cancel();
        super.onDestroy();
    }
    
    private void changePassword(final String strPhone, final String strCode, final String strPassword){
    	try{
    		JSONObject jsonReq = new JSONObject();
    		JSONObject jsonEntity = new JSONObject();
    		jsonReq.put("request_type", 520);
    		jsonEntity.put("phone", strPhone);
    		// The code goes to the server under "vcode" and the new password as typed, without
    		// trimming.
    		jsonEntity.put("vcode", strCode);
    		jsonEntity.put("newpassword", strPassword);
    		jsonReq.put("request_entity", jsonEntity);
    		CloudUtils.sendRequests(this, false, jsonReq, new JsonResultHandler(){
				@Override
				protected void onFailure(int statusCode, JSONObject json) {
					MessageUtils.showMessage(mThis, JsonUtils.getStr(json, "msg"));
				}
				@Override
				protected void onSuccess(int statusCode, JSONObject json) {
					// The sign-in uses the phone and the new password. finish() runs right after
					// without waiting for it, and its success callback only writes a log line.
					UserManager.patientSignin(mThis, false, true, strPhone, strPassword, new JsonResultHandler() {
	                    @Override
	                    protected void onSuccess(int statusCode, JSONObject json) {
	                    	Log.d("1", "2");
	                    }
	                });

					MessageUtils.showMessage(UserFindActivity.this, "密码修改成功！");
					finish();
				}
			});
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    }

    private void getVerifyCode(String strPhone){
    	try{
			JSONObject jsonReq = new JSONObject();
    		JSONObject jsonEntity = new JSONObject();
    		jsonReq.put("request_type", 519);
    		jsonEntity.put("phone", strPhone);
    		jsonReq.put("request_entity", jsonEntity);

			CloudUtils.sendRequests(this, false, jsonReq, new JsonResultHandler(){
				@Override
				protected void onFailure(int statusCode, JSONObject json) {
					MessageUtils.showMessage(mThis, JsonUtils.getStr(json, "msg"));
				}
				@Override
				protected void onSuccess(int statusCode, JSONObject json) {
					// The countdown starts only after the server accepts the request, so a failed
					// request leaves the button usable.
					timeCount.start();
				}
			});
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    }

	@Override
	public void renderContentView(Bundle bundle, JSONObject json) {
		addMainView(R.layout.activity_user_find);
		
		editPhone = (ClearEditText)findViewById(R.id.user_find_phone_edit);
		editCode = (ClearEditText)findViewById(R.id.user_find_code_edit);
		editPassword = (ClearEditText)findViewById(R.id.user_find_password_edit);
		editConfirm = (ClearEditText)findViewById(R.id.user_find_confirm_edit);
		btnGet = (Button)findViewById(R.id.user_find_getcode_button);
	    btnCommit = (Button)findViewById(R.id.user_find_commit_button);
		
	    btnGet.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String strPhone = editPhone.getText().toString();
				if(strPhone == null || strPhone.length() == 0){
					MessageUtils.showMessage(UserFindActivity.this, "请先输入您的手机号码");
					return;
				}else{
		            // An empty number and a badly formed one get different messages.
		            if(IsMobileNo.isMobileNo(strPhone)){
		            	getVerifyCode(strPhone);
		            }else{
		        		MessageUtils.showMessage(mThis, "请先输入您正确的手机号码");
		            }
				}
			}
		});
	    btnCommit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String strPhone = editPhone.getText().toString();
				// Commit only checks that the phone is non-empty; the IsMobileNo check applies
				// only when a code is requested.
				if(strPhone == null || strPhone.length() == 0){
					MessageUtils.showMessage(UserFindActivity.this, "请先输入您的手机号码");
					editPhone.requestFocus();
					return;
				}
				String strCode = editCode.getText().toString();
				if(strCode == null || strCode.length() == 0){
					MessageUtils.showMessage(UserFindActivity.this, "请先输入验证码");
					editCode.requestFocus();
					return;
				}
				String strPassword = editPassword.getText().toString();
				if(strPassword == null || strPassword.length() == 0){
					MessageUtils.showMessage(UserFindActivity.this, "请先输入新密码");
					editPassword.requestFocus();
					return;
				}else{
		            // The new password must pass IsMobileNo.isPassword; the message describes 6 to
		            // 16 digits and letters.
		            if(!IsMobileNo.isPassword(strPassword)){
		            	MessageUtils.showMessage(UserFindActivity.this, "请先输入6~16位的数字、字母组成的密码");
		            	return;
		            }
				}
				String strConfirm = editConfirm.getText().toString();
                // The confirmation's format is checked before it is compared, so a badly formed
                // confirmation gets the format message rather than the mismatch message.
                if(!IsMobileNo.isPassword(strConfirm)){
                	MessageUtils.showMessage(UserFindActivity.this, "请先输入6~16位的数字、字母组成的密码");
                	return;
                }
                
				if(strConfirm == null || !strConfirm.equals(strPassword)){
					MessageUtils.showMessage(UserFindActivity.this, "两次输入的密码不一致，请重新输入");
					// On a mismatch, focus returns to the first password box.
					editPassword.requestFocus();
					return;
				}else{
		            changePassword(strPhone, strCode, strPassword);
				}
			}
		});
	}
}
