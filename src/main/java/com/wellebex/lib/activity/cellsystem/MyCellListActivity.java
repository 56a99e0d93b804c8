/*
 * Lists the patient's queue entries and manages a reminder for each one. fillData sends the
 * received "n"/"c" object as a request and parses the reply into MyCellListData. It then shows the
 * entries through a new MyCellListAdapter, or shows an error image on some failure kinds. Each
 * row's switch either opens MakeCellRemindActivity for request code 101 or sends a request that
 * deletes the reminder. A successful delete, a RESULT_OK from the reminder screen and the right
 * button all reload by calling fillData with the same tempData.
 */
package com.wellebex.lib.activity.cellsystem;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.wellebex.lib.R;
import com.wellebex.lib.activity.BaseActivity2;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.object.MyCellListData;
import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.medclientengine.utils.MessageUtils;
import com.wellebex.medclientuikit.adapter.CustomListAdapter;
import com.wellebex.medclientuikit.ui.widget.SwitchView;
import com.wellebex.medutilities.JsonUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCellListActivity extends BaseActivity2 implements
		View.OnClickListener {
	private ListView listView;
	MyCellListAdapter adapter;
	/**
	 * Holds the object received on open. It is reused as the request entity on every reload. The
	 * switch adds "queueId", "start" and "end" to it, so later reloads send those keys too.
	 */
	private JSONObject tempData;
	ImageView imgError;
	ImageView imgNoData;
	/**
	 * Stays null until the first successful reply. Each switch delegate reads its entry from here
	 * by position.
	 */
	List<MyCellListData> list = null;
	String start;
	String end;

	@Override
	protected void fillData(JSONObject data) {
		tempData = data;
		JSONObject jsonReq = null;
		try {
			jsonReq = new JSONObject();
			jsonReq.put("request_type", 3585);
			jsonReq.put("request_entity", data);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		CloudUtils.sendRequests(this, true, jsonReq, new JsonResultHandler() {

			@Override
			protected void onFailure(int statusCode, JSONObject json) {

				MessageUtils.showMessage(
						MyCellListActivity.this,
						JsonUtils.getStr(json, "msg"));
				// These three failure kinds all hide the list and show the error image. Any other
				// kind only shows the message and leaves visibility as it was.
				if (JsonUtils.getStr(json, "kind").equals(
						"REQUEST_ERROR")) {
					listView.setVisibility(View.GONE);
					imgError.setVisibility(View.VISIBLE);
					imgNoData.setVisibility(View.GONE);
				} else if (JsonUtils.getStr(json,
						"kind").equals("SESSION_TIME_OUT")) {
					listView.setVisibility(View.GONE);
					imgError.setVisibility(View.VISIBLE);
					imgNoData.setVisibility(View.GONE);
				} else if (JsonUtils.getStr(json,
						"kind").equals(
						"INTERNAL_SERVER_ERROR")) {
					listView.setVisibility(View.GONE);
					imgError.setVisibility(View.VISIBLE);
					imgNoData.setVisibility(View.GONE);
				}
			}

			@Override
			protected void onSuccess(int statusCode, JSONObject json) {
				Log.d("temp22", json.toString());
				// Each successful reply builds a new adapter over the new list, replacing the
				// previous one.
				list = MyCellListData.parseMyCellListData(json);
				if (list.size() == 0) {
					Toast.makeText(MyCellListActivity.this.mThis, "暂无叫号信息",
							1000).show();
				}
				adapter = new MyCellListAdapter(MyCellListActivity.this, list);
				listView.setAdapter(adapter);
				// An empty result hides the list; entries show it again in place of an earlier error.
				if (list.size() == 0) {
					listView.setVisibility(View.GONE);
				} else {
					listView.setVisibility(View.VISIBLE);
					imgError.setVisibility(View.GONE);
				}
			}
		});
	}

	@Override
	protected void initView() {
		addMainView(R.layout.activity_comlist);
		listView = (ListView) findViewById(R.id.comlist);
		listView.setDividerHeight(0);
		imgError = (ImageView) findViewById(R.id.img_error);
		imgNoData = (ImageView) findViewById(R.id.img_no_data);
	}

	public class MyCellListAdapter extends CustomListAdapter<MyCellListData> {
		private TextView curNameTextView;
		private TextView curNnumberTextView;
		private TextView cellStateTextView;
		private TextView docnameTextview;
		private TextView depTextView;
		private TextView rmindNumberTextView;
		private TextView numberTextView;
		private TextView remidStateTextView;
		private SwitchView isClockSwitchView;

		public MyCellListAdapter(Context context, List<MyCellListData> data) {
			super(context, data);
		}

		public void delItem(int i) {
			// The entry is removed only from the data; rows redraw after notifyDataSetChanged is
			// called.
			if (mData != null) {
				mData.remove(i);
			}
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			// There is no holder here, so every bind looks up the views again. The fields always
			// point at the views of the row bound most recently.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_mycelllist, null);
			}

			docnameTextview = (TextView) convertView
					.findViewById(R.id.item_doc_name);
			depTextView = (TextView) convertView.findViewById(R.id.item_dep_text);
			numberTextView = (TextView) convertView.findViewById(R.id.item_number);
			curNameTextView = (TextView) convertView.findViewById(R.id.item_cur_name);
			curNnumberTextView = (TextView) convertView.findViewById(R.id.item_cur_number);
			cellStateTextView = (TextView) convertView.findViewById(R.id.item_cell_state);
			rmindNumberTextView = (TextView) convertView
					.findViewById(R.id.item_remid_number);

			isClockSwitchView = (SwitchView) convertView.findViewById(R.id.button_clock_switch);
			remidStateTextView = (TextView) convertView.findViewById(R.id.item_remid_state);

			final MyCellListData myCellData = (MyCellListData) this
					.getItem(position);

			numberTextView.setText(myCellData.getCurNnumber() + "");
			curNameTextView.setText(myCellData.getCurName() + " :");
			curNnumberTextView.setText(myCellData.getNumber() + "号");
			cellStateTextView.setText(stateString(myCellData.getCellState()));
			docnameTextview.setText(myCellData.getDocName() + ":");

			isClockSwitchView.setToggleText("开", "关");
			// A getIsClock value of 1 counts as reminder on and shows the stored reminder number.
			// Any other value counts as off and hides that number.
			isClockSwitchView.setToggleValue(myCellData.getIsClock());
			Log.d("adada", myCellData.getIsClock() + "");
			isClockSwitchView
					.setDelegate(new MyDelegate(position));
			if (myCellData.getIsClock() == 1) {
				remidStateTextView.setText("已开启提醒");
				rmindNumberTextView.setVisibility(View.VISIBLE);
				rmindNumberTextView.setText("第"
						+ myCellData.getRmindNumber() + "号");

			} else {
				remidStateTextView.setText("暂未开启提醒");
				rmindNumberTextView.setVisibility(View.GONE);
			}

			return convertView;
		}

		private class MyDelegate implements SwitchView.SwitchViewDelegate {
			private int mPosition;

			MyDelegate(int position) {
				mPosition = position;
			}

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				try {
					// Only an entry whose own number is still above the current number can get a
					// reminder. With 20 and 12, the reminder screen opens with start 12 and end
					// 20. With 12 and 12, the switch is turned back off and a toast is shown.
					if (list.get(mPosition).getNumber() > list.get(mPosition)
							.getCurNnumber()) {
						tempData.put("queueId", list.get(mPosition)
								.getQueueId());
						tempData.put("start", list.get(mPosition)
								.getCurNnumber());
						tempData.put("end", list.get(mPosition).getNumber());
						// Turning the switch on opens the reminder screen for result 101. Turning
						// it off deletes the entry's reminder on the server.
						if (isChecked) {
							openActivityForResult(
									101,
									makeStyle(MakeCellRemindActivity.class,
											17,
											"叫号提醒设置", "back",
											"返回", null, null),
									tempData.toString());
						} else {
							DeleteAlert(list.get(mPosition));

						}
					} else {
						isClockSwitchView.setToggleValue(0);
						// Rebinding the rows makes each switch show its entry's stored getIsClock
						// value again.
						adapter.notifyDataSetChanged();
						Toast.makeText(getApplicationContext(),
								"请注意就诊时间，非常抱歉您的号码已经过号！", 1000)
								.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		private void DeleteAlert(final MyCellListData selectedItem) {
			JSONObject data = new JSONObject();
			try {
				String n = JsonUtils.getStr(tempData, "n");
				String c = JsonUtils.getStr(tempData, "c");

				data.put("queueId", selectedItem.getQueueId());
				// The delete request carries the reminder number stored on the entry, together
				// with "n" and "c" taken from tempData.
				data.put("num", selectedItem.getRmindNumber());
				data.put("n", n);
				data.put("c", c);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			JSONObject jsonReq = null;
			try {
				jsonReq = new JSONObject();
				jsonReq.put("request_type", 3587);
				jsonReq.put("request_entity", data);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			CloudUtils.sendRequests(MyCellListActivity.this, true, jsonReq,
					new JsonResultHandler() {

						@Override
						protected void onFailure(int statusCode, JSONObject json) {
							MessageUtils.showMessage(
									MyCellListActivity.this,
									JsonUtils.getStr(json, "msg"));
						}

						@Override
						protected void onSuccess(int statusCode, JSONObject json) {
							// Reloading fetches the list again, so the row shows the reminder as
							// off once the server reports it.
							fillData(tempData);
						}
					});
		}

		/**
		 * Codes 0 to 7 each map to a status text; any other code yields an empty string.
		 */
		public String stateString(int queueStatus) {
			String queueStatusDesc = "";
			if (queueStatus == 0) {
				queueStatusDesc = "暂停...";
			} else if (queueStatus == 1) {
				queueStatusDesc = "等待...";
			} else if (queueStatus == 2) {
				queueStatusDesc = "准备...";
			} else if (queueStatus == 3) {
				queueStatusDesc = "受理...";
			} else if (queueStatus == 4) {
				queueStatusDesc = "完成...";
			} else if (queueStatus == 5) {
				queueStatusDesc = "放弃...";
			} else if (queueStatus == 6) {
				queueStatusDesc = "退号...";
			} else if (queueStatus == 7) {
				queueStatusDesc = "暂挂...";
			}
			return queueStatusDesc;
		}
	}

	@Override
	protected void clickRightButton(View v) {
		// The right button reloads the list with the same request data.
		fillData(tempData);
		Log.d("temp", tempData.toString());
	}

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		switch (requestCode) {
		case 101:
			// On RESULT_OK the list reloads, and the new adapter replaces this one when the reply
			// arrives. Any other result only rebinds the rows, so a switch that was turned on
			// shows the stored state again.
			if (resultCode == RESULT_OK) {
				Log.d("temp1", tempData.toString());
				fillData(tempData);
				adapter.notifyDataSetChanged();
				break;
			} else
				adapter.notifyDataSetChanged();
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

}
