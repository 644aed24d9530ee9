/*
 * Stand-in for the CalendarCard library (com.wt.calendarcard), which no registry serves: a small
 * working replacement with the members the app calls. A pager of month pages: page 12 is the
 * current month, pages 0-11 the twelve months before it. A tap on a day cell reports its date.
 */
package com.wt.calendarcard;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;

public class CalendarCardPager extends ViewPager {
    private static final int PAGES = 13;
    private OnCellItemClick onCellItemClick;

    public CalendarCardPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return PAGES;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = monthPage(position);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
    }

    public void setOnCellItemClick(OnCellItemClick onCellItemClick) {
        this.onCellItemClick = onCellItemClick;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int rowHeight = (int) (36 * getResources().getDisplayMetrics().density);
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(rowHeight * 7, MeasureSpec.EXACTLY));
    }

    /** Month of page position: the current month for the last page. */
    private View monthPage(int position) {
        Calendar month = Calendar.getInstance();
        month.set(Calendar.DAY_OF_MONTH, 1);
        month.add(Calendar.MONTH, position - (PAGES - 1));
        LinearLayout page = new LinearLayout(getContext());
        page.setOrientation(LinearLayout.VERTICAL);
        page.addView(cell(month.get(Calendar.YEAR) + "年" + (month.get(Calendar.MONTH) + 1) + "月", null));
        int blanks = month.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        int days = month.getActualMaximum(Calendar.DAY_OF_MONTH);
        LinearLayout row = null;
        for (int i = 0; i < blanks + days; i++) {
            if (i % 7 == 0) {
                row = new LinearLayout(getContext());
                page.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
            }
            Calendar day = null;
            if (i >= blanks) {
                day = (Calendar) month.clone();
                day.set(Calendar.DAY_OF_MONTH, i - blanks + 1);
            }
            row.addView(cell(day == null ? "" : String.valueOf(i - blanks + 1), day),
                    new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        return page;
    }

    private TextView cell(String text, final Calendar day) {
        TextView cell = new TextView(getContext());
        cell.setText(text);
        cell.setGravity(Gravity.CENTER);
        cell.setTextColor(Color.BLACK);
        if (day != null) {
            cell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onCellItemClick != null) {
                        onCellItemClick.onCellClick(v, new CardGridItem(day));
                    }
                }
            });
        }
        return cell;
    }
}
