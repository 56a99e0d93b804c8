/*
 * Sets up a reminder for a queue entry received as JSON with "n", "c", "queueId", "start" and
 * "end". A wheel offers the numbers from start to end. Two toggles control vibration and ringtone,
 * and each plays a short preview when switched on. On confirm, AddAlert adds start to the wheel
 * index. It stores the toggles with AppConfig.setRmdAlert and sends the queue id, number, "n" and
 * "c". A successful reply returns RESULT_OK and closes the screen. onStop cancels vibration, and
 * onDestroy drops a pending stop and frees the media player.
 */
package com.wellebex.lib.activity.cellsystem;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.wellebex.lib.R;
import com.wellebex.lib.activity.BaseActivity2;
import com.wellebex.medclientengine.app.AppConfig;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.medclientengine.utils.MessageUtils;
import com.wellebex.medutilities.JsonUtils;

import java.io.IOException;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

import org.json.JSONException;
import org.json.JSONObject;

public class MakeCellRemindActivity extends BaseActivity2 implements
		View.OnClickListener {

	private Button mConfirmBtn;
	private Button mCancelBtn;
	private Vibrator vibrator;

	private Drawable nav_up;
	private Drawable nav_up2;

	/**
	 * The Vibrator pattern alternates off and on durations in milliseconds: wait 100, buzz 400,
	 * wait 100, buzz 400. With repeat index -1 it plays once.
	 */
	private long[] pattern = { 100, 400, 100, 400 };
	private MediaPlayer mp;
	private Handler handler = new Handler();
	/**
	 * These flags choose each toggle's icon and are the values stored with the alert.
	 */
	private Boolean mIsVibration = false;
	private Boolean mIsListen = false;

	private TextView vibrationTextView;
	private TextView listenTextView;
	private WheelView counts;
	private JSONObject tempData;
	int start;
	int end;

	@Override
	protected void fillData(JSONObject data) {
		tempData = data;
		// Both values must parse as integers or parseInt throws. With start 12 and end 20, the
		// wheel holds the nine numbers 12 to 20, and index 0 is 12.
		start = Integer.parseInt(JsonUtils.getStr(tempData, "start"));
		end = Integer.parseInt(JsonUtils.getStr(tempData, "end"));
		Log.d("aaa", data.toString());
		// This relies on counts having been found in initView.
		counts.setViewAdapter(new NumericWheelAdapter(this, start, end));
	}

	@Override
	protected void initView() {
		addMainView(R.layout.activity_makecellremind);
		counts = (WheelView) findViewById(R.id.counts);
		counts.setVisibleItems(4);
		counts.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
			}
		});

		counts.addScrollingListener(new OnWheelScrollListener() {

			@Override
			public void onScrollingStarted(WheelView wheel) {

			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				// getCurrentItem is an index, not a queue number. The number is index + start,
				// computed in AddAlert.
				int count = wheel.getCurrentItem();
				System.out.println(count);
			}
		});

		mConfirmBtn = (Button) findViewById(R.id.make_cell_confirm_btn);
		mCancelBtn = (Button) findViewById(R.id.make_cell_cancel_btn);

		mConfirmBtn.setOnClickListener(this);
		mCancelBtn.setOnClickListener(this);

		vibrationTextView = (TextView) findViewById(R.id.vibration);
		listenTextView = (TextView) findViewById(R.id.listen);

        vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);

		vibrationTextView.setOnClickListener(this);
		listenTextView.setOnClickListener(this);

		nav_up = getResources().getDrawable(R.drawable.icon_choosed_clock);
		nav_up.setBounds(0, 0, nav_up.getMinimumWidth(),
				nav_up.getMinimumHeight());
		nav_up2 = getResources().getDrawable(R.drawable.icon_nochoosed_clock);
		nav_up2.setBounds(0, 0, nav_up2.getMinimumWidth(),
				nav_up2.getMinimumHeight());
		// Both toggles start with the unchosen icon, matching the false flags.
		vibrationTextView.setCompoundDrawables(null, null, nav_up2, null);
		listenTextView.setCompoundDrawables(null, null, nav_up2, null);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.vibration) {
			// Switching vibration on plays the pattern once as a preview. Any tap on this toggle
			// also stops a ringtone preview that is still playing.
			if (mIsVibration) {
				vibrationTextView.setCompoundDrawables(null, null, nav_up2,
						null);
				mIsVibration = false;
			} else if (!mIsVibration) {
				vibrationTextView.setCompoundDrawables(null, null, nav_up, null);
				mIsVibration = true;
				vibrator.vibrate(pattern, -1);
			}
			if (mp != null && mp.isPlaying())
				mp.stop();
		}
		if (v.getId() == R.id.listen) {
			if (mIsListen) {
				listenTextView.setCompoundDrawables(null, null, nav_up2, null);
				mIsListen = false;
			} else if (!mIsListen) {
				listenTextView.setCompoundDrawables(null, null, nav_up, null);
				mIsListen = true;
				// Posting runs the preview on the handler's thread instead of inside the click
				// callback.
				handler.post(listenRunnable);
			}
		}
		if (v.getId() == R.id.make_cell_confirm_btn) {
			// When end is not above start, for example start 15 and end 15, there is no later
			// number to choose, so confirm only closes the screen.
			if (end > start) {
				AddAlert();
			} else
				finish();
		}
		if (v.getId() == R.id.make_cell_cancel_btn) {
			finish();
		}
	}

	private void AddAlert() {
		// With start 12 and wheel index 3, the reminder number is 15. A result of zero or less
		// shows a toast and sends nothing.
		int num = counts.getCurrentItem() + start;
		if (num > 0) {
			JSONObject data = new JSONObject();
			try {
				String n = JsonUtils.getStr(tempData, "n");
				String c = JsonUtils.getStr(tempData, "c");
				String queueId = JsonUtils.getStr(tempData, "queueId");

				// The toggle choices are stored before the request is sent, so they are kept even
				// when the server call fails.
				AppConfig.setRmdAlert(this, queueId, mIsVibration, mIsListen);

				data.put("queueId", queueId);
				data.put("num", num);
				data.put("n", n);
				data.put("c", c);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			JSONObject jsonReq = null;
			try {
				jsonReq = new JSONObject();
				jsonReq.put("request_type", 3586);
				jsonReq.put("request_entity", data);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			CloudUtils.sendRequests(MakeCellRemindActivity.this, true, jsonReq,
					new JsonResultHandler() {

						@Override
						protected void onFailure(int statusCode, JSONObject json) {
							MessageUtils.showMessage(
									MakeCellRemindActivity.this,
									JsonUtils.getStr(json, "msg"));
						}

						@Override
						protected void onSuccess(int statusCode, JSONObject json) {
							MessageUtils.showMessage(
									MakeCellRemindActivity.this, "添加成功！！！");
							// RESULT_OK makes the list screen, which opened this one with request
							// code 101, reload its entries.
							setResult(RESULT_OK);
							finish();
						}
					});
		} else {
			Toast.makeText(mThis, "请选择你需要提醒的号码!", 1000).show();
		}
	}

	/**
	 * Plays the default ringtone for two seconds, freeing the previous preview's player. It is
	 * skipped while a preview is already playing.
	 */
	private Runnable listenRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				synchronized (this) {
					// A new preview starts only when no player exists or the last one has stopped.
					// The old player is released before it is replaced.
					if (mp == null || !mp.isPlaying()) {
						if (mp != null) {
							mp.release();
						}
						mp = new MediaPlayer();
						mp.setDataSource(MakeCellRemindActivity.this,
								RingtoneManager
										.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
						mp.prepare();
						mp.start();
						// The scheduled stop ends playback after two seconds but keeps the player,
						// which is released by the next preview or by onDestroy.
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								mp.stop();
							}
						}, 2000);
					}
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Drops a pending stop and frees the last preview's player.
		handler.removeCallbacksAndMessages(null);
		if (mp != null) {
			mp.release();
		}
		super.onDestroy();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Cancelling on stop ends a vibration preview once the screen is no longer visible.
		if (vibrator != null) {
			vibrator.cancel();
		}
	}
}
