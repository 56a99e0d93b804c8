/*
 * Changes the user's phone number in two server steps, guarded by a verification code. The
 * get-code button validates the number and sends request 513; on success a 60-second countdown
 * locks that button. The commit button sends the phone and code as request 514. Only when that
 * reply has "result" true and "status" 1 does it send request 517 with the new number. Success
 * stores the number through UserManager and returns it with result code 3.
 */
package com.wellebex.lib.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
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
import com.wellebex.medutilities.CommonUtils;
import com.wellebex.medutilities.JsonUtils;

import org.json.JSONObject;

public class ModifyPhoneActivity extends BaseActivity {
  private ClearEditText mEdtPhone;
  private ClearEditText mEdtVerifyCode;
  private Button mBtnGetCode;
  private Button mBtnCommit;
  private TimeCount mTimeCounter;
  
  /**
   * Counts down on the get-code button: each tick disables it and shows the seconds left, and the
   * finish re-enables it and restores its label.
   */
  private class TimeCount extends CountDownTimer {

    public TimeCount(long millisInFuture, long countDownInterval) {
      super(millisInFuture, countDownInterval);
    }

    @Override
    public void onFinish() {
      mBtnGetCode.setEnabled(true);
      mBtnGetCode.setText(getResources().getString(R.string.user_verify_getcode));
    }

    @Override
    public void onTick(long millisUntilFinished) {
      mBtnGetCode.setEnabled(false);
      // Integer division truncates, so 42,500 ms left shows 42.
      mBtnGetCode.setText("再次获取(" + millisUntilFinished / 1000 + ")");
    }
  }

  public ModifyPhoneActivity() {
    super();
    // Sixty seconds in one-second ticks. The callbacks use mBtnGetCode, which is set only in
    // renderContentView, so the timer must not start before the view exists; it starts only after
    // a request succeeds.
    mTimeCounter = new TimeCount(60 * 1000, 1000);
  }

  /**
   * Returns null for empty text or text that CommonUtils rejects as a phone number; otherwise
   * returns the text as typed, untrimmed.
   */
  private String getPhoneNum() {
    String strPhoneNum = mEdtPhone.getText().toString();
    if (CommonUtils.isEmptyString(strPhoneNum))
      strPhoneNum = null;
    else {
      if (!CommonUtils.isValidPhoneNumber(strPhoneNum))
        strPhoneNum = null;
    }

    return strPhoneNum;
  }

  @Override
  protected void onDestroy() {
    // Cancelling stops pending ticks from updating the button after the activity is destroyed.
    mTimeCounter.cancel();
    super.onDestroy();
  }

  @Override
  public void renderContentView(Bundle bundle, JSONObject json) {
    addMainView(R.layout.activity_modify_phone,
        getResources().getDimensionPixelSize(R.dimen.uikit_contentview_margin_left),
        getResources().getDimensionPixelSize(R.dimen.uikit_contentview_margin_top),
        getResources().getDimensionPixelSize(R.dimen.uikit_contentview_margin_right),
        getResources().getDimensionPixelSize(R.dimen.uikit_contentview_margin_bottom));

    mEdtPhone = (ClearEditText) findViewById(R.id.modify_phone_phone_edit);
    mBtnGetCode = (Button) findViewById(R.id.modify_phone_getcode_button);
    mBtnGetCode.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        String strPhoneNum = getPhoneNum();
        if (strPhoneNum != null) {
            // Getting a code also needs IsMobileNo to accept the number, which gives a different
            // message from the empty or invalid case below.
            if(IsMobileNo.isMobileNo(strPhoneNum)){
                requestVerifyCode(strPhoneNum);
            }else{
        		MessageUtils.showMessage(mThis, "请先输入您正确的手机号码");
            }
        } else {
          MessageUtils.showMessage(ModifyPhoneActivity.this, "请输入正确的手机号!");
        }
      }
    });

    mEdtVerifyCode = (ClearEditText) findViewById(R.id.modify_phone_code);
    mBtnCommit = (Button) findViewById(R.id.modify_phone_commit_button);
    mBtnCommit.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        String strPhoneNum = getPhoneNum();
        // The commit path checks the number only through getPhoneNum, not through IsMobileNo.
        if (strPhoneNum == null) {
          MessageUtils.showMessage(ModifyPhoneActivity.this, "请输入正确的手机号!");
          return;
        }

        String strVerifyCode = mEdtVerifyCode.getText().toString();
        if (CommonUtils.isEmptyString(strVerifyCode)) {
          MessageUtils.showMessage(ModifyPhoneActivity.this, "请输入收到的验证码!");
          return;
        }

        verifyAndModifyPhone(strPhoneNum, strVerifyCode);
      }
    });
  }

  /**
   * Called only after the code has been verified, so the number is changed on the server only
   * after request 514 succeeds.
   */
  private void requestModifyPhone(final String strPhoneNum) {
    JSONObject jsonReq = new JSONObject();
    try {
      jsonReq.put("request_type", 517);
      JSONObject jsonEntity = new JSONObject();
      jsonEntity.put("phone", strPhoneNum);
      jsonReq.put("request_entity", jsonEntity);
      CloudUtils.sendRequests(ModifyPhoneActivity.this, false, jsonReq, new JsonResultHandler() {
        @Override
        protected void onFailure(int statusCode, JSONObject json) {
          MessageUtils.showMessage(ModifyPhoneActivity.this, JsonUtils.getStr(json, "msg"));
        }

        @Override
        protected void onSuccess(int statusCode, JSONObject json) {
          // A missing "result" counts as false, so the number is stored and returned only on an
          // explicit true.
          boolean result = JsonUtils.getBoolean(json, "result", false);
          if (result) {
            MessageUtils.showMessage(ModifyPhoneActivity.this, "手机号码修改成功！");
            UserManager.setPhone(mThis, strPhoneNum);
            Intent intent = new Intent();
            intent.putExtra("result_data", strPhoneNum);
            // Result code 3 marks a phone change for the caller; the new number is under
            // "result_data".
            setResult(3, intent);
            finish();
          } else {
            MessageUtils.showMessage(ModifyPhoneActivity.this, "手机号码修改失败！");
          }
        }
      });
    } catch (Exception e) {

    }
  }

  private void requestVerifyCode(String strPhone) {
    try {
      JSONObject jsonReq = new JSONObject();
      JSONObject jsonEntity = new JSONObject();
      jsonReq.put("request_type", 513);
      jsonEntity.put("phone", strPhone);
      jsonReq.put("request_entity", jsonEntity);
      CloudUtils.sendRequests(this, false, jsonReq, new JsonResultHandler() {
        @Override
        protected void onFailure(int statusCode, JSONObject json) {
          MessageUtils.showMessage(mThis, JsonUtils.getStr(json, "msg"));
        }

        @Override
        protected void onSuccess(int statusCode, JSONObject json) {
          // The countdown starts only once the server accepts the request, so a failure leaves the
          // button usable for a retry.
          mTimeCounter.start();
        }
      });
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void verifyAndModifyPhone(final String strPhoneNum, String strVerifyCode) {
    JSONObject jsonReq = new JSONObject();
    try {
      jsonReq.put("request_type", 514);
      JSONObject jsonEntity = new JSONObject();
      jsonEntity.put("phone", strPhoneNum);
      jsonEntity.put("code", strVerifyCode);
      jsonReq.put("request_entity", jsonEntity);
      CloudUtils.sendRequests(this, false, jsonReq, new JsonResultHandler() {
        @Override
        protected void onFailure(int statusCode, JSONObject json) {
          MessageUtils.showMessage(ModifyPhoneActivity.this, JsonUtils.getStr(json, "msg"));
        }

        @Override
        protected void onSuccess(int statusCode, JSONObject json) {
          boolean result = JsonUtils.getBoolean(json, "result", false);
          if (result) {
            // A true "result" is not enough; the code counts as verified only when "status" equals
            // 1.
            int verifyResult = JsonUtils.getInt(json, "status");
            if (verifyResult == 1) {
              requestModifyPhone(strPhoneNum);
            } else {
              MessageUtils.showMessage(ModifyPhoneActivity.this, "手机验证失败！");
            }
          } else {
            MessageUtils.showMessage(ModifyPhoneActivity.this, "手机验证失败！");
          }
        }
      });
    } catch (Exception e) {

    }
  }
}
