/*
 * A bare View subclass that adds nothing to View; its two-argument constructor lets layout XML
 * inflate it.
 */
package com.norvaro.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆形进度条 (只作为字段类型出现, 没有使用者)
 */
public class CircleProgressBar extends View {

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
