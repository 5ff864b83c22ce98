/*
 * Shows a month calendar in a dialog where the user picks a single day, which is passed back as a
 * yyyy-MM-dd string. onCreate builds the views and opens on the current month. The left and right
 * buttons step the calendar by one month and refresh the header from the calendar's year-month
 * string. A tap on a day formats that day, hands it to the listener set through setItemListener,
 * then closes the dialog.
 */
package com.zalranex.yhtdoctor.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.zalranex.yhtdoctor.R;
import com.zalranex.yhtdoctor.view.CalendarView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CalendarDialog extends Dialog {

    private Context context;

    private CalendarView calendar;
    private ImageButton calendarLeft;
    private TextView calendarCenter;
    private ImageButton calendarRight;
    private SimpleDateFormat format;
    /**
     * Optional callback. When it is null, a tapped day still closes the dialog but the chosen day
     * is not reported anywhere.
     */
    private OnCaleItemLister onCaleItemLister;
    /**
     * The last day picked, already formatted with the pattern set in onCreate.
     */
    private String selectorDay;

    public CalendarDialog(Context context) {
        super(context);
        this.context = context;
    }

    public void setItemListener(OnCaleItemLister listener) {
        this.onCaleItemLister = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.popwindow_calendar);
        // Every tapped date goes through this one pattern, so listeners always receive strings of
        // the form yyyy-MM-dd.
        format = new SimpleDateFormat("yyyy-MM-dd");
        calendar = (CalendarView) findViewById(R.id.calendar);
        calendar.setSelectMore(false); //单选
        calendarLeft = (ImageButton) findViewById(R.id.calendarLeft);
        calendarCenter = (TextView) findViewById(R.id.calendarCenter);
        calendarRight = (ImageButton) findViewById(R.id.calendarRight);
        //获取日历的数据
        Date curDate = new Date(System.currentTimeMillis());
        calendar.setCalendarData(curDate);

        //获取日历中年月
        String[] yearMonth = calendar.getYearAndmonth().split("-");
        // The year-month string is split on "-" and only index 1, the month, is shown, followed by
        // the month character. A value with no "-" would make index 1 out of range here and in
        // both button handlers.
        calendarCenter.setText(yearMonth[1] + "月");
        //点击向左的按钮
        calendarLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //上个月
                String[] yearMonth = calendar.clickLeftMonth().split("-");
                calendarCenter.setText(yearMonth[1] + "月");
            }
        });
        //点击向右的按钮
        calendarRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //下个月
                String[] yearMonth = calendar.clickRightMonth().split("-");
                calendarCenter.setText(yearMonth[1] + "月");
            }
        });

        //设置日历日期点击事件
        calendar.setOnItemClickListener(new CalendarView.OnItemClickListener() {
            @Override
            public void OnItemClick(Date selectedStartDate, Date selectedEndDate, Date downDate) {
                // Multi-select is turned off just above, so taps go to the else branch. The
                // start-to-end range toast appears only if that mode is on.
                if (calendar.isSelectMore()) {
                    Toast.makeText(getContext(), format.format(selectedStartDate) + "到" + format.format(selectedEndDate), Toast.LENGTH_SHORT).show();
                } else {
                    // The listener receives the day before dismiss runs, so its code executes
                    // while the dialog is still open.
                    selectorDay = format.format(downDate);
                    if (onCaleItemLister != null) {
                        onCaleItemLister.onClick(selectorDay);
                    }
                    CalendarDialog.this.dismiss();
                }
            }
        });
    }

    public interface OnCaleItemLister {
        void onClick(String day);
    }
}
