package kankan.wheel.widget;

/** Stand-in part of the kankan wheel widget: told when a turn of the wheel starts and ends. */
public interface OnWheelScrollListener {

	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
