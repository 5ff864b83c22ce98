/*
 * Fills each item_order row from one order: time placed, order number, customer name and phone,
 * address, total price, project and status text. A ViewHolder kept in the row's tag caches the
 * seven TextViews, so lookups happen once per inflated row. Every getView still rebinds all seven
 * fields for the current position.
 */
package com.zalranex.yhtdoctor.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalranex.yhtdoctor.R;
import com.zalranex.yhtdoctor.bean.OrderEntity;
import com.zalranex.yhtdoctor.utils.DateUtils;

import java.util.List;

/**
 * List adapter for the doctor's orders (OrderEntity.DataBean) in the item_order layout.
 */
public class OrderAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * The caller's list is read directly on each getCount and getView, so after changing it the
     * caller must call notifyDataSetChanged.
     */
    private List<OrderEntity.DataBean> data;

    public OrderAdapter(Context context, List<OrderEntity.DataBean> data) {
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
            convertView = inflater.inflate(R.layout.item_order, null);
            holder.orderTime = (TextView) convertView.findViewById(R.id.order_time);
            holder.orderNum = (TextView) convertView.findViewById(R.id.order_num);
            holder.namePhone = (TextView) convertView.findViewById(R.id.name_phone);
            holder.address = (TextView) convertView.findViewById(R.id.address);
            holder.orderPrice = (TextView) convertView.findViewById(R.id.order_price);
            holder.orderProject = (TextView) convertView.findViewById(R.id.project);
            holder.orderStatus = (TextView) convertView.findViewById(R.id.order_status);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        OrderEntity.DataBean order = data.get(position);
        // addtime is a timestamp string that is parsed to long before DateUtils formats it behind
        // the order-time label.
        holder.orderTime.setText("下单时间：" + DateUtils.timeStampToStr(Long.parseLong(order.getAddtime())));
        holder.orderNum.setText("订单号：" + order.getOrder_no());
        // Name and phone share one line joined by two spaces, so a name A and phone B show as "A
        // B".
        holder.namePhone.setText(order.getUsername() + "  " + order.getPhone());
        holder.address.setText(order.getAddress());
        holder.orderPrice.setText("￥ " + order.getTotal_price());
        holder.orderProject.setText("项目：" + order.getProject());
        // The server's status text is wrapped in parentheses, so a status "X" displays as "(X)".
        holder.orderStatus.setText("(" + order.getStatus_txt() + ")");
        return convertView;
    }

    class ViewHolder {
        TextView orderTime;
        TextView orderNum;
        TextView namePhone;
        TextView address;
        TextView orderPrice;
        TextView orderProject;
        TextView orderStatus;
    }
}
