/*
 * Callback a WheelView calls with its old and new item index when its value changes.
 */
package com.norvaro.ui.WheelTimeView;

public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
