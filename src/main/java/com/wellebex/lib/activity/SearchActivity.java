/*
 * Searches doctors and departments by typed Chinese text and opens the one the user picks. Each
 * text change that is entirely Chinese sends request 4865. The reply refills doclist, and also
 * deplist together with its name list departmentlist; these lists back the two adapters. A doctor
 * tap sends request 773 and opens the doctor brief with the reply. A department tap stores the
 * department's id and name, then request() chooses the next screen from the doctor_mode setting.
 * The cancel text clears the input and both lists.
 */
package com.wellebex.lib.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.wellebex.lib.R;
import com.wellebex.lib.activity.gh.DepartmentRegisterActivity3;
import com.wellebex.lib.activity.gh.DoctorBriefActivity;
import com.wellebex.lib.activity.gh.RegisterDoctorShow;
import com.wellebex.medclientengine.app.AppConfig;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.object.DoctorData;
import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.medclientengine.utils.MessageUtils;
import com.wellebex.medutilities.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends BaseActivity2 implements TextWatcher {

	EditText search;
	TextView tv_doc,tv_dept;
	String mmtitle;
	ListView doc_list,dep_list;
	/**
	 * deplist keeps whole department objects while departmentlist holds only their names for the
	 * adapter; both are filled in the same order, so a list position indexes either one.
	 */
	List<JSONObject> doclist = new ArrayList<JSONObject>();
	List<JSONObject> deplist = new ArrayList<JSONObject>();
	List<String> departmentlist = new ArrayList<String>();
	SearchDocAdapter docadapter;
	DepAdaperList depadapter;
	LinearLayout dep, doc;
	String deptId;
	/**
	 * Latest trimmed search text; it is still null when the adapters are built, so they receive
	 * null.
	 */
	String SearchTxt;
	String specialText;
	TextView quxiao;

	/**
	 * Left empty; this screen builds its content from searches, not from incoming JSON.
	 */
	@Override
	protected void fillData(JSONObject json) {

	}

	@Override
	protected void initView() {
		addMainView(R.layout.search_activity);
		dep = (LinearLayout) findViewById(R.id.dep);
		doc = (LinearLayout) findViewById(R.id.doctor);
		doc_list = (ListView) findViewById(R.id.doc_list);
		dep_list = (ListView) findViewById(R.id.dep_list);
		search = (EditText) findViewById(R.id.search);
		tv_dept = (TextView) findViewById(R.id.keshi);
		tv_doc = (TextView) findViewById(R.id.yisheng);
		quxiao = (TextView) findViewById(R.id.quxiao);
		// Clearing the text alone does not empty the lists, because afterTextChanged ignores empty
		// input, so they are cleared here; adapters are only notified when a list had entries.
		quxiao.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				search.setText("");
				tv_dept.setVisibility(View.GONE);
				tv_doc.setVisibility(View.GONE);
				if (departmentlist.size() != 0) {
					departmentlist.clear();
					depadapter.notifyDataSetChanged();
				}
				if (doclist.size() != 0) {
					doclist.clear();
					docadapter.notifyDataSetChanged();
				}
			}
		});

		search.addTextChangedListener(this);
		docadapter = new SearchDocAdapter(mThis, doclist, SearchTxt);
		doc_list.setAdapter(docadapter);

		depadapter = new DepAdaperList(mThis, departmentlist, SearchTxt);
		dep_list.setAdapter(depadapter);

		doc_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The position indexes doclist directly, since the doctor adapter was given that
				// same list.
				final DoctorData doc = new DoctorData(doclist.get(position));
				try {
					JSONObject jsonReq = new JSONObject();
					jsonReq.put("request_type", 773);
					jsonReq.put("request_entity", doc.toJson());

					CloudUtils.sendRequests(mThis, true, jsonReq,
							new JsonResultHandler() {

								@Override
								protected void onFailure(int statusCode,
										JSONObject jsonObject) {
									MessageUtils.showMessage(mThis, JsonUtils
											.getStr(jsonObject, "msg"));
								}

								@Override
								protected void onSuccess(int statusCode,
										JSONObject jsonObject) {
									openActivity(
											makeStyle(DoctorBriefActivity.class,
													mModuleType,
													doc.getName() + "医生",
													"back", "返回", null, null),
											jsonObject.toString());

								}
							});
				} catch (Exception e) {
					e.printStackTrace();
					MessageUtils.showMessage(mThis, e.toString());
				}

			}
		});
		dep_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				try {
					// If either key is missing, the previous deptId and mmtitle are kept and
					// request() still runs with them.
					deptId = deplist.get(position).getString("id");
					mmtitle = deplist.get(position).getString("name");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				request();
			}
		});

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		SearchTxt = search.getText().toString().trim();
		// Empty input sends nothing and leaves the current results on screen.
		if (SearchTxt.length() != 0) {
			tv_dept.setVisibility(View.GONE);
			tv_doc.setVisibility(View.GONE);
			// only search once the input is entirely Chinese characters
			if (SearchTxt.matches("[\\u4E00-\\u9FA5]+")) {
				RequestSearch();
			}
		}

	}

	private void RequestSearch() {
		try {
			JSONObject jsonReq = new JSONObject();
			jsonReq.put("request_type", 4865);
			jsonReq.put("id", SearchTxt);
			// Captures the text this request was sent for, so the reply can be compared with what
			// is in the box when it arrives.
			final String sent = SearchTxt;

			CloudUtils.sendRequests(this, true, jsonReq, new JsonResultHandler() {

				@Override
				protected void onSuccess(int statusCode, JSONObject jsonObject) {
					Log.d("搜索信息", jsonObject.toString());
					// The answer to a text that has been typed over since is dropped, so the
					// lists always show the matches of the current text.
					if (!sent.equals(search.getText().toString().trim())) {
						return;
					}
					try {
						// Doctors are cleared on every reply, but departments only in the
						// non-empty branch, so with no departments the old entries stay in the
						// lists while their view is hidden.
						doclist.clear();
						// getJSONArray throws when a key is absent; the catch skips the rest, and
						// finally still refreshes the adapters.
						JSONArray docjarr = jsonObject.getJSONArray("doctors");
						JSONArray depjarr = jsonObject
								.getJSONArray("departments");
						if (docjarr.length() > 0) {
							tv_doc.setVisibility(View.VISIBLE);
							doc_list.setVisibility(View.VISIBLE);
							for (int i = 0; i < docjarr.length(); i++) {
								doclist.add(docjarr.getJSONObject(i));
							}
						} else {
							tv_doc.setVisibility(View.GONE);
							doc_list.setVisibility(View.GONE);
						}

						if (depjarr.length() > 0) {
							tv_dept.setVisibility(View.VISIBLE);
							dep_list.setVisibility(View.VISIBLE);
							deplist.clear();
							departmentlist.clear();
							for (int j = 0; j < depjarr.length(); j++) {
								deplist.add(depjarr.getJSONObject(j));
								departmentlist.add(deplist.get(j).getString(
										"name"));
							}
						} else {
							tv_dept.setVisibility(View.GONE);
							dep_list.setVisibility(View.GONE);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					} finally {
						// Runs on success and on a parse error alike, so the adapters always
						// redraw whatever the lists hold by then.
						SearchTxt = search.getText().toString().trim();
						docadapter.notifyDataSetChanged();
						depadapter.notifyDataSetChanged();

					}
				}

				@Override
				protected void onFailure(int statusCode, JSONObject json) {

					MessageUtils.showMessage(SearchActivity.this,
							JsonUtils.getStr(json, "msg"));

				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Modes 1 and 3 open the doctor list with deptId and flag "1" as JSON; mode 2 opens
	 * DepartmentRegisterActivity3; any other mode opens nothing.
	 */
	private void request() {
		int doctorMode = AppConfig.versionParamInteger(this, "doctor_mode");

		if (doctorMode == 1 || doctorMode == 3) // 先选科室,再选医生
		{

			JSONObject json = new JSONObject();
			try {
				json.put("deptId", deptId);
				json.put("flag", "1");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			openActivity(makeStyle(

			RegisterDoctorShow.class, mModuleType, mmtitle, "back", "返回", null,
					null), json.toString());

		} else if (doctorMode == 2) // 只选医生,无科室
		{

			// This screen receives the bare deptId string instead of a JSON object.
			openActivity(makeStyle(DepartmentRegisterActivity3.class,
					mModuleType, mmtitle, "back", "返回", null, null), deptId);
		}
	}

}
