/*
 * Tests changing an account's password, phone number and nickname, each through its screen. Every
 * change is checked against the server or the stored account. The password and phone changes first
 * fail on a wrong old password or a wrong code, then succeed on the same screen once it is
 * corrected.
 */
package com.wellebex.lib.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.wellebex.lib.R;
import com.wellebex.medclientengine.manager.UserManager;
import com.wellebex.testing.ServerTestCase;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class AccountUpkeepTest extends ServerTestCase {

	@Test
	public void changePasswordChecksTheOldOneThenSignsInWithTheNew() throws Exception {
		signIn();
		UserPasswordActivity a = start(UserPasswordActivity.class, "修改密码", null);
		// abc124 is not the current password, so the screen refuses and stays open.
		type(a, R.id.user_password_old_edit, "abc124");
		type(a, R.id.user_password_new_edit, "newpass1");
		type(a, R.id.user_password_confirm_edit, "newpass1");
		click(a, R.id.user_password_submit_button);
		assertEquals("旧密码输入错误！", toast());

		type(a, R.id.user_password_old_edit, PASSWORD);
		click(a, R.id.user_password_submit_button);
		await(a::isFinishing);
		assertEquals("密码修改成功！", toast());

		// Dropping the local sign-in and signing in again with "newpass1" shows the server now
		// accepts the new password.
		UserManager.setUserSignin(app, false);
		UserManager.patientSignin(app, false, true, PHONE, "newpass1", null);
		await(() -> UserManager.isSignin(app));
	}

	@Test
	public void changePhoneNeedsTheRightCode() throws Exception {
		signIn();
		ModifyPhoneActivity a = start(ModifyPhoneActivity.class, "修改手机", null);
		type(a, R.id.modify_phone_phone_edit, "13900000009");
		click(a, R.id.modify_phone_getcode_button);
		// The code is sent by the server, so the test waits until one has been issued for this
		// number.
		await(() -> server.smsCode("13900000009") != null);
		String code = server.smsCode("13900000009");

		// Picks a code that cannot match: "000000" unless that is the real one, in which case
		// "111111".
		type(a, R.id.modify_phone_code, code.equals("000000") ? "111111" : "000000");
		click(a, R.id.modify_phone_commit_button);
		await(() -> "手机验证失败！".equals(toast()));

		type(a, R.id.modify_phone_code, code);
		click(a, R.id.modify_phone_commit_button);
		await(a::isFinishing);
		assertEquals("手机号码修改成功！", toast());
		ShadowActivity shadow = shadowOf(a);
		// On success the screen returns result code 3, with the new number as "result_data", and
		// updates the stored phone.
		assertEquals(3, shadow.getResultCode());
		assertEquals("13900000009", shadow.getResultIntent().getStringExtra("result_data"));
		assertEquals("13900000009", UserManager.getPhone(app));
	}

	@Test
	public void editNicknameReturnsTheWholeRecord() throws Exception {
		// result_type 2 becomes the screen's result code, and result_data is the record to edit.
		JSONObject data = new JSONObject().put("result_type", 2).put("result_data",
				new JSONObject().put("nickname", "张三").put("address", "人民南路"));
		ModifyActivity a = start(ModifyActivity.class, 0, "修改昵称", "保存", data.toString());
		// A lone space counts as empty, so nothing is returned.
		type(a, R.id.nick_content_edit, " ");
		click(a, R.id.uikit_header_right);
		assertEquals("昵称不能为空", toast());

		type(a, R.id.nick_content_edit, "小张");
		click(a, R.id.uikit_header_right);
		assertTrue(a.isFinishing());
		assertEquals(2, shadowOf(a).getResultCode());
		JSONObject record = new JSONObject(shadowOf(a).getResultIntent().getStringExtra("result_data"));
		assertEquals("小张", record.getString("nickname"));
		// The address survives the edit, showing the whole record comes back with only the
		// nickname changed.
		assertEquals("人民南路", record.getString("address"));
		assertEquals("小张", UserManager.getNickname(app));
	}
}
