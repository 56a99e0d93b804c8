/*
 * A base screen. onCreate reads the header style from the "json" extra, or builds a default one,
 * adds the "data" extra to it, and sets up the header buttons. It then passes that one object to
 * renderContentView. Subclasses put content into the frame with addMainView and override the
 * button click methods. Screens open each other through openActivity, which takes the target from
 * the style's "class" key. addMask shows first-run guide images and remembers, per screen class,
 * that they have been seen.
 */
package com.wellebex.medclientuikit.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellebex.medclientuikit.R;
import com.wellebex.medutilities.CommonUtils;
import com.wellebex.medutilities.JsonUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A screen with the app's header (left button, title, right button) above its content. Screens
 * open each other with a header style made by makeStyle, passed as the "json" extra, and their
 * data as the "data" extra; both reach renderContentView as one JSON object.
 */
public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener {

	/**
	 * Gives anonymous listeners in subclasses a typed reference to the screen.
	 */
	protected BaseActivity mThis = this;
	/**
	 * Read from "module_type"; getModuleMajorType uses only its low eight bits.
	 */
	protected int mModuleType;
	protected String mTitle;

	private Button mLeftButton;
	private Button mRightButton;
	private FrameLayout mContentView;

	public abstract void renderContentView(Bundle savedInstanceState, JSONObject json);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		JSONObject json = null;
		try {
			// Any exception, from a missing extra or from malformed text, falls back to the
			// default style below: no class, module 0, the screen's own title, a navdrawer icon
			// with "菜单" on the left, and the text "搜索" on the right.
			json = new JSONObject(getIntent().getStringExtra("json"));
		} catch (Exception e) {
			// started without a style, as the launcher starts the home screen
			json = styleOf(makeStyle(null, 0, String.valueOf(getTitle()),
					"uikit_header_navdrawer", "菜单", null, "搜索"));
		}
		String data = getIntent().getStringExtra("data");
		if (data != null) {
			// Stored as text, so renderContentView must parse "data" again itself. It also
			// replaces any "data" key already in the style.
			JsonUtils.put(json, "data", data);
		}
		mModuleType = JsonUtils.getInt(json, "module_type");
		mTitle = JsonUtils.getStr(json, "title");

		// The layout must be set before the findViewById calls that follow.
		setContentView(R.layout.uikit_activity_base);
		mContentView = (FrameLayout) findViewById(R.id.uikit_content);
		((TextView) findViewById(R.id.uikit_header_title)).setText(mTitle);
		mLeftButton = (Button) findViewById(R.id.uikit_header_left);
		setButton(mLeftButton, JsonUtils.getStr(json, "left_icon"), JsonUtils.getStr(json, "left_text"));
		mLeftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickLeftButton(v);
			}
		});
		mRightButton = (Button) findViewById(R.id.uikit_header_right);
		setRightButton(JsonUtils.getStr(json, "right_icon"), JsonUtils.getStr(json, "right_text"));
		mRightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickRightButton(v);
			}
		});
		// Called last, so the header is ready and subclasses can call setRightButton or
		// addMainView from inside it.
		renderContentView(savedInstanceState, json);
	}

	private static JSONObject styleOf(String style) {
		try {
			return new JSONObject(style);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Shows the button with the drawable named icon and the text; neither hides it. */
	private void setButton(Button button, String icon, String text) {
		// getIdentifier returns 0 for an unknown name, which then behaves like no icon.
		int iconId = TextUtils.isEmpty(icon) ? 0
				: getResources().getIdentifier(icon, "drawable", getPackageName());
		button.setText(text);
		button.setCompoundDrawablesWithIntrinsicBounds(iconId, 0, 0, 0);
		// INVISIBLE rather than GONE, so a button with neither icon nor text keeps its space in
		// the header. For example, a null icon with text "" hides the button, while "back" with
		// "返回" shows both.
		button.setVisibility(iconId == 0 && TextUtils.isEmpty(text) ? View.INVISIBLE : View.VISIBLE);
	}

	public void setRightButton(String icon, String text) {
		setButton(mRightButton, icon, text);
	}

	/** The header style of a screen as JSON text; cls is the screen to open, or null. */
	public String makeStyle(Class<?> cls, int moduleType, String title, String leftIcon,
			String leftText, String rightIcon, String rightText) {
		JSONObject json = new JSONObject();
		try {
			// Pass cls for any style meant for openActivity, because makeIntent reads the target
			// screen from the style's "class" key.
			CommonUtils.makeHeaderStyle(moduleType, title, cls == null ? null : cls.getName(),
					leftIcon, leftText, rightIcon, rightText, json);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return json.toString();
	}

	private Intent makeIntent(String style, String data, HashMap<String, String> extras) {
		Intent intent = new Intent();
		// Parses the style again only to find the class name, so text that is not JSON ends in an
		// IllegalStateException.
		intent.setClassName(this, JsonUtils.getStr(styleOf(style), "class"));
		intent.putExtra("json", style);
		// A null data is allowed; the opened screen's onCreate then adds no "data" key.
		intent.putExtra("data", data);
		if (extras != null) {
			// Extras are added last, so an extra named "json" or "data" would replace the style or
			// the data.
			for (Map.Entry<String, String> e : extras.entrySet()) {
				intent.putExtra(e.getKey(), e.getValue());
			}
		}
		return intent;
	}

	public void openActivity(String style, String data) {
		openActivity(style, data, null);
	}

	public void openActivity(String style, String data, HashMap<String, String> extras) {
		super.startActivity(makeIntent(style, data, extras));
	}

	public void openActivityForResult(int requestCode, String style, String data) {
		super.startActivityForResult(makeIntent(style, data, null), requestCode);
	}

	public void addMainView(int layoutId) {
		getLayoutInflater().inflate(layoutId, mContentView);
	}

	/**
	 * The padding is applied to the shared content frame before inflating, and it stays for any
	 * later addMainView.
	 */
	public void addMainView(int layoutId, int left, int top, int right, int bottom) {
		mContentView.setPadding(left, top, right, bottom);
		addMainView(layoutId);
	}

	/** Guide pictures laid over the screen the first time it opens; each tap shows the next. */
	public void addMask(final int[] drawables) {
		// The key is the concrete screen class, so each subclass keeps its own "seen" flag.
		final SharedPreferences sp = getSharedPreferences("mask", MODE_PRIVATE);
		final String key = getClass().getName();
		// Nothing is shown for an empty array, or once this screen has set its flag.
		if (drawables.length == 0 || sp.getBoolean(key, false)) {
			return;
		}
		final ImageView mask = new ImageView(this);
		mask.setScaleType(ImageView.ScaleType.FIT_XY);
		mask.setImageResource(drawables[0]);
		mask.setOnClickListener(new View.OnClickListener() {
			// Index of the image on screen. With three images, taps one and two show images 1 and
			// 2, and tap three removes the mask and sets the flag. If the screen closes earlier,
			// the flag stays unset and the guide returns next time.
			int shown = 0;

			@Override
			public void onClick(View v) {
				if (++shown < drawables.length) {
					mask.setImageResource(drawables[shown]);
				} else {
					((ViewGroup) mask.getParent()).removeView(mask);
					// commit writes synchronously, so the flag is stored before the method
					// returns.
					sp.edit().putBoolean(key, true).commit();
				}
			}
		});
		// addContentView lays the mask over the whole window, header included, so it takes every
		// tap until removed.
		addContentView(mask, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public int getModuleType() {
		return mModuleType;
	}

	public int getModuleMajorType() {
		// For example, a module type of 0x0203 gives 0x03, which is 3.
		return mModuleType & 0xFF;
	}

	/** Back to the first screen of the app's task. */
	protected void gotoMainPage() {
		// Relies on the package having a launcher activity. With FLAG_ACTIVITY_CLEAR_TOP, when
		// that screen is already in the task, the screens above it are finished.
		Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		super.startActivity(intent);
	}

	protected void clickLeftButton(View v) {
		// By default the left button closes the screen; subclasses override this for other
		// actions.
		finish();
	}

	protected void clickRightButton(View v) {
	}

	@Override
	public void onClick(View v) {
	}
}
