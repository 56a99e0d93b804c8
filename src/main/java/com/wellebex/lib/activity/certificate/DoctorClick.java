/*
 * Confirmation screen for one certificate, opened by CertificateListAcitvity. fillData stores the
 * "regid" it is given; the confirm button sends request type 5122 with that id, and on success the
 * screen returns RESULT_OK with status "ok" so the list refetches. The cancel button finishes
 * without setting a result.
 */
package com.wellebex.lib.activity.certificate;

import android.view.View;
import android.widget.Button;

import com.wellebex.lib.R;
import com.wellebex.lib.activity.BaseActivity2;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.medclientengine.utils.MessageUtils;
import com.wellebex.medutilities.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class DoctorClick extends BaseActivity2 {
	Button ok;
	Button quxiao;
	String regid;

	@Override
	protected void fillData(JSONObject data) {
		try {
			// If "regid" is missing, the exception is only printed and regid stays null, so the
			// request is sent with a null id.
			regid = data.getString("regid");
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void initView() {
		addMainView(R.layout.doctorclick_layout);
		ok = (Button) findViewById(R.id.ok);
		quxiao = (Button) findViewById(R.id.quxiao);
		/**
		 * 点击确认
		 */
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Request();
			}
		});
		quxiao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	 /**
	 * 点击确认
	 */
	private void Request() {
		try {
			JSONObject jsonReq = new JSONObject();
			jsonReq.put("request_type", 5122);
			jsonReq.put("id", regid);
			// 提交http异步请求
			CloudUtils.sendRequests(this, true, jsonReq, new JsonResultHandler() {
				@Override
				protected void onFailure(int statusCode, JSONObject json) {
					MessageUtils.showMessage(DoctorClick.this, JsonUtils.getStr(json, "msg"));
				}
				@Override
				protected void onSuccess(int statusCode, JSONObject json) {
					// The incoming intent is reused as the result data, with the "status" extra
					// that the list screen checks.
					setResult(RESULT_OK, getIntent().putExtra("status", "ok"));
					finish();
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
