/*
 * A Dialog subclass that also holds and manages a second CarDialog used as a progress indicator.
 * showProgressDialog first dismisses any progress dialog it already holds and then builds a new
 * one. That new dialog is shown, given the progress_dialog layout, and wired so its close button
 * runs the caller's listener and then dismisses it. getInstance hands out one shared instance,
 * created lazily from the first Context passed in.
 */
package com.norvaro.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.norvaro.car.R;

public class CarDialog extends Dialog{
	
	private boolean canClosed = false;
	
	private CarDialog progressDialog;
	/** The single instance of this class */
	private static CarDialog instance;

	/**
	 * Dialogs built here can be cancelled with Back but not by a touch outside. Their window hides
	 * the soft keyboard on open and resizes when the keyboard does show.
	 */
	public CarDialog(Context context, int theme) {
		super(context, theme);
		setCancelable(true);
		setCanceledOnTouchOutside(false);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
				| WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}
	
	public CarDialog(Context context) {
		this (context, R.style.Theme_Dialog);
	}

	/**
	 * Synchronized so two threads calling at once cannot each create an instance. The first
	 * caller's Context is the one kept, and later calls get that same dialog whatever Context they
	 * pass.
	 */
	public static synchronized CarDialog getInstance(Context context) {
		if (instance == null) {
			instance = new CarDialog(context);
		}
		return instance;
	}

	
	public void showProgressDialog(Context context) {
		showProgressDialog(context, null);
	}

	public void showProgressDialog(Context context,
			View.OnClickListener listener) {
		canClosed = false;
		// Any held progress dialog is dismissed and cleared first, so at most one is held and the
		// null check below goes on to build a fresh one.
		dismissProgressDialog();
		// If showing the new dialog throws BadTokenException, the exception is swallowed and
		// progressDialog stays null.
		try {
			if (progressDialog == null) {
				progressDialog = createProgressDialog(context, listener);
			}
		} catch (WindowManager.BadTokenException e) {
		}
	}

	public void dismissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// Cleared even when the dialog was not showing, so the next show always builds a new
		// dialog.
		progressDialog = null;
	}

	private CarDialog createProgressDialog(Context context,
			final View.OnClickListener listener) {
		CarDialog dialog = new CarDialog(context, R.style.Theme_Dialog);
		// The dialog is shown before its content exists, and the inflated layout is then placed
		// straight onto its window.
		dialog.show();
		dialog.setCancelable(true);
		LayoutInflater inflater = LayoutInflater.from(context);
		View content = inflater.inflate(R.layout.progress_dialog, null);
		Button btn = (Button) content.findViewById(R.id.btnClose);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(v);
				}
				// The caller's listener runs before the dismissal, so it still sees the progress
				// dialog as open.
				dismissProgressDialog();
			}
		});
		dialog.getWindow().setContentView(content);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		dialog.getWindow().setAttributes(params);
		return dialog;
	}

}
