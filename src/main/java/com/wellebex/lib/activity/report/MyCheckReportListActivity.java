/*
 * Lists a patient's reports parsed from the incoming JSON and shows the patient id and name from
 * the first entry in a header. An empty result hides the list, error image and header and shows
 * the no-data image. Tapping a row serializes that report, adds the reportType this page received
 * and opens MyCheckReportItemActivity with it. The inner adapter binds each row through two
 * activity-level TextView fields, so row setup and binding share that state.
 */
package com.wellebex.lib.activity.report;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellebex.lib.R;
import com.wellebex.lib.activity.BaseActivity2;
import com.wellebex.medclientengine.object.ReportListData;
import com.wellebex.medclientuikit.adapter.CustomListAdapter;
import com.wellebex.medutilities.JsonUtils;

import java.util.List;

import org.json.JSONObject;

public class MyCheckReportListActivity extends BaseActivity2 implements
		View.OnClickListener {
	private ListView listView;
	private ImageView imgError;
	private ImageView imgNoData;
	private RelativeLayout mPatientLayout;
	private TextView mPatientId;
	private TextView mPatientName;
	private int reportType;
	private TextView checkTitleTextView;
	private TextView checkTimeTextView;

	@Override
	protected void fillData(JSONObject jsonParam) {
		// Kept so the item click handler can forward it unchanged to the detail page.
		reportType = JsonUtils.getInt(jsonParam, "reportType");
		Log.d("11111", jsonParam.toString());
		List<ReportListData> reportData = ReportListData
				.parseReportListData(jsonParam);
		// The header uses only the first report's patient, so all entries are taken to belong to
		// one patient.
		if (!reportData.isEmpty()) {
			mPatientId.setText(reportData.get(0).getPatient().getPatId());
			mPatientName.setText(reportData.get(0).getPatient().getName());
		}
		// Empty case: only the no-data image stays visible, and no adapter or click listener is
		// set.
		if (reportData.size() == 0) {
			listView.setVisibility(View.GONE);
			imgError.setVisibility(View.GONE);
			mPatientLayout.setVisibility(View.GONE);
			imgNoData.setVisibility(View.VISIBLE);
		} else {
			listView.setAdapter(new ReportListAdapter(
					MyCheckReportListActivity.this, reportData));
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The adapter is taken from the clicked list, so the item is looked up by the
					// same position the list reported.
					ReportListAdapter adapter = (ReportListAdapter) parent
							.getAdapter();
					ReportListData rep = (ReportListData) adapter
							.getItem(position);
					JSONObject json = rep.toJson();
					Log.d("报告单", json.toString());
					// Added after toJson so the detail page receives the reportType even though
					// the report object does not carry it.
					JsonUtils.put(json, "reportType", reportType);
					openActivity(
							makeStyle(MyCheckReportItemActivity.class,
									17,
									"检查项详情",
									"back", "返回",
									null, null), json.toString());

				}
			});

		}

	}

	@Override
	protected void initView() {
		addMainView(R.layout.activity_report_list);
		mPatientName = (TextView) findViewById(R.id.report_patient_name);
		mPatientId = (TextView) findViewById(R.id.report_patient_id);
		listView = (ListView) findViewById(R.id.comlist);
		mPatientLayout = (RelativeLayout) findViewById(R.id.report_patiten_layout_one);
		imgError = (ImageView) findViewById(R.id.img_error);
		imgNoData = (ImageView) findViewById(R.id.img_no_data);

	}

	/**
	 * report list
	 */

	public class ReportListAdapter extends CustomListAdapter<ReportListData> {

		public ReportListAdapter(Context context, List<ReportListData> data) {
			super(context, data);
		}

		/**
		 * Removes the entry at location from the backing list when one exists; an out-of-range
		 * location throws from List.remove.
		 */
		public void delItem(int location) {
			if (mData != null) {
				mData.remove(location);
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = null;
			// A recycled row view is reused as is; only a new row is inflated.
			if (convertView == null) {
				v = mInflater.inflate(R.layout.item_mycheckreport, null);
			} else {
				v = convertView;
			}
			// initView must run before bindData for every row, because bindData writes through the
			// fields initView has just pointed at this row's views.
			initView(v);
			ReportListData rlData = (ReportListData) getItem(position);
			bindData(rlData);

			// Even positions get list_item_bg2 and odd ones list_item_bg1, so position 0 uses bg2,
			// position 3 uses bg1.
			int bgColor = v.getResources().getColor(R.color.list_item_bg1);
			if (position % 2 == 0) {
				bgColor = v.getResources().getColor(R.color.list_item_bg2);
			}
			v.setBackgroundColor(bgColor);
			return v;

		}

		/**
		 * Overwrites the activity's two TextView fields with the views of row v, replacing those
		 * of whichever row was bound before.
		 */
		private void initView(View v) {
			// 初始化项目名称
			checkTitleTextView = (TextView) v
					.findViewById(R.id.item_check_list_title);
			// 初始化检查时间
			checkTimeTextView = (TextView) v
					.findViewById(R.id.item_check_time_text);

		}

		/**
		 * Writes the report's item class as the title and its check time as the date of the row
		 * last passed to initView.
		 */
		protected void bindData(ReportListData report) {
			checkTitleTextView.setText(report.getItemClass());
			checkTimeTextView.setText(report.getCheckTime());

		}
	}
}
