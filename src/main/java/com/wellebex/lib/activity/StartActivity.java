/*
 * Wires every row of the tab bar and the two panels to onClick, and shows one panel. For a
 * signed-in user it loads the personal data with request 516 into mPersonal. Edits round-trip
 * through ModifyActivity or ModifyPhoneActivity and come back in onActivityResult. There the
 * object is updated, saved whole with request 521, and the rows are refreshed only after the
 * server accepts. mPersonal stays null until the first reply arrives, and every edit path does
 * nothing while it is null.
 */
package com.wellebex.lib.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wellebex.lib.R;
import com.wellebex.lib.activity.certificate.CertificateListAcitvity;
import com.wellebex.lib.activity.gh.DoctorListActivity;
import com.wellebex.lib.activity.patient.PatientListReturnActivity;
import com.wellebex.lib.activity.user.ModifyActivity;
import com.wellebex.lib.activity.user.ModifyPhoneActivity;
import com.wellebex.lib.activity.user.UserPasswordActivity;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.manager.UserManager;
import com.wellebex.medclientengine.object.PersonalData;
import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.medclientengine.utils.MessageUtils;
import com.wellebex.medclientuikit.activity.BaseActivity;
import com.wellebex.medutilities.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Two tabs, picked by the "SelectFragment" extra: 我的 (HMC_MY, the personal data of 516, each
 * field edited in ModifyActivity / ModifyPhoneActivity and saved with 521) and 更多 (HMC_MORE).
 * Each entry is a row of activity_start and a case in onClick.
 */
public class StartActivity extends BaseActivity {

	/**
	 * Null until the 516 reply arrives, and it stays null when the user is not signed in.
	 */
	private PersonalData mPersonal;

	@Override
	public void renderContentView(Bundle savedInstanceState, JSONObject json) {
		addMainView(R.layout.activity_start);
		// Each direct child of the tab bar and of both panels gets this listener. Rows without a
		// case in onClick simply do nothing.
		for (int id : new int[] { R.id.start_tabs, R.id.start_my, R.id.start_more }) {
			ViewGroup rows = (ViewGroup) findViewById(id);
			for (int i = 0; i < rows.getChildCount(); i++) {
				rows.getChildAt(i).setOnClickListener(this);
			}
		}
		// Any extra other than "HMC_MORE", including a missing one, selects the 我的 panel.
		selectTab(!"HMC_MORE".equals(getIntent().getStringExtra("SelectFragment")));
		if (UserManager.isSignin(this)) {
			requestPersonal();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.start_tab_my:
			selectTab(true);
			break;
		case R.id.start_tab_more:
			selectTab(false);
			break;
		case R.id.start_my_nickname:
			modify(2, "修改昵称");
			break;
		case R.id.start_my_address:
			modify(5, "修改地址");
			break;
		case R.id.start_my_company:
			modify(6, "修改单位");
			break;
		case R.id.start_my_phone:
			if (mPersonal != null) {
				// Request code 3 matches the result code that onActivityResult reads as a bare
				// phone string.
				openActivityForResult(3, makeStyle(ModifyPhoneActivity.class, mModuleType, "修改手机", "back", "返回", null, null), null);
			}
			break;
		case R.id.start_more_password:
			open(UserPasswordActivity.class, "修改密码");
			break;
		case R.id.start_more_host:
			open(SetHostActivity.class, "设置服务器");
			break;
		case R.id.start_more_about:
			open(AboutActivity.class, "关于我们");
			break;
		case R.id.start_more_statement:
			open(StatementActivity.class, "免责声明");
			break;
		case R.id.start_more_signout:
			// Signing out closes this screen right away, so the rows never show stale personal
			// data.
			UserManager.userSignout(this);
			MessageUtils.showMessage(this, "已退出登录");
			finish();
			break;
		case R.id.start_my_collect:
			// The collection list is opened with the data {"flag":"1"}.
			openActivity(makeStyle(KnowledgeArticleListActivity.class, mModuleType, "我的收藏", "back", "返回", null, null), "{\"flag\":\"1\"}");
			break;
		case R.id.start_my_patients:
			openActivity(makeStyle(PatientListReturnActivity.class, mModuleType, "就诊人", "back", "返回", null, "添加"), null);
			break;
		case R.id.start_my_doctors:
			openActivity(makeStyle(DoctorListActivity.class, 1, "我的医生", "back", "返回", null, null), null);
			break;
		case R.id.start_my_certificates:
			open(CertificateListAcitvity.class, "就诊凭证");
			break;
		}
	}

	private void open(Class<?> cls, String title) {
		// Every plain entry inherits this activity's module type and passes no data.
		openActivity(makeStyle(cls, mModuleType, title, "back", "返回", null, null), null);
	}

	/**
	 * Both tab states and both panels switch together. GONE removes the hidden panel from the
	 * layout.
	 */
	private void selectTab(boolean my) {
		findViewById(R.id.start_tab_my).setSelected(my);
		findViewById(R.id.start_tab_more).setSelected(!my);
		findViewById(R.id.start_my).setVisibility(my ? View.VISIBLE : View.GONE);
		findViewById(R.id.start_more).setVisibility(my ? View.GONE : View.VISIBLE);
	}

	/**
	 * Sends {"result_type": n, "result_data": the personal JSON}, and n also serves as the request
	 * code, so 修改地址 uses 5. Before the data has loaded, the tap does nothing.
	 */
	private void modify(int resultType, String title) {
		if (mPersonal != null) {
			JSONObject data = JsonUtils.put(new JSONObject(), "result_type", resultType);
			JsonUtils.put(data, "result_data", mPersonal.toJson());
			openActivityForResult(resultType, makeStyle(ModifyActivity.class, mModuleType, title, "back", "返回", null, "保存"), data.toString());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Nothing is saved when no intent comes back, for example after backing out, or when no
		// personal data has loaded yet.
		if (intent == null || mPersonal == null) {
			return;
		}
		String result = intent.getStringExtra("result_data");
		// The switch is on the result code. Code 3 carries only the phone number as a string,
		// while 2, 5 and 6 carry the whole personal JSON. Any other code returns without saving.
		switch (resultCode) {
		case 3:
			mPersonal.setPhone(result);
			break;
		case 2:
		case 5:
		case 6:
			try {
				mPersonal = new PersonalData(new JSONObject(result));
			} catch (JSONException e) {
				// An unparseable reply keeps the old object and skips the save.
				return;
			}
			break;
		default:
			return;
		}
		// Every accepted change is saved as the whole object, not only the edited field.
		savePersonal();
	}

	private void requestPersonal() {
		// The whole reply becomes the PersonalData, and the rows are filled only after it arrives.
		CloudUtils.sendRequests(this, false, JsonUtils.put(new JSONObject(), "request_type", 516), new JsonResultHandler() {
			@Override
			protected void onSuccess(int statusCode, JSONObject json) {
				mPersonal = new PersonalData(json);
				showPersonal();
			}
		});
	}

	private void savePersonal() {
		JSONObject jsonReq = JsonUtils.put(new JSONObject(), "request_type", 521);
		JsonUtils.put(jsonReq, "request_entity", mPersonal.toJson());
		CloudUtils.sendRequests(this, true, jsonReq, new JsonResultHandler() {
			@Override
			protected void onSuccess(int statusCode, JSONObject json) {
				// The rows are redrawn only after the server confirms. On failure they keep the
				// earlier values, although mPersonal already holds the change.
				showPersonal();
				MessageUtils.showMessage(mThis, "保存成功");
			}
		});
	}

	/**
	 * Callers reach this only once mPersonal is set.
	 */
	private void showPersonal() {
		showRow(R.id.start_my_nickname, "昵称", mPersonal.getNickname());
		showRow(R.id.start_my_phone, "手机", mPersonal.getPhone());
		showRow(R.id.start_my_address, "地址", mPersonal.getAddress());
		showRow(R.id.start_my_company, "单位", mPersonal.getCompany());
	}

	/**
	 * A null value shows only the label, so a missing address renders as "地址：".
	 */
	private void showRow(int id, String label, String value) {
		((TextView) findViewById(id)).setText(label + "：" + (value == null ? "" : value));
	}
}
