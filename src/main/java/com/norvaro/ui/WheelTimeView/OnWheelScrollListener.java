/*
 * Callback told when a WheelView starts and when it finishes a scroll.
 */
package com.norvaro.ui.WheelTimeView;

public interface OnWheelScrollListener {
	void onScrollingStarted(WheelView wheel);
	void onScrollingFinished(WheelView wheel);
}
