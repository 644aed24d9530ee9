/*
 * Popup that inflates popup_exit at full width and content height, sends btn_exit clicks to the
 * caller's listener and closes itself on btn_cancel.
 */
package cn.norvaro.http.api.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.norvaro.car.R;

/**
 * 底部弹出的退出登陆窗口: btn_exit 交给调用者的监听, btn_cancel 关闭窗口
 */
public class ExitView extends PopupWindow {

    public ExitView(Activity context, View.OnClickListener itemsOnClick) {
        // The final true makes the window focusable, so it receives key events such as back.
        super(View.inflate(context, R.layout.popup_exit, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        View view = getContentView();
        view.findViewById(R.id.btn_exit).setOnClickListener(itemsOnClick);
        view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // A touch outside the window dismisses it.
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0x80000000));
    }
}
