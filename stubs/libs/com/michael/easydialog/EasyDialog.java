/*
 * Stand-in for the EasyDialog library (com.michael.easydialog), which no registry serves: a small
 * working replacement with the members the app calls. It shows the given layout in a popup placed
 * under (GRAVITY_BOTTOM) or above the attached view, dismissed by an outside touch when asked.
 */
package com.michael.easydialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

public class EasyDialog {
    public static final int GRAVITY_BOTTOM = 1;

    public interface OnEasyDialogDismissed {
        void onDismissed();
    }

    private final Context context;
    private View layout;
    private View attachedView;
    private int gravity = GRAVITY_BOTTOM;
    private int backgroundColor;
    private int outsideColor;
    private boolean touchOutsideDismiss = true;
    private boolean matchParent;
    private int marginLeft, marginRight;
    private OnEasyDialogDismissed onEasyDialogDismissed;

    public EasyDialog(Context context) {
        this.context = context;
    }

    public EasyDialog setLayout(View layout) {
        this.layout = layout;
        return this;
    }

    public EasyDialog setBackgroundColor(int color) {
        backgroundColor = color;
        return this;
    }

    public EasyDialog setLocationByAttachedView(View view) {
        attachedView = view;
        return this;
    }

    public EasyDialog setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public EasyDialog setTouchOutsideDismiss(boolean dismiss) {
        touchOutsideDismiss = dismiss;
        return this;
    }

    public EasyDialog setOnEasyDialogDismissed(OnEasyDialogDismissed listener) {
        onEasyDialogDismissed = listener;
        return this;
    }

    public EasyDialog setMatchParent(boolean matchParent) {
        this.matchParent = matchParent;
        return this;
    }

    public EasyDialog setMarginLeftAndRight(int left, int right) {
        marginLeft = left;
        marginRight = right;
        return this;
    }

    public EasyDialog setOutsideColor(int color) {
        outsideColor = color;
        return this;
    }

    /**
     * Unlike EasyDialog, which draws a pointer triangle toward the attached view, this stub shows
     * only the given layout in a plain PopupWindow below or above that view.
     */
    public EasyDialog show() {
        LinearLayout box = new LinearLayout(context);
        box.setBackgroundColor(backgroundColor);
        box.addView(layout);
        int width = matchParent
                ? attachedView.getRootView().getWidth() - marginLeft - marginRight
                : ViewGroup.LayoutParams.WRAP_CONTENT;
        PopupWindow popup = new PopupWindow(box, width > 0 ? width : ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, touchOutsideDismiss);
        popup.setOutsideTouchable(touchOutsideDismiss);
        // In EasyDialog the outside color tints the screen around the dialog; here it only becomes
        // the popup window's own background, so it shows at most within the popup's area.
        popup.setBackgroundDrawable(new ColorDrawable(outsideColor));
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (onEasyDialogDismissed != null) {
                    onEasyDialogDismissed.onDismissed();
                }
            }
        });
        if (gravity == GRAVITY_BOTTOM) {
            popup.showAsDropDown(attachedView, marginLeft, 0);
        } else {
            box.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            popup.showAsDropDown(attachedView, marginLeft, -attachedView.getHeight() - box.getMeasuredHeight());
        }
        return this;
    }
}
