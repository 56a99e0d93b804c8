/*
 * Shows the user's visit certificates and lets a row's button open a confirmation screen. The
 * first onResume calls getDate, which sends request type 5121 asynchronously; on success ListDate
 * turns the "items" array into RegisterData objects in mlistData and binds a new PayListAdapter to
 * the ListView. A row's button starts DoctorClick with request code 1000, and a returned status of
 * "ok" makes onActivityResult fetch the list again. Each row's look and clickability come from its
 * RegisterData status (1 or 9) and from the status string given to the adapter.
 */
package com.wellebex.lib.activity.certificate;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.wellebex.lib.R;
import com.wellebex.lib.activity.BaseActivity2;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.object.RegisterData;
import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.medclientengine.utils.MessageUtils;
import com.wellebex.medutilities.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CertificateListAcitvity extends BaseActivity2 {
	private ListView mListView;// 列表框
	PayListAdapter adapter;// 适配器
	List<RegisterData> mlistData = new ArrayList<RegisterData>();
	/**
	 * Fetches the list only on the first onResume; onActivityResult fetches it after a
	 * confirmation.
	 */
	private boolean isresume = true;
	/**
	 * Passed to every adapter built in ListDate; only the value "ok" changes how rows look.
	 */
	String status = "nook";

	@Override
	protected void onResume() {
		super.onResume();
		if (isresume) {
			getDate();
			isresume = false;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 1000 is the request code the row button uses to start DoctorClick, so only that screen's
		// result is handled here.
		if (requestCode == 1000 && resultCode == RESULT_OK && data != null) {
			// 5122 has marked the confirmed certificate used: the list is fetched again.
			if ("ok".equals(data.getExtras().getString("status"))) {
				getDate();
			}
		}
	}

	@Override
	protected void fillData(JSONObject data) {

	}

	@Override
	protected void initView() {
		addMainView(R.layout.activity_certificate_list);
		mListView = (ListView) findViewById(R.id.lv_certificate_list);
	}

	/**
	 * The request is fixed to type 5121 with id "3"; failure shows the server's "msg" text,
	 * success goes to ListDate.
	 */
	private void getDate() {
		try {
			JSONObject jsonReq = new JSONObject();
			jsonReq.put("request_type", 5121);
			jsonReq.put("id", "3");
			// 提交http异步请求
			CloudUtils.sendRequests(this, true, jsonReq, new JsonResultHandler() {
				@Override
				protected void onFailure(int statusCode, JSONObject json) {
					MessageUtils.showMessage(CertificateListAcitvity.this, JsonUtils.getStr(json, "msg"));
				}

				@Override
				protected void onSuccess(int statusCode, JSONObject json) {
					Log.i("msg------", json.toString());
					ListDate(json);
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clearing first means a refetch after a confirmation replaces the old rows instead of adding
	 * to them.
	 */
	public void ListDate(JSONObject json) {
		// 处理结果
		JSONArray jsonArray = JsonUtils.getJsonArray(json, "items");
		// 解析json数据
		mlistData.clear();
		for (int i = 0; i < jsonArray.length(); i++) {
			// Each element is cast to JSONObject, so a non-object entry in "items" would make the
			// cast fail.
			JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
			RegisterData data = new RegisterData(jsonObject);
			mlistData.add(data);
		}
		// An empty result still reaches setAdapter below, so rows from an earlier fetch are
		// removed from the screen.
		if (mlistData.size() == 0) {
			Toast.makeText(mThis, "暂无就诊凭证信息", 1000).show();
		}
		// The adapter holds the same mlistData instance, and status is copied at construction, so
		// a later change to the field needs a new adapter.
		adapter = new PayListAdapter(mThis, mlistData, status);// 委托实例化
		Log.d("点击状态", status);
		mListView.setAdapter(adapter);// 加载列表框适配器
		adapter.notifyDataSetChanged();
	}

	/*************************************** 适配器 *************************************/

	private class PayListAdapter extends BaseAdapter {
		private List<RegisterData> ListData;
		private LayoutInflater mInflater;// 布局生成器
		Context context;
		String nowDate;
		CertificateListAcitvity Activity;
		String status;

		// 委托 将列表数据传递
		public PayListAdapter(Context context, List<RegisterData> list, String status) {
			this.ListData = list;
			this.context = context;
			this.mInflater = LayoutInflater.from(this.context);
			this.status = status;
		}

		public int getCount() {
			return ListData.size();
		}

		public Object getItem(int position) {
			return ListData.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled row views keep their old text and listener, which is why every widget is
			// looked up and set again below.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_certificate, null);
			}
			Button doc_ok = (Button) convertView.findViewById(R.id.doc_ok);
			TextView cert_name = (TextView) convertView.findViewById(R.id.cert_name);
			TextView cert_department = (TextView) convertView.findViewById(R.id.cert_department);
			TextView address_department = (TextView) convertView.findViewById(R.id.address_department);
			TextView cert_patient = (TextView) convertView.findViewById(R.id.cert_patient);
			TextView cert_date = (TextView) convertView.findViewById(R.id.cert_date);
			TextView cert_order_code = (TextView) convertView.findViewById(R.id.cert_order_code);
			TextView cert_remarks = (TextView) convertView.findViewById(R.id.cert_remarks);
			ImageView OK_NO = (ImageView) convertView.findViewById(R.id.ok_no);
			TextView docname = (TextView) convertView.findViewById(R.id.cert_docname);
			final RegisterData item = ListData.get(position);
			final String regid = item.getID().toString();
			doc_ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// nowDate is read when the click happens, so it holds getNowdate() from the most
					// recently bound row. Confirmation is only offered when this row's date equals
					// it.
					if (nowDate != null)
						if (nowDate.equals(item.getDate())) {
							JSONObject params = new JSONObject();
							try {
								params.put("regid", regid);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// The JSON string carries "regid", the key DoctorClick's fillData
							// reads.
							openActivityForResult(1000,
									makeStyle(DoctorClick.class, 1, "就诊凭证", "back", "返回", null, null),
									params.toString());
							Log.d("ID----", params.toString());
						} else {
							Toast.makeText(mThis, "请于预约就诊当天使用此凭证", 1000).show();
						}
				}
			});
			if (ListData.size() > 0) {
				Log.d("-=-=-=", item.getPassword() + " --- " + item.getDate() + " --- " + item.getTime() + " --- "
						+ "第" + item.getIndex() + "号");
				address_department.setText(item.getDepAddress());
				cert_name.setText("就诊人就诊凭证");
				cert_department.setText(item.getDepName());
				cert_patient.setText(item.getName());
				docname.setText(item.getDrName());
				cert_date.setText(item.getDate() + "  " + item.getTime() + "  " + "第" + item.getIndex() + "号");
				cert_order_code.setText(item.getPassword());
				cert_remarks.setText("请按时就诊");
				// Status 1 gives a clickable confirm button, 9 a disabled "已使用" button; any other
				// value leaves the button as the reused view last had it.
				if (item.getStatus() == 1) {
					OK_NO.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_choosed_clock));
					doc_ok.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_bg));
					doc_ok.setText("医生点击确认");
					doc_ok.setClickable(true);
				} else if (item.getStatus() == 9) {
					OK_NO.setBackgroundDrawable(getResources().getDrawable(R.drawable.checkbox_false));
					doc_ok.setBackgroundDrawable(getResources().getDrawable(R.drawable.quxiao_click_bg));
					doc_ok.setText("已使用");
					doc_ok.setClickable(false);
				}

				// Set after the listener is created, so it affects clicks on any row, not only
				// this one.
				nowDate = item.getNowdate();

			}
			Log.d("status", status);
			// An "ok" status overrides the per-row status and shows every row as used.
			if (status.equals("ok")) {
				doc_ok.setBackgroundDrawable(getResources().getDrawable(R.drawable.quxiao_click_bg));
				doc_ok.setText("已使用");
				doc_ok.setClickable(false);
			}
			return convertView;
		}
	}
}
