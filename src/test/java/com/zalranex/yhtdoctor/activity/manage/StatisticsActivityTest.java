/*
 * Checks the daily statistics screen opened from the manage tab's today row. It opens on today's
 * date, with two orders worth ￥150.00. The test then picks the day ten days back in the calendar
 * dialog, after which the screen shows one order worth ￥200.00. The pick is a single ACTION_UP at
 * the centre of that day's cell, worked out from the CalendarView's size.
 */
package com.zalranex.yhtdoctor.activity.manage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.zalranex.yhtdoctor.R;
import com.zalranex.yhtdoctor.view.CalendarView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StatisticsActivityTest extends ManageRowTest {

    @Test
    public void todayThenAPickedDay() {
        StatisticsActivity a = open(StatisticsActivity.class, fromManage("1", R.id.today_tongji));
        TextView count = a.findViewById(R.id.order_num), income = a.findViewById(R.id.income), title = a.findViewById(R.id.base_title);
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        Calendar day = Calendar.getInstance();
        assertEquals(f.format(day.getTime()), title.getText().toString());
        await(() -> income.getText().toString().equals("￥150.00"));
        assertEquals("2", count.getText().toString());

        title.performClick(); // the calendar: pick ten days ago, in the month before when it falls there
        Dialog d = ShadowDialog.getLatestDialog();
        // Runs the looper so the dialog is laid out and the calendar has a width and height for
        // the cell arithmetic.
        shadowOf(Looper.getMainLooper()).idle();
        day.add(Calendar.DAY_OF_MONTH, -10);
        // When ten days back falls in the previous month, calendarLeft first moves the calendar
        // back one month.
        if (day.get(Calendar.MONTH) != Calendar.getInstance().get(Calendar.MONTH)) d.findViewById(R.id.calendarLeft).performClick();
        Calendar first = (Calendar) day.clone();
        first.set(Calendar.DAY_OF_MONTH, 1);
        // Index of the day in a Sunday-first grid: if the 1st is a Wednesday (DAY_OF_WEEK 4) and
        // the day is the 9th, then cell = 8 + 3 = 11, which is row 1, column 4.
        int cell = day.get(Calendar.DAY_OF_MONTH) - 1 + first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        CalendarView cal = d.findViewById(R.id.calendar);
        // The view is split into 7 by 7 cells. The +1.5 in y skips one row above the days, so cell
        // 11 is tapped at x = 4.5w, y = 2.5h.
        float w = cal.getWidth() / 7f, h = cal.getHeight() / 7f;
        long t = SystemClock.uptimeMillis();
        cal.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, (cell % 7 + .5f) * w, (cell / 7 + 1.5f) * h, 0));

        assertEquals(f.format(day.getTime()), title.getText().toString());
        await(() -> income.getText().toString().equals("￥200.00"));
        assertEquals("1", count.getText().toString());
    }
}
