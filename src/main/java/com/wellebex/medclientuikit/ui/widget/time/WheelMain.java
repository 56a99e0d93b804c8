/*
 * Finds the year, month and day WheelViews in the view and fills them with numeric adapters;
 * initDateTimePicker must run before getTime. A listener shared by the year and month wheels
 * rebuilds the day wheel with the real length of the chosen month, and getTime turns the wheel
 * indexes back into a date.
 */
package com.wellebex.medclientuikit.ui.widget.time;

import android.view.View;

import com.wellebex.medclientuikit.R;

import java.util.Calendar;
import java.util.GregorianCalendar;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

/** A date picker of three wheels (year, month, day) in the timepicker layout. */
public class WheelMain {

	private static final int START_YEAR = 1990;
	private static final int END_YEAR = 2100;

	public int screenheight;
	private final WheelView mYear;
	private final WheelView mMonth;
	private final WheelView mDay;

	public WheelMain(View view) {
		mYear = (WheelView) view.findViewById(R.id.year);
		mMonth = (WheelView) view.findViewById(R.id.month);
		mDay = (WheelView) view.findViewById(R.id.day);
	}

	/** Shows the date; month is zero-based as in Calendar. */
	public void initDateTimePicker(int year, int month, int day) {
		mYear.setViewAdapter(new NumericWheelAdapter(mYear.getContext(), START_YEAR, END_YEAR));
		// Indexes count from START_YEAR, so the year 2024 is item 34.
		mYear.setCurrentItem(year - START_YEAR);
		mMonth.setViewAdapter(new NumericWheelAdapter(mMonth.getContext(), 1, 12));
		// Month index 0 shows 1, so Calendar's zero-based month fits as it is.
		mMonth.setCurrentItem(month);
		OnWheelChangedListener days = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Takes the first day of the chosen month; year item 34 with month item 1 is
				// February 2024, whose maximum is 29.
				int max = new GregorianCalendar(START_YEAR + mYear.getCurrentItem(), mMonth.getCurrentItem(), 1)
						.getActualMaximum(Calendar.DAY_OF_MONTH);
				mDay.setViewAdapter(new NumericWheelAdapter(mDay.getContext(), 1, max));
				// Clamps the day: moving from day 31 to a 30-day month lands on item 29.
				mDay.setCurrentItem(Math.min(mDay.getCurrentItem(), max - 1));
			}
		};
		mYear.addChangingListener(days);
		mMonth.addChangingListener(days);
		// The listener is added after the year and month are set, so it is called once by hand,
		// with arguments it ignores, to build the day wheel before the day is set.
		days.onChanged(null, 0, 0);
		mDay.setCurrentItem(day - 1);
	}

	/** The date shown, yyyy-MM-dd. */
	public String getTime() {
		return String.format("%d-%02d-%02d", START_YEAR + mYear.getCurrentItem(), mMonth.getCurrentItem() + 1,
				mDay.getCurrentItem() + 1);
	}
}
