/*
 * Binds a list of FuWuDingDan orders to ListView rows inflated from item_order2. getView either
 * inflates a row and caches its TextViews in a ViewHolder stored as the view's tag, or reads that
 * holder back from a recycled row, then fills the fields from the item at that position. The
 * service period is built by parsing the string start and end timestamps to long and passing them
 * through DateUtils. getCount and getItem read the list passed to the constructor directly.
 */
package com.zalranex.yhtdoctor.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalranex.yhtdoctor.R;
import com.zalranex.yhtdoctor.bean.FuWuDingDan;
import com.zalranex.yhtdoctor.utils.DateUtils;

import java.util.List;

public class OrderAdapter2 extends BaseAdapter {
        /**
         * Created once from the constructor's context and reused for every row inflation.
         */
        private LayoutInflater inflater;
        private Context context;
        private List<FuWuDingDan> data;

        public OrderAdapter2(Context context, List<FuWuDingDan> data) {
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

        /**
         * Recycled rows keep the holder from their first inflation, so every setText below must
         * run on each call to overwrite text left from the previous item.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
                ViewHolder holder;
                if (convertView == null) {
                        holder = new ViewHolder();
                        convertView = inflater.inflate(R.layout.item_order2, null);
                        holder.orderTime = (TextView) convertView.findViewById(R.id.order_time);
                        holder.orderNum = (TextView) convertView.findViewById(R.id.order_num);
                        holder.namePhone = (TextView) convertView.findViewById(R.id.name_phone);
                        holder.address = (TextView) convertView.findViewById(R.id.address);
                        holder.orderPrice = (TextView) convertView.findViewById(R.id.order_price);
                        holder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
                        holder.orderStatus = (TextView) convertView.findViewById(R.id.order_status);
                        holder.tv_time=(TextView)convertView.findViewById(R.id.tv_time);

                        holder.tv_project=(TextView)convertView.findViewById(R.id.tv_project);
                        convertView.setTag(holder);
                } else {
                        holder = (ViewHolder) convertView.getTag();
                }

                // Literal Chinese label prefixes ("下单时间：" for order time, "订单号：" for order number)
                // are joined to the bean's values; name and phone are separated by two spaces.
                holder.orderTime.setText("下单时间：" + data.get(position).getAddtime());
                holder.orderNum.setText("订单号：" + data.get(position).getOrder_num());
                holder.namePhone.setText(data.get(position).getUsername() + "  " + data.get(position).getPhone());
                    holder.tv_address.setText(data.get(position).getAddress());
                holder.orderPrice.setText("￥ " + data.get(position).getMoney());

                // Status text is wrapped in ASCII parentheses, e.g. a status_txt of X shows as
                // "(X)".
                holder.orderStatus.setText("(" + data.get(position).getStatus_txt() + ")");

                // start_time and end_time must hold decimal digit strings; Long.parseLong throws
                // NumberFormatException on null, empty or non-numeric values, which aborts binding
                // of this row.
                String sTime = DateUtils.formatDate(Long.parseLong(data.get(position).getStart_time()));
                String eTime = DateUtils.formatDate(Long.parseLong(data.get(position).getEnd_time()));
                // The day count is a float, so concatenation prints it with a decimal part, e.g. a
                // result of 3 appears as "（3.0天）" after the two formatted dates joined by "至".
                float day=DateUtils.timeToDay(Long.parseLong(data.get(position).getEnd_time())-Long.parseLong(data.get(position).getStart_time()));
                holder.tv_time.setText(sTime + "至" + eTime+"（"+day+"天）");

                holder.tv_project.setText(data.get(position).getService_type());

                return convertView;
        }

        /**
         * Nested holder; inside this adapter its name shadows the package-level ViewHolder class,
         * and its fields are set once per inflated row.
         */
        class ViewHolder {
                TextView orderTime;
                TextView orderNum;
                TextView namePhone;
                TextView address;
                TextView orderPrice;
                TextView orderStatus;
                TextView tv_address;
                TextView tv_time;
                TextView tv_project;
        }
    }
