/*
 * A plain ScrollView subclass; its constructor only lets layout XML inflate it.
 */
package com.norvaro.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 媒体页的滚动容器
 */
public class MyScrollview extends ScrollView {

    public MyScrollview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
