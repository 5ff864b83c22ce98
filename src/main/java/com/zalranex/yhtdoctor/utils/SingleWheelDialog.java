/*
 * The wheel is built in onCreate, so it exists only once the dialog is shown; both buttons route
 * to onClick, which reads the wheel's current index. The listener is read only at confirm time, so
 * setContentListener may run before or after show().
 */
package com.zalranex.yhtdoctor.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.renretia.wheel.widget.adapters.TextWheelAdapter;
import com.renretia.wheel.widget.views.OnWheelClickedListener;
import com.renretia.wheel.widget.views.WheelView;
import com.zalranex.yhtdoctor.R;

import java.util.List;

/** One-wheel picker over a list of texts; confirm hands the chosen text to the listener. */
public class SingleWheelDialog extends Dialog implements View.OnClickListener {
    /**
     * Shared with the caller, not copied; the confirm lookup indexes this same list.
     */
    private final List<String> data;
    private WheelView wheel;
    private OnContentLister listener;

    public SingleWheelDialog(Context context, List<String> data) {
        super(context, R.style.dialog);
        this.data = data;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_single_wheel);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.BOTTOM);
        wheel = (WheelView) findViewById(R.id.wheel_item);
        wheel.setViewAdapter(new TextWheelAdapter(getContext(), data));
        // A tap only scrolls the wheel to the item; the choice is reported when confirm is
        // pressed.
        wheel.addClickingListener(new OnWheelClickedListener() {
            @Override
            public void onItemClicked(WheelView w, int itemIndex) {
                w.setCurrentItem(itemIndex);
            }
        });
        findViewById(R.id.wheel_confirm).setOnClickListener(this);
        findViewById(R.id.wheel_cancel).setOnClickListener(this);
    }

    public void setContentListener(OnContentLister listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // For example, index 2 over ["A","B","C"] passes "C"; the isEmpty check keeps get from
        // failing on an empty list.
        if (v.getId() == R.id.wheel_confirm && listener != null && !data.isEmpty()) {
            listener.onClick(data.get(wheel.getCurrentItem()));
        }
        // Confirm and cancel both close the dialog, with or without a listener.
        dismiss();
    }

    public interface OnContentLister {
        void onClick(String itemText);
    }
}
