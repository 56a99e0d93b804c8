/*
 * Tests sign-in, sign-up with and without SMS verification, password reset, automatic sign-in and
 * sign-out. Each flow runs against the test server and checks the account that UserManager keeps.
 * Where SMS codes are involved, the test reads the code the server issued for a number and types
 * it back. Automatic sign-in reads the stored account and password, so the tests change these to
 * steer whether it succeeds.
 */
package com.wellebex.lib.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.wellebex.lib.R;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.manager.UserManager;
import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.testing.ServerTestCase;

import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;

public class UserAccountTest extends ServerTestCase {

	@Test
	public void signInStoresTheAccount() throws Exception {
		UserSigninActivity a = start(UserSigninActivity.class, "用户登录", null);
		click(a, R.id.user_signin_signin_button);
		// An empty account is refused before any request is made, so the toast is checked at once.
		assertEquals("请输入用户账号！", toast());

		type(a, R.id.user_signin_account_edit, PHONE);
		type(a, R.id.user_signin_password_edit, "wrong99");
		click(a, R.id.user_signin_signin_button);
		// The account toast is still the latest one until the server answers, so the test waits
		// for it to change.
		await(() -> !"请输入用户账号！".equals(toast()));
		assertEquals("用户名或密码错误", toast());
		assertFalse(UserManager.isSignin(app));

		type(a, R.id.user_signin_password_edit, PASSWORD);
		click(a, R.id.user_signin_signin_button);
		await(a::isFinishing);
		assertTrue(UserManager.isSignin(app));
		assertEquals(PHONE, UserManager.getUserAccount(app));
		// A good sign-in stores both the account and the password.
		assertEquals(PASSWORD, UserManager.getPassword(app));
	}

	@Test
	public void signUpWithSmsVerification() throws Exception {
		UserSigninActivity signin = start(UserSigninActivity.class, "用户登录", null);
		click(signin, R.id.user_signin_signup_layout);
		// With SMS verification on, the sign-in screen finishes and hands over to the verify
		// screen.
		await(signin::isFinishing);
		UserVerifyActivity verify = follow(signin, UserVerifyActivity.class);

		type(verify, R.id.user_verify_phone_edit, "13900000002");
		click(verify, R.id.user_verify_getcode_button);
		await(() -> server.smsCode("13900000002") != null);
		type(verify, R.id.user_verify_code_edit, server.smsCode("13900000002"));
		click(verify, R.id.user_verify_next_button);
		await(verify::isFinishing);

		UserSignupActivity signup = follow(verify, UserSignupActivity.class);
		type(signup, R.id.user_signup_nickname_edit, "李四");
		type(signup, R.id.user_signup_password_edit, "pass123");
		// Mismatched passwords are refused on the spot; only the confirm field is then corrected.
		type(signup, R.id.user_signup_confirm_edit, "pass124");
		click(signup, R.id.user_signup_signup_button);
		assertEquals("两次输入的密码不一致！", toast());

		type(signup, R.id.user_signup_confirm_edit, "pass123");
		click(signup, R.id.user_signup_signup_button);
		await(signup::isFinishing);
		assertTrue(UserManager.isSignin(app));
		// A finished sign-up leaves the new number signed in as the account.
		assertEquals("13900000002", UserManager.getUserAccount(app));
	}

	@Test
	public void withoutSmsVerificationSignUpOpensDirectly() throws Exception {
		server.setSmsVerify(false);
		UserSigninActivity signin = start(UserSigninActivity.class, "用户登录", null);
		click(signin, R.id.user_signin_signup_layout);
		// peekNextStartedActivity leaves the intent queued, so the follow below can still take it.
		await(() -> shadowOf(signin).peekNextStartedActivity() != null);
		follow(signin, UserSignupActivity.class);
		// Without verification the sign-in screen opens sign-up directly and stays open.
		assertFalse(signin.isFinishing());
	}

	@Test
	public void signUpWithoutVerificationSendsTheCorrectedPhone() throws Exception {
		UserSignupActivity signup = start(UserSignupActivity.class, "注册", null);
		type(signup, R.id.user_signup_nickname_edit, "王五");
		type(signup, R.id.user_signup_password_edit, "pass123");
		type(signup, R.id.user_signup_confirm_edit, "pass123");
		type(signup, R.id.user_signup_phone_edit, PHONE);
		// PHONE already has an account, so the screen stays open after the server replies.
		click(signup, R.id.user_signup_signup_button);
		settle();
		assertFalse(signup.isFinishing());
		type(signup, R.id.user_signup_phone_edit, "13900000003");
		click(signup, R.id.user_signup_signup_button);
		await(signup::isFinishing);
		assertEquals("13900000003", UserManager.getUserAccount(app));
	}

	@Test
	public void resetPasswordBySmsThenSignIn() throws Exception {
		UserFindActivity find = start(UserFindActivity.class, "密码重置", null);
		type(find, R.id.user_find_phone_edit, PHONE);
		click(find, R.id.user_find_getcode_button);
		await(() -> server.smsCode(PHONE) != null);
		type(find, R.id.user_find_code_edit, server.smsCode(PHONE));
		type(find, R.id.user_find_password_edit, "newpass1");
		type(find, R.id.user_find_confirm_edit, "newpass1");
		click(find, R.id.user_find_commit_button);
		await(() -> UserManager.isSignin(app));
		assertEquals("密码修改成功！", toast());
		// the new password is the one kept for the next automatic sign-in
		assertEquals("newpass1", UserManager.getPassword(app));

		UserManager.setUserSignin(app, false);
		// A fresh automatic sign-in succeeds, so the server takes the reset password.
		UserManager.autoSignin(app, null);
		await(() -> UserManager.isSignin(app));
	}

	@Test
	public void failedAutomaticSigninClearsTheAccountAndAsksToSignIn() throws Exception {
		signIn();
		UserManager.setUserSignin(app, false);
		// A password the server will reject makes the automatic sign-in fail.
		UserManager.setPassword(app, "stale12");
		UserVerifyActivity a = start(UserVerifyActivity.class, "注册", null);
		UserManager.autoSignin(a, null);
		await(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent intent = shadowOf(a).getNextStartedActivity();
		// The failure starts the sign-in action from the given activity and clears the stored
		// account to an empty string.
		assertEquals(app.getString(R.string.signin_action), intent.getAction());
		assertEquals("", UserManager.getUserAccount(app));
		assertFalse(UserManager.isSignin(app));
	}

	@Test
	public void signOutEndsTheSession() throws Exception {
		signIn();
		UserManager.userSignout(app);
		assertFalse(UserManager.isSignin(app));
		// Lets the sign-out finish before the next request is sent.
		settle();
		final AtomicReference<JSONObject> failure = new AtomicReference<>();
		CloudUtils.sendRequests(app, false, new JSONObject().put("request_type", 516),
				new JsonResultHandler() {
					@Override
					protected void onSuccess(int statusCode, JSONObject json) {
					}

					@Override
					protected void onFailure(int statusCode, JSONObject json) {
						failure.set(json);
					}
				});
		await(() -> failure.get() != null);
		// After sign-out the server answers a request of type 516 with the failure kind
		// SESSION_TIME_OUT.
		assertEquals("SESSION_TIME_OUT", failure.get().getString("kind"));
	}
}
