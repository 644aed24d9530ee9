/*
 * Builds common dialogs without showing them. Callers can add more options before calling show(),
 * and must show and dismiss the wait dialog themselves.
 */
package org.brirazo.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 常用对话框
 */
public class DialogHelp {

    public static AlertDialog.Builder getMessageDialog(Context context, String message, DialogInterface.OnClickListener onClickListener) {
        // A null listener leaves the button only closing the dialog.
        return new AlertDialog.Builder(context).setMessage(message).setPositiveButton("确定", onClickListener);
    }

    public static AlertDialog.Builder getMessageDialog(Context context, String message) {
        return getMessageDialog(context, message, null);
    }

    public static AlertDialog.Builder getConfirmDialog(Context context, String message, DialogInterface.OnClickListener onClickListener) {
        // The same dialog plus a cancel button that only dismisses it.
        return getMessageDialog(context, message, onClickListener).setNegativeButton("取消", null);
    }

    public static ProgressDialog getWaitDialog(Context context, String message) {
        ProgressDialog waitDialog = new ProgressDialog(context);
        waitDialog.setMessage(message);
        return waitDialog;
    }
}
