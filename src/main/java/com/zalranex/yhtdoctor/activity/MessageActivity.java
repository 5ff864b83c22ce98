/*
 * Lists the signed-in user's messages and lets the user mark all as read or delete all from a
 * popup menu. onResume reloads the list from the server and replaces the contents of messageData
 * in place; the adapter holds the same list, so notifyDataSetChanged shows the change. The popup's
 * choice is kept in status, which editMessageList sends and its callback reads to pick the toast.
 * After either action succeeds, the list is fetched again.
 */
package com.zalranex.yhtdoctor.activity;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zalranex.yhtdoctor.BaseActivity;
import com.zalranex.yhtdoctor.BaseEntity;
import com.zalranex.yhtdoctor.R;
import com.zalranex.yhtdoctor.bean.MessageEntity;
import com.zalranex.yhtdoctor.utils.DateUtils;
import com.zalranex.yhtdoctor.utils.SPUtils;
import com.zalranex.yhtdoctor.utils.T;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 我的消息Activity
 *
 */

public class MessageActivity extends BaseActivity implements View.OnClickListener {

    private ImageButton mTabMenu;
    private ImageButton mBackBtn;
    private ListView mListView;
    private List<MessageEntity.DataBean> messageData;
    private MessageAdapter mAdapter;
    /**
     * "1" asks the server to mark messages read and "2" to delete them; it must be set before
     * editMessageList is called, and that method's callback reads it again.
     */
    private String status;
    /**
     * Read once in initViews from SPUtils, with "" when nothing is stored.
     */
    private String uid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        initViews();
    }

    /**
     * Reloading here rather than in onCreate refreshes the list on the first show and again
     * whenever the screen returns to the front.
     */
    @Override
    protected void onResume() {
        getMessageList();
        super.onResume();
    }

    private void initViews() {
        messageData = new ArrayList<>();
        uid = SPUtils.get(mContext, "uid", "").toString();
        mTabMenu = (ImageButton) findViewById(R.id.tab_menu);
        mBackBtn = (ImageButton) findViewById(R.id.back_btn);
        mListView = (ListView) findViewById(R.id.listView_message);
        // The adapter keeps this same list object, which is why later updates change messageData
        // in place instead of assigning a new list.
        mAdapter = new MessageAdapter(messageData, mContext);
        mListView.setAdapter(mAdapter);
        mTabMenu.setOnClickListener(this);
        mBackBtn.setOnClickListener(this);
    }

    //标记已读和全部删除的popuwindow
    protected void showPopuptWindow() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.pop_message_menu, null);
        // The last argument makes the popup focusable, so it takes key and touch focus while it is
        // shown.
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        //标记
        TextView tagRead = (TextView) contentView.findViewById(R.id.tag_read);
        //删除
        TextView tagDelete = (TextView) contentView.findViewById(R.id.tag_delete);
        tagRead.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Marking read is sent only when the list holds messages; otherwise a toast says
                // there are none.
                if (messageData.size() != 0) {
                    status = "1";
                    editMessageList();
                } else {
                    T.showShort(mContext, "没有消息");
                }
                popupWindow.dismiss();
            }
        });
        tagDelete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // This check has an empty body, so the delete request below is sent whether or not
                // the list is empty.
                if (messageData.size() != 0) {

                }
                status = "2";
                editMessageList();
                popupWindow.dismiss();
            }
        });
        // 设置popWindow的弹出和消失效果
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // With a background drawable set and outside touches allowed, a tap outside the popup
        // dismisses it.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAsDropDown(mTabMenu);
    }

    @Override
    public void onClick(View v) {
        if (v == mTabMenu) {
            showPopuptWindow();
        } else if (v == mBackBtn) {
            onBackPressed();
        }
    }

    /**
     * 获取消息列表
     */
    private void getMessageList() {
        RequestParams params = new RequestParams("https://www.health-service.example/index.php?s=/Home/Api/my_news");
        params.addBodyParameter("uid", uid);
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                Gson gson = new Gson();
                MessageEntity messageEntity = gson.fromJson(result.toString(), MessageEntity.class);
                // Error 0 with data replaces the list, while error 0 with null data only shows "no
                // messages" and keeps the old rows. Error 1 shows the server's msg, and any other
                // code changes nothing.
                if (messageEntity.getError() == 0) {
                    if (messageEntity.getData() != null) {
                        if (messageData != null) {
                            messageData.clear();
                        }
                        messageData.addAll(messageEntity.getData());
                        mAdapter.notifyDataSetChanged();

                    } else {
                        T.showShort(mContext, "没有消息");
                    }
                } else if (messageEntity.getError() == 1) {
                    T.showShort(mContext, messageEntity.getMsg());
                }
                stopLoading();
            }

            @Override
            public void onFinished() {
                // onFinished runs after either success or error, so the indicator is stopped on
                // both paths.
                stopLoading();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }
        });
    }

    /**
     * 标记已读 删除消息
     */
    private void editMessageList() {
        // startLoading gets an empty message here; the indicator is stopped in onSuccess and again
        // in onFinished.
        startLoading(mContext, "");
        RequestParams params = new RequestParams("https://www.health-service.example/index.php?s=/Home/Api/del_news");
        params.addBodyParameter("status", status);
        params.addBodyParameter("uid", uid);
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                Gson gson = new Gson();
                BaseEntity baseEntity = gson.fromJson(result.toString(), BaseEntity.class);
                if (baseEntity.getError() == 0) {
                    // status is read when the reply arrives, so it reflects the popup choice
                    // current at that moment.
                    if (status.equals("2")) {
                        if (mAdapter != null) {
                            // removeAll called with the list itself empties it, so the rows
                            // disappear before the refetch.
                            messageData.removeAll(messageData);
                            mAdapter.notifyDataSetChanged();
                        }
                        T.showShort(mContext, "删除成功");
                    } else if (status.equals("1")) {
                        T.showShort(mContext, "已标记已读");
                    }
                    // Refetching after either action reloads the rows and their status from the
                    // server.
                    getMessageList();

                } else {
                    T.showShort(mContext, baseEntity.getMsg());
                }
                stopLoading();
            }

            @Override
            public void onFinished() {
                stopLoading();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }
        });
    }

    /**
     * Shows each message's content, formatted time and a marker image, and reuses recycled rows
     * through ViewHolder.
     */
    public class MessageAdapter extends BaseAdapter {
        private List<MessageEntity.DataBean> data;
        private LayoutInflater mInflater;

        public MessageAdapter(List<MessageEntity.DataBean> data, Context context) {
            this.data = data;
            this.mInflater = LayoutInflater.from(context);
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
            ViewHolder holder = null;
            // A row is inflated only when no recycled view is offered; the holder stored in its
            // tag saves the findViewById lookups when the row is reused.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.item_message, parent, false);
                holder.content = (TextView) convertView.findViewById(R.id.content);
                holder.time = (TextView) convertView.findViewById(R.id.time);
                holder.yuan = (ImageView) convertView.findViewById(R.id.yuan);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.content.setText(data.get(position).getContent());
            // addtime must be a decimal integer string; Long.valueOf throws NumberFormatException
            // for anything else.
            Long time = Long.valueOf(data.get(position).getAddtime());
            holder.time.setText(DateUtils.convertTimeToFormat(time));
            // Status "0" shows the yuan marker and "1" hides it; any other value leaves whatever
            // visibility the recycled row already had.
            if (data.get(position).getStatus().equals("0")) {
                holder.yuan.setVisibility(View.VISIBLE);
            } else if (data.get(position).getStatus().equals("1")) {
                holder.yuan.setVisibility(View.GONE);
            }
            return convertView;
        }

        class ViewHolder {
            TextView content;
            TextView time;
            ImageView yuan;
        }
    }
}
