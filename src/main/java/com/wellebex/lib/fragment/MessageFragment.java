/*
 * Shows push messages stored in the local database in a pull-to-refresh list. onResume reloads the
 * list from DBManager and attaches a PushListAdapter, but only for a signed-in user.
 * Pull-to-refresh and updateMessages prepend new entries, then post to ListviewHandler, which
 * notifies the adapter and ends the refresh animation. Tapping an entry marks it read, persists
 * that, rebroadcasts the unread count and opens a detail screen. A long press offers deletion. All
 * of these paths read and change the shared mPushDataList.
 */
package com.wellebex.lib.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.wellebex.lib.R;
import com.wellebex.lib.push.PushDetailActivity;
import com.wellebex.lib.push.PushService;
import com.wellebex.medclientengine.manager.DBManager;
import com.wellebex.medclientengine.manager.UserManager;
import com.wellebex.medclientengine.object.ConsultationDetailData;
import com.wellebex.medclientengine.object.PushData;
import com.wellebex.medclientengine.utils.MessageUtils;
import com.wellebex.medclientuikit.activity.BaseActivity;
import com.wellebex.medclientuikit.adapter.CustomListAdapter;
import com.wellebex.medclientuikit.listview.PullToRefreshBase;
import com.wellebex.medclientuikit.listview.PullToRefreshListView;
import com.wellebex.medclientuikit.utils.ToolUtils;
import com.wellebex.medutilities.CommonUtils;
import com.wellebex.medutilities.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageFragment extends BaseFragment {
	/**
	 * Backing list handed to the adapter. It is replaced on every onResume and changed in place by
	 * refresh, updateMessages and delete.
	 */
	private ArrayList<PushData> mPushDataList;
	private PullToRefreshListView mPullRefreshListView;
	/**
	 * Created in onCreateView, so updateMessages and refresh results can only be handled after the
	 * view exists.
	 */
	private ListviewHandler mListviewHandler = null;

	/**
	 * Walks the array from last to first and inserts each entry at index 0, so the array's order
	 * is kept on top. For example, [A, B] inserts B, then A, giving A, B, followed by the old
	 * entries. An entry is skipped if any stored id equals its psTempId. An empty array changes
	 * nothing and sends no message.
	 */
	public void updateMessages(JSONArray messageArray) {
		if (messageArray.length() > 0) {
			for (int i = messageArray.length() - 1; i >= 0; i--) {
				JSONObject jsonObject = (JSONObject) messageArray.opt(i);
				PushData pushData = new PushData(jsonObject);
				boolean newObject = true;
				for (int j = mPushDataList.size() - 1; j >= 0; j--) {
					PushData pushObject = mPushDataList.get(j);
					String oldId = pushObject.getId();
					String newId = JsonUtils.getStr(jsonObject, "psTempId");
					if (oldId.equals(newId)) {
						newObject = false;
					}
				}
				if(newObject)
				mPushDataList.add(0, pushData);
			}
			// Sent even if every entry was a duplicate. The handler runs the adapter update on the
			// thread that created it.
			mListviewHandler.sendEmptyMessage(ListviewHandler.MSG_DATASET_CHANGED);
		}
	}

	@Override
	public void onResume() {
		// The list is rebuilt from the database query on each resume.
		mPushDataList = DBManager.getInstance().queryMsgPushData(getActivity());
		ListView actualListView = mPullRefreshListView.getRefreshableView();
		// A signed-out user gets no new adapter. ListviewHandler and the click listeners cast the
		// attached adapter, so they assume one was set.
		if (UserManager.isSignin(getActivity())) {
			actualListView.setAdapter(new PushListAdapter(mParent,
					mPushDataList));
		}
		super.onResume();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_message, container,false);

		mParent = (BaseActivity) getActivity();
		mPullRefreshListView = (PullToRefreshListView) view.findViewById(R.id.push_list_listview);
		mListviewHandler = new ListviewHandler();
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				PushService.requestPushData(mParent,
						new PushService.IPushDataResultListener() {
							@Override
							public void onPushDataReceived(
									ArrayList<PushData> pushList,
									ArrayList<ConsultationDetailData> consultationList) {
								// The reverse loop with insert at 0 keeps the received order at
								// the head of the list.
								if (pushList != null && pushList.size() > 0) {
									for (int i = pushList.size() - 1; i >= 0; i--) {
										mPushDataList.add(0, pushList.get(i));
									}
									mListviewHandler.sendEmptyMessage(ListviewHandler.MSG_DATASET_CHANGED);
								} else {
									// Even with nothing new, the refresh spinner must still be
									// stopped.
									mListviewHandler.sendEmptyMessage(ListviewHandler.MSG_DATASET_UNCHANGED);
								}
								if (pushList != null && pushList.size() > 0) {
									// Broadcasts the unread count recomputed from the database
									// together with the new messages.
									ToolUtils.sendMessageBroadcast(
											mParent,
											DBManager.getInstance()
													.getMsgPushNoReadCount(
															mParent),
											pushList);
									MessageUtils.showMessage(mParent,
											pushList.size() + "条新消息！");
								} else {
									MessageUtils.showMessage(mParent, "没有新消息！");
								}
							}

							@Override
							public void onNoNewPushData() {
								// This path ends the refresh directly rather than through the
								// handler.
								mPullRefreshListView.onRefreshComplete();
								MessageUtils.showMessage(mParent, "没有新消息！");
							}

						});
			}
		});
		ListView actualListView = mPullRefreshListView.getRefreshableView();
		actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parentView, View view,
					int position, long id) {
				PushListAdapter listAdapter = (PushListAdapter) parentView.getAdapter();
				PushData psData = (PushData) listAdapter.getItem(position);
				// The read flag is saved to the database before the unread count is recomputed for
				// the broadcast, so the count already excludes this message.
				psData.setRead(true);
				DBManager.getInstance().updatePush(mParent.getApplicationContext(), psData);
				// 消息通知第二个参数为未读消息个数，根据实际情况传入。
				ToolUtils.sendMessageBroadcast(
						mParent,DBManager.getInstance().getMsgPushNoReadCount(getActivity()), null);
				// Type 4 messages, which the adapter shows as queue-call notices, open no detail
				// screen.
				if (psData.getMsgType() != 4) {
					try {
						
						// The detail screen receives the message serialized under the "push_data"
						// key, passed as a JSON string.
						JSONObject jsonData = new JSONObject();
						jsonData.put("push_data", psData.toJson());

						mParent.openActivity(mParent.makeStyle(PushDetailActivity.class, 0,
										"消息", "back", "返回", null, null),
								jsonData.toString());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// Redraws so the tapped row hides its new-message icon.
				listAdapter.notifyDataSetChanged();
			}

		});
		actualListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parentView, View view,
					final int position, long id) {
				final PushListAdapter listAdapter = (PushListAdapter) parentView.getAdapter();
				AlertDialog.Builder builder = new AlertDialog.Builder(
						MessageFragment.this.mParent);
				builder.setMessage(R.string.delete);
				builder.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Reads the entry at position before removing it, so the same
								// object is deleted from both the database and the list.
								DBManager.getInstance().deletePush(
										MessageFragment.this.mParent.getApplicationContext(),
										mPushDataList.get(position));

								mPushDataList.remove(position);

								listAdapter.notifyDataSetChanged();
								mPullRefreshListView.invalidate();

								// 消息通知第二个参数为未读消息个数，根据实际情况传入。
								ToolUtils.sendMessageBroadcast(MessageFragment.this.mParent,DBManager.getInstance().getMsgPushNoReadCount(getActivity()), null);
							}
						});
				// Cancel does nothing beyond dismissing the dialog.
				builder.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						});
				builder.show();
				// Returning true consumes the long press, so the click listener does not also
				// fire.
				return true;
			}
		});
		return view;
	}

	/**
	 * Row adapter that reuses convertView and fills title, date, content and the new-message icon
	 * from each PushData.
	 */
	private class PushListAdapter extends CustomListAdapter<PushData> {
		public PushListAdapter(Context context, List<PushData> data) {
			super(context, data);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_push_list, null);
			}
			TextView txtTitle = (TextView) convertView
					.findViewById(R.id.item_push_list_title_text);
			TextView txtDate = (TextView) convertView
					.findViewById(R.id.item_push_list_date_text);
			TextView txtContent = (TextView) convertView
					.findViewById(R.id.item_push_list_content_text);
			ImageView imgNew = (ImageView) convertView
					.findViewById(R.id.item_push_list_new_image);

			PushData psData = (PushData) getItem(position);

			if (psData != null) {
				txtDate.setText(CommonUtils.getStringFromTime(psData.getTime()));
				// For type 4, the content is parsed as JSON for its department and queueNum. If
				// parsing fails or a key is missing, the JSONException is caught and the content
				// view keeps its previous text, which may come from a recycled row.
				if(psData.getMsgType()==4){
					txtTitle.setText("就诊叫号提醒通知");
					Log.d("909090", psData.getContent().toString());
					JSONObject json;
					try {
						json = new JSONObject(psData.getContent().toString());
						txtContent.setText("您预约的"+json.get("department").toString()+"已经到第"+json.get("queueNum").toString()+"号");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}else{
				txtTitle.setText(psData.getTitle());
				txtContent.setText(psData.getContent());
				}
				// INVISIBLE rather than GONE keeps the icon's space, so row layout does not shift
				// when a message is read.
				if (psData.isRead()) {
					imgNew.setVisibility(View.INVISIBLE);
				} else {
					imgNew.setVisibility(View.VISIBLE);
				}
			}
			return convertView;
		}
	}

	/**
	 * Created in onCreateView on the main thread, so its messages are handled on the main looper
	 * where views may be touched.
	 */
	@SuppressLint("HandlerLeak")
	private class ListviewHandler extends Handler {
		public static final int MSG_DATASET_CHANGED = 256;
		public static final int MSG_DATASET_UNCHANGED = 257;

		@Override
		public void handleMessage(Message msg) {
			if(msg.what == MSG_DATASET_CHANGED){
				// Assumes a PushListAdapter is attached, which happens only after a signed-in
				// onResume.
				PushListAdapter listAdapter = (PushListAdapter) mPullRefreshListView.getRefreshableView().getAdapter();
				listAdapter.notifyDataSetChanged();
				mPullRefreshListView.onRefreshComplete();
			}else if(msg.what == MSG_DATASET_UNCHANGED){
				//没有更新
				mPullRefreshListView.onRefreshComplete();
			}
			super.handleMessage(msg);
		}
	}
}
