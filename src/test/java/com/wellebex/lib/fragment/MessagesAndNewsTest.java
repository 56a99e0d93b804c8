/*
 * Drives the message, news and exam-article screens end to end under Robolectric against the
 * HospitalServer that ServerTestCase starts, and asserts on views, toasts, dialogs, broadcasts and
 * stored data. Each test starts a screen with home or start, moves on with tap or click, and takes
 * the screen that click opened with follow. It waits with await for replies that reach the app
 * through the main looper. Tests that pull pushes must call signIn first. The others edit
 * server.data() or AppConfig before the screen that reads them starts.
 */
package com.wellebex.lib.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.wellebex.hospitalcloudclient.activity.MainActivity;
import com.wellebex.lib.R;
import com.wellebex.lib.activity.DynamicMessageActivity;
import com.wellebex.lib.activity.tj.TjEnterActivity;
import com.wellebex.lib.push.PushDetailActivity;
import com.wellebex.medclientengine.app.AppConfig;
import com.wellebex.medclientengine.manager.DBManager;
import com.wellebex.medclientuikit.activity.media.MediaArticleDetail;
import com.wellebex.medclientuikit.activity.media.MediaArticleList;
import com.wellebex.medclientuikit.fragment.media.HtmlMediaFragment;
import com.wellebex.medclientuikit.fragment.media.TextMediaFragment;
import com.wellebex.medclientuikit.listview.PullToRefreshListView;
import com.wellebex.medclientuikit.utils.ToolUtils;
import com.wellebex.testing.ServerTestCase;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Push messages, hospital news and the physical-exam articles, through the screens against the server stand-in. */
public class MessagesAndNewsTest extends ServerTestCase {

	/** A pull down from the top of the list. */
	private static void pull(View v) {
		// All four events share t as their down time and are 50 ms apart in event time: DOWN at y
		// 10, MOVE at y 100 and then 400, and UP at y 400, since Math.min(3, 2) reuses the last y.
		// That makes a 390-pixel drag down at x 100.
		long t = SystemClock.uptimeMillis();
		int[] ys = {10, 100, 400};
		for (int i = 0; i < 4; i++) {
			MotionEvent e = MotionEvent.obtain(t, t + i * 50, i == 0 ? MotionEvent.ACTION_DOWN
					: i == 3 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, 100, ys[Math.min(i, 2)], 0);
			// Each event goes to the given view itself, which in these tests is the
			// PullToRefreshListView, so the pull view sees the whole gesture from the top.
			v.dispatchTouchEvent(e);
		}
	}

	/**
	 * Builds a fresh view for position i, with no view to recycle, and joins the texts of the
	 * given ids with "|". For example, title then date gives "title|date". Every id must name a
	 * TextView in that row, or the lookup or the cast fails.
	 */
	private static String row(ListView list, int i, int... ids) {
		View v = list.getAdapter().getView(i, null, list);
		StringBuilder s = new StringBuilder();
		for (int id : ids) {
			s.append(s.length() == 0 ? "" : "|").append(((TextView) v.findViewById(id)).getText());
		}
		return s.toString();
	}

	/** Hands the last message count broadcast to the home screen's receiver with the screen as context, as Android does and Robolectric does not. */
	private boolean badgeShown(MainActivity home) {
		// The shadow keeps every broadcast the app sent, in order. Taking the last one throws when
		// nothing was sent, and get(0) takes the first receiver registered for it.
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		Intent last = sent.get(sent.size() - 1);
		shadowOf(app).getReceiversForIntent(last).get(0).onReceive(home, last);
		// Only VISIBLE counts as shown; GONE and INVISIBLE both give false.
		return home.findViewById(R.id.mui_msg_badge).getVisibility() == View.VISIBLE;
	}

	/** Clicks a home screen view; a first call lets no earlier test's click make the guard drop this one. */
	private static void tap(Activity a, int id) {
		// The result is ignored, because only the call's effect on the guard matters; click then
		// adds its own pause.
		ToolUtils.isFastDoubleClick();
		click(a, id);
	}

	/**
	 * This is null until a fragment is attached to that container, which is why the detail tests
	 * await a non-null result first.
	 */
	private static Fragment fragment(FragmentActivity a, int container) {
		return a.getSupportFragmentManager().findFragmentById(container);
	}

	@Test
	public void pullFetchesPushesThatATapReadsAndALongPressDeletes() throws Exception {
		// Pushes reach only a signed-in user; the signed-out test below shows that a pull
		// otherwise ends with the server's timeout message.
		signIn();
		// Stores the same latest-news time that opening the news list stores in
		// hospitalNewsListsArticlesClearsTheFlagAndShares. As a result, the news entry here shows
		// no new marker, unlike in that test.
		AppConfig.setHospitalDynamicNewData(app, "2024-05-20 09:00:00");
		MainActivity home = home();
		// No unread count has been broadcast yet, so the home badge starts hidden.
		assertEquals(View.GONE, home.findViewById(R.id.mui_msg_badge).getVisibility());
		tap(home, R.id.mui_messages);
		DynamicMessageActivity a = follow(home, DynamicMessageActivity.class);
		assertEquals(View.INVISIBLE, a.findViewById(R.id.dynamic_news_new).getVisibility());
		PullToRefreshListView pull = (PullToRefreshListView) a.findViewById(R.id.push_list_listview);
		ListView list = pull.getRefreshableView();
		// The pull starts a fetch, and await keeps running the main looper until the toast reports
		// two new messages.
		pull(pull);
		await(() -> "2条新消息！".equals(toast()));
		// The fetch broadcasts the unread count, and the home receiver shows the badge for it.
		assertTrue(badgeShown(home));
		assertEquals(2, list.getAdapter().getCount());
		// startsWith pins the date but not the time of day that the row shows.
		assertTrue(row(list, 0, R.id.item_push_list_title_text, R.id.item_push_list_date_text).startsWith("就诊提醒|2024-05-20 "));
		// The second push is still unread, so its row carries the new marker.
		assertEquals(View.VISIBLE, list.getAdapter().getView(1, null, list).findViewById(R.id.item_push_list_new_image).getVisibility());

		// No view is passed, only position 0 and id 0. The click both marks the row read and
		// starts the detail screen.
		list.performItemClick(null, 0, 0);
		assertEquals(View.INVISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.item_push_list_new_image).getVisibility());
		// A push with text content opens PushDetailActivity, with the text shown in the fragment
		// in frame_message.
		PushDetailActivity text = follow(a, PushDetailActivity.class);
		View page = fragment(text, R.id.frame_message).getView();
		assertEquals("欢迎使用示例市第一人民医院客户端，预约成功后请按时就诊。",
				((TextView) page.findViewById(R.id.text_detail_content)).getText().toString());

		// The second push opens the same screen but with a WebView, which loads an article page
		// from the test server's port.
		list.performItemClick(null, 1, 1);
		PushDetailActivity web = follow(a, PushDetailActivity.class);
		WebView view = (WebView) fragment(web, R.id.frame_message).getView();
		assertEquals("http://localhost:" + server.getPort() + "/pages/article/501", shadowOf(view).getLastLoadedUrl());
		// With both pushes read, the last count broadcast no longer shows the badge.
		assertFalse(badgeShown(home));

		// A second pull, made after both pushes were fetched, gets the no-new-messages toast.
		pull(pull);
		await(() -> "没有新消息！".equals(toast()));

		// The long-click listener is called directly for row 0, with a null view.
		AdapterView.OnItemLongClickListener longClick = list.getOnItemLongClickListener();
		longClick.onItemLongClick(list, null, 0, 0);
		// The latest dialog must be the delete confirmation, and its positive button confirms the
		// delete.
		AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("删除这条消息？", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The count is awaited rather than read at once. The database check then shows that the
		// row is gone from storage and not only from the adapter.
		await(() -> list.getAdapter().getCount() == 1);
		assertEquals(1, DBManager.getInstance().queryMsgPushData(app).size());
	}

	@Test
	public void aQueueCallPushIsListedWithItsDepartmentAndNumber() throws Exception {
		signIn();
		// Adds a third push, of task type 4, to the server's list before the pull. Its msgContent
		// is a JSON string of its own, and the row builds its text from the department and queue
		// number in it.
		JsonObject call = new JsonObject();
		call.addProperty("psTempId", 9);
		call.addProperty("taskType", 4);
		call.addProperty("msgContent", "{\"department\":\"心血管内科\",\"queueNum\":12}");
		call.addProperty("time", 1716170000000L);
		server.data().getAsJsonArray("pushes").add(call);
		// The screen is started directly with a title and no data, not from the home screen.
		DynamicMessageActivity a = start(DynamicMessageActivity.class, "动态消息", null);
		PullToRefreshListView pull = (PullToRefreshListView) a.findViewById(R.id.push_list_listview);
		pull(pull);
		await(() -> "3条新消息！".equals(toast()));
		// Row 2 is the added push, after the two that were already there. Its content line comes
		// from the department and number in msgContent.
		assertEquals("就诊叫号提醒通知|您预约的心血管内科已经到第12号",
				row(pull.getRefreshableView(), 2, R.id.item_push_list_title_text, R.id.item_push_list_content_text));
	}

	@Test
	public void aPullWhenSignedOutEndsWithTheServersMessage() throws Exception {
		// There is no signIn here: startServer leaves the user signed out.
		DynamicMessageActivity a = start(DynamicMessageActivity.class, "动态消息", null);
		PullToRefreshListView pull = (PullToRefreshListView) a.findViewById(R.id.push_list_listview);
		pull(pull);
		// The server refuses the fetch, and its message is shown as the toast.
		await(() -> "登录已超时，请重新登录".equals(toast()));
		// The pull view's first child is hidden again once the failed refresh ends.
		assertEquals(View.GONE, pull.getChildAt(0).getVisibility());
	}

	@Test
	public void hospitalNewsListsArticlesClearsTheFlagAndShares() throws Exception {
		// Removes imageUrl from the article at index 1 of category 16, so the list holds one
		// article without an image.
		server.data().getAsJsonObject("media").getAsJsonObject("16").getAsJsonArray("items").get(1).getAsJsonObject().remove("imageUrl");
		MainActivity home = home();
		tap(home, R.id.mui_messages);
		DynamicMessageActivity a = follow(home, DynamicMessageActivity.class);
		// Nothing in this test stores a latest-news time, so the news entry shows its new marker.
		assertEquals(View.VISIBLE, a.findViewById(R.id.dynamic_news_new).getVisibility());
		click(a, R.id.dynamic_news);
		MediaArticleList news = follow(a, MediaArticleList.class);
		ListView list = (ListView) news.findViewById(R.id.mediaarticle_list_listview);
		// Awaiting the adapter waits for the article reply before the rows are counted.
		await(() -> list.getAdapter() != null);
		assertEquals(3, list.getAdapter().getCount());
		// Row 2 joins time, title and summary, and the time is shown to the minute.
		assertEquals("2024-05-20 09:00|我院开通互联网预约挂号服务|即日起，患者可通过手机客户端预约未来15天的专家号。",
				row(list, 2, R.id.item_hospitalnewslist_time, R.id.item_hospitalnewslist_title, R.id.item_hospitalnewslist_summary));
		// The row for position 2 has an image, so its image view is shown.
		View withImage = list.getAdapter().getView(2, null, list);
		assertEquals(View.VISIBLE, withImage.findViewById(R.id.item_hospitalnewslist_image).getVisibility());
		// a row recycled for an article without an image hides the last one's
		assertEquals(View.GONE, list.getAdapter().getView(1, withImage, list).findViewById(R.id.item_hospitalnewslist_image).getVisibility());
		// Loading the list clears the new flag to 0 and stores the latest article time, the same
		// value the push test stores up front.
		assertEquals(0, AppConfig.getHosDynamicIsNew(app));
		assertEquals("2024-05-20 09:00:00", AppConfig.getHospitalDynamicNewData(app));

		// Opens that article, and the detail screen holds an HtmlMediaFragment whose WebView
		// received the article through loadDataWithBaseURL.
		list.performItemClick(null, 2, 2);
		MediaArticleDetail detail = follow(news, MediaArticleDetail.class);
		await(() -> fragment(detail, R.id.mediaarticle_detail_container) != null);
		HtmlMediaFragment html = (HtmlMediaFragment) fragment(detail, R.id.mediaarticle_detail_container);
		assertTrue(shadowOf((WebView) html.getView()).getLastLoadDataWithBaseURL().data.contains("即日起"));

		// The header's right button shares. UMSocialService.openShare shows an AlertDialog with
		// the share text, so the test checks its message for the bracketed title and a share link
		// on the test server.
		click(detail, R.id.uikit_header_right);
		await(() -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
				.contains("，分享【我院开通互联网预约挂号服务】http://localhost:" + server.getPort() + "/pages/share/"));
	}

	@Test
	public void anotherCategoryListsItsOwnAndATextArticleOpensInTheTextFragment() throws Exception {
		AppConfig.setWXId(app, "wx0001");
		// The data extra names category 17, in the same form the home tile passes category 16 in
		// the exam test.
		MediaArticleList list = start(MediaArticleList.class, "产后康复", "{\"media_name\":17}");
		ListView rows = (ListView) list.findViewById(R.id.mediaarticle_list_listview);
		await(() -> rows.getAdapter() != null);
		// Rows of this category fill the views with the 2 suffix, not the ones the news rows use.
		assertEquals("产后盆底康复知多少|产后42天是盆底康复的黄金时期。",
				row(rows, 0, R.id.item_hospitalnewslist_title2, R.id.item_hospitalnewslist_summary2));
		rows.performItemClick(null, 0, 0);
		MediaArticleDetail detail = follow(list, MediaArticleDetail.class);
		await(() -> fragment(detail, R.id.mediaarticle_detail_container) != null);
		// A text article opens in a TextMediaFragment rather than the HTML one.
		TextMediaFragment text = (TextMediaFragment) fragment(detail, R.id.mediaarticle_detail_container);
		assertEquals("产后42天复查时建议进行盆底功能评估，并在医生指导下进行康复训练。",
				((TextView) text.getView().findViewById(R.id.text_detail_content)).getText().toString());
	}

	@Test
	public void examArticlesFillTheGridAndOpenTheirDetail() throws Exception {
		MainActivity home = home();
		((ViewPager) home.findViewById(R.id.mui_modules)).setCurrentItem(1);
		tap(home, R.id.main_tile_news);
		// getNextStartedActivity takes this intent off the queue, so the follow below gets the
		// exam screen that the second tap started.
		Intent news = shadowOf(home).getNextStartedActivity();
		assertEquals(MediaArticleList.class.getName(), news.getComponent().getClassName());
		// The news tile opens the same list as the news entry, category 16, through the data
		// extra.
		assertEquals("{\"media_name\":16}", news.getStringExtra("data"));
		tap(home, R.id.main_tile_tj);
		TjEnterActivity tj = follow(home, TjEnterActivity.class);
		GridView grid = (GridView) tj.findViewById(R.id.knowledge_grid);
		await(() -> grid.getAdapter() != null);
		// The grid holds six cells once the articles arrive.
		assertEquals(6, grid.getAdapter().getCount());
		View cell = grid.getAdapter().getView(1, null, grid);
		assertEquals("中老年体检套餐", ((TextView) cell.findViewById(R.id.knowledge_textview)).getText().toString());
		// Cell 4 hides its text view, unlike cell 1.
		assertEquals(View.GONE, grid.getAdapter().getView(4, null, grid).findViewById(R.id.knowledge_textview).getVisibility());
		// The click opens MediaArticleDetail, and the test then waits for the HTML fragment in
		// particular, not just any fragment.
		grid.performItemClick(null, 2, 2);
		MediaArticleDetail detail = follow(tj, MediaArticleDetail.class);
		await(() -> fragment(detail, R.id.mediaarticle_detail_container) instanceof HtmlMediaFragment);
	}
}
