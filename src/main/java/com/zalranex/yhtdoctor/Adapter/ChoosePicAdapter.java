/*
 * Renders each PicEntity according to its type and lets the user drop picked files. The delete
 * handler removes the entry from the same list object the caller passed in, records its position
 * in pistion and refreshes the grid, so the caller can read getPistion to update its own data. A
 * view is inflated on every call and never recycled.
 */
package com.zalranex.yhtdoctor.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zalranex.yhtdoctor.R;
import com.zalranex.yhtdoctor.bean.PicEntity;

import java.io.File;
import java.util.List;

/**
 * Grid of order pictures by PicEntity type: 1 the add cell, 2 a picked file (with a delete mark),
 * 3 an uploaded picture.
 */
public class ChoosePicAdapter extends BaseAdapter {
    private Context context;
    private List<PicEntity> list;
    private LayoutInflater inflater;
    /**
     * -1 until the first delete, and afterwards the last deleted position.
     */
    private int pistion = -1;

    public ChoosePicAdapter(Context context, List<PicEntity> list) {
        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Position of the picked picture last deleted from the grid, or -1 if none was.
     */
    public int getPistion() {
        return pistion;
    }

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
    public View getView(final int i, View view, ViewGroup viewGroup) {
        View itemView = inflater.inflate(R.layout.item_choose_pic, viewGroup, false);
        ImageView pic = (ImageView) itemView.findViewById(R.id.iv_pic);
        TextView delete = (TextView) itemView.findViewById(R.id.tv_delete);
        PicEntity entity = list.get(i);
        // Types 1 and 2 are matched exactly, and every other type loads from its URL.
        if (entity.getType() == 1) {
            pic.setImageResource(android.R.drawable.ic_input_add);
        } else if (entity.getType() == 2) {
            Glide.with(context).load(new File(entity.getPicpath())).into(pic);
            // Only picked files can be deleted; the delete mark stays hidden for the other types.
            delete.setVisibility(View.VISIBLE);
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // i was captured when this view was built. notifyDataSetChanged rebinds every
                    // cell, so later positions get handlers for their new indices.
                    list.remove(i);
                    pistion = i;
                    notifyDataSetChanged();
                }
            });
        } else {
            Glide.with(context).load(entity.getPicurl()).placeholder(R.mipmap.icon).into(pic);
        }
        return itemView;
    }
}
