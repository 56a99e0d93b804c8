/*
 * Lists the doctors of one department, lets the user narrow the list to a chosen day, and opens a
 * tapped doctor's detail page. renderContentView reads the department id, department name and flag
 * from the "data" string of the incoming JSON. It then attaches a date-picker dialog to the title
 * and loads the full department list through regexpertnew. Picking a date calls searchExpert,
 * which sends the same 789 request but adds a schDate and sets s to 0. Both loaders rebuild the
 * shared dataList and call setAdapter, whose item clicks send a 773 request and pass the reply to
 * DoctorBriefActivity.
 */
package com.wellebex.lib.activity.gh;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.wellebex.lib.R;
import com.wellebex.lib.adapter.DoctorListAdapter;
import com.wellebex.lib.util.WheelViewDialog;
import com.wellebex.medclientengine.app.AppConfig;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.object.DepartmentData;
import com.wellebex.medclientengine.object.DoctorData;
import com.wellebex.medclientengine.object.DoctorDataNew;
import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.medclientengine.utils.MessageUtils;
import com.wellebex.medclientuikit.activity.BaseActivity;
import com.wellebex.medutilities.JsonUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 专家列表页
 */
public class RegisterDoctorShow extends BaseActivity {

	/**
	 * The single list view that every loader fills; the 789 callbacks show or hide it depending on
	 * whether any doctors came back.
	 */
	private ListView mLeft;
	/**
	 * The doctors behind the current adapter. Click listeners look it up by position when the tap
	 * happens, so each loader replaces it completely before installing a new adapter, keeping
	 * positions aligned with the rows on screen.
	 */
	private List<DoctorData> dataList;
	private DepartmentData departmentData;
	private TextView titleText;
	private String selectedDate;
	private TextView titleChoose;
	private String hospId;
	DoctorListAdapter adapter;
	String deptId,deptName;
	/**
	 * Read from the incoming data; regExpert's click handler branches on "1", and both branches
	 * send the same 773 request.
	 */
	String flag = "";
	/**
	 * Target format for the schDate value; searchExpert parses the picked date with it and formats
	 * it back.
	 */
	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * Loads the doctor list with a 780 request. When the enable_delete_specific_doctor version
	 * param is set, only the request type is sent; otherwise the department id and s set to "1" go
	 * with it.
	 */
	void regExpert() {
		// 判断是否打开特需专家
		JSONObject jsonReq = new JSONObject();
		try {
			if (AppConfig.isVersionParam(this, "enable_delete_specific_doctor")) {
				jsonReq.put("request_type", 780);
			} else {
				jsonReq.put("request_type", 780);
				jsonReq.put("id", deptId);
				jsonReq.put("s", "1"); // 特许和全部都要
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		CloudUtils.sendRequests(mThis, true, jsonReq, new JsonResultHandler() {

			@Override
			protected void onFailure(int statusCode, JSONObject json) {
				MessageUtils.showMessage(mThis, JsonUtils.getStr(json, "msg"));

			}

			@Override
			protected void onSuccess(int statusCode, JSONObject json) {
				Log.d("10101", json.toString());
				// deptName is replaced with the first doctor's department name, so the adapter
				// shows the name from this reply.
				dataList = DoctorData.parseDoctorListData(json);

				if (dataList != null && dataList.size() != 0) {
					deptName = dataList.get(0).getDepName();
				}
				// A null or empty list shows a message and leaves whatever adapter was already
				// attached.
				if (dataList == null || dataList.size() == 0) {
					MessageUtils.showMessage(mThis, "该科室没有专家数据！");
				} else {
					// 填入列表中
					mLeft.setAdapter(new DoctorListAdapter(mThis, dataList, deptName));
					mLeft.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							if ("1".equals(flag)) {
								final DoctorData doc = dataList.get(position);
								try {
									JSONObject jsonReq = new JSONObject();
									jsonReq.put("request_type", 773);
									JsonUtils.put(jsonReq, "depId", deptId);
									JsonUtils.put(jsonReq, "id", doc.getID());
									CloudUtils.sendRequests(mThis, true, jsonReq, new JsonResultHandler() {
										@Override
										protected void onFailure(int statusCode, JSONObject json) {
											MessageUtils.showMessage(mThis, JsonUtils.getStr(json, "msg"));
										}

										@Override
										protected void onSuccess(int statusCode, JSONObject json) {

											// The 773 reply itself becomes the detail page's JSON,
											// so the department id is added to it before it is
											// handed on.
											try {
												json.put("deptId", deptId);
											} catch (JSONException e) {
												e.printStackTrace();
											}
											openActivity(makeStyle(DoctorBriefActivity.class, // 跳转到医生详细页面
													mModuleType, doc.getName() + "医生", "back", "返回", null, null),
													json.toString());
										}
									});
								} catch (Exception e) {
									e.printStackTrace();
									MessageUtils.showMessage(mThis, e.toString());
								}
							} else {
								// Same request and hand-off as the flag "1" branch above.
								final DoctorData doc = dataList.get(position);
								doc.getDepId();
								try {
									JSONObject jsonReq = new JSONObject();
									jsonReq.put("request_type", 773);
									JsonUtils.put(jsonReq, "depId", deptId);
									JsonUtils.put(jsonReq, "id", doc.getID());

									CloudUtils.sendRequests(mThis, true, jsonReq, new JsonResultHandler() {
										@Override
										protected void onFailure(int statusCode, JSONObject json) {
											MessageUtils.showMessage(mThis, JsonUtils.getStr(json, "msg"));
										}

										@Override
										protected void onSuccess(int statusCode, JSONObject json) {

											try {
												json.put("deptId", deptId);
											} catch (JSONException e) {
												e.printStackTrace();
											}
											openActivity(makeStyle(DoctorBriefActivity.class, // 跳转到医生详细页面
													mModuleType, doc.getName() + "医生", "back", "返回", null, null),
													json.toString());
										}
									});
								} catch (Exception e) {
									e.printStackTrace();
									MessageUtils.showMessage(mThis, e.toString());
								}
							}
						}
					});
				}
			}
		});
	}

	@Override
	public void renderContentView(Bundle bundle, JSONObject json) {
		addMainView(R.layout.activity_registerdoctor_show);
		Log.d("!!!!!", json.toString());

		titleText = (TextView) findViewById(R.id.expert_select_list_text);
		titleChoose = (TextView) findViewById(R.id.expert_select_list_choose);
		mLeft = (ListView) findViewById(R.id.doctor_show);

		hospId = JsonUtils.getStr(json, "hid");

		titleChoose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				final Calendar calendar = Calendar.getInstance();
				final List<Date> dates;
				final SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日");
				// Room for 15 labels. Each date from dateToWeek fills the slot at its index as
				// "yyyy年MM月dd日" plus the weekday name, which is the form searchExpert later cuts
				// apart.
				final String[] datesStr = new String[15];

				Date date = new Date();
				dates = WheelViewDialog.dateToWeek(date);

				for (int i = 0; i < dates.size(); i++) {
					Date d = dates.get(i);
					calendar.setTime(d);
					String dateStr = format.format(d);
					String weekOfDate = WheelViewDialog.getWeekOfDate(d);
					datesStr[i] = dateStr + " " + weekOfDate;
				}

				AlertDialog dialog = new AlertDialog.Builder(RegisterDoctorShow.this).create();
				dialog.setTitle("选择时间：");

				LinearLayout ll = new LinearLayout(RegisterDoctorShow.this);
				ll.setOrientation(LinearLayout.HORIZONTAL);

				final WheelView category1 = new WheelView(RegisterDoctorShow.this);

				// Five rows are visible at once, and the wheel is cyclic, so scrolling past the
				// last date wraps to the first.
				category1.setVisibleItems(5);

				category1.setCyclic(true);

				category1.setViewAdapter(new ArrayWheelAdapter<String>(mThis, datesStr));

				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

				ll.addView(category1, lp);

				dialog.setButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// getCurrentItem is an index into datesStr, so the chosen label is shown
						// in the title and passed unchanged to searchExpert.
						selectedDate = datesStr[category1.getCurrentItem()];
						titleText.setText(selectedDate);

						searchExpert(selectedDate);

						dialog.dismiss();
					}
				});

				dialog.setButton2("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

				dialog.setView(ll);
				dialog.show();
			}
		});

		// The "data" value is a JSON object in string form. On a parse error, data stays null and
		// deptId and deptName keep their earlier values.
		String str = JsonUtils.getStr(json, "data");
		JSONObject data = null;
		try {
			data = new JSONObject(str);
			deptId = JsonUtils.getStr(data, "deptId");
			deptName = JsonUtils.getStr(data, "deptname");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		flag = JsonUtils.getStr(data, "flag");

		String data1 = JsonUtils.getStr(json, "data");
		try {
			new JSONObject(data1);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		// The first load sends no date, so the whole department is listed before any day is
		// picked.
		regexpertnew();
	}

	/**
	 * Requests the department's doctors with request_type 789, with the query wrapped in
	 * request_entity. Here schDate is empty and s is 1; searchExpert sends a date and s set to 0
	 * instead.
	 */
	private void regexpertnew() {
		JSONObject jsonReq = new JSONObject();
		JSONObject json = new JSONObject();
		JsonUtils.put(json, "deptId", deptId);
		JsonUtils.put(json, "schDate", "");
		JsonUtils.put(json, "e", 1);
		JsonUtils.put(json, "s", 1);
		JsonUtils.put(jsonReq, "request_entity", json);
		JsonUtils.put(jsonReq, "request_type", 789);

		CloudUtils.sendRequests(mThis, true, jsonReq, new JsonResultHandler() {

			@Override
			protected void onFailure(int statusCode, JSONObject json) {
				// dataList is emptied, but the list view and its adapter are left as they were.
				dataList = new ArrayList<DoctorData>();
				MessageUtils.showMessage(mThis, JsonUtils.getStr(json, "msg"));

			}

			@Override
			protected void onSuccess(int statusCode, JSONObject json) {
				dataList = new ArrayList<DoctorData>();
				// Each DoctorDataNew is copied field by field into a DoctorData built from an
				// empty JSON object, because DoctorListAdapter and the click handler work with
				// DoctorData.
				List<DoctorDataNew> listData = DoctorDataNew.parseToList(json);
				if (listData == null || listData.size() == 0) {
					// With no doctors the list is hidden rather than shown empty, so stale rows
					// cannot be tapped.
					mLeft.setVisibility(View.GONE);
				} else {
					mLeft.setVisibility(View.VISIBLE);
					for (DoctorDataNew doctorDataNew : listData) {
						JSONObject jsonnull = new JSONObject();
						DoctorData d = new DoctorData(jsonnull);
						d.setDepId(deptId); // 科室id
						d.setExpert(doctorDataNew.getIsExpert()); // 是否是特需
						d.setGoogAt(doctorDataNew.getGoodAt()); // 专家擅长
						d.setID(doctorDataNew.getDocId()); // 医生id
						d.setImage(doctorDataNew.getHeadPhoto()); // 图标URL
						d.setName(doctorDataNew.getName()); // 姓名
						d.setTitle(doctorDataNew.getMediLevel()); // 职称
						dataList.add(d);
					}
					// Called only after dataList is fully built, so the new adapter and the click
					// lookups see the same list.
					setAdapter(); 
				}
			}
		});
	}

	/**
	 * 查询该时间所匹配的专家列表
	 */
	private void searchExpert(String selectedDate) {
		// The label has the form "yyyy年MM月dd日 weekday". Its first ten characters stop just before
		// 日, giving "yyyy年MM月dd", and replacing 年 and 月 with dashes gives "yyyy-MM-dd".
		String date = selectedDate.substring(0, 10);
		date = date.replace("年", "-").replace("月", "-");
		// Parsing and reformatting with dateFormat normalizes the value. If parsing fails, the
		// replaced string is sent as it is.
		try {
			Date date2 = dateFormat.parse(date);
			date = dateFormat.format(date2);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		JSONObject jsonReq = new JSONObject();
		JSONObject json = new JSONObject();
		JsonUtils.put(json, "deptId", deptId);
		JsonUtils.put(json, "e", 1);
		// s is 0 here, while the first load sends 1; the day filter comes from schDate.
		JsonUtils.put(json, "s",  0);
		JsonUtils.put(json, "schDate", date);
		JsonUtils.put(jsonReq, "request_entity", json);
		JsonUtils.put(jsonReq, "request_type", 789);

		CloudUtils.sendRequests(mThis, true, jsonReq, new JsonResultHandler() {

			@Override
			protected void onFailure(int statusCode, JSONObject json) {
				// The list shown before no longer matches the emptied dataList, so it is hidden
				// as for a date without doctors.
				dataList = new ArrayList<DoctorData>();
				mLeft.setVisibility(View.GONE);
				MessageUtils.showMessage(mThis, JsonUtils.getStr(json, "msg"));

			}

			@Override
			protected void onSuccess(int statusCode, JSONObject json) {
				// Same conversion and visibility handling as in regexpertnew, so the list shows
				// only the doctors for the picked day.
				dataList = new ArrayList<DoctorData>();
				List<DoctorDataNew> listData = DoctorDataNew.parseToList(json);
				if (listData == null || listData.size() == 0) {
					mLeft.setVisibility(View.GONE);
				} else {
					mLeft.setVisibility(View.VISIBLE);
					for (DoctorDataNew doctorDataNew : listData) {
						JSONObject jsonnull = new JSONObject();
						DoctorData d = new DoctorData(jsonnull);
						d.setDepId(deptId); // 科室id
						d.setExpert(doctorDataNew.getIsExpert()); // 是否是特需
						d.setGoogAt(doctorDataNew.getGoodAt()); // 专家擅长
						d.setID(doctorDataNew.getDocId()); // 医生id
						d.setImage(doctorDataNew.getHeadPhoto()); // 图标URL
						d.setName(doctorDataNew.getName()); // 姓名
						d.setTitle(doctorDataNew.getMediLevel()); // 职称
						dataList.add(d);
					}
					setAdapter(); 
				}
			}
		});
	}

	/**
	 * Builds a new DoctorListAdapter over the current dataList and deptName, then installs a click
	 * handler that looks up the tapped doctor by position and fetches its details with a 773
	 * request.
	 */
	private void setAdapter() {
		adapter = new DoctorListAdapter(mThis, dataList, deptName);
		mLeft.setAdapter(adapter); 
		mLeft.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				final DoctorData doc = dataList.get(position);
				try {
					JSONObject jsonReq = new JSONObject();
					jsonReq.put("request_type", 773);
					JsonUtils.put(jsonReq, "depId", deptId);
					JsonUtils.put(jsonReq, "id", doc.getID());

					CloudUtils.sendRequests(mThis, true, jsonReq, new JsonResultHandler() {
						@Override
						protected void onFailure(int statusCode, JSONObject json) {
							MessageUtils.showMessage(mThis, JsonUtils.getStr(json, "msg"));
						}

						@Override
						protected void onSuccess(int statusCode, JSONObject json) {

							// Unlike regExpert's handlers, this passes the 773 reply to
							// DoctorBriefActivity without adding deptId; the page title is the
							// doctor's name followed by 医生.
							openActivity(makeStyle(DoctorBriefActivity.class, // 跳转到医生详细页面
									mModuleType, doc.getName() + "医生", "back", "返回", null, null), json.toString());

						}
					});
				} catch (Exception e) {
					// An exception while building or sending the request is printed and also shown
					// to the user as a message.
					e.printStackTrace();
					MessageUtils.showMessage(mThis, e.toString());
				}
			}
		});
	}

}
