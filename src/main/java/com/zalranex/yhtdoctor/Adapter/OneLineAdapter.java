/*
 * Base for the popup lists: it owns the inflater and the backing list and recycles item_one_line
 * rows. It asks the subclass's text() for each row's string, so a subclass only chooses which
 * field to show.
 */
package com.zalranex.yhtdoctor.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalranex.yhtdoctor.R;

import java.util.List;

/**
 * List adapter showing one line of text per item (item_one_line); subclasses say which text.
 */
public abstract class OneLineAdapter<T> extends BaseAdapter {
    private LayoutInflater inflater;
    private List<T> list;

    protected OneLineAdapter(Context context, List<T> list) {
        inflater = LayoutInflater.from(context);
        this.list = list;
    }

    /**
     * Called on every bind, including recycled rows, so it must return the full label for that
     * item.
     */
    protected abstract String text(T item);

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = inflater.inflate(R.layout.item_one_line, null);
        }
        ((TextView) view.findViewById(R.id.tv_text)).setText(text(list.get(i)));
        return view;
    }

    /**
     * Replaces the backing list and redraws.
     */
    public void refresh(List<T> list) {
        // The new list replaces the old reference, so later edits to the old list no longer reach
        // this adapter.
        this.list = list;
        notifyDataSetChanged();
    }
}
