/*
 * Binds each bill in the list to a recycled row and caches the row's four TextViews in a
 * ViewHolder stored as the view tag. The type string picks both the sign and the label. The add
 * time, read as seconds, gives the date and the weekday.
 */
package com.zalranex.yhtdoctor.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalranex.yhtdoctor.R;
import com.zalranex.yhtdoctor.bean.BalanceEntity;
import com.zalranex.yhtdoctor.utils.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * List adapter for bill rows: money (+ income, - withdrawal), date, weekday and type.
 */
public class AccountBalanceAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<BalanceEntity.DataBean.ListBean> data;

    public AccountBalanceAdapter(Context context, List<BalanceEntity.DataBean.ListBean> data) {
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
            // Inflated only for a new row; recycled rows reuse the holder taken from their tag.
            convertView = inflater.inflate(R.layout.item_account_balance, null);
            holder.money = (TextView) convertView.findViewById(R.id.money);
            holder.date = (TextView) convertView.findViewById(R.id.date);
            holder.week = (TextView) convertView.findViewById(R.id.week);
            holder.type_text = (TextView) convertView.findViewById(R.id.type_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        BalanceEntity.DataBean.ListBean bill = data.get(position);
        // Only type "1" counts as income, and any other value, null included, shows as a
        // withdrawal. Money "50" becomes "+50" with 收入 for type "1" and "-50" with 提现 otherwise.
        boolean income = "1".equals(bill.getType());
        // addtime must be numeric text, because null or any other text makes parseLong throw.
        long time = Long.parseLong(bill.getAddtime());
        holder.money.setText((income ? "+" : "-") + bill.getMoney());
        holder.date.setText(DateUtils.formatDate(time));
        // Seconds are multiplied into milliseconds for Date, and EEEE with the Chinese locale
        // gives the full weekday name.
        holder.week.setText(new SimpleDateFormat("EEEE", Locale.CHINA).format(new Date(time * 1000)));
        holder.type_text.setText(income ? "收入" : "提现");
        return convertView;
    }
}
