/*
 * Static helpers for empty strings, phone numbers, header-style JSON and time text.
 */
package com.wellebex.medutilities;

import android.telephony.PhoneNumberUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonUtils {

	public static boolean isEmptyString(String str) {
		// Whitespace counts as content: a single space is not empty.
		return str == null || str.length() == 0;
	}

	/** A phone number in the general sense (digits, maybe a leading +), not only a mobile one. */
	public static boolean isValidPhoneNumber(String phone) {
		// Delegates to PhoneNumberUtils, so the accepted format is Android's rule rather than a
		// local pattern.
		return PhoneNumberUtils.isGlobalPhoneNumber(phone);
	}

	/**
	 * Writes a screen's header style into json: the module type, the title, the class of the
	 * screen to open (null when an intent action chooses it) and the left and right buttons, each
	 * an icon name and a text (null leaves the key out).
	 */
	public static void makeHeaderStyle(int moduleType, String title, String className,
			String leftIcon, String leftText, String rightIcon, String rightText,
			JSONObject json) throws JSONException {
		// Writes into the caller's object in place; any existing keys with these names are
		// overwritten.
		json.put("module_type", moduleType);
		json.put("title", title);
		json.put("class", className);
		json.put("left_icon", leftIcon);
		json.put("left_text", leftText);
		json.put("right_icon", rightIcon);
		json.put("right_text", rightText);
	}

	/** The time (ms) as yyyy-MM-dd HH:mm. */
	public static String getStringFromTime(long time) {
		// Formats in the device's default time zone; a new formatter on each call means no
		// SimpleDateFormat, which is not thread-safe, is shared.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(time));
	}
}
