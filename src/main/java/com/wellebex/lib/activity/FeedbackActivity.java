/*
 * Feedback form with a content box, an email box and two recipient checkboxes, one for the
 * hospital and one for Wellebex. A signed-in user's account is filled into the email box. The
 * checkbox listeners keep at least one recipient ticked. On submit the trimmed content must not be
 * empty; it is then sent with the email and 1/0 recipient flags as request type 779. Success shows
 * a toast and closes the screen, while failure shows a toast and keeps the form.
 */
package com.wellebex.lib.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.wellebex.lib.R;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.manager.UserManager;
import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.medclientengine.utils.MessageUtils;
import com.wellebex.medclientuikit.activity.BaseActivity;

import org.json.JSONObject;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener{
	
	private EditText editContent;
	private EditText editEmail;
	private CheckBox cbHospital;
	private CheckBox cbWellebex;
	private Button btnSubmit;
    
	@Override
	public void renderContentView(Bundle savedInstanceState, JSONObject data) {
		addMainView(R.layout.activity_feedback);
    	
		editContent = (EditText)findViewById(R.id.feedback_content_edit);
		editEmail = (EditText)findViewById(R.id.feedback_email_edit);
		cbHospital = (CheckBox)findViewById(R.id.feedback_to_hospital_check);
		cbWellebex = (CheckBox)findViewById(R.id.feedback_to_wellebex_check);
	    btnSubmit = (Button)findViewById(R.id.feedback_submit_button);
	    
	    // Only prefilled for a signed-in user; otherwise the box starts empty.
	    if (UserManager.isSignin(mThis)) {
	    	editEmail.setText(UserManager.getUserAccount(mThis));
	    }
	    
	    btnSubmit.setOnClickListener(this);
	    cbHospital.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// If only the hospital box is ticked and the user unticks it, Wellebex is ticked
				// instead. If both were ticked, nothing changes.
				if (!cbHospital.isChecked() && !cbWellebex.isChecked()) {
					cbWellebex.setChecked(true);
				}
			}
		});
	    cbWellebex.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Mirrors the rule above, so a request never goes out with both flags at 0 through
				// these listeners.
				if (!cbHospital.isChecked() && !cbWellebex.isChecked()) {
					cbHospital.setChecked(true);
				}
			}
		});
    }
	
	@Override
	public void onClick(View v) {
		if (v == btnSubmit) {
			try {
				JSONObject jsonReq = new JSONObject();
				JSONObject jsonEntity = new JSONObject();
				String strContent = editContent.getText().toString().trim();
				String strEmail = editEmail.getText().toString().trim();
				// Because of trim(), input made only of spaces counts as empty and blocks the
				// request.
				if (strContent == null || strContent.length() <= 0) {
					MessageUtils.showMessage(this, "请填写您的意见！");
					editContent.requestFocus();
				} else {
					jsonEntity.put("content", strContent);
					// The email is sent as typed, even when empty.
					jsonEntity.put("email", strEmail);
					jsonEntity.put("tohospital", cbHospital.isChecked() ? 1 : 0);
					jsonEntity.put("tocloud", cbWellebex.isChecked() ? 1 : 0);
					jsonReq.put("request_type", 779);
					jsonReq.put("request_entity", jsonEntity);
					CloudUtils.sendRequests(this, true, jsonReq, new JsonResultHandler(){
						@Override
						protected void onSuccess(int statusCode,JSONObject data){
							MessageUtils.showMessage(mThis, "发送成功");
							FeedbackActivity.this.finish();
						}
						@Override
						protected void onFailure(int statusCode,JSONObject data){
							// The form stays open with its text, so the user can submit again.
							MessageUtils.showMessage(mThis, "发送失败");
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
