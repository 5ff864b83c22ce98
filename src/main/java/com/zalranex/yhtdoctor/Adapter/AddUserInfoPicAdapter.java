/*
 * Shows the list's pictures and, while there are fewer than MAX, one trailing cell with the system
 * add icon. Views are inflated anew for each position rather than recycled. upData swaps the list
 * reference, so the grid follows whichever list was passed last.
 */
package com.zalranex.yhtdoctor.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zalranex.yhtdoctor.R;
import com.zalranex.yhtdoctor.bean.UserInfoImg;

import java.util.List;

/**
 * Grid of a person's pictures followed by an "add" cell while there are fewer than 9.
 */
public class AddUserInfoPicAdapter extends BaseAdapter {
    private static final int MAX = 9;
    private Context context;
    private List<UserInfoImg> list;
    private LayoutInflater inflater;

    public AddUserInfoPicAdapter(Context context, List<UserInfoImg> list) {
        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // 3 pictures give 4 cells, with the add cell at index 3; 9 pictures give 9 cells and no
        // add cell.
        return list.size() < MAX ? list.size() + 1 : list.size();
    }

    @Override
    public Object getItem(int i) {
        // The add cell has no backing item, so it yields null.
        return i < list.size() ? list.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View itemView = inflater.inflate(R.layout.item_choose_pic, null);
        ImageView pic = (ImageView) itemView.findViewById(R.id.iv_pic);
        if (i == list.size()) {
            pic.setImageResource(android.R.drawable.ic_input_add);
        } else {
            // Paths are relative to the picture server, and the placeholder shows until loading
            // ends.
            Glide.with(context).load("https://www.service-host.example/" + list.get(i).getPath()).placeholder(R.mipmap.icon).into(pic);
        }
        return itemView;
    }

    /**
     * Replaces the pictures and redraws.
     */
    public void upData(List<UserInfoImg> list) {
        this.list = list;
        notifyDataSetChanged();
    }
}
