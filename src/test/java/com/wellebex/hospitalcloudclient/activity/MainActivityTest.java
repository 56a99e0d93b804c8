/*
 * Drives MainActivity and the screens it opens under Robolectric, against a test server whose JSON
 * data a test edits through server.data() before it builds the screen with home(). Clicks go
 * through tap, which waits out the shared ToolUtils guard; started checks the next started
 * activity and removes it from the queue, and dialogs are read through ShadowAlertDialog.
 * AppConfig and UserManager state, together with the server data, decide which badge, profile and
 * dialog a test sees.
 */
package com.wellebex.hospitalcloudclient.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.wellebex.hospitalcloudclient.scyy.R;
import com.wellebex.lib.activity.AboutActivity;
import com.wellebex.lib.activity.BannerActivity;
import com.wellebex.lib.activity.DynamicMessageActivity;
import com.wellebex.lib.activity.FeedbackActivity;
import com.wellebex.lib.activity.FriendsActivity;
import com.wellebex.lib.activity.SearchActivity_new;
import com.wellebex.lib.activity.SetHostActivity;
import com.wellebex.lib.activity.StartActivity;
import com.wellebex.lib.activity.StatementActivity;
import com.wellebex.lib.activity.user.ModifyActivity;
import com.wellebex.lib.activity.user.UserSigninActivity;
import com.wellebex.medclientengine.app.AppConfig;
import com.wellebex.medclientengine.manager.UserManager;
import com.wellebex.medclientuikit.receiver.ToolbarReceiver;
import com.wellebex.medclientuikit.ui.dialog.UpgradeDialog;
import com.wellebex.medclientuikit.utils.ToolUtils;
import com.wellebex.testing.ServerTestCase;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import server.HospitalServer;

public class MainActivityTest extends ServerTestCase {

	/** Taps after a pause; a first call lets no earlier test's tap make the guard drop this one. */
	private static void tap(Runnable r) {
		// Advancing the main looper 600 ms also advances SystemClock.uptimeMillis under
		// Robolectric, so the tap lands outside the 500 ms window that the call above opened.
		ToolUtils.isFastDoubleClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		r.run();
	}

	private static void drawer(MainActivity a, String item) {
		ListView list = (ListView) a.findViewById(R.id.mui_leftdrawer);
		// The position is the label's index in the drawer's string array, and the same index is
		// passed as the id.
		int position = Arrays.asList(a.getResources().getStringArray(R.array.mui_leftdrawer_items)).indexOf(item);
		tap(() -> list.performItemClick(null, position, position));
	}

	private static Intent started(Activity a, Class<?> cls) {
		// peek leaves the intent queued; after the class check getNext removes it, so the next
		// call sees the following start.
		await(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent intent = shadowOf(a).peekNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return shadowOf(a).getNextStartedActivity();
	}

	private static boolean isRes(Activity a, Drawable d, int id) {
		// Drawables from the same resource share a ConstantState, so the comparison tells whether
		// a view still shows that resource.
		return d.getConstantState() == a.getResources().getDrawable(id).getConstantState();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void startShowsDefaultBannersUntilTheServerHasSomeAndTheSignedOutProfile() throws Exception {
		// The served banners are set aside and replaced by an empty array, so the first screen
		// gets none from the server.
		JsonArray served = server.data().getAsJsonArray("banners");
		server.data().add("banners", new JsonArray());
		MainActivity a = home();
		ViewPager banners = (ViewPager) a.findViewById(R.id.mui_banner_imageswitcher);
		// With no served banners, the pager and its indicator both hold four entries, and the
		// first page shows R.drawable.mui_banner.
		assertEquals(4, banners.getAdapter().getCount());
		assertEquals(4, ((ViewGroup) a.findViewById(R.id.mui_banner_indicator)).getChildCount());
		assertTrue(isRes(a, ((ImageView) banners.getChildAt(0)).getDrawable(), R.drawable.mui_banner));

		// Once the data is restored, a second screen swaps out the bundled image when the served
		// one loads, and stores the fourth banner's image url under ggimageurl3.
		server.data().add("banners", served);
		MainActivity b = home();
		ViewPager servedBanners = (ViewPager) b.findViewById(R.id.mui_banner_imageswitcher);
		await(() -> !isRes(b, ((ImageView) servedBanners.getChildAt(0)).getDrawable(), R.drawable.mui_banner));
		assertTrue(b.getSharedPreferences("ggurl", Context.MODE_PRIVATE).getString("ggimageurl3", "").endsWith("/images/banner-4.png"));

		// These checks use the first screen: two module pages with matching indicators, and the
		// signed-out profile tile.
		assertEquals(2, ((ViewPager) a.findViewById(R.id.mui_modules)).getAdapter().getCount());
		assertEquals(2, ((ViewGroup) a.findViewById(R.id.mui_module_indicator)).getChildCount());
		assertEquals("个人中心", text(a, R.id.mui_profile_text));
		assertTrue(isRes(a, a.findViewById(R.id.mui_profile_image).getBackground(), R.drawable.ic_mui_profile));
		// no hospital news seen yet: the news counts as new
		assertEquals(View.VISIBLE, a.findViewById(R.id.mui_msg_badge).getVisibility());
		assertEquals("菜单", text(a, R.id.uikit_header_left));
		assertEquals("搜索", text(a, R.id.uikit_header_right));
	}

	@Test
	public void automaticSignInShowsNicknameAndCircledAvatar() throws Exception {
		signIn();
		// The flag is cleared after signIn(), so the screen itself has to set it again, as the
		// last assertion checks.
		UserManager.setUserSignin(app, false);
		MainActivity a = home();
		await(() -> "张三".equals(text(a, R.id.mui_profile_text)));
		View avatar = a.findViewById(R.id.mui_profile_image);
		// The avatar arrives as a BitmapDrawable background, unlike the resource icon shown when
		// signed out.
		await(() -> avatar.getBackground() instanceof BitmapDrawable);
		assertTrue(UserManager.isSignin(app));
	}

	@Test
	public void badgeHidesSeenNewsAndShowsBroadcastMessages() throws Exception {
		// With a last-seen news time stored, the badge starts hidden, unlike in the first test,
		// where none is stored.
		AppConfig.setHospitalDynamicNewData(app, "2024-05-20 09:00:00");
		MainActivity a = home();
		View badge = a.findViewById(R.id.mui_msg_badge);
		assertEquals(View.GONE, badge.getVisibility());
		// Android hands a receiver the screen that registered it; Robolectric does not, so the test does
		Intent messages = new Intent(ToolbarReceiver.getAction(a)).putExtra("data", "{\"count\":2}");
		// Exactly one receiver must be registered for the toolbar action.
		List<BroadcastReceiver> receivers = shadowOf(app).getReceiversForIntent(messages);
		assertEquals(1, receivers.size());
		receivers.get(0).onReceive(a, messages);
		assertEquals(View.VISIBLE, badge.getVisibility());

		// no news at all: nothing is newer than the news seen
		server.data().getAsJsonObject("media").getAsJsonObject("16").add("items", new JsonArray());
		// The flag is set to 1, and a fresh screen must reset it to 0 when the news list is empty.
		AppConfig.setHosDynamicIsNew(app, 1);
		home();
		assertEquals(0, AppConfig.getHosDynamicIsNew(app));
	}

	@Test
	public void drawerItemsOpenTheirScreens() throws Exception {
		MainActivity a = home();
		// Each label must start its own activity; started consumes the intent, so the next check
		// sees only the next start.
		drawer(a, "建议反馈");
		started(a, FeedbackActivity.class);
		drawer(a, "关于我们");
		started(a, AboutActivity.class);
		drawer(a, "免责声明");
		started(a, StatementActivity.class);
		drawer(a, "分享到");
		started(a, FriendsActivity.class);

		drawer(a, "设置");
		Intent settings = started(a, StartActivity.class);
		// Settings reuse StartActivity with the HMC_MORE extra; a screen built from that intent
		// shows the settings title and the more panel, not the personal one.
		assertEquals("HMC_MORE", settings.getStringExtra("SelectFragment"));
		StartActivity more = Robolectric.buildActivity(StartActivity.class, settings).setup().get();
		assertEquals("设置", text(more, R.id.uikit_header_title));
		assertEquals(View.GONE, more.findViewById(R.id.start_my).getVisibility());
		assertTrue(more.findViewById(R.id.start_more).isShown());

		drawer(a, "设置服务器");
		SetHostActivity host = follow(a, SetHostActivity.class);
		assertEquals("localhost:" + server.getPort(), text(host, R.id.set_host_edit));
		// A second server, with curUpVersion set to 1 in its version settings, becomes the host;
		// finally stops it even when an assertion fails.
		HospitalServer other = HospitalServer.start(0);
		try {
			other.data().getAsJsonObject("settings").getAsJsonObject("version").addProperty("curUpVersion", 1);
			// The typed address starts with a space, and saving must still finish the screen.
			type(host, R.id.set_host_edit, " localhost:" + other.getPort());
			click(host, R.id.set_host_save);
			assertTrue(host.isFinishing());
			// the other server has nothing newer
			drawer(a, "软件升级");
			await(() -> "客户端已经是最新版本！".equals(toast()));
		} finally {
			other.stop();
		}
	}

	@Test
	public void upgradeIsOfferedOnceAtStartAndOnRequestAndTheHotlineDials() throws Exception {
		MainActivity a = home();
		// Building the screen offers an UpgradeDialog at once, and its positive button must start
		// a view intent for the download page.
		AlertDialog offered = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(offered instanceof UpgradeDialog);
		offered.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Dialog buttons deliver their clicks through a handler message, so the looper is idled
		// before the started intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent browser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertTrue(browser.getDataString().endsWith("/pages/download"));

		// A second screen must not offer the dialog again: the latest dialog is still the first
		// one.
		home();
		assertTrue(offered == ShadowAlertDialog.getLatestAlertDialog());
		// Asking from the drawer offers a new dialog even though one was offered before.
		drawer(a, "软件升级");
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != offered);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof UpgradeDialog);

		// With CALL_PHONE granted, the hotline item opens MakeCallDialog with the number, and its
		// positive button places an ACTION_CALL to a tel: URI of that number.
		shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
		drawer(a, "热线电话");
		AlertDialog call = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(call instanceof MakeCallDialog);
		assertEquals("028-87654321", shadowOf(call).getMessage().toString());
		call.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent dial = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:028-87654321", dial.getDataString());
	}

	@Test
	public void searchAndTheProfileTileWithItsPersonalData() throws Exception {
		MainActivity a = home();
		// The header's right button, the messages tile and, while signed out, the profile tile
		// each start their own activity.
		tap(() -> a.findViewById(R.id.uikit_header_right).performClick());
		started(a, SearchActivity_new.class);
		tap(() -> a.findViewById(R.id.mui_messages).performClick());
		started(a, DynamicMessageActivity.class);
		tap(() -> a.findViewById(R.id.mui_profile).performClick());
		started(a, UserSigninActivity.class);

		// Once signed in, the profile tile opens StartActivity on its HMC_MY page instead, and
		// that page loads the nickname.
		signIn();
		tap(() -> a.findViewById(R.id.mui_profile).performClick());
		Intent my = started(a, StartActivity.class);
		assertEquals("HMC_MY", my.getStringExtra("SelectFragment"));
		StartActivity s = Robolectric.buildActivity(StartActivity.class, my).setup().get();
		await(() -> "昵称：张三".equals(text(s, R.id.start_my_nickname)));

		click(s, R.id.start_my_address);
		// The address row starts ModifyActivity for a result; the test builds that screen from the
		// same intent and hands its result back by hand.
		ShadowActivity.IntentForResult edit = shadowOf(s).getNextStartedActivityForResult();
		ModifyActivity m = Robolectric.buildActivity(ModifyActivity.class, edit.intent).setup().get();
		type(m, R.id.modify_content_edit, "示例市高新区天府大道1号");
		click(m, R.id.uikit_header_right);
		// The personal page must save the edited address to the server, keep the nickname and show
		// the new address.
		shadowOf(s).receiveResult(edit.intent, shadowOf(m).getResultCode(), shadowOf(m).getResultIntent());
		await(() -> "保存成功".equals(toast()));
		JsonObject account = server.data().getAsJsonArray("accounts").get(0).getAsJsonObject();
		assertEquals("示例市高新区天府大道1号", account.get("address").getAsString());
		assertEquals("张三", account.get("nickname").getAsString());
		assertEquals("地址：示例市高新区天府大道1号", text(s, R.id.start_my_address));

		// Signing out from the more tab clears the sign-in flag and closes the screen.
		click(s, R.id.start_tab_more);
		click(s, R.id.start_more_signout);
		assertFalse(UserManager.isSignin(app));
		assertTrue(s.isFinishing());
	}

	@Test
	public void bannerWithLinkOpensItsPageWhichSharesThroughTheServer() throws Exception {
		MainActivity a = home();
		ViewPager banners = (ViewPager) a.findViewById(R.id.mui_banner_imageswitcher);
		// The first banner's link is stored in preferences under ggurl0, so the test reads it
		// there before the tap.
		String link = a.getSharedPreferences("ggurl", Context.MODE_PRIVATE).getString("ggurl0", null);
		assertTrue(link.endsWith("/pages/ad-booking"));
		banners.getChildAt(0).performClick();
		BannerActivity b = follow(a, BannerActivity.class);
		// BannerActivity receives the link wrapped in a JSON object under the "link" extra.
		assertEquals(link, new JSONObject(b.getIntent().getStringExtra("link")).getString("link"));

		click(b, R.id.sharemsglayout);
		// Sharing creates a record on the server; the record must point to the banner link, and
		// the dialog's text must hold the share path with the record's id.
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString().equals("分享到"));
		String text = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		JsonObject share = server.data().getAsJsonArray("shares").get(0).getAsJsonObject();
		assertEquals(link, share.get("resUrl").getAsString());
		assertTrue(text, text.contains("/pages/share/" + share.get("id").getAsString()));
	}

	@Test
	public void backTwiceWithinTwoSecondsMovesTheTaskToTheBack() throws Exception {
		MainActivity a = home();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back press only shows the hint toast; the second, sent at once, falls inside
		// the window and moves the task to the back.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("再按一次返回桌面", toast());
		assertFalse(shadowOf(a).isTaskMovedToBack());
		a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(shadowOf(a).isTaskMovedToBack());
	}
}
