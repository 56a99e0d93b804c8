/*
 * Shows a doctor list loaded with request 1033 and opens a follow-up screen for a tapped doctor.
 * The list is reloaded on every onResume, and the same response keeps the department from
 * "department_data" in depData for the right button. A row tap sends request 773 and picks the
 * next screen by module major type; the right button sends request 771 for depData and opens
 * RegDoctorBaseActivity. The response handlers write to listView and nodata, which
 * renderContentView looks up.
 */
package com.wellebex.lib.activity.gh;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.wellebex.lib.R;
import com.wellebex.lib.adapter.DoctorListAdapter;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.object.DepartmentData;
import com.wellebex.medclientengine.object.DoctorData;
import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.medclientengine.utils.MessageUtils;
import com.wellebex.medclientuikit.activity.BaseActivity;
import com.wellebex.medclientuikit.ui.widget.StepView;
import com.wellebex.medutilities.JsonUtils;

import java.util.List;

import org.json.JSONObject;

public class DoctorListActivity extends BaseActivity {

	ImageView nodata;
	private ListView listView;
	/**
	 * Null until a 1033 response contains "department_data"; a later response without it keeps the
	 * earlier value.
	 */
	private DepartmentData depData = null;

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading here refreshes the list each time the screen comes back to the foreground.
		RequestMyDoctor();

	}

	@Override
	public void renderContentView(Bundle savedInstanceState, JSONObject data) {
		addMainView(R.layout.activity_dr_list);
		nodata = (ImageView) findViewById(R.id.nodata);
		StepView stepView = (StepView) findViewById(R.id.dr_list_step_view);
		listView = (ListView) findViewById(R.id.dr_list_listview);
		// The step indicator is shown only for major type 2; type 3 and every other type hide it.
		if (2 == getModuleMajorType()) {
			stepView.setVisibility(View.VISIBLE);
		} else if (3 == getModuleMajorType()) {
			stepView.setVisibility(View.GONE);
		} else {
			stepView.setVisibility(View.GONE);
		}

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View target, int position,
					long id) {

				// The adapter set by RequestMyDoctor is read back to get the tapped DoctorData by
				// its position.
				DoctorListAdapter listAdapter = (DoctorListAdapter) parent
						.getAdapter();
				final DoctorData drData = (DoctorData) listAdapter.getItem(position);
				try {
					JSONObject jsonReq = new JSONObject();
					// The department and doctor ids go at the top level of this request, not under
					// "request_entity" as in the other requests here.
					jsonReq.put("request_type", 773);
					JsonUtils.put(jsonReq, "depId", drData.getDepId());
					JsonUtils.put(jsonReq, "id", drData.getID());

					CloudUtils.sendRequests(DoctorListActivity.this, true,
							jsonReq, new JsonResultHandler() {
								@Override
								protected void onSuccess(int statusCode,
										JSONObject data) {

									// Types 2 and 3 open RegDoctorSch and type 1 opens
									// DoctorBriefActivity. Types 3 and 1 use the response "name"
									// as title, with a default when it is missing. Any other type
									// opens nothing.
									if (2 == getModuleMajorType()) {
										openActivity(
												makeStyle(
														RegDoctorSch.class,
														mModuleType, "专家挂号", "back",
														"返回", "unfavorite",
														"未收藏"), data.toString());
									} else if (3 == getModuleMajorType()) {
										String name = JsonUtils.getStr(data,
												"name");
										if (name == null) {
											name = "科室医生";
										}
										openActivity(makeStyle(
												RegDoctorSch.class,
												mModuleType, name, "back",
												"返回", "unfavorite", "未收藏"), data
												.toString());
									} else if (1 == getModuleMajorType()) {
										String name = JsonUtils.getStr(data,
												"name");
										if (name == null) {
											name = "我的医生";
										}
										openActivity(makeStyle(
												DoctorBriefActivity.class,
												mModuleType, name, "back",
												"返回", null, null), data
												.toString());
									}
								}

								// Failures show the server's "msg" and open nothing.
								@Override
								protected void onFailure(int statusCode,
										JSONObject data) {
									MessageUtils.showMessage(mThis,
											JsonUtils.getStr(data, "msg"));
								}
							});
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

	}

	@Override
	public void clickRightButton(View view) {
		// Does nothing until depData has been filled by a list response.
		if (depData != null) {

			try {
				JSONObject jsonReq = new JSONObject();
				jsonReq.put("request_type", 771);
				jsonReq.put("request_entity", depData.toJson());

				CloudUtils.sendRequests(this, true, jsonReq,
						new JsonResultHandler() {

							@Override
							protected void onSuccess(int statusCode,
									JSONObject data) {
								// The department name becomes the title of the opened screen,
								// which receives the raw 771 response.
								openActivity(makeStyle(
										RegDoctorBaseActivity.class,
										mModuleType, depData.getName(), "back",
										"返回", null, null), data.toString());
							}

							@Override
							protected void onFailure(int statusCode,
									JSONObject data) {
								MessageUtils.showMessage(mThis,
										JsonUtils.getStr(data, "msg"));
							}
						});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	
	/**
	 * 我的医生
	 * 
	 */
	public void RequestMyDoctor() {
		try {
			JSONObject jsonReq = new JSONObject();
			// Request 1033 carries no entity; the department and the doctor list are both read
			// from its single response.
			jsonReq.put("request_type", 1033);

			CloudUtils.sendRequests(this, true, jsonReq,
					new JsonResultHandler() {

						@Override
						protected void onFailure(int statusCode, JSONObject data) {
							MessageUtils.showMessage(mThis,
									JsonUtils.getStr(data, "msg"));
						}

						@Override
						protected void onSuccess(int statusCode, JSONObject data) {
							try {
								JSONObject jsonDep = JsonUtils.getJson(
										data, "department_data");
								if (jsonDep != null) {
									depData = new DepartmentData(jsonDep);
								}
								List<DoctorData> listDoctor = DoctorData
										.parseDoctorListData(data);

								// An empty list shows the no-data image, and the adapter is still
								// replaced so that old rows disappear.
								if (listDoctor.size() == 0) {
									nodata.setVisibility(View.VISIBLE);
								} else {
									nodata.setVisibility(View.GONE);
								}

								listView.setAdapter(new DoctorListAdapter(
										mThis, listDoctor, null));

							} catch (Exception e) {
								// Parse errors are only logged, and the adapter is not replaced,
								// so the previous rows stay on screen.
								e.printStackTrace();
							}

						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
