/*
 * Lists an institution's staff in the one-line popup, one username per row, with all list and row
 * handling inherited from OneLineAdapter.
 */
package com.zalranex.yhtdoctor.Adapter;

import android.content.Context;

import com.zalranex.yhtdoctor.bean.RenYuan;

import java.util.List;

/**
 * Popup list of staff of an institution.
 */
public class RenYuanAdapter extends OneLineAdapter<RenYuan> {
    public RenYuanAdapter(Context context, List<RenYuan> list) {
        super(context, list);
    }

    @Override
    protected String text(RenYuan item) {
        return item.getUsername();
    }
}
