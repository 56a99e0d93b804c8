/*
 * Static check of date text, built on SimpleDateFormat.
 */
package com.wellebex.medclientuikit.ui.widget.time;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;

public class JudgeDate {

	/** Whether the whole text is a real date in the pattern. */
	public static boolean isDate(String text, String pattern) {
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		// With lenient parsing off, out-of-range fields such as month 13 are rejected instead of
		// rolled over.
		format.setLenient(false);
		ParsePosition pos = new ParsePosition(0);
		return text != null && format.parse(text, pos) != null && pos.getIndex() == text.length();
	}
}
