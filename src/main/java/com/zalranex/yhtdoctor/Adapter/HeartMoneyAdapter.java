/*
 * Binds each received-gift record to an item_heart_money row showing avatar, sender name, amount,
 * message and formatted time. Rows are recycled through a ViewHolder stored in the view tag, so
 * the five findViewById lookups run only when a row is first inflated. Every call still rebinds
 * all five fields from the record at that position, so a recycled row never keeps stale content.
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
import com.zalranex.yhtdoctor.bean.MoneyEntity;
import com.zalranex.yhtdoctor.utils.DateUtils;
import com.zalranex.yhtdoctor.view.CircleImageView;

import java.util.List;

/**
 * List adapter for gifts received: sender's avatar and name, amount, message and time.
 */
public class HeartMoneyAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Held by reference, so the caller can change this list and then call notifyDataSetChanged to
     * redraw.
     */
    private List<MoneyEntity.DataBean> data;

    public HeartMoneyAdapter(Context context, List<MoneyEntity.DataBean> data) {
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
            // Inflating without a parent means the layout root's layout_* attributes are not
            // applied.
            convertView = inflater.inflate(R.layout.item_heart_money, null);
            holder.icon = (CircleImageView) convertView.findViewById(R.id.icon);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.money = (TextView) convertView.findViewById(R.id.money);
            holder.content = (TextView) convertView.findViewById(R.id.content);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MoneyEntity.DataBean mind = data.get(position);
        // The face field holds a path that is appended to a fixed host prefix. The placeholder
        // icon shows while the picture loads and stays if the load fails.
        Glide.with(context).load("https://www.doctor-service.example/" + mind.getFace()).placeholder(R.mipmap.icon).into(holder.icon);
        holder.name.setText(mind.getUsername());
        holder.money.setText("￥" + mind.getMoney());
        holder.content.setText(mind.getContent());
        // addtime arrives as a numeric string and is parsed to a long before formatting, e.g.
        // "1500000000" becomes 1500000000 for DateUtils.
        holder.time.setText(DateUtils.timeStampToStr(Long.parseLong(mind.getAddtime())));
        return convertView;
    }

    class ViewHolder {
        CircleImageView icon;
        TextView name;
        TextView money;
        TextView content;
        TextView time;
    }
}
