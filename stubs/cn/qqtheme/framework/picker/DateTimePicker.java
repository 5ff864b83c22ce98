// Small working replacement of AndroidPicker's DateTimePicker, on the framework's DatePickerDialog then
// TimePickerDialog: hands the chosen year, month (1-12), day, hour and minute to the listener as strings (month, day,
// hour and minute with two digits).
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;

import java.util.Calendar;
import java.util.Locale;

public class DateTimePicker {
    private final Activity activity;
    private int startYear, endYear, year, month, day, hour, minute;
    private OnYearMonthDayTimePickListener listener;

    /** mode: the library's time mode; the dialogs use 24-hour time. */
    public DateTimePicker(Activity activity, int mode) {
        this.activity = activity;
        Calendar c = Calendar.getInstance();
        setSelectedItem(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
                c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
    }

    public void setRange(int startYear, int endYear) {
        this.startYear = startYear;
        this.endYear = endYear;
    }

    /** month is 1-12. */
    public void setSelectedItem(int year, int month, int day, int hour, int minute) {
        this.year = year;
        this.month = month;
        this.day = day;
        this.hour = hour;
        this.minute = minute;
    }

    public void setOnDateTimePickListener(OnYearMonthDayTimePickListener listener) { this.listener = listener; }

    public void show() {
        DatePickerDialog date = new DatePickerDialog(activity, (v, y, m, d) ->
                new TimePickerDialog(activity, (tv, h, min) -> {
                    if (listener != null) listener.onDateTimePicked(String.valueOf(y), two(m + 1), two(d), two(h), two(min));
                }, hour, minute, true).show(), year, month - 1, day);
        if (startYear > 0) {
            Calendar c = Calendar.getInstance();
            c.set(startYear, Calendar.JANUARY, 1, 0, 0, 0);
            date.getDatePicker().setMinDate(c.getTimeInMillis());
            c.set(endYear, Calendar.DECEMBER, 31, 23, 59, 59);
            date.getDatePicker().setMaxDate(c.getTimeInMillis());
        }
        date.show();
    }

    private static String two(int v) { return String.format(Locale.US, "%02d", v); }

    public interface OnYearMonthDayTimePickListener {
        void onDateTimePicked(String year, String month, String day, String hour, String minute);
    }
}
