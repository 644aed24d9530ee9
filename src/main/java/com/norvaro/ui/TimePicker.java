/*
 * A full-width popup that pairs a calendar pager with a WheelMain of six time wheels, for picking
 * a day and a start-to-end time range. Tapping a calendar cell writes the chosen date, formatted
 * yyyy-MM-dd into the sel_date string, into one TextView. The same tap writes the wheels' current
 * range into the other TextView, and getTime2 returns that range on demand. What the finish button
 * does is left to the listener the caller passes in.
 */
package com.norvaro.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norvaro.car.R;
import com.norvaro.ui.WheelTimeView.WheelMain;
import com.norvaro.utils.ScreenInfo;
import com.wt.calendarcard.CalendarCardPager;
import com.wt.calendarcard.CardGridItem;
import com.wt.calendarcard.OnCellItemClick;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class TimePicker extends PopupWindow {
	private CalendarCardPager mCalendarPager;
	private View mMenuView;
	private  String day;
	private WheelMain wheelMain;

	/**
	 * The context must be an Activity because it is cast for ScreenInfo. The two TextViews receive
	 * the date and time text only when a day is tapped.
	 */
	public TimePicker(final Context context, final TextView tvTimeDay, final TextView tvTime, View.OnClickListener mOnClickListener) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.view_timepicjer, null);
		this.setContentView(mMenuView);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);

		// The background is a fully transparent drawable, so only the inflated layout's own look
		// shows.
		ColorDrawable dw = new ColorDrawable(0x00000000);
		this.setBackgroundDrawable(dw);

	    mMenuView.findViewById(R.id.button_finish).setOnClickListener(mOnClickListener);

		mCalendarPager = (CalendarCardPager) mMenuView
				.findViewById(R.id.calendarCard1);

		mCalendarPager.setCurrentItem(12);
		
		ScreenInfo screenInfo = new ScreenInfo((Activity) context);// 获取屏幕信息
		wheelMain = new WheelMain(mMenuView, true);
		// screenheight must be set before initDateDiveTimePicker, which derives the wheel text
		// size from it.
		wheelMain.screenheight = screenInfo.getHeight();
		wheelMain.initDateDiveTimePicker();

		mCalendarPager.setOnCellItemClick(new OnCellItemClick() {
			@Override
			public void onCellClick(View v, CardGridItem item) {
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
				tvTimeDay.setText(context.getResources().getString(R.string.sel_date, format.format(item.getDate().getTime())));
				// The range is read at tap time, for example 08:30:00-23:59:59. Wheel moves made
				// after the tap show up only on the next tap or through getTime2.
				tvTime.setText(wheelMain.getDiveTime() + "-" + wheelMain.getDiveTime2());
			}
		});

	}
	
	public String getTime2(){
		return wheelMain.getDiveTime() + "-" + wheelMain.getDiveTime2();
	}


}
