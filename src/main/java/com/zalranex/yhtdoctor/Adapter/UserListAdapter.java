/*
 * Lists User records in item_user rows showing a name and a circular portrait loaded by Glide,
 * with two buttons per row. One button opens UserInfoActivity and the other HealthListActivity,
 * each given the user's id under the extra key "id". refresh replaces the backing list and asks
 * the ListView to redraw.
 */
package com.zalranex.yhtdoctor.Adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zalranex.yhtdoctor.R;
import com.zalranex.yhtdoctor.activity.HealthListActivity;
import com.zalranex.yhtdoctor.activity.UserInfoActivity;
import com.zalranex.yhtdoctor.bean.User;
import com.zalranex.yhtdoctor.view.CircleImageView;

import java.util.List;

public class UserListAdapter extends BaseAdapter {
    private Context context;
    private List<User> list;
    private LayoutInflater inflater;

    public UserListAdapter(Context context, List<User> list) {
        this.context = context;
        this.list = list;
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
        // Each call inflates a new row and attaches new listeners; the recycled view argument is
        // not used.
        View itemView = inflater.inflate(R.layout.item_user, null);

        CircleImageView icon = (CircleImageView) itemView.findViewById(R.id.icon);
        TextView name = (TextView) itemView.findViewById(R.id.name);
        Button btn_up = (Button) itemView.findViewById(R.id.btn_up);
        Button btn_examine = (Button) itemView.findViewById(R.id.btn_examine);

        name.setText(list.get(i).getName());
        // The portrait path is appended to a fixed server base URL; Glide shows R.mipmap.icon
        // while loading and also when the load fails.
        Glide.with(context).load("https://www.clinic-server.example/" + list.get(i).getPortrait()).placeholder(R.mipmap.icon).error(R.mipmap.icon).into(icon);

        // The listener reads list.get(i) at click time, not bind time, so after refresh it uses
        // whichever user sits at index i in the new list.
        btn_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, UserInfoActivity.class);
                intent.putExtra("id", list.get(i).getId());
                context.startActivity(intent);
            }
        });
        // Same pattern as the first button, differing only in the target activity.
        btn_examine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, HealthListActivity.class);
                intent.putExtra("id", list.get(i).getId());
                context.startActivity(intent);
            }
        });

        return itemView;
    }


    /**
     * Keeps the caller's list reference, then notifyDataSetChanged makes the ListView rebuild its
     * rows from it.
     */
    public void refresh(List<User> list) {
        this.list = list;
        notifyDataSetChanged();
    }
}
