/*
 * Shows this account's RongIM conversations as rows of title, latest message content and sent
 * time, with a tip view when there are none. The list is reread from the RongIM client each time
 * the fragment resumes, so returning to the page picks up changes. The inner adapter reads the
 * shared conversations list directly, so clearing it, refilling it and notifying must stay
 * together.
 */
package com.zalranex.yhtdoctor.Fragment;

import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalranex.yhtdoctor.R;
import com.zalranex.yhtdoctor.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

/**
 * 咨询：本账号的融云会话列表
 */
public class ZiXunFragment extends Fragment {
    private ListView mListView;
    private TextView mTips;
    /**
     * Created once and only ever cleared and refilled, so the adapter's view of it stays valid.
     */
    private List<Conversation> conversations = new ArrayList<>();
    private ZiXunAdapter mAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_zixun, null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are looked up here because getView() returns the layout only after onCreateView
        // has run.
        mListView = (ListView) getView().findViewById(R.id.lv_zixun);
        mTips = (TextView) getView().findViewById(R.id.tv_tips);
        mAdapter = new ZiXunAdapter();
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume comes after onActivityCreated, so mAdapter and mTips exist by the first
        // refresh.
        getConversations();
    }

    //刷新会话列表
    private void getConversations() {
        conversations.clear();
        List<Conversation> list = RongIMClient.getInstance().getConversationList();
        // A null result counts as no conversations, which leaves the list empty and the tip shown.
        if (list != null) {
            conversations.addAll(list);
        }
        mAdapter.notifyDataSetChanged();
        // The tip is visible exactly when the list is empty, e.g. an account with zero
        // conversations.
        mTips.setVisibility(conversations.isEmpty() ? View.VISIBLE : View.GONE);
    }

    class ZiXunAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return conversations.size();
        }

        @Override
        public Object getItem(int position) {
            return conversations.get(position);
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
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_zixun, parent, false);
                holder.name = (TextView) convertView.findViewById(R.id.tv_name);
                holder.content = (TextView) convertView.findViewById(R.id.tv_content);
                holder.time = (TextView) convertView.findViewById(R.id.tv_time);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Conversation conversation = conversations.get(position);
            holder.name.setText(conversation.getConversationTitle());
            // A conversation without a latest message shows an empty line instead of dereferencing
            // null.
            holder.content.setText(conversation.getLatestMessage() == null ? "" : conversation.getLatestMessage().getContent());
            // The sent time is converted from milliseconds to whole seconds by integer division,
            // e.g. 1700000000123 becomes 1700000000.
            holder.time.setText(DateUtils.convertTimeToFormat(conversation.getSentTime() / 1000));
            return convertView;
        }

        class ViewHolder {
            TextView name;
            TextView content;
            TextView time;
        }
    }
}
