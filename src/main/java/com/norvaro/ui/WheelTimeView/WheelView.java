/*
 * Draws a vertical picker of five rows centred on currentItem and turns vertical drags into
 * whole-row steps. The row height comes from TEXT_SIZE. onTouchEvent converts drag distance into
 * steps and passes currentItem plus the steps to setCurrentItem. That method drops or wraps values
 * out of range, tells each added listener the old and new index, then redraws. onDraw asks the
 * adapter for each visible index and skips rows it returns null for.
 */
package com.norvaro.ui.WheelTimeView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮: 显示当前项和上下各两项, 上下拖动一行高度换一项, 当前项变化时通知 OnWheelChangedListener
 */
public class WheelView extends View {
    private static final int VISIBLE_ITEMS = 5;

    /**
     * 文字大小 (像素), 由使用者按屏幕高度设置
     */
    public int TEXT_SIZE = 24;

    private WheelAdapter adapter;
    /**
     * Starts at 0 and is not checked when an adapter is set.
     */
    private int currentItem;
    private boolean isCyclic;
    private String label;
    private float lastY;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        invalidate();
    }

    public void setCyclic(boolean isCyclic) {
        this.isCyclic = isCyclic;
    }

    public void setLabel(String label) {
        this.label = label;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * 超出范围的项: 循环时取模, 否则忽略
     */
    public void setCurrentItem(int index) {
        if (adapter == null || adapter.getItemsCount() == 0) {
            return;
        }
        int count = adapter.getItemsCount();
        if (index < 0 || index >= count) {
            if (!isCyclic) {
                return;
            }
            // Wraps into 0..count-1 on both sides. With 12 items, -1 gives ((-1 % 12) + 12) % 12 =
            // 11, and 13 gives 1.
            index = ((index % count) + count) % count;
        }
        // Listeners fire only on a real change, before the redraw is requested.
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this, old, currentItem);
            }
            invalidate();
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    private float itemHeight() {
        // Rows are 1.6 times the text size. Text of 24 px gives 38.4 px rows, and onMeasure asks
        // for (int)(38.4 * 5) = 192 px.
        return TEXT_SIZE * 1.6f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (itemHeight() * VISIBLE_ITEMS);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                // Keeps a parent such as a ScrollView from taking over the vertical drag once this
                // wheel has started it.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                // Dragging up moves to later items. The cast truncates toward zero, so an 80 px
                // upward drag on 38.4 px rows gives 2 steps. lastY then advances by 76.8 px, and
                // the remaining 3.2 px count toward the next step.
                int steps = (int) ((lastY - event.getY()) / itemHeight());
                if (steps != 0) {
                    lastY -= steps * itemHeight();
                    setCurrentItem(currentItem + steps);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (adapter == null) {
            return;
        }
        paint.setTextSize(TEXT_SIZE);
        paint.setTextAlign(Paint.Align.CENTER);
        float centerY = getHeight() / 2f;
        for (int i = -VISIBLE_ITEMS / 2; i <= VISIBLE_ITEMS / 2; i++) {
            int index = currentItem + i;
            if (isCyclic) {
                index = ((index % adapter.getItemsCount()) + adapter.getItemsCount()) % adapter.getItemsCount();
            }
            String text = adapter.getItem(index);
            if (text == null) {
                continue;
            }
            paint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
            // The label is appended only to the centre row.
            if (i == 0 && label != null) {
                text = text + label;
            }
            // Row i is centred i row heights from the view's middle. The baseline is lowered by a
            // third of the text size so the glyphs sit near that centre.
            canvas.drawText(text, getWidth() / 2f, centerY + i * itemHeight() + TEXT_SIZE / 3f, paint);
        }
    }
}
