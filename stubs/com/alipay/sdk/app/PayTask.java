/*
 * Stand-in for the Alipay SDK's PayTask (billing). No payment is made: pay answers "unpaid"
 * (6001, the user left the payment) unless a test sets sResult.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	/** What pay answers; only a test changes it. */
	public static String sResult = "resultStatus={6001};memo={用户中途取消};result={}";

	public PayTask(Activity activity) {
	}

	/**
	 * Ignores orderInfo and returns sResult; Alipay's pay runs the actual payment.
	 */
	public String pay(String orderInfo) {
		return sResult;
	}

	public String getVersion() {
		return "stand-in";
	}
}
