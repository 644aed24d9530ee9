/*
 * Stand-in for the CalendarCard library (com.wt.calendarcard), which no registry serves: a small
 * working replacement with the members the app calls.
 */
package com.wt.calendarcard;

import android.view.View;

public interface OnCellItemClick {
    void onCellClick(View v, CardGridItem item);
}
