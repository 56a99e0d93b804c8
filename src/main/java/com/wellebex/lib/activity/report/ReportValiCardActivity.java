/*
 * Collects a patient's name, visit card number and ID number plus a date range, then queries the
 * server for reports. fillData prefills the three fields from the last entry saved for reportType
 * 1 or 2. initView defaults the range to the past month ending today. Tapping the name opens the
 * patient list for a result (sign-in required), and onActivityResult copies the chosen patient
 * into the fields. Submit saves the entry, sends the request and opens MyCheckReportListActivity
 * on success; if a field is empty it shows the tip layout instead. The date fields open a wheel
 * picker dialog.
 */
package com.wellebex.lib.activity.report;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellebex.lib.R;
import com.wellebex.lib.activity.BaseActivity2;
import com.wellebex.lib.activity.patient.PatientListReturnActivity;
import com.wellebex.medclientengine.app.AppConfig;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.manager.UserManager;
import com.wellebex.medclientengine.object.PatientData;
import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.medclientengine.utils.MessageUtils;
import com.wellebex.medclientuikit.listener.OnClickEffectiveListener;
import com.wellebex.medclientuikit.ui.widget.ClearEditText;
import com.wellebex.medclientuikit.ui.widget.time.JudgeDate;
import com.wellebex.medclientuikit.ui.widget.time.ScreenInfo;
import com.wellebex.medclientuikit.ui.widget.time.WheelMain;
import com.wellebex.medutilities.JsonUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportValiCardActivity extends BaseActivity2 implements View.OnClickListener{
	private static final String LOG_TAG = ReportValiCardActivity.class
			.getSimpleName();
	protected TextView userName;
	protected TextView userCard;
	protected TextView userIdNum;
	protected Button submit;
	protected ClearEditText userDateStart;
	protected ClearEditText userDateEnd;
	/**
	 * Parses a field's current text in selectTime; same pattern initView uses to format the
	 * default dates.
	 */
	private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Tip shown when submit finds an empty field; closeTip hides it again.
	 */
	private RelativeLayout mCloseLayout;
	private TextView closeTip;
	
	/**
	 * Only 1 and 2 have effect: they choose which saved entry is read and written and set the
	 * request's "tt". Any other value leaves both out.
	 */
	private int reportType;

	/**
	 * Replaced on every selectTime call; the dialog's OK button reads the picker created for that
	 * same call.
	 */
	private WheelMain wheelMain;
	/**
	 * Both listeners open the same picker, each bound to its own date field.
	 */
	public OnClickEffectiveListener requestStartDate = new OnClickEffectiveListener() {
		@Override
		public void onClickEffective(View v) {
			selectTime(userDateStart);
		

		}
	};
	
	public OnClickEffectiveListener requestEndDate = new OnClickEffectiveListener() {
		@Override
		public void onClickEffective(View v) {
			selectTime(userDateEnd);
		

		}
	};

	@Override
	protected void fillData(JSONObject jsonParam) {
		userCard.setHint("就诊卡号");
		
		reportType = JsonUtils.getInt(jsonParam, "reportType");

		// Stays null for a reportType other than 1 or 2, so nothing is prefilled.
		String str = null;
		if(reportType==1){
		str = AppConfig.getLastReport(ReportValiCardActivity.this);
		}else if(reportType==2){
			str = AppConfig.getLastReportTwo(ReportValiCardActivity.this);	
			}
		try {

			// A missing or empty saved entry leaves the fields blank; malformed JSON is only
			// printed and the fields stay unchanged.
			if (str != null && !str.isEmpty()) {
				JSONObject jsonobj = new JSONObject(str);
				userName.setText(JsonUtils.getStr(jsonobj, "name"));
				userCard.setText(JsonUtils.getStr(jsonobj, "card"));
				userIdNum.setText(JsonUtils.getStr(jsonobj, "idNum"));
			}
	       
		} catch (JSONException e) {
			e.printStackTrace();
		}
	
		
	}

	@Override
	protected void initView() {
		addMainView(R.layout.activity_valireport);

		userName = (TextView) findViewById(R.id.user_name);
		userCard = (TextView) findViewById(R.id.user_card);
		userIdNum = (TextView) findViewById(R.id.user_id_num);
		userDateStart = (ClearEditText) findViewById(R.id.user_date_start);
		userDateEnd = (ClearEditText) findViewById(R.id.user_date_end);
		submit = (Button) findViewById(R.id.submit_button);

		userDateStart.setOnClickListener(requestStartDate);
		userDateEnd.setOnClickListener(requestEndDate);
		
		
		// The start is one calendar month before now; Calendar clamps the day, so the 31st becomes
		// the last day of a shorter previous month.
		Calendar calendarStart=Calendar.getInstance();
		Calendar calendarEnd=Calendar.getInstance();
		calendarStart.add(Calendar.MONTH, -1); 
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd"); 
        Date startDate= calendarStart.getTime();
        Date endDate= calendarEnd.getTime();
        String timeShowStart=sdf.format(startDate); 
        String timeShowEnd=sdf.format(endDate);
        userDateStart.setText(timeShowStart);
        userDateEnd.setText(timeShowEnd);
        // Not focusable, so tapping opens the date picker through the click listeners instead of a
        // keyboard.
        userDateStart.setFocusable(false);
        userDateEnd.setFocusable(false);
        
        mCloseLayout = (RelativeLayout) findViewById(R.id.report_tip_layout_close);
		closeTip = (TextView) findViewById(R.id.report_success_tip_close);
		closeTip.setOnClickListener(this);

		userName.setOnClickListener(this);
		submit.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.user_name) {
			// Without a signed-in user the patient list is not opened; the sign-in screen is shown
			// instead.
			if (!UserManager.isSignin(this)) {

				// 去登录
				CloudUtils.gotoSignin(this);
				return;
			}
			
			JSONObject json = new JSONObject();
			JsonUtils.put(json, "reportType", reportType);

			
			// Request code 1000 must match the check in onActivityResult.
			openActivityForResult(1000, makeStyle(
					PatientListReturnActivity.class,
					2,
					"就诊人信息列表", "back",
					"返回", null, "新增"), json.toString());
		}
		if(v.getId()==R.id.report_success_tip_close){
			mCloseLayout.setVisibility(View.GONE);
		}

		if (v.getId() == R.id.submit_button) {
			// Only name, card and ID are required; the dates are not checked. Text of spaces only
			// passes this test but is trimmed to empty in the request.
			if(!userName.getText().toString().isEmpty()&&!userCard.getText().toString().isEmpty()&&!userIdNum.getText().toString().isEmpty()){
		    	// Saved before sending, so the entry is prefilled next time whether or not the
		    	// request succeeds.
		    	if(reportType==1){

					AppConfig.setLastReport(ReportValiCardActivity.this, userName.getText()
							.toString(), userCard.getText().toString(), userIdNum
							.getText().toString());
		    	}else if(reportType==2){
					AppConfig.setLastReportTwo(ReportValiCardActivity.this, userName.getText()
							.toString(), userCard.getText().toString(), userIdNum
							.getText().toString());
		    	}
		    	
		    


		    	JSONObject jsonReq = new JSONObject();
		    	try {
		    		JSONObject json = new JSONObject();
		    		// "tt" mirrors reportType and is left out for other values.
		    		if(reportType==1){
		    			JsonUtils.put(json, "tt",1);
		    		}else if(reportType==2){
		    			JsonUtils.put(json, "tt",2);
		    		}
		    		
		    		json.put("n", userName.getText().toString().trim());
		    		json.put("c", userCard.getText().toString().trim());
		    		json.put("ic", userIdNum.getText().toString().trim());
		    		JsonUtils.put(json, "st",userDateStart.getText().toString().trim());
		    		JsonUtils.put(json, "et",userDateEnd.getText().toString().trim());
		    		jsonReq.put("request_type", 1796);
		    		jsonReq.put("request_entity", json);

		    	} catch (Exception e) {
		    		// Any JSON error while building the request becomes an unchecked exception
		    		// rather than a skipped request.
		    		throw new RuntimeException(e);
		    	}

		    	CloudUtils.sendRequests(this, true, jsonReq,
		    			new JsonResultHandler() {

		    		@Override
		    		protected void onFailure(int statusCode, JSONObject json) {
		    			// On failure the page stays open with its fields intact, so the user can
		    			// retry.
		    			MessageUtils.showMessage(ReportValiCardActivity.this,
		    					"暂无报告单信息！请稍后");
		    		}

		    		@Override
		    		protected void onSuccess(int statusCode, JSONObject json) {
		    			// reportType is added to the server reply so the list page, and through it
		    			// the detail page, receive it.
		    			JsonUtils.put(json, "reportType", reportType);
		    			
		    			openActivity(makeStyle(
		    					MyCheckReportListActivity.class,
		    					16,
		    					"我的检查项", "back",
		    					"返回", null, null), json
		    					.toString());

		    		}

		    		
		    	});
			}else{
				mCloseLayout.setVisibility(View.VISIBLE);
			}

			
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result from the patient list request that carries data is used; cancels leave
		// the fields as they were.
		if (requestCode == 1000 && resultCode == Activity.RESULT_OK
				&& data != null) {
			// The "data" extra is cast to PatientData, so the patient list has to return that type
			// under this key.
			PatientData p = (PatientData) data.getSerializableExtra("data");
			userName.setText(p.getName());
			userCard.setText(p.getCard());
			userIdNum.setText(p.getID());
		}
	}

	/**
	 * The picker starts at the field's current date when it matches yyyy-MM-dd, otherwise at
	 * today. OK writes the picked time into v and cancel leaves it unchanged.
	 */
	@SuppressWarnings("deprecation")
	public void selectTime(final ClearEditText v) {
		LayoutInflater inflater = LayoutInflater.from(mThis);
		final View timepickerview = inflater.inflate(R.layout.timepicker, null);
		ScreenInfo screenInfo = new ScreenInfo(mThis);
		wheelMain = new WheelMain(timepickerview);
		wheelMain.screenheight = screenInfo.getHeight();
		String time = v.getText().toString();
		Calendar calendar = Calendar.getInstance();
		if (JudgeDate.isDate(time, "yyyy-MM-dd")) {
			try {
				calendar.setTime(dateFormat.parse(time));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		int year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based (March gives 2) and is passed to the picker as is.
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DATE);
		wheelMain.initDateTimePicker(year, month, day);
		new AlertDialog.Builder(mThis)
				.setTitle("选择时间")
				.setView(timepickerview)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								v.setText(wheelMain.getTime());
							}
						}).setNegativeButton("取消", null).show();
	}

}
