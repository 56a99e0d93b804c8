/*
 * Stand-in part of the kankan wheel widget: the numbers from min to max.
 */
package kankan.wheel.widget.adapters;

import android.content.Context;

public class NumericWheelAdapter extends ArrayWheelAdapter<Integer> {

	public NumericWheelAdapter(Context context, int min, int max) {
		super(context, range(min, max));
	}

	private static Integer[] range(int min, int max) {
		// Every number is built up front here; kankan formats each one on demand.
		Integer[] items = new Integer[Math.max(0, max - min + 1)];
		for (int i = 0; i < items.length; i++) {
			items[i] = min + i;
		}
		return items;
	}
}
