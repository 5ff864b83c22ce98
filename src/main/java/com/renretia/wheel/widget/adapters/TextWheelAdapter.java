/*
 * Supplies WheelView with TextViews. getEmptyItem creates or reuses a view and applies the common
 * style, and getItem goes through it before setting the text at the index, so real rows and blank
 * rows measure alike. Observers are kept in a DataSetObservable for the wheel to register with.
 */
package com.renretia.wheel.widget.adapters;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/** Wheel adapter over a list of texts, one centred line each. */
public class TextWheelAdapter implements WheelViewAdapter {
    private final Context context;
    private final List<String> texts;
    private final DataSetObservable observable = new DataSetObservable();

    public TextWheelAdapter(Context context, List<String> texts) {
        this.context = context;
        this.texts = texts;
    }

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        TextView view = (TextView) getEmptyItem(convertView, parent);
        // index must lie within the list, because List.get throws otherwise.
        view.setText(texts.get(index));
        return view;
    }

    @Override
    public int getItemsCount() {
        return texts.size();
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        observable.unregisterObserver(observer);
    }

    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        // A recycled TextView is restyled in place, and any other view is replaced by a new
        // TextView.
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        // 8 dp of vertical padding converted to pixels, which gives 16 px at density 2.
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        view.setPadding(0, pad, 0, pad);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(18);
        view.setTextColor(Color.BLACK);
        // Clears any text left over from a reused view.
        view.setText("");
        return view;
    }
}
