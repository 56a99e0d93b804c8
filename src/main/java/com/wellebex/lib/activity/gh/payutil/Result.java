/*
 * Extracts only resultStatus from a payment result string.
 */
package com.wellebex.lib.activity.gh.payutil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** 支付宝的支付结果 resultStatus={…};memo={…};result={…}。 */
public class Result {

	/**
	 * The value is everything between the first braces after resultStatus=, so
	 * "resultStatus={9000};memo={}" yields "9000".
	 */
	private static final Pattern STATUS = Pattern.compile("resultStatus=\\{([^}]*)\\}");

	/** 9000 成功，8000 处理中，4000 失败，其他（如 6001 用户取消）未支付；没有结果时为 null */
	public String resultStatus;

	public Result(String result) {
		// A null or non-matching input leaves resultStatus null.
		Matcher m = STATUS.matcher(result == null ? "" : result);
		if (m.find()) {
			resultStatus = m.group(1);
		}
	}
}
