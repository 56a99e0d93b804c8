package kankan.wheel.widget;

/** Stand-in part of the kankan wheel widget: told when the current item changes. */
public interface OnWheelChangedListener {

	void onChanged(WheelView wheel, int oldValue, int newValue);
}
