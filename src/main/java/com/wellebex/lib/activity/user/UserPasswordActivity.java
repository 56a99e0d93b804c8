/*
 * Lets a signed-in user change their password. The layout holds three input fields and a submit
 * button. A tap on submit checks the inputs on the device and then sends a change request through
 * CloudUtils. On success the locally stored password is replaced and the screen closes; on failure
 * the server's message is shown.
 */
package com.wellebex.lib.activity.user;

import android.os.Bundle;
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

public class UserPasswordActivity extends BaseActivity implements View.OnClickListener {
    private ClearEditText editOld;
    private ClearEditText editNew;
    private ClearEditText editConfirm;
    private Button btnSubmit;

    @Override
    public void renderContentView(Bundle savedInstanceState,JSONObject response) {
        addMainView(R.layout.activity_user_password);
        editOld = (ClearEditText) findViewById(R.id.user_password_old_edit);
        editNew = (ClearEditText) findViewById(R.id.user_password_new_edit);
        editConfirm = (ClearEditText) findViewById(R.id.user_password_confirm_edit);
        btnSubmit = (Button) findViewById(R.id.user_password_submit_button);
        btnSubmit.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        try {
            // Input is trimmed, so surrounding spaces never count toward length or comparisons; "
            // abc123 " is checked and sent as "abc123".
            final String strOld = editOld.getText().toString().trim();
            final String strNew = editNew.getText().toString().trim();
            final String strConfirm = editConfirm.getText().toString().trim();

            if (strOld == null || strOld.length() == 0) {
                MessageUtils.showMessage(this, "请输入旧密码！");
                editOld.requestFocus();
                return;
            }

            // Each field must pass IsMobileNo.isPassword. The first one that fails stops the
            // submit with the same message, and focus is not moved.
            if(!IsMobileNo.isPassword(strOld)){
                MessageUtils.showMessage(this, "请先输入6~16位的数字、字母组成的密码");
                return;
            }

            if(!IsMobileNo.isPassword(strNew)){
                MessageUtils.showMessage(this, "请先输入6~16位的数字、字母组成的密码");
                return;
            }

            if(!IsMobileNo.isPassword(strConfirm)){
                MessageUtils.showMessage(this, "请先输入6~16位的数字、字母组成的密码");
                return;
            }

            // The old password is compared with the one cached by UserManager, so a mismatch is
            // rejected without a network call.
            if(!strOld.equals(UserManager.getPassword(UserPasswordActivity.this))){
                MessageUtils.showMessage(this, "旧密码输入错误！");
                editOld.requestFocus();
                return;
            }

            if (strNew == null || strNew.length() == 0) {
                MessageUtils.showMessage(this, "请输入新密码！");
                editNew.requestFocus();
                return;
            }

            if (strConfirm == null || strConfirm.length() == 0) {
                MessageUtils.showMessage(this, "请确认密码！");
                editConfirm.requestFocus();
                return;
            }


            if (!strNew.equals(strConfirm)) {
                MessageUtils.showMessage(this, "两次输入的密码不一致！");
                editNew.requestFocus();
                return;
            }

            // The account name, old password and new password are nested under request_entity in
            // the outer request.
            JSONObject jsonReq = new JSONObject();
            JSONObject jsonData = new JSONObject();

            jsonData.put("username", UserManager.getUserAccount(UserPasswordActivity.this));
            jsonData.put("password", strOld);
            jsonData.put("newpassword", strNew);

            // 518: change-password request
            jsonReq.put("request_type", 518);
            jsonReq.put("request_entity", jsonData);

            CloudUtils.sendRequests(this, true, jsonReq, new JsonResultHandler() {

                @Override
                protected void onSuccess(int statusCode, JSONObject data) {
                    // The cached password is updated only after the server accepts the change, so
                    // the check above compares against the new value next time.
                    UserManager.setPassword(UserPasswordActivity.this.mThis, strNew);
                    MessageUtils.showMessage(UserPasswordActivity.this.mThis, "密码修改成功！");
                    UserPasswordActivity.this.finish();
                }

                @Override
                protected void onFailure(int statusCode, JSONObject errorResponse) {
                    // Shows the msg field of the error response as the failure text.
                    MessageUtils.showMessage(UserPasswordActivity.this.mThis, JsonUtils.getStr(errorResponse, "msg"));
                }
            });
        } catch (Exception e) {
            // Any exception thrown while building or sending the request is only printed, so the
            // user sees no message.
            e.printStackTrace();
        }
    }
}
