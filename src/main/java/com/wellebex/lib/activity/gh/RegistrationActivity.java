/*
 * Shows a confirmation screen for booking one doctor's schedule slot and submits the booking.
 * renderContentView parses the incoming page data into a hospital id, a doctor header, a
 * ScheduleData slot and a patient list. The patient list fills a spinner, and the current pick is
 * kept in mPatient. A tap on the confirm button builds a request from hospId, shData and mPatient
 * and sends it through CloudUtils; on success the reply, with the slot cost added, opens the next
 * screen. A patient created on the add screen comes back through onActivityResult and is appended
 * to the same adapter.
 */
package com.wellebex.lib.activity.gh;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.wellebex.lib.R;
import com.wellebex.lib.activity.gh.payutil.DemoActivity;
import com.wellebex.lib.activity.patient.AddPatientActivity;
import com.wellebex.lib.activity.registration.HospitalRegisterIntroActivity;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.object.PatientData;
import com.wellebex.medclientengine.object.ScheduleData;
import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.medclientengine.utils.MessageUtils;
import com.wellebex.medutilities.BaseUtil;
import com.wellebex.medutilities.JsonUtils;
import com.wellebex.medutilities.LogUtils;
import com.wellebex.medutilities.PixValue;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationActivity extends RegDoctorBaseActivity {
	private Spinner mSpinner;
	private PopupWindow mPop;
	private String hospId;
	private ScheduleData shData;
	private ScheduleData.Index mCurIndex;
	/**
	 * Patient picked in the spinner; null before any pick and also when the hint row is picked,
	 * since getItem returns null there.
	 */
	private PatientData mPatient;
	Button btn_ensure_reg;
	private ArrayAdapter<PatientData> patientAdapter;
	JSONArray jsonArray;
	TextView datashow;
	CharSequence source=null;
	boolean isShowGood_At=false;
	String timer;
	/**
	 * Runs the base handling first, then leaves for the main page.
	 */
	@Override
	protected void clickRightButton(View v) {
		super.clickRightButton(v);
		gotoMainPage();
	}
	@Override
	public void renderContentView(Bundle savedInstanceState, JSONObject obj) {
		addMainView(R.layout.go_reg);
		// Stays null if the "data" string is not valid JSON, and the lookups below then receive
		// null.
		JSONObject json = null;
		try {
			json = new JSONObject(obj.getString("data"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		btn_ensure_reg = (Button) findViewById(R.id.btn_ensure_reg);
		btn_ensure_reg.setClickable(true);
		this.mSpinner = (Spinner) findViewById(R.id.spinner_choose_patient);
		datashow=(TextView) findViewById(R.id.dateTime);			
		TextView yuyuexuzhi=(TextView) findViewById(R.id.yuyuexuzhi);
		yuyuexuzhi.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
		       openActivity(makeStyle(HospitalRegisterIntroActivity.class, 0, "预约须知","back","返回",null,null),null);
				
			}
		});

		// 医院Id
		hospId = JsonUtils.getStr(json, "hid");
			
		// doc
		JSONObject data = JsonUtils.getJson(json, "doc");
		Log.d("do----------c", String.valueOf(data));
		if (data != null) {
			// 初始化界面
			setDoctorTitle(data,isShowGood_At);
		}
		// schedule
		shData = new ScheduleData(JsonUtils.getJson(json, "schedule"));
		// patients
		JSONArray jsonArray = JsonUtils.getJsonArray(json, "items");
		// The spinner gets an adapter even when the patient list is absent or empty.
		initSpinner(jsonArray);
		// Only shift codes 1, 12, 2 and 4 get a part-of-day label; any other value leaves it
		// empty, so the date line shows just the date and the day.
		String partOfDay="";
		if(shData.getShift()==1)
			partOfDay="上午";
		if(shData.getShift()==12)
			partOfDay="中午";
		if(shData.getShift()==2)
			partOfDay="下午";
		if(shData.getShift()==4)
			partOfDay="晚上";
			datashow.setText(shData.getDate()+' '+shData.getDay()+partOfDay);
	
	}

	/**
	 * Reaches the spinner's popup through BaseUtil by passing the field name "mPopup" and the
	 * method name "dismiss" as strings.
	 */
	void hidePop() {
		Object pop = BaseUtil.getFieldValue(mSpinner, "mPopup");
		BaseUtil.involkeMethod(pop, "dismiss", null);
	}

	private void initSpinner(JSONArray jsonArray) {

		List<PatientData> data = new ArrayList<PatientData>();
		// An empty or missing list still gets an adapter below, holding only the hint row and the
		// add row.
		if (jsonArray == null || jsonArray.length() == 0) {
			MessageUtils.showMessage(mThis, "没有就诊人记录!或者请查看你是否登陆");
		} else {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
				PatientData ptData = new PatientData(jsonObject);
				data.add(ptData);
			}
		}

		mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions 0 and the last one yield null here, which onClick then rejects.
				mPatient = (PatientData) parent.getItemAtPosition(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}

		});
		// Position 0 is the "choose patient" hint and the last position is the "add" button
		patientAdapter = new ArrayAdapter<PatientData>(this,
				android.R.layout.simple_spinner_item, data) {

			@Override
			public int getCount() {
				// With three patients the count is 5: position 0 is the hint, 1 to 3 are patients,
				// and 4 is the add row.
				return super.getCount() + 2;
			}

			@Override
			public View getDropDownView(int position, View convertView,
					ViewGroup parent) {
				TextView tv;
				if (position == getCount() - 1) {
					tv = (TextView) getLayoutInflater().inflate(
							R.layout.spinner_btn_item, parent, false);
					tv.setText("添加");
				} else {
					tv = (TextView) convertView;

					if (convertView == tv) {
						tv = (TextView) getLayoutInflater().inflate(
								R.layout.grid_item, parent, false);
						tv.setPadding((int) PixValue.dip.valueOf(8), 0, 0, 0);
					}

					if (position == 0)
						tv.setText("选择就诊人");
					else
						tv.setText(getItem(position).getName());
				}

				return tv;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// The closed spinner uses the same rows as the drop-down list, so the hint text
				// shows until a patient is picked.
				return getDropDownView(position, convertView, parent);
			}

			@Override
			public PatientData getItem(int position) {
				// Shifts by one to skip the hint row; for example, position 3 returns stored
				// patient 2.
				if (position > 0 && position < getCount() - 1)
					return super.getItem(position - 1);
				return null;
			}

			@Override
			public boolean isEnabled(int position) {
				// Disables the hint row and the add row, since neither has an item.
				return getItem(position) != null;
			}
		};
		mSpinner.setAdapter(patientAdapter);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// Request code 1 matches the openActivityForResult call for AddPatientActivity in onClick.
		case 1:
			if (resultCode == RESULT_OK && data != null) {
				PatientData p = (PatientData) data.getSerializableExtra("data");
				// Appending raises getCount, so the add row moves down one position and the new
				// patient sits just above it.
				patientAdapter.add(p);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_ensure_reg) {
			// Disabled while a request is pending so repeated taps do not send duplicate bookings;
			// the null-patient branch and both callbacks enable it again.
			btn_ensure_reg.setClickable(false);
			if (mPatient == null) {
				btn_ensure_reg.setClickable(true);
				MessageUtils.showMessage(this, "请选择就诊人");
			} else {
				try {
					JSONObject jsonReq = new JSONObject();
					JSONObject jsonEntity = new JSONObject();
					JSONObject jsonExpect = new JSONObject();
					jsonExpect.put("id", shData.getID());
					jsonExpect.put("date", shData.getDate());
					jsonEntity.put("hid", hospId);
					jsonEntity.put("expect", jsonExpect);
					JSONObject json = new JSONObject();
					json.put("id", mPatient.getId());
					jsonEntity.put("patient", json);
					// The request body is {request_type, request_entity:{hid, expect:{id, date},
					// patient:{id}}}.
					jsonReq.put("request_type", 1024);
					jsonReq.put("request_entity", jsonEntity);
					CloudUtils.sendRequests(mThis, true, jsonReq,
							new JsonResultHandler() {

								@Override
								protected void onFailure(int statusCode,
										JSONObject json) {
									btn_ensure_reg.setClickable(true);
									String str = JsonUtils.getStr(json, "msg");
									LogUtils.logInfo("", str);
									MessageUtils
											.showMessage(
													mThis,
													str == null ? "预约失败！"
															: str);
								}

								@Override
								protected void onSuccess(int statusCode,
										JSONObject json) {
									btn_ensure_reg.setClickable(true);
									// The slot cost is added to the server reply so the next
									// screen receives it inside the same JSON string.
									JsonUtils.put(json, "cost", shData.getCost());
									Log.d("-------------------------------------", json.toString());
									openActivity(makeStyle(
											DemoActivity.class,
											0,
											"预约挂号", "back", "返回", null, null), json.toString());
								}
							});
				} catch (Exception e) {
					e.printStackTrace();
					MessageUtils.showMessage(mThis, "预约失败！");
				}
			}
		} else if (id == R.id.btn) {
			// Uses request code 1 so the new patient returns through onActivityResult.
			openActivityForResult(1, makeStyle(AddPatientActivity.class, 0,
					"添加就诊人", "back", "返回", null, "添加"), null);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	/**
	 * Fetches the patient list with request type 1029 and rebuilds the spinner from the reply's
	 * "items", replacing the current adapter and selection listener.
	 */
	private void Requestpatent() {
		try {
			JSONObject jsonReq = new JSONObject();
			jsonReq.put("request_type", 1029);
			CloudUtils.sendRequests(mThis, true, jsonReq,
					new JsonResultHandler() {

						@Override
						protected void onFailure(int statusCode, JSONObject json) {
							MessageUtils.showMessage(mThis,
									JsonUtils.getStr(json, "msg"));
						}

						@Override
						protected void onSuccess(int statusCode, JSONObject json) {
							jsonArray = JsonUtils.getJsonArray(json, "items");
							initSpinner(jsonArray);
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
