/*
 * Binds each of the doctor's services to an item_doctor_service row showing the title, the price
 * after a yuan sign and an opened or not-opened label. Rows recycle through a ViewHolder in the
 * view tag, so only the first inflation looks up the three TextViews. Every call rebinds all three
 * fields.
 */
package com.zalranex.yhtdoctor.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalranex.yhtdoctor.R;
import com.zalranex.yhtdoctor.bean.DoctorServiceEntity;

import java.util.List;

/**
 * List adapter for the doctor's services: title, price and whether it is opened.
 */
public class ServiceAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * Kept by reference, so changes the caller makes to this list show after notifyDataSetChanged.
     */
    private List<DoctorServiceEntity> data;

    public ServiceAdapter(Context context, List<DoctorServiceEntity> data) {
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
            convertView = inflater.inflate(R.layout.item_doctor_service, null);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.price = (TextView) convertView.findViewById(R.id.price);
            holder.status = (TextView) convertView.findViewById(R.id.status);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        DoctorServiceEntity service = data.get(position);
        holder.title.setText(service.getTitle());
        holder.price.setText("￥" + service.getPrice());
        // Only the string "1" counts as opened (已开通). "0", any other value or a null status shows
        // 未开通, and calling equals on the literal keeps a null status from throwing.
        holder.status.setText("1".equals(service.getStatus()) ? "已开通" : "未开通");
        return convertView;
    }

    class ViewHolder {
        TextView title;
        TextView price;
        TextView status;
    }
}
