/*
 * Binds each patient record to a recycled row. A new row is inflated once and its five views are
 * cached in a ViewHolder set as the view tag. Every later bind, whether the row is new or
 * recycled, reads the bean at the position and fills the views. The avatar path from the bean is
 * appended to a fixed server base and loaded with Glide, with the app icon shown until the image
 * arrives.
 */
package com.zalranex.yhtdoctor.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zalranex.yhtdoctor.R;
import com.zalranex.yhtdoctor.bean.DuixiangEntity;
import com.zalranex.yhtdoctor.view.CircleImageView;

import java.util.List;

/**
 * List adapter for service objects (patients): avatar, name, sex, age and phone.
 */
public class DuiXiangAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<DuixiangEntity.DataBean> data;

    public DuiXiangAdapter(Context context, List<DuixiangEntity.DataBean> data) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_duixiang, null);
            holder.icon = (CircleImageView) convertView.findViewById(R.id.icon);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.sex = (TextView) convertView.findViewById(R.id.sex);
            holder.age = (TextView) convertView.findViewById(R.id.age);
            holder.phone = (TextView) convertView.findViewById(R.id.phone);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        DuixiangEntity.DataBean bean = data.get(position);
        Glide.with(context).load("https://www.health-service.example/" + bean.getFace()).placeholder(R.mipmap.icon).into(holder.icon);
        holder.name.setText(bean.getUsername());
        holder.sex.setText(bean.getSex());
        // Age is shown with the 岁 suffix, so 35 becomes 35岁.
        holder.age.setText(bean.getAge() + "岁");
        holder.phone.setText(bean.getPhone());
        return convertView;
    }

    /**
     * Holds the row's views so that findViewById runs only when a row is first inflated.
     */
    class ViewHolder {
        CircleImageView icon;
        TextView name;
        TextView sex;
        TextView age;
        TextView phone;
    }
}
