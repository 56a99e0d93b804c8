/*
 * Shows the sign-in screen, pre-filling the stored account and, for user type 1, the stored
 * password. It then validates the input before calling UserManager.patientSignin, and on success
 * sets result code 1 and finishes. The sign-up area and the find-password link both go through
 * checkUserVerify first, and its boolean answer picks the next screen. Activity results are also
 * passed to the Tencent SDK instance whenever UserManager returns one.
 */
package com.wellebex.lib.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellebex.lib.R;
import com.wellebex.lib.util.IsMobileNo;
import com.wellebex.medclientengine.app.AppConfig;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.manager.UserManager;
import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.medclientengine.utils.MessageUtils;
import com.wellebex.medclientuikit.activity.BaseActivity;
import com.wellebex.medclientuikit.listener.OnClickEffectiveListener;
import com.wellebex.medclientuikit.ui.widget.ClearEditText;
import com.wellebex.medutilities.CommonUtils;
import com.wellebex.medutilities.JsonUtils;
import com.wellebex.medutilities.LogUtils;
import com.tencent.tauth.Tencent;

import org.json.JSONObject;

public class UserSigninActivity extends BaseActivity {
    private static final String LOG_TAG = UserSigninActivity.class.getSimpleName(); // 日志TAG
    /**
     * Tappable sign-up area; its click runs userSignup, which asks the server before choosing a
     * sign-up screen.
     */
    private LinearLayout      mViewSignup;
    private ClearEditText     mEditTextAccount;
    private ClearEditText     mEditTextPassword;
    private Button            mBtnSignin;               // 登录
    private Button            mBtnSignup;               // 注册
    private TextView          mTextViewFindPassword;
    private TextView          mTextViewQQSignin;
    
	@Override
	public void renderContentView(Bundle savedInstanceState, JSONObject jsonData) {
		AppConfig.versionParamInteger(this, "doctor_mode");
		
		addMainView(R.layout.activity_user_signin);
		
		mViewSignup = (LinearLayout)findViewById(R.id.user_signin_signup_layout);
		mViewSignup.setOnClickListener(new OnClickEffectiveListener() {
			@Override
			public void onClickEffective(View view) {
				userSignup();
			}
		});
		mEditTextAccount  = (ClearEditText)findViewById(R.id.user_signin_account_edit);
		mEditTextPassword = (ClearEditText)findViewById(R.id.user_signin_password_edit);
		
		// An empty stored account leaves the field as the layout defines it.
		String strAccount = UserManager.getUserAccount(this);
		if (!CommonUtils.isEmptyString(strAccount)) {
			mEditTextAccount.setText(strAccount);
		}
		
		// Only user type 1 gets the stored password pre-filled; any other type must type it.
		if (1 == UserManager.getUserType(this)) {
			String strPassword = UserManager.getPassword(this);
			if (!CommonUtils.isEmptyString(strPassword)) {
				mEditTextPassword.setText(strPassword);
			}
		}
		
		mBtnSignin = (Button)findViewById(R.id.user_signin_signin_button);
		mBtnSignin.setTextColor(getResources().getColor(R.color.newui_btncolor));
		mBtnSignin.setOnClickListener(new OnClickEffectiveListener() {
			@Override
			public void onClickEffective(View view) {
				userSignin();
			}
		});
		
		mTextViewFindPassword = (TextView)findViewById(R.id.user_signin_find_text);
		mTextViewFindPassword.setTextColor(getResources().getColor(R.color.gray_text));
		mTextViewFindPassword.setOnClickListener(new OnClickEffectiveListener() {
			@Override
			public void onClickEffective(View view) {
				findPassword();
			}
		});
	}
	
	/**
	 * 用户登录
	 */
	private void userSignin() {
		// The checks run in a fixed order and only the first failure shows a message: empty
		// account, empty password, password format, then a mobile-number account. For example,
		// account "abc" with password "abc123" passes the first three and stops at the
		// phone-number message, so no request is sent.
		String strAccount = mEditTextAccount.getText().toString();
		String strPassword = mEditTextPassword.getText().toString();	
		
		if (CommonUtils.isEmptyString(strAccount)) {
			MessageUtils.showMessage(this, "请输入用户账号！");
			mEditTextAccount.requestFocus();
		} else if (CommonUtils.isEmptyString(strPassword)) {
			MessageUtils.showMessage(this, "请输入用户密码！");
			mEditTextPassword.requestFocus();
		} else if(!IsMobileNo.isPassword(strPassword)){
			//判断密码是否是6~16位的数字、字母组成
			MessageUtils.showMessage(this, "请先输入6~16位的数字、字母组成的密码");
		}else if (IsMobileNo.isMobileNo(strAccount)) {
			// This handler overrides only onSuccess, so nothing in this activity reacts to a
			// failed sign-in.
			UserManager.patientSignin(this, false, true, strAccount, strPassword, new JsonResultHandler() {
				@Override
				protected void onSuccess(int statusCode, JSONObject json) {
					// UserSignupActivity also sets result 1 after its own sign-in, so both screens
					// report success the same way.
					setResult(1);
					finish();
				}
			}); 
		} else {
			 MessageUtils.showMessage(mThis, "请先输入您正确的手机号码");
		}
	}
	/**
	 * 查询服务端是否支持手机验证
	 */
	private void checkUserVerify(final IUserVerifyListener listener) {
		try {
			JSONObject jsonReq = new JSONObject();
			
			jsonReq.put("request_type", 512);
			
			CloudUtils.sendRequests(this, 
										true, 
										jsonReq, 
										new JsonResultHandler() {
				@Override
				public void onSuccess(int statusCode, JSONObject json) {
					int nStatus = JsonUtils.getInt(json, "status");
					if (0 == nStatus) {
						LogUtils.logInfo(LOG_TAG, "checkUserVerify, status=0!");
						listener.onSuccess(false);
					} else if (1 == nStatus) {
						listener.onSuccess(true);
					}
				}
				
				@Override
				protected void onFailure(int statusCode, JSONObject json) {
					listener.onFailure();
					LogUtils.logError(LOG_TAG, "checkUserVerify, request failed!");
				}
			});
		} catch(Exception e) {
			e.printStackTrace();
			LogUtils.logInfo(LOG_TAG, "checkUserVerify, exception=" + e.getLocalizedMessage() + "!");
			listener.onFailure();
		}
	}
	
	/**
	 * 寻回密码
	 */
	private void findPassword() {
		checkUserVerify(new IUserVerifyListener() {
			@Override
			public void onSuccess(boolean bSupport) {
				if (bSupport) {
					openActivity(makeStyle(UserFindActivity.class, mModuleType, "密码重置", "back", "返回", null, null), null);
					finish();	
				} else {
					MessageUtils.showMessage(mThis, "密码重置暂不可用！");
				}
			}

			@Override
			public void onFailure() {
				MessageUtils.showMessage(mThis, "密码重置暂不可用！");
			}
		});
	}
	
	/**
	 * 注册事件处理
	 */
	private void userSignup() {
		checkUserVerify(new IUserVerifyListener() {
			@Override
			public void onSuccess(boolean bSupport) {
				if (bSupport) {
					openActivity(makeStyle(UserVerifyActivity.class, 
									mModuleType, "注册", "back", "返回", null, null), null);
					finish();
				} else {					
					openActivity(makeStyle(UserSignupActivity.class, mModuleType, "注册", "back", "返回", null, null), null);
				}
			}

			@Override
			public void onFailure() {
				MessageUtils.showMessage(mThis, "注册暂不可用！");
			}
		}); 
	}
	
	/**
	 * Callback for checkUserVerify; at most one method is called for each check.
	 */
	private interface IUserVerifyListener {
		public void onSuccess(boolean supportVerify);
		public void onFailure();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
		super.onActivityResult(requestCode, resultCode, data);
				
		// Each activity result is also handed to the Tencent SDK instance; a null instance is
		// skipped.
		Tencent qq_tencent = UserManager.getTencent(getApplicationContext());
		if (qq_tencent != null) {
			qq_tencent.onActivityResult(requestCode, resultCode, data);
		}
	}
}
