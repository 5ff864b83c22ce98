/*
 * Draws a month as a seven-column grid and turns taps into a selection. The first row holds
 * weekday names and the six rows below hold 42 consecutive days. The shown month lives in one
 * Calendar pinned to day 1, and cell maps a grid index to a date from it. Both onDraw and
 * onTouchEvent use that mapping, so drawing and hit-testing agree. Taps update selectedStart and
 * selectedEnd, redraw the view, and tell the listener once both ends are set.
 */
package com.zalranex.yhtdoctor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.Calendar;
import java.util.Date;

/** Month grid (6 weeks from Sunday); tapping a day selects it, or in select-more mode a start and an end day. */
public class CalendarView extends View {
    private static final String[] WEEK = {"日", "一", "二", "三", "四", "五", "六"};
    /**
     * Kept on day 1 of the shown month, so adding months keeps it there. The time of day comes
     * from the date passed to setCalendarData, so every cell date carries that same time.
     */
    private final Calendar month = Calendar.getInstance();
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG), fill = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * today gets the highlight colour. selectedStart and selectedEnd are null until a day is
     * tapped, and a set start with a null end means a range is half chosen.
     */
    private Date today = new Date(), selectedStart, selectedEnd;
    private boolean selectMore;
    private OnItemClickListener listener;

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        text.setTextAlign(Paint.Align.CENTER);
        text.setTextSize(14 * getResources().getDisplayMetrics().density);
        fill.setColor(0xff009fd2);
        setCalendarData(today);
    }

    public void setSelectMore(boolean selectMore) {
        this.selectMore = selectMore;
    }

    public boolean isSelectMore() {
        return selectMore;
    }

    /** Shows the month of the given date, which is marked as today. */
    public void setCalendarData(Date date) {
        today = date;
        month.setTime(date);
        month.set(Calendar.DAY_OF_MONTH, 1);
        invalidate();
    }

    /** "yyyy-M" of the shown month. */
    public String getYearAndmonth() {
        return month.get(Calendar.YEAR) + "-" + (month.get(Calendar.MONTH) + 1);
    }

    public String clickLeftMonth() {
        month.add(Calendar.MONTH, -1);
        invalidate();
        return getYearAndmonth();
    }

    public String clickRightMonth() {
        month.add(Calendar.MONTH, 1);
        invalidate();
        return getYearAndmonth();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /** Date of cell 0..41: the grid starts on the Sunday on or before the 1st. */
    private Calendar cell(int index) {
        Calendar c = (Calendar) month.clone();
        // DAY_OF_WEEK minus SUNDAY is the 1st's offset from Sunday. If the 1st is a Wednesday
        // (DAY_OF_WEEK 4), the offset is 3, so cell 0 is three days earlier and cell 3 is the 1st.
        c.add(Calendar.DAY_OF_MONTH, index - (month.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY));
        return c;
    }

    private static boolean sameDay(Calendar c, Date d) {
        if (d == null) return false;
        Calendar o = Calendar.getInstance();
        o.setTime(d);
        // Comparing year and day of year ignores the time of day, so a cell matches a date with
        // any time.
        return c.get(Calendar.YEAR) == o.get(Calendar.YEAR) && c.get(Calendar.DAY_OF_YEAR) == o.get(Calendar.DAY_OF_YEAR);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With no width limit the grid asks for 44 dp per column. The height then defaults to the
        // width, which gives a square grid.
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? (int) (7 * 44 * getResources().getDisplayMetrics().density) : MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, resolveSize(width, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // There are seven rows of height h: row 0 for weekday names and rows 1 to 6 for weeks.
        // base centres text vertically in a row by shifting it by half the sum of ascent and
        // descent.
        float w = getWidth() / 7f, h = getHeight() / 7f, base = h / 2 - (text.ascent() + text.descent()) / 2;
        text.setColor(Color.GRAY);
        for (int i = 0; i < 7; i++) canvas.drawText(WEEK[i], w * i + w / 2, base, text);
        for (int i = 0; i < 42; i++) {
            Calendar c = cell(i);
            float x = w * (i % 7), y = h * (i / 7 + 1);
            // A range is both ends plus the days strictly between them. Tapped dates come from
            // cell and share its time of day, so after and before exclude the end days; sameDay
            // covers those.
            boolean selected = sameDay(c, selectedStart) || sameDay(c, selectedEnd) || (selectedStart != null && selectedEnd != null
                    && c.getTime().after(selectedStart) && c.getTime().before(selectedEnd));
            if (selected) canvas.drawCircle(x + w / 2, y + h / 2, Math.min(w, h) / 2 - 2, fill);
            // Colours are chosen in this order: white on the selection circle, then orange for
            // today, black for days of this month, and light grey for days of the neighbouring
            // months.
            text.setColor(selected ? Color.WHITE : sameDay(c, today) ? 0xffff6600
                    : c.get(Calendar.MONTH) == month.get(Calendar.MONTH) ? Color.BLACK : Color.LTGRAY);
            canvas.drawText(String.valueOf(c.get(Calendar.DAY_OF_MONTH)), x + w / 2, y + base, text);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Subtracting one skips the weekday row, so a tap there gives row -1 and is ignored.
            int col = (int) (event.getX() / (getWidth() / 7f)), row = (int) (event.getY() / (getHeight() / 7f)) - 1;
            if (row >= 0 && row < 6 && col >= 0 && col < 7) {
                Date down = cell(row * 7 + col).getTime();
                // Single mode sets both ends to the tapped day, so the listener fires on every
                // tap.
                if (!selectMore) {
                    selectedStart = selectedEnd = down;
                } else if (selectedStart == null || selectedEnd != null) {
                    selectedStart = down;
                    selectedEnd = null;
                } else if (down.before(selectedStart)) {
                    selectedEnd = selectedStart;
                    selectedStart = down;
                } else {
                    selectedEnd = down;
                }
                invalidate();
                if (listener != null && selectedEnd != null) listener.OnItemClick(selectedStart, selectedEnd, down);
            }
        }
        // Returning true for every event, ACTION_DOWN included, is what keeps ACTION_UP coming to
        // this view.
        return true;
    }

    public interface OnItemClickListener {
        void OnItemClick(Date selectedStartDate, Date selectedEndDate, Date downDate);
    }
}
