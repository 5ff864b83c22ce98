/*
 * Lets the user pick a date on three wheels and reports it as year, month and day strings.
 * onCreate fills the wheels from the preset fields, so setDate must come before the dialog is
 * first shown; after that the wheels, not the fields, hold the choice. Changes to the year or
 * month rebuild the day wheel so it offers exactly that month's days. Confirm turns the wheel
 * positions back into calendar values before dismissing.
 */
package com.zalranex.yhtdoctor.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.renretia.wheel.widget.adapters.TextWheelAdapter;
import com.renretia.wheel.widget.views.OnWheelChangedListener;
import com.renretia.wheel.widget.views.OnWheelClickedListener;
import com.renretia.wheel.widget.views.WheelView;
import com.zalranex.yhtdoctor.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** Year / month / day wheels; confirm hands the chosen date to the listener. */
public class ChangeBirthDialog extends Dialog implements View.OnClickListener, OnWheelChangedListener, OnWheelClickedListener {
    private static final int FIRST_YEAR = 1900;
    private WheelView wvYear, wvMonth, wvDay;
    /**
     * Month and day are 1-based here while wheel positions are 0-based, hence the -1 and +1
     * conversions below.
     */
    private int year, month = 1, day = 1;
    private OnBirthListener listener;

    public ChangeBirthDialog(Context context) {
        super(context, R.style.dialog);
        year = Calendar.getInstance().get(Calendar.YEAR);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_change_birth);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.BOTTOM);
        wvYear = (WheelView) findViewById(R.id.wheel_year);
        wvMonth = (WheelView) findViewById(R.id.wheel_month);
        wvDay = (WheelView) findViewById(R.id.wheel_day);
        // The last year offered is the later of the preset year and the current year, so a preset
        // future year still has a wheel item.
        wvYear.setViewAdapter(new TextWheelAdapter(getContext(), numbers(FIRST_YEAR, Math.max(year, Calendar.getInstance().get(Calendar.YEAR)))));
        wvMonth.setViewAdapter(new TextWheelAdapter(getContext(), numbers(1, 12)));
        // The year position is an offset from FIRST_YEAR, so a preset of 1985 lands on position
        // 85.
        wvYear.setCurrentItem(year - FIRST_YEAR);
        wvMonth.setCurrentItem(month - 1);
        // Must run after the year and month wheels are positioned, because it reads their current
        // items to size the day wheel.
        updateDays();
        wvDay.setCurrentItem(day - 1);
        for (WheelView w : new WheelView[]{wvYear, wvMonth, wvDay}) {
            w.addChangingListener(this);
            w.addClickingListener(this);
        }
        findViewById(R.id.wheel_confirm).setOnClickListener(this);
        findViewById(R.id.wheel_cancel).setOnClickListener(this);
    }

    /** Presets the wheels; month is 1-based. */
    public void setDate(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public void setBirthdayListener(OnBirthListener listener) {
        this.listener = listener;
    }

    private static List<String> numbers(int from, int to) {
        List<String> list = new ArrayList<>();
        for (int i = from; i <= to; i++) list.add(String.valueOf(i));
        return list;
    }

    /** The day wheel holds the days of the chosen year and month. */
    private void updateDays() {
        Calendar c = Calendar.getInstance();
        c.clear();
        // Calendar months are 0-based like the month wheel, so position 1 means February: with
        // year position 124 (2024) it yields 29 days, and with 123 (2023) it yields 28.
        c.set(FIRST_YEAR + wvYear.getCurrentItem(), wvMonth.getCurrentItem(), 1);
        wvDay.setViewAdapter(new TextWheelAdapter(getContext(), numbers(1, c.getActualMaximum(Calendar.DAY_OF_MONTH))));
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        // A change on the day wheel itself needs no rebuild.
        if (wheel != wvDay) updateDays();
    }

    @Override
    public void onItemClicked(WheelView wheel, int itemIndex) {
        wheel.setCurrentItem(itemIndex);
    }

    @Override
    public void onClick(View v) {
        // Cancel skips the listener and only dismisses, as does confirm when no listener is set.
        if (v.getId() == R.id.wheel_confirm && listener != null) {
            listener.onClick(String.valueOf(FIRST_YEAR + wvYear.getCurrentItem()), String.valueOf(wvMonth.getCurrentItem() + 1),
                    String.valueOf(wvDay.getCurrentItem() + 1));
        }
        dismiss();
    }

    public interface OnBirthListener {
        void onClick(String year, String month, String day);
    }
}
