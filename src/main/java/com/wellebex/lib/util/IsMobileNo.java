/*
 * Checks input strings against fixed patterns; both methods return false for null and need the
 * whole string to match.
 */
package com.wellebex.lib.util;

import java.util.regex.Pattern;

public class IsMobileNo {

	/**
	 * The string must be a 1, then a digit 3 to 9, then nine more digits, so eleven digits in all;
	 * one starting "12" fails.
	 */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
	private static final Pattern PASSWORD = Pattern.compile("^[A-Za-z0-9]{6,16}$");

	/** An 11-digit Chinese mobile number. */
	public static boolean isMobileNo(String mobiles) {
		return mobiles != null && MOBILE.matcher(mobiles).matches();
	}

	/** 6 to 16 letters or digits. */
	public static boolean isPassword(String password) {
		return password != null && PASSWORD.matcher(password).matches();
	}
}
