/*
 * Lists institutions in the one-line popup with each row showing the institution's title, while
 * all list and view handling lives in OneLineAdapter.
 */
package com.zalranex.yhtdoctor.Adapter;

import android.content.Context;

import com.zalranex.yhtdoctor.bean.JiGou;

import java.util.List;

/**
 * Popup list of institutions.
 */
public class JiGouAdapter extends OneLineAdapter<JiGou> {
    public JiGouAdapter(Context context, List<JiGou> list) {
        super(context, list);
    }

    @Override
    protected String text(JiGou item) {
        return item.getTitle();
    }
}
