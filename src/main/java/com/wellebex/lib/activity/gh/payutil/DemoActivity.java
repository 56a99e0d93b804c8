/*
 * Shows a registration order and takes payment for it through the PayTask SDK. renderContentView
 * parses the nested "data" JSON, fills the text views and sets regId; pay depends on data having
 * been set there. pay sends request 1 with data, and on success hands the returned "sign" string
 * to PayTask.pay on a new thread. The result comes back to mHandler on the activity's thread.
 * There it is mapped to an order_status, reported with request 2, and the activity then opens
 * RegisterDetailActivity2 and finishes. The static helpers build an order string, a trade number
 * and a signature.
 */
package com.wellebex.lib.activity.gh.payutil;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.wellebex.lib.R;
import com.wellebex.lib.activity.gh.RegisterDetailActivity2;
import com.wellebex.medclientengine.app.AppConfig;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.medclientengine.utils.MessageUtils;
import com.wellebex.medclientuikit.activity.BaseActivity;
import com.wellebex.medutilities.JsonUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class DemoActivity extends BaseActivity {
	/**
	 * getOrderInfo quotes PARTNER and SELLER into its fields, and sign passes RSA_PRIVATE to
	 * Rsa.sign.
	 */
	public static final String PARTNER = "YOUR_PARTNER_ID";
	public static final String SELLER = "YOUR_SELLER_ID";
	public static final String RSA_PRIVATE = "YOUR_RSA_PRIVATE_KEY";
	public static final String RSA_PUBLIC = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCnxj/9qwVfgoUh/y2W89L6BkRAFljhNhgPdyPuBV64bfQNN1PjbCzkIM6qRdKBoLPXmKKMiFYnkd6rAoprih3/PrQEB/VsW8OoM8fxn67UDYuyBTqA23MML9q1+ilIZwBC2AQ2UBVOrFXfFl75p6/B5KsiNG9zpgmLCUYuLkxpLQIDAQAB";
	/**
	 * The message code that ties the pay thread's result to the handler case below.
	 */
	private static final int RQF_PAY = 1;
	private JSONObject data;
	JSONObject jsonpay;
	/**
	 * Set from data's "id" in renderContentView; it identifies the order in the status report.
	 */
	private String regId = "";

	/**
	 * Created with the activity, so it is bound to that thread's Looper and may update the UI.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The raw result string from PayTask.pay is parsed by Result; a null resultStatus
			// skips the whole report.
			Result result = new Result((String) msg.obj);
			switch (msg.what) {
			case RQF_PAY: {
				String order_status = "";
				if (null != result.resultStatus) {
					// "9000" gives order_status "2", "8000" gives "1" and "4000" gives "3". Any
					// other status is still reported, carrying the initial value.
					if (result.resultStatus.equals("9000")) {
						order_status = "2";
					} else if (result.resultStatus.equals("8000")) {
						order_status = "1";
					} else if (result.resultStatus.equals("4000")) {
						order_status = "3";
					}
					// 挂号成功状态回传
					JsonUtils.put(data, "order_status", order_status);
					try {
						JSONObject jsonReq = new JSONObject();
						JSONObject jsonEntity = new JSONObject();
						jsonEntity.put("id", regId);
						jsonEntity.put("order_status", order_status);
						jsonReq.put("request_type", 2);
						jsonReq.put("request_entity", jsonEntity);
						CloudUtils.sendRequests(DemoActivity.this, true, jsonReq,
								new JsonResultHandler() {

									@Override
									protected void onSuccess(int statusCode,
											JSONObject json) {
										Log.d("挂号返回值", jsonpay.toString());
										openActivity(
												makeStyle(
														RegisterDetailActivity2.class,
														0, "预约挂号", null, null,
														null, "取消预约"),
												data.toString());
										// Finishing removes the paid order screen from the back
										// stack.
										finish();
									}

									@Override
									protected void onFailure(int statusCode,
											JSONObject json) {
										// The text is fixed here, unlike pay's failure handler,
										// which shows the server's msg.
										MessageUtils.showMessage(DemoActivity.this,
												"支付失败");
									}
								});
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
				break;

			}
		}
	};

	/**
	 * Takes a View so it can act as a click handler. The whole data object is sent as
	 * request_entity, and the server's reply must carry the order string under "sign".
	 */
	public void pay(View v) {
		try {
			JSONObject jsonReq = new JSONObject();
			jsonReq.put("request_type", 1);
			jsonReq.put("request_entity", data);
			CloudUtils.sendRequests(this, true, jsonReq,
					new JsonResultHandler() {
						@Override
						protected void onFailure(int statusCode, JSONObject json) {
							MessageUtils.showMessage(DemoActivity.this,
									JsonUtils.getStr(json, "msg"));
						}

						@Override
						protected void onSuccess(int statusCode,
								JSONObject jsonData) {
							// The payment app's package must be installed, or only a message is
							// shown.
							if (AppConfig.checkBrowser(mThis,
									"com.eg.android.AlipayGphone")) {
								String orderInfo = JsonUtils.getStr(jsonData,
										"sign");
								// pay runs on its own thread so the call does not occupy the main
								// thread; the result returns only through mHandler.
								Thread payThread = new Thread() {
									@Override
									public void run() {
										PayTask alipay = new PayTask(
												DemoActivity.this);
										String result = alipay.pay(orderInfo);

										Message msg = new Message();
										msg.what = RQF_PAY;
										msg.obj = result;
										mHandler.sendMessage(msg);
									}
								};
								payThread.start();
							} else {
								MessageUtils
										.showMessage(DemoActivity.this,
												"请安装支付宝"); 
							}
						}

					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the SDK version string as a short toast.
	 */
	public void getSDKVersion() {
		PayTask payTask = new PayTask(this);
		String version = payTask.getVersion();
		Toast.makeText(this, version, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Joins key="value" pairs with &, inserting the arguments as given. For example, subject A
	 * yields ...&subject="A"&..., and the trade number comes from getOutTradeNo.
	 */
	public static String getOrderInfo(String subject, String body, String price) {
		String orderInfo = "partner=" + "\"" + PARTNER + "\"";
		orderInfo += "&";
		orderInfo += "seller_id=" + "\"" + SELLER + "\"";
		orderInfo += "&";
		orderInfo += "out_trade_no=" + "\"" + getOutTradeNo() + "\"";
		orderInfo += "&";
		orderInfo += "subject=" + "\"" + subject + "\"";
		orderInfo += "&";
		orderInfo += "body=" + "\"" + body + "\"";
		orderInfo += "&";
		orderInfo += "total_fee=" + "\"" + price + "\"";
		orderInfo += "&";
		orderInfo += "notify_url=" + "\"" + "http://notify.msp.hk/notify.htm"
				+ "\"";
		orderInfo += "&service=\"mobile.securitypay.pay\"";
		orderInfo += "&payment_type=\"1\"";
		orderInfo += "&_input_charset=\"utf-8\"";
		orderInfo += "&it_b_pay=\"30m\"";
		orderInfo += "&show_url=\"m.alipay.com\"";
		return orderInfo;
	}

	/**
	 * Takes the ten-digit MMddHHmmss time plus Random.nextInt and keeps the first 15 characters.
	 * For example, 0315142530 with -123456789 gives 0315142530-1234; a negative value contributes
	 * the '-'.
	 */
	public static String getOutTradeNo() {
		SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss",
				Locale.getDefault());
		Date date = new Date();
		String key = format.format(date);

		Random r = new Random();
		key += r.nextInt();
		key = key.substring(0, 15);
		return key;
	}

	/**
	 * Signs the content with RSA_PRIVATE through Rsa.sign.
	 */
	public static String sign(String content) {
		return Rsa.sign(content, RSA_PRIVATE);
	}

	/**
	 * A fixed sign_type parameter to go with the output of sign.
	 */
	public static String getSignType() {
		return "sign_type=\"RSA\"";
	}

	@Override
	public void renderContentView(Bundle savedInstanceState, JSONObject json) {
		// The layout must be added before the findViewById calls below, or they return null.
		addMainView(R.layout.pay_main);
		jsonpay = new JSONObject();
		try {
			// "data" holds a JSON string, not an object, so it is parsed again. If it is missing
			// or malformed, the catch only logs, data stays null and the views stay blank.
			data = new JSONObject(json.getString("data"));
			Log.i("获取支付信息-----------------", json.toString());
			regId = JsonUtils.getStr(data, "id");
			JSONObject dep = JsonUtils.getJson(data, "department");
			JSONObject doc = JsonUtils.getJson(data, "doctor");
			JSONObject expect = JsonUtils.getJson(data, "expect");
			JSONObject pat = JsonUtils.getJson(data, "patient");

			TextView certificate = (TextView) findViewById(R.id.zhifu_register_id_text);
			TextView department = (TextView) findViewById(R.id.zhifu_register_department_text);
			TextView doctor = (TextView) findViewById(R.id.zhifu_register_zj_text);
			TextView time = (TextView) findViewById(R.id.zhifu_register_time_text);
			TextView num = (TextView) findViewById(R.id.zhifu_register_num_text);
			TextView patient = (TextView) findViewById(R.id.zhifu_register_name_text);
			TextView createTime = (TextView) findViewById(R.id.zhifu_register_buy_time_text);
			TextView money = (TextView) findViewById(R.id.all_money_text);
			TextView extraFee = (TextView) findViewById(R.id.zhifu_register_buy_extra_fee_text);
			TextView fee = (TextView) findViewById(R.id.zhifu_register_buy_fee_text);

			String password = JsonUtils.getStr(data, "password");
			certificate.setText(password);
			String depname = JsonUtils.getStr(dep, "name");
			department.setText(depname);
			String docname = JsonUtils.getStr(doc, "name");
			doctor.setText(docname);
			String expectDate = JsonUtils.getStr(expect, "date");
			String expectTime = JsonUtils.getStr(expect, "time");
			// Date and time are joined with no separator.
			time.setText(expectDate + expectTime);
			String index = JsonUtils.getStr(expect, "index");
			num.setText("第" + index + "号");
			String pname = JsonUtils.getStr(pat, "name");
			patient.setText(pname);
			String createtime = JsonUtils.getStr(data, "created");
			createTime.setText(createtime);
			// Fees are read as ints and then shown as doubles, so 5 displays as "5.0元".
			String serviceFee = "" + JsonUtils.getInt(expect, "serviceFee");
			extraFee.setText(Double.parseDouble(serviceFee) + "元");
			String regFee = "" + JsonUtils.getInt(expect, "regFee");
			fee.setText(Double.parseDouble(regFee) + "元");
			String cost = "" + JsonUtils.getInt(expect, "cost");
			money.setText(Double.parseDouble(cost) + "元");

			// jsonpay keeps the displayed values as strings; the pay handler logs it.
			jsonpay.put("password", password);
			jsonpay.put("depname", depname);
			jsonpay.put("time", expectDate + expectTime);
			jsonpay.put("index", index);
			jsonpay.put("pname", pname);
			jsonpay.put("xdtime", createtime);
			jsonpay.put("serviceFee", serviceFee);
			jsonpay.put("regFee", regFee);
			jsonpay.put("docname", docname);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Collects every installed package name and tests membership. A null package list yields
	 * false.
	 */
	private boolean isAvilible(Context context, String packageName) {
		// 获取packagemanager
		final PackageManager packageManager = context.getPackageManager();
		// 获取所有已安装程序的包信息
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
		// 定义一个装载程序名的集合
		List<String> pName = new ArrayList<String>();
		// 循环赋值
		if (pinfo != null) {
			for (int i = 0; i < pinfo.size(); i++) {
				String pn = pinfo.get(i).packageName;
				pName.add(pn);
			}
		}
		return pName.contains(packageName);

	}

}
