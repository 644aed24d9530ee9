/*
 * Builds and reads six time wheels found inside a given view: a start hour, minute and second, and
 * an end hour, minute and second, with the end preset to 23:59:59. screenheight must be set first,
 * then initDateDiveTimePicker must run before getDiveTime or getDiveTime2. Those two read the
 * wheels back as zero-padded HH:mm:ss. getTime formats the year, month and day wheels. START_YEAR
 * and END_YEAR are static, so every instance shares them.
 */
package com.norvaro.ui.WheelTimeView;

import android.view.View;

import com.norvaro.car.R;

public class WheelMain {
	private View view;
	private WheelView wv_year;
	private WheelView wv_month;
	private WheelView wv_day;
	private WheelView wv_count;
	private WheelView wv_divehour1;
	private WheelView wv_diveminute1;
	private WheelView wv_divesecond1;
	private WheelView wv_divehour2;
	private WheelView wv_diveminute2;
	private WheelView wv_divesecond2;
	/**
	 * Screen height supplied by the caller; it is read only when initDateDiveTimePicker sizes the
	 * wheel text.
	 */
	public int screenheight;
	/**
	 * When true, the wheels get the smaller text size, 3 rather than 4 per hundred of screen
	 * height. The formatting methods give the same text in both cases.
	 */
	private boolean hasSelect;
	/**
	 * Static, so setSTART_YEAR changes the year offset that getTime adds for every WheelMain at
	 * once.
	 */
	private static int START_YEAR = 1990, END_YEAR = 2100;
	private int select_count = 0;
	public static int getSTART_YEAR() {
		return START_YEAR;
	}

	public static void setSTART_YEAR(int sTART_YEAR) {
		START_YEAR = sTART_YEAR;
	}

	public static int getEND_YEAR() {
		return END_YEAR;
	}

	public static void setEND_YEAR(int end_year) {
		END_YEAR = end_year;
	}

	public View getView() {
		return view;
	}

	public void setView(View view) {
		this.view = view;
	}

	/**
	 * Without the time-selection flag, the wheels get the larger text size.
	 */
	public WheelMain(View view) {
		super();
		this.view = view;
		hasSelect = false;
		setView(view);
	}

	public WheelMain(View view, boolean hasSelectTime) {
		super();
		this.view = view;
		hasSelect = hasSelectTime;
		setView(view);
	}

	// 时间选择器
	public void initDateDiveTimePicker() {
		// 时
		wv_divehour1 = (WheelView) view.findViewById(R.id.btn_dive_hour1);
		// A 0 to 23 adapter gives 24 items, so an item index equals the hour shown. The 0 to 59
		// minute and second wheels work the same way, which lets the getters use indices directly.
		wv_divehour1.setAdapter(new NumericWheelAdapter(0, 23));
		// Non-cyclic, so the wheel stops at its first and last values instead of wrapping.
		wv_divehour1.setCyclic(false);
		wv_divehour1.setLabel("时");

		wv_diveminute1 = (WheelView) view.findViewById(R.id.btn_dive_minute1);
		wv_diveminute1.setAdapter(new NumericWheelAdapter(0, 59));
		wv_diveminute1.setCyclic(false);
		wv_diveminute1.setLabel("分");

		wv_divesecond1 = (WheelView) view.findViewById(R.id.btn_dive_second1);
		wv_divesecond1.setAdapter(new NumericWheelAdapter(0, 59));
		wv_divesecond1.setCyclic(false);
		wv_divesecond1.setLabel("秒");
		
		wv_divehour2 = (WheelView) view.findViewById(R.id.btn_dive_hour2);
		wv_divehour2.setAdapter(new NumericWheelAdapter(0, 23));
		wv_divehour2.setCyclic(false);
		wv_divehour2.setLabel("时");
		// The range ends at the end of the day, 23:59:59.
		wv_divehour2.setCurrentItem(23);

		wv_diveminute2 = (WheelView) view.findViewById(R.id.btn_dive_minute2);
		wv_diveminute2.setAdapter(new NumericWheelAdapter(0, 59));
		wv_diveminute2.setCyclic(false);
		wv_diveminute2.setLabel("分");
		wv_diveminute2.setCurrentItem(59);
		
		wv_divesecond2 = (WheelView) view.findViewById(R.id.btn_dive_second2);
		wv_divesecond2.setAdapter(new NumericWheelAdapter(0, 59));
		wv_divesecond2.setCyclic(false);
		wv_divesecond2.setLabel("秒");
		wv_divesecond2.setCurrentItem(59);
		
		int textSize = 0;
		
		if (hasSelect) {
			// The division comes first. A height of 1920 gives 1920 / 100 = 19, times 3 = 57 here
			// or 76 in the else branch, and any height under 100 gives 0.
			textSize = (screenheight / 100) * 3;
		} else {
			textSize = (screenheight / 100) * 4;
		}
		
		// The size is written directly onto each of the six wheels after its adapter is set.
		wv_divehour1.TEXT_SIZE = textSize;
		wv_diveminute1.TEXT_SIZE = textSize;
		wv_divehour2.TEXT_SIZE = textSize;
		wv_diveminute2.TEXT_SIZE = textSize;
		wv_divesecond1.TEXT_SIZE = textSize;
		wv_divesecond2.TEXT_SIZE = textSize;

		// 添加"时"监听
		OnWheelChangedListener wheelListener_dive_hour1 = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Each listener sets a new adapter with the same range on the wheel whose value
				// changed.
				wv_divehour1.setAdapter(new NumericWheelAdapter(0, 23));
			}
		};
		// 添加"分"监听
		OnWheelChangedListener wheelListener_dive_minute1 = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				wv_diveminute1.setAdapter(new NumericWheelAdapter(0, 59));
			}
		};
		// 添加"秒"监听
		OnWheelChangedListener wheelListener_dive_second1 = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				wv_divesecond1.setAdapter(new NumericWheelAdapter(0, 59));
			}
		};
		// 添加"时"监听
		wv_divehour1.addChangingListener(wheelListener_dive_hour1);
		// 添加"分"监听
		wv_diveminute1.addChangingListener(wheelListener_dive_minute1);
		// 添加"秒"监听
		wv_divesecond1.addChangingListener(wheelListener_dive_second1);
		
		
		// 添加"时"监听
		OnWheelChangedListener wheelListener_dive_hour2 = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				wv_divehour2.setAdapter(new NumericWheelAdapter(0, 23));
			}
		};
		// 添加"分"监听
		OnWheelChangedListener wheelListener_dive_minute2 = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				wv_diveminute2.setAdapter(new NumericWheelAdapter(0, 59));
			}
		};
		// 添加"秒"监听
		OnWheelChangedListener wheelListener_dive_second2 = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				wv_divesecond2.setAdapter(new NumericWheelAdapter(0, 59));
			}
		};
		// 添加"时"监听
		wv_divehour2.addChangingListener(wheelListener_dive_hour2);
		// 添加"分"监听
		wv_diveminute2.addChangingListener(wheelListener_dive_minute2);
		// 添加"秒"监听
		wv_divesecond2.addChangingListener(wheelListener_dive_second2);
	}
	
	
	/**
	 * Reads the end wheels. Indices map straight to values, so hour 9, minute 5 and second 59 give
	 * 09:05:59.
	 */
	public String getDiveTime2() {
		int hours = wv_divehour2.getCurrentItem();
		int mins = wv_diveminute2.getCurrentItem();
		int second = wv_divesecond2.getCurrentItem();
		
		// Values under 10 get a leading zero so that every part is two digits.
		String dhour = hours < 10 ? "0" + hours : String.valueOf(hours);
		String dminut = mins < 10 ? "0" + mins : String.valueOf(mins);
		String dsecond = second < 10 ? "0" + second : String.valueOf(second);

		StringBuffer sb = new StringBuffer();
		
		// Both branches append identical HH:mm:ss text, so hasSelect has no effect on the result.
		if (!hasSelect) {
			
			sb.append((dhour)).append(":").append(dminut).append(":").append(dsecond);
		} else {
			
			sb.append((dhour)).append(":").append(dminut).append(":").append(dsecond);
		}
		return sb.toString();
	}
	
	/**
	 * Same formatting as getDiveTime2, applied to the start wheels, whose current items
	 * initDateDiveTimePicker does not preset.
	 */
	public String getDiveTime() {
		int hours = wv_divehour1.getCurrentItem();
		int mins = wv_diveminute1.getCurrentItem();
		int second = wv_divesecond1.getCurrentItem();
		
		String dhour = hours < 10 ? "0" + hours : String.valueOf(hours);
		String dminut = mins < 10 ? "0" + mins : String.valueOf(mins);
		String dsecond = second < 10 ? "0" + second : String.valueOf(second);

		StringBuffer sb = new StringBuffer();
		
		if (!hasSelect) {
			
			sb.append((dhour)).append(":").append(dminut).append(":").append(dsecond);
		} else {
			
			sb.append((dhour)).append(":").append(dminut).append(":").append(dsecond);
		}
		return sb.toString();
	}

	/**
	 * The month and day wheels are zero-based, so one is added to each. The year is the wheel
	 * index plus START_YEAR: with START_YEAR 1990, year index 10 gives 2000, and month index 2
	 * gives 03.
	 */
	public String getTime() {
		int month = wv_month.getCurrentItem() + 1;
		int day = wv_day.getCurrentItem() + 1;

		String m = month < 10 ? "0" + month : String.valueOf(month);
		String d = day < 10 ? "0" + day : String.valueOf(day);

		StringBuffer sb = new StringBuffer();
		if (!hasSelect) {
			sb.append((wv_year.getCurrentItem() + START_YEAR)).append("-")
					.append(m).append("-").append(d);
		} else {
			sb.append((wv_year.getCurrentItem() + START_YEAR)).append("-")
					.append(m).append("-").append(d);
		}
		return sb.toString();
	}

}
