/*
 * An EditText that puts a 48×48 px clear icon in the right compound-drawable slot while it holds
 * text. The text watcher shows or hides the icon on each change. The touch handler clears the text
 * when a finger lifts inside the right padding area while the icon is shown.
 */
package com.norvaro.choice;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.norvaro.car.R;

/**
 * 右侧带清除图标的输入框: 有文字时显示图标, 点击图标清空文字
 */
public class ClearEditText extends EditText {
    private final Drawable mClearDrawable;

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        mClearDrawable = getResources().getDrawable(R.drawable.ic_clear_text);
        // setCompoundDrawables uses the drawable's own bounds, so without this the icon would be
        // drawn with zero size.
        mClearDrawable.setBounds(0, 0, 48, 48);
        // The icon starts hidden. Text set from XML also fires onTextChanged, which then shows it.
        setClearIconVisible(false);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The watcher is the only place that toggles the icon: any non-empty text shows
                // it, and the empty text left by a clear hides it again.
                setClearIconVisible(s.length() > 0);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void setClearIconVisible(boolean visible) {
        // Index 2 is replaced and the left, top and bottom drawables are passed back unchanged, so
        // any the layout sets are kept.
        Drawable[] drawables = getCompoundDrawables();
        setCompoundDrawables(drawables[0], drawables[1], visible ? mClearDrawable : null, drawables[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The check applies only on ACTION_UP and only while the icon is in slot 2. Total right
        // padding includes the drawable's width, so with width 600 and total right padding 80, any
        // lift at x > 520 counts.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() > getWidth() - getTotalPaddingRight()) {
            // Setting "" fires onTextChanged with length 0, which hides the icon.
            setText("");
        }
        // The event is still passed to EditText, so focus, the cursor and the keyboard behave as
        // they would without the icon.
        return super.onTouchEvent(event);
    }
}
