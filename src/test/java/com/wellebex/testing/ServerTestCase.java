/*
 * Base class for the screen tests. Before each test it starts a HospitalServer, points AppConfig's
 * host at its port and signs the user out; after each test it stops the server. Tests reach
 * screens with start or home, click with click, and take the next screen with follow or next.
 * Posted work, replies included, runs only while await or settle advance the main looper, so every
 * wait for a reply goes through one of them.
 */
package com.wellebex.testing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.wellebex.hospitalcloudclient.activity.MainActivity;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.utils.CloudUtils;

import com.wellebex.medclientengine.app.AppConfig;
import com.wellebex.medclientengine.manager.UserManager;
import com.wellebex.medutilities.CommonUtils;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.HospitalServer;

/**
 * Runs the app's screens under Robolectric against the server stand-in, started on a free port
 * for each test, with the app pointed at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestCase {

	/**
	 * These are the credentials signIn uses; InputRulesTest shows that this phone and this
	 * password both pass IsMobileNo's checks.
	 */
	protected static final String PHONE = "13800000001";
	protected static final String PASSWORD = "abc123";

	protected HospitalServer server;
	protected Application app;

	@Before
	public void startServer() throws Exception {
		// Port 0 is passed here, so every URL must be built with getPort, as the host set below
		// is.
		server = HospitalServer.start(0);
		app = RuntimeEnvironment.getApplication();
		AppConfig.init(app);
		AppConfig.setHost(app, "localhost:" + server.getPort());
		// Every test starts signed out, and signIn turns sign-in on.
		UserManager.setUserSignin(app, false);
	}

	@After
	public void stopServer() {
		// Runs after every test, pass or fail, so each test gets a server of its own.
		server.stop();
	}

	/** Runs the main looper, 100 ms of app time at a time, until the condition holds. */
	protected static void await(BooleanSupplier condition) {
		// The 10-second deadline is wall-clock time, while each round advances app time by 100 ms.
		// A condition that is already true returns at once, without running the looper.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			// Idling runs the tasks posted to the main looper within the next 100 ms of app time.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				// The real sleep gives work off the main thread time to finish, since idling the
				// looper does not wait for it.
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Lets the requests under way finish and their results arrive. */
	protected static void settle() {
		// Always runs 20 rounds with no condition: 2 s of app time and at least 200 ms of real
		// time. A reply slower than that is still pending when settle returns.
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	protected <T extends Activity> T start(Class<T> cls, String title, String data) throws Exception {
		// Uses module type 0 and no right-hand header text.
		return start(cls, 0, title, null, data);
	}

	/** Starts a screen as BaseActivity.openActivity does: header style and data as extras. */
	protected <T extends Activity> T start(Class<T> cls, int moduleType, String title, String rightText,
			String data) throws Exception {
		JSONObject style = new JSONObject();
		// makeHeaderStyle writes the header into style, which goes in the json extra; data may be
		// null.
		CommonUtils.makeHeaderStyle(moduleType, title, cls.getName(), "back", "返回", null, rightText, style);
		Intent intent = new Intent(app, cls).putExtra("json", style.toString()).putExtra("data", data);
		// setup takes the screen through create, start and resume and makes it visible.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Starts the screen that the given one opened last, which must be of the given class. */
	protected <T extends Activity> T follow(Activity from, Class<T> cls) {
		// getNextStartedActivity removes the intent it returns, so two follows on one screen take
		// its started intents in order.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started", intent);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	protected void signIn() {
		// Signs in through the app itself, then waits until the app counts the user as signed in,
		// failing after 10 s.
		UserManager.patientSignin(app, false, true, PHONE, PASSWORD, null);
		await(() -> UserManager.isSignin(app));
	}

	/**
	 * Sets the text directly, without key events.
	 */
	protected static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/** Clicks the view after a pause, so that no double-click guard drops the click. */
	protected static void click(Activity a, int id) {
		View v = a.findViewById(id);
		assertNotNull("no view", v);
		// The 600 ms of app time also runs whatever the screen has posted before the click.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		v.performClick();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The home screen, as the launcher starts it, once its first requests are answered. */
	protected static MainActivity home() {
		// The home screen gets settle's fixed two seconds of app time rather than a condition.
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle();
		return a;
	}

	/** Sends a request as the app does and waits for its successful reply. */
	protected JSONObject request(String json) {
		// A one-slot array lets the anonymous handler hand the reply out. Only onSuccess fills it,
		// so a failed request ends in await's timeout.
		final JSONObject[] reply = new JSONObject[1];
		try {
			CloudUtils.sendRequests(app, false, new JSONObject(json), new JsonResultHandler() {
				@Override
				protected void onSuccess(int statusCode, JSONObject j) {
					reply[0] = j;
				}
			});
		} catch (JSONException e) {
			throw new AssertionError(e);
		}
		await(() -> reply[0] != null);
		return reply[0];
	}

	/** The screen the given one opens once its request is answered. */
	protected <T extends Activity> T next(Activity from, Class<T> cls) {
		// peekNextStartedActivity leaves the intent queued, so follow can take it.
		await(() -> shadowOf(from).peekNextStartedActivity() != null);
		return follow(from, cls);
	}

	/** The first text view under the screen whose text starts with the prefix. */
	protected static TextView text(Activity a, String prefix) {
		return text(a.getWindow().getDecorView(), prefix);
	}

	protected static TextView text(View v, String prefix) {
		// Checks the view itself before its children, walking depth first, so the first match in
		// layout order wins; an empty prefix matches the first TextView found.
		if (v instanceof TextView && ((TextView) v).getText().toString().startsWith(prefix)) {
			return (TextView) v;
		}
		// A view that is not a group skips the loop, and null comes back when nothing matches.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			TextView t = text(((ViewGroup) v).getChildAt(i), prefix);
			if (t != null) {
				return t;
			}
		}
		return null;
	}

	/** The text of a view in a list row. */
	protected static String text(AbsListView list, int position, int id) {
		// Builds a fresh row for the position, so the result does not depend on which rows the
		// list has laid out.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	/** The texts of the views, space separated. */
	protected static String shown(Activity a, int... ids) {
		return shown(a.getWindow().getDecorView(), ids);
	}

	/**
	 * Joins the texts in the order given; for example, two views reading A and B give "A B". Each
	 * id must name a TextView under root.
	 */
	protected static String shown(View root, int... ids) {
		StringBuilder sb = new StringBuilder();
		for (int id : ids) {
			sb.append(sb.length() == 0 ? "" : " ").append(((TextView) root.findViewById(id)).getText());
		}
		return sb.toString();
	}

	/** The doctors the seeded account follows, as the stand-in holds them. */
	protected String follows() {
		// Returns the follows array of the first account in the server's data, as JSON text.
		return server.data().getAsJsonArray("accounts").get(0).getAsJsonObject().get("follows").toString();
	}
}
