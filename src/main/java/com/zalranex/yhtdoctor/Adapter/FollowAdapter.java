/*
 * Labels each followed person's row with their username, reusing OneLineAdapter's single-line rows
 * and list handling.
 */
package com.zalranex.yhtdoctor.Adapter;

import android.content.Context;

import com.zalranex.yhtdoctor.bean.FollowListEntity;

import java.util.List;

/**
 * Popup list of the people followed, by name.
 */
public class FollowAdapter extends OneLineAdapter<FollowListEntity.DataBean> {
    /**
     * Arguments come list first, the reverse of OneLineAdapter's order, and are passed on
     * unchanged.
     */
    public FollowAdapter(List<FollowListEntity.DataBean> list, Context context) {
        super(context, list);
    }

    @Override
    protected String text(FollowListEntity.DataBean item) {
        return item.getUsername();
    }
}
