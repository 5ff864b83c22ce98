package com.zalranex.yhtdoctor.Adapter;

import android.content.Context;

import com.zalranex.yhtdoctor.bean.XiangMu;

import java.util.List;

/**
 * Popup list of projects of an institution, with their price.
 */
public class XiangMuAdapter extends OneLineAdapter<XiangMu> {
    public XiangMuAdapter(Context context, List<XiangMu> list) {
        super(context, list);
    }

    @Override
    protected String text(XiangMu item) {
        return item.getTitle() + "  ￥" + item.getPrice();
    }
}
