/*
 * Stand-in part of the kankan wheel widget: told when a turn of the wheel starts and ends.
 */
package kankan.wheel.widget;

public interface OnWheelScrollListener {

	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
