/*
 * Binds ServiceOrder entries to rows inflated from item_service_order, caching the row's seven
 * TextViews in a ViewHolder kept as the view's tag so recycled rows skip the findViewById calls.
 * Each bind hides the status view and fills order number, price, address, service period and apply
 * time from the item. The period and apply time are parsed from numeric string timestamps and
 * formatted by DateUtils.
 */
package com.zalranex.yhtdoctor.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalranex.yhtdoctor.R;
import com.zalranex.yhtdoctor.bean.ServiceOrder;
import com.zalranex.yhtdoctor.utils.DateUtils;

import java.util.List;

public class ServiceOderAdapter extends BaseAdapter {
    private Context mContext;
    private List<ServiceOrder> list;
    private LayoutInflater inflater;

    public ServiceOderAdapter(Context mContext, List<ServiceOrder> list) {
        this.mContext = mContext;
        this.list = list;
        inflater = LayoutInflater.from(mContext);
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
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.item_service_order, null);
            holder.tv_orderId = (TextView) view.findViewById(R.id.tv_orderId);
            holder.tv_orderStatus = (TextView) view.findViewById(R.id.tv_orderStatus);
            holder.tv_projectName = (TextView) view.findViewById(R.id.tv_projectName);
            holder.tv_projectPrice = (TextView) view.findViewById(R.id.tv_projectPrice);
            holder.tv_time = (TextView) view.findViewById(R.id.tv_time);
            holder.tv_address = (TextView) view.findViewById(R.id.tv_address);
            holder.tv_applyTime = (TextView) view.findViewById(R.id.tv_applyTime);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Read once per bind so every field below comes from the same item.
        ServiceOrder so = list.get(i);
        // Hidden on every bind, including recycled rows, so the status view never shows in this
        // list.
        holder.tv_orderStatus.setVisibility(View.GONE);
        holder.tv_orderId.setText(so.getOrder_num());
        // Price gets a "¥" prefix with no space, e.g. a money value of 50 shows as "¥50".
        holder.tv_projectPrice.setText("¥" + so.getMoney());
        holder.tv_address.setText(so.getAddress());

        // getStart_time, getEnd_time and getAddtime must hold digit strings, or Long.parseLong
        // throws NumberFormatException and the row is not bound.
        String sTime = DateUtils.formatDate(Long.parseLong(so.getStart_time()));
        String eTime = DateUtils.formatDate(Long.parseLong(so.getEnd_time()));
        // Span from DateUtils.timeToDay of end minus start; as a float it prints like "2.0",
        // giving text of the form start至end（2.0天）.
        float day=DateUtils.timeToDay(Long.parseLong(so.getEnd_time())-Long.parseLong(so.getStart_time()));
        holder.tv_time.setText(sTime + "至" + eTime+"（"+day+"天）");
        // Apply time goes through timeStampToStr rather than formatDate, so its format is set
        // separately from the service period's.
        String applyTime = DateUtils.timeStampToStr(Long.parseLong(so.getAddtime()));
        holder.tv_applyTime.setText(applyTime);

        return view;
    }

    class ViewHolder {
        TextView tv_orderId;//订单号
        TextView tv_orderStatus;//订单状态
        TextView tv_projectName;//项目名称
        TextView tv_projectPrice;//项目价格
        TextView tv_time;//服务时间
        TextView tv_address;//服务地址
        TextView tv_applyTime;//申请时间
    }
}
