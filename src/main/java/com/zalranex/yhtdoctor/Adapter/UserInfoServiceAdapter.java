/*
 * Shows UserInfoService records in item_userinfo_service rows, writing name, username, project,
 * two prices, end time and a status tag. Every getView call inflates a fresh row and looks up its
 * views, so no holder or tag is kept. refresh swaps in a new list and notifies the ListView to
 * redraw from it.
 */
package com.zalranex.yhtdoctor.Adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalranex.yhtdoctor.R;
import com.zalranex.yhtdoctor.bean.UserInfoService;

import java.util.List;

public class UserInfoServiceAdapter extends BaseAdapter {
    private Context context;
    private List<UserInfoService> list;
    private LayoutInflater inflater;
    private List<List<String>> fuwu;
    public UserInfoServiceAdapter(Context context, List<UserInfoService> list) {
        this.list = list;
        this.context = context;
        inflater = LayoutInflater.from(context);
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
        // The recycled view argument is not used; the returned row is always newly inflated.
        View itemView = inflater.inflate(R.layout.item_userinfo_service, null);
        TextView tv_jgName=(TextView)itemView.findViewById(R.id.tv_jgName);
        TextView tv_userName=(TextView)itemView.findViewById(R.id.tv_userName);
        TextView tv_type=(TextView)itemView.findViewById(R.id.tv_type);
        TextView tv_new=(TextView)itemView.findViewById(R.id.tv_new);
        TextView tv_money=(TextView)itemView.findViewById(R.id.tv_money);
        TextView tv_money1=(TextView)itemView.findViewById(R.id.tv_money1);
        TextView tv_time=(TextView)itemView.findViewById(R.id.tv_time);


        UserInfoService infoService=list.get(i);
        tv_jgName.setText(infoService.getM_name());
        tv_userName.setText(infoService.getM_username());
        tv_type.setText(infoService.getM_project());
        // Both prices get a "¥" prefix with no space, e.g. an m_price of 100 shows as "¥100".
        tv_money.setText("¥"+infoService.getM_price());
        tv_money1.setText("¥"+infoService.getM_lprice());
        // The same end time string is shown here and tested below to choose the status tag.
        tv_time.setText(infoService.getM_endtime());
        // A newFlag of 1 (added here, not yet submitted) marks the entry "新". Otherwise an empty or
        // null end time means unfinished, and any other value means finished.
        if (infoService.getNewFlag() == 1){
            tv_new.setText("新");
        } else {
            if (TextUtils.isEmpty(infoService.getM_endtime())){
                tv_new.setText("未完成");
            }else {
                tv_new.setText("已完成");

            }

        }

        return itemView;
    }
    /**
     * Stores the given list reference in place of the current one; notifyDataSetChanged then makes
     * the ListView call getCount and getView again against it.
     */
    public void refresh(List<UserInfoService> list) {
        this.list = list;
        notifyDataSetChanged();
    }
}
