/*
 * Draws A–Z and "#" down a strip of equal slots and turns a finger's Y position into one of them.
 * Touches are handled in dispatchTouchEvent: each move onto a new letter highlights it, reports it
 * to the listener and shows it in the optional dialog TextView. Lifting or cancelling clears the
 * highlight and hides that view.
 */
package com.norvaro.choice;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 右侧 A-Z 与 # 的索引条: 触到的字母报告给监听并显示在给定的 TextView 中, 抬起手指后隐藏
 */
public class SideBar extends View {
    /**
     * There are 27 entries, and each gets getHeight()/27 of the view. The order must match the
     * sort letters the list uses.
     */
    public static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
            "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
    /**
     * -1 means no letter is highlighted, which is the state before any touch and after each lift.
     */
    private int choose = -1;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private TextView mTextDialog;

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The text size is in raw pixels, not scaled by screen density.
        paint.setTextSize(28);
    }

    public void setTextView(TextView mTextDialog) {
        this.mTextDialog = mTextDialog;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.onTouchingLetterChangedListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With a height of 540 each slot is 20 px.
        float singleHeight = getHeight() / (float) LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == choose ? Color.rgb(0x21, 0x96, 0xF3) : Color.DKGRAY);
            float x = getWidth() / 2f - paint.measureText(LETTERS[i]) / 2;
            // The baseline sits a quarter slot above the slot's bottom, e.g. "A" at y = 20 − 5 =
            // 15 for 20 px slots.
            canvas.drawText(LETTERS[i], x, singleHeight * (i + 1) - singleHeight / 4, paint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The slot index is the touch Y scaled to 27 slots, e.g. y = 100 on a 540 px view gives
        // 100/540×27 = 5, which is "F". Touches below the view give c ≥ 27 and are ignored below.
        int c = (int) (event.getY() / getHeight() * LETTERS.length);
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            choose = -1;
            if (mTextDialog != null) {
                mTextDialog.setVisibility(View.INVISIBLE);
            }
        } else if (c != choose && c >= 0 && c < LETTERS.length) {
            choose = c;
            if (onTouchingLetterChangedListener != null) {
                onTouchingLetterChangedListener.onTouchingLetterChanged(LETTERS[c]);
            }
            if (mTextDialog != null) {
                mTextDialog.setText(LETTERS[c]);
                mTextDialog.setVisibility(View.VISIBLE);
            }
        }
        invalidate();
        // Every event is consumed, so the touch stream stays with the bar and never reaches
        // onTouchEvent.
        return true;
    }
}
