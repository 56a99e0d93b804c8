/*
 * Drives the feedback and friend-invite screens end to end: each test starts an activity through
 * the base-class helpers, acts on its views, and checks the visible result together with what the
 * server recorded or returned.
 */
package com.wellebex.lib.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.ImageView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.wellebex.lib.R;
import com.wellebex.testing.ServerTestCase;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class FeedbackAndInviteTest extends ServerTestCase {

	@Test
	public void feedbackNeedsContentAndReachesTheServer() throws Exception {
		FeedbackActivity a = start(FeedbackActivity.class, "建议反馈", null);
		// Submitting before any content is typed must be refused with a toast, and nothing is
		// sent.
		click(a, R.id.feedback_submit_button);
		assertEquals("请填写您的意见！", toast());

		type(a, R.id.feedback_content_edit, "挂号流程很方便");
		type(a, R.id.feedback_email_edit, "me@example.cn");
		// Ticking this box is what makes the stored record carry tohospital "1" while tocloud
		// stays "0".
		click(a, R.id.feedback_to_wellebex_check);
		click(a, R.id.feedback_submit_button);
		await(a::isFinishing);
		assertEquals("发送成功", toast());
		JsonArray feedback = server.data().getAsJsonArray("feedback");
		assertEquals(1, feedback.size());
		JsonObject stored = feedback.get(0).getAsJsonObject();
		assertEquals("挂号流程很方便", stored.get("content").getAsString());
		assertEquals("me@example.cn", stored.get("email").getAsString());
		assertEquals("1", stored.get("tohospital").getAsString());
		assertEquals("0", stored.get("tocloud").getAsString());
	}

	@Test
	public void inviteShowsTheCodeAndSharesTheLink() throws Exception {
		// The invite page is fed the server's own reply, so the link checked in the share text is
		// the one the server handed out.
		JSONObject reply = request("{\"request_type\":263,\"request_entity\":{\"versionType\":\"0\"}}");
		String link = reply.getString("url");
		FriendsActivity a = start(FriendsActivity.class, "好友分享", reply.put("appId", "wx").toString());
		ImageView code = (ImageView) a.findViewById(R.id.friends_code_image);
		// The code image is drawn some time after the activity starts, so the test waits for a
		// drawable before it shares.
		await(() -> code.getDrawable() != null);

		click(a, R.id.friend_send_invitation_text);
		ShadowAlertDialog share = org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertNotNull(share);
		String text = share.getMessage().toString();
		assertTrue(text, text.contains("你也来试试吧") && text.contains(link));
	}
}
