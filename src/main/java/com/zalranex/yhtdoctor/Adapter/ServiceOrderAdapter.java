/*
 * Binds ServiceOrderEntity items to rows inflated from item_order, reusing recycled rows through a
 * ViewHolder kept as the view's tag. Each bind writes order time, order number, the service
 * target's name and phone, total price, project and status text, with fixed Chinese labels
 * prepended to several of them. Name and phone come from the nested object returned by
 * getService_obj_info.
 */
package com.zalranex.yhtdoctor.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalranex.yhtdoctor.R;
import com.zalranex.yhtdoctor.bean.ServiceOrderEntity;

import java.util.List;

public class ServiceOrderAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private Context context;
        private List<ServiceOrderEntity> data;

        public ServiceOrderAdapter(Context context, List<ServiceOrderEntity> data) {
                inflater = LayoutInflater.from(context);

                this.data = data;
                this.context = context;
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
                // A null convertView means no recycled row is available, so one is inflated and
                // its views looked up once; otherwise the cached holder is read back from the tag.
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

                // Labels are literal Chinese prefixes: "下单时间：" for order time, "订单号：" for order
                // number and "项目：" for project.
                holder.orderTime.setText("下单时间：" + data.get(position).getAddtime());
                holder.orderNum.setText("订单号：" + data.get(position).getOrder_no());
                // getService_obj_info must be non-null for every item, or this line throws
                // NullPointerException; name and phone are joined with two spaces.
                holder.namePhone.setText(data.get(position).getService_obj_info().getUsername() + "  " + data.get(position).getService_obj_info().getPhone());
                // Total price is shown after "￥ " with one space, e.g. a total_price of 80 shows
                // as "￥ 80".
                holder.orderPrice.setText("￥ " + data.get(position).getTotal_price());
                holder.orderProject.setText("项目：" + data.get(position).getProject());

                // Status text is wrapped in ASCII parentheses, e.g. a status_txt of X shows as
                // "(X)".
                holder.orderStatus.setText("(" + data.get(position).getStatus_txt() + ")");

                return convertView;
        }

        /**
         * Nested holder whose name shadows the package-level ViewHolder inside this adapter;
         * fields are set once per inflated row.
         */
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
