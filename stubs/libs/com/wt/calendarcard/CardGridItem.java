/*
 * Stand-in for the CalendarCard library (com.wt.calendarcard), which no registry serves: a small
 * working replacement with the members the app calls.
 */
package com.wt.calendarcard;

import java.util.Calendar;

/** One day cell of a month page. */
public class CardGridItem {
    private final Calendar date;

    CardGridItem(Calendar date) {
        this.date = date;
    }

    public Calendar getDate() {
        return date;
    }
}
