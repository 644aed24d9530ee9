/*
 * Reads the display size once when built. getHeight returns that snapshot, which is not refreshed
 * after rotation or resizing.
 */
package com.norvaro.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸
 */
public class ScreenInfo {
    private final DisplayMetrics metrics = new DisplayMetrics();

    public ScreenInfo(Activity activity) {
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
    }

    /**
     * 屏幕高度 (像素)
     */
    public int getHeight() {
        return metrics.heightPixels;
    }
}
