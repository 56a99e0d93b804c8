/*
 * Runs a search page that lists doctors and departments from a server search. Pressing the button
 * beside the search box either clears the results (empty box) or sends a search request.
 * RequestSearch then refills searchlist, which SearchAdapter_new shares by reference. The two
 * header objects carry the current keyword so the adapter can color matches. Tapping a doctor row
 * sends a second request and opens the doctor page with its reply. Tapping a department row opens
 * a registration page chosen by the doctor_mode setting.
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

public class SearchActivity_new extends BaseActivity2 implements TextWatcher {
	LinearLayout dep, doc;
	ListView doc_list, dep_list;
	String deptId,depId;
	String mmtitle,SearchTxt,specialText;
	/**
	 * These two objects are the section header rows put into searchlist. Besides their title key
	 * they carry the current keyword under "guanjian", so the same instances are reused and
	 * updated for every search.
	 */
	JSONObject doc_title = new JSONObject();
	JSONObject dep_title = new JSONObject();
	List<JSONObject> doclist = new ArrayList<JSONObject>();
	List<JSONObject> deplist = new ArrayList<JSONObject>();
	/**
	 * The rows the adapter shows: header, doctor and department objects mixed in one list. It is
	 * handed to the adapter by reference, so clearing or adding here shows once
	 * notifyDataSetChanged runs.
	 */
	List<JSONObject> searchlist = new ArrayList<JSONObject>();
	List<String> departmentlist = new ArrayList<String>();
	SearchDocAdapter docadapter; DepAdaperList depadapter;
	SearchAdapter_new searchadapter;
	EditText search;
	TextView quxiao, tv_doc, tv_dept;

	@Override
	protected void initView() {
		addMainView(R.layout.searchactivity_new);
		dep = (LinearLayout) findViewById(R.id.dep);
		doc = (LinearLayout) findViewById(R.id.doctor);
		doc_list = (ListView) findViewById(R.id.doc_list);
		search = (EditText) findViewById(R.id.search);
		tv_doc = (TextView) findViewById(R.id.yisheng);
		quxiao = (TextView) findViewById(R.id.quxiao);
		
		// SearchTxt is still null when passed here. The adapter takes the keyword it highlights
		// from the header rows instead.
		searchadapter = new SearchAdapter_new(mThis,searchlist,SearchTxt);
		doc_list.setAdapter(searchadapter);
		
		search.addTextChangedListener(this);
	
		try {
			doc_title.put("doc_title", "医生");
			dep_title.put("dep_title", "科室");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// One button both cancels and searches. With an empty box it clears the list. Otherwise it
		// searches only when the text matches the pattern below: "张三" searches, while "zhang" or
		// "张3" does nothing and leaves the previous results on screen.
		quxiao.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SearchTxt = search.getText().toString().trim();
				
				if (SearchTxt.equals("") || SearchTxt == null) {
					searchlist.clear();
					searchadapter.notifyDataSetChanged();
				} else {
					SearchTxt = search.getText().toString().trim();
					if(SearchTxt.length()!=0){
						// only Chinese characters are searched
						if(SearchTxt.matches("[\\u4E00-\\u9FA5]+")){  
							try {
								// The keyword goes into both header rows before the request, so
								// the adapter can highlight it in the rows drawn after each
								// header.
								doc_title.put("guanjian", SearchTxt);
								dep_title.put("guanjian", SearchTxt);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							RequestSearch();
						}
					}
					
				}
				
				
			}
		});

		
		doc_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Rows are told apart by their content. A header has doc_title or dep_title, a
				// doctor has department.deptId, and any other row is taken as a department.
				JSONObject json = searchlist.get(position);
				String doc_title = JsonUtils.getStr(json, "doc_title");
				String dep_title = JsonUtils.getStr(json, "dep_title");
				JSONObject department = JsonUtils.getJson(json, "department");
				String docDeptId = JsonUtils.getStr(department, "deptId");
				if (doc_title != null || dep_title != null) {
					// section header rows do nothing
				} else {
					if (docDeptId != null) {
						final DoctorData doc = new DoctorData(json);
						JSONObject jsondep = JsonUtils.getJson(json, "department");
						 // Kept for the success callback, which reads it later: each tap keeps
						 // its own row's value.
						 final String depId = JsonUtils.getStr(jsondep, "deptId");
			
						try {
							JSONObject jsonReq = new JSONObject();
							// The request carries the row's department id and doctor id. On
							// success the reply, with deptId added, opens DoctorBriefActivity
							// titled with the doctor's name.
							jsonReq.put("request_type", 773);
							JsonUtils.put(jsonReq, "depId", depId);
							JsonUtils.put(jsonReq, "id", doc.getID());
							
							CloudUtils.sendRequests(mThis, true, jsonReq, new JsonResultHandler(){
								
								@Override
								protected void onSuccess(int statusCode, JSONObject json) {
									Log.d("医生详情", json.toString());
									
									try {
										// The reply is passed on as the next page's data string,
										// so the department id has to be put into it here.
										json.put("deptId", depId);
									} catch (JSONException e) {
										e.printStackTrace();
									}

									openActivity(makeStyle(DoctorBriefActivity.class, mModuleType, doc.getName() + "医生", "back", "返回", null, null), json.toString());

								}
								
								
								@Override 
								protected void onFailure(int statusCode, JSONObject json) {
									MessageUtils.showMessage(mThis,JsonUtils.getStr(json, "msg"));
								}

							});
						} catch (Exception e) {
							e.printStackTrace();
							MessageUtils.showMessage(mThis, e.toString());
						}
						
					} else {
						// Department rows keep their id under "id" and their title under "name".
						// Both go into fields that request() reads.
						deptId = JsonUtils.getStr(json, "id");
						mmtitle = JsonUtils.getStr(json, "name");
						request();
					}
				}
			}

		});

	}

	/**
	 * Sends SearchTxt as the id of the search request. On success it rebuilds searchlist in the
	 * order doctor header, doctors, department header, departments, adding each header only when
	 * its array is non-empty. Example: two doctors and no departments give [doctor header, d1,
	 * d2].
	 */
	private void RequestSearch() {
		try {
			JSONObject jsonReq = new JSONObject();
			jsonReq.put("request_type", 4865);
			jsonReq.put("id", SearchTxt);
			
			CloudUtils.sendRequests(SearchActivity_new.this, true, jsonReq, new JsonResultHandler(){
				
				@Override
				protected void onSuccess(int statusCode, JSONObject json) {
					Log.d("搜索信息", json.toString());
					searchlist.clear();
					try {
						// Both arrays are read before any row is added. If either key is missing,
						// getJSONArray throws and the list stays empty after the clear, and the
						// finally block still refreshes the view.
						JSONArray docjarr = json.getJSONArray("doctors");
						JSONArray depjarr = json.getJSONArray("departments");
						if (docjarr.length() > 0) {
							searchlist.add(doc_title);	
							for (int i = 0; i < docjarr.length(); i++) {
								searchlist.add(docjarr.getJSONObject(i));
							}
						}
						if (depjarr.length() > 0) {
							searchlist.add(dep_title);
							deplist.clear();
							for (int j = 0; j < depjarr.length(); j++) {
								searchlist.add(depjarr.getJSONObject(j));
							}
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}finally{
						SearchTxt = search.getText().toString().trim();
						searchadapter.notifyDataSetChanged();				
					}
					
				}
				
				@Override 
				protected void onFailure(int statusCode, JSONObject json) {
					MessageUtils.showMessage(SearchActivity_new.this,JsonUtils.getStr(json, "msg"));
				}

			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
	}

	/**
	 * Nothing is filled from the page's incoming JSON; the list content comes only from searches.
	 */
	@Override
	protected void fillData(JSONObject json) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	/**
	 * Typing only switches the button label between its search and cancel texts. No request runs
	 * until the button is pressed.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		SearchTxt = search.getText().toString().trim();
		if(!SearchTxt.equals("")&&SearchTxt!=null){
			quxiao.setText("搜索");
		}else{
			quxiao.setText("取消");
		}
	}

	
	/**
	 * Routes a department tap by the doctor_mode setting. Modes 1 and 3 open RegisterDoctorShow
	 * with {deptId, flag "1"}, mode 2 opens DepartmentRegisterActivity3 with the bare id, and any
	 * other value opens nothing.
	 */
	private void request() {
		switch (AppConfig.versionParamInteger(this, "doctor_mode")) {
			case 1:
			case 3: {
				JSONObject json = new JSONObject();
				try {
					json.put("deptId", deptId);
					json.put("flag", "1");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				openActivity(makeStyle(RegisterDoctorShow.class, mModuleType,
						mmtitle, "back", "返回", null, null), json.toString());
			}
				break;
			case 2:
				 openActivity(makeStyle(
						DepartmentRegisterActivity3.class, mModuleType,
						mmtitle, "back", "返回", null, null), deptId);
				break;

		}
	}

}
