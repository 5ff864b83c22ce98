/*
 * Shows the signed-in user's service orders, lets the user switch between unfinished and finished
 * orders, and shows a red dot when there are new messages. The uid from SPUtils and the is_over
 * flag set by the two tab buttons are posted to the order list endpoint. A successful reply
 * refills the shared list in place, and the adapter is told to redraw. A tab click opens a
 * blocking loading dialog through startLoading, and onFinished of each request closes it through
 * stopLoading. Separately, onResume checks for new messages and shows or hides the red marker.
 */
package com.zalranex.yhtdoctor.Fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.zalranex.yhtdoctor.Adapter.OrderAdapter2;
import com.zalranex.yhtdoctor.BaseEntity;
import com.zalranex.yhtdoctor.R;
import com.zalranex.yhtdoctor.activity.MessageActivity;
import com.zalranex.yhtdoctor.activity.OrderInfoActivity2;
import com.zalranex.yhtdoctor.bean.FuWuDingDan;
import com.zalranex.yhtdoctor.utils.SPUtils;
import com.zalranex.yhtdoctor.utils.T;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class OrderFragment2 extends Fragment implements View.OnClickListener {
    /**
     * Backing list shared with OrderAdapter2; it is cleared and refilled in place rather than
     * replaced, so the adapter keeps seeing the same instance.
     */
    private List<FuWuDingDan> list = new ArrayList<>();
    private OrderAdapter2 mAdapter;
    private ListView mListView;
    private String uid;
    private TextView mUnFinishBtn;
    private TextView mFinishBtn;
    /**
     * Set to 1 for the unfinished tab and 2 for the finished tab, always together with is_over in
     * onClick.
     */
    private int status = 1;
    /**
     * Sent as the is_over body parameter: 0 asks for unfinished orders, 1 for finished ones; it
     * starts at 0, so the first load shows unfinished orders.
     */
    private int is_over = 0;
    private SwipeRefreshLayout mSwipeLayout;
    private TextView mTips;
    private ImageButton mMessageBtn;
    private View mRed;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        uid = SPUtils.get(getActivity(), "uid", "").toString();
        getServiceOrder();
        return inflater.inflate(R.layout.fragment_tab_order, null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
    }

    private void initViews() {
        uid = SPUtils.get(getActivity(), "uid", "").toString();
        mAdapter = new OrderAdapter2(getActivity(), list);
        // Views are looked up here and not in onCreateView, because getView() only returns the
        // inflated layout after onCreateView has returned.
        mListView = (ListView) getView().findViewById(R.id.listview);
        mListView.setAdapter(mAdapter);
        mUnFinishBtn = (TextView) getView().findViewById(R.id.unfinish_btn);
        mFinishBtn = (TextView) getView().findViewById(R.id.finish_btn);
        mSwipeLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swipe_layout);
        mTips = (TextView) getView().findViewById(R.id.message);
        mMessageBtn = (ImageButton) getView().findViewById(R.id.message_btn);
        mRed = getView().findViewById(R.id.red);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), OrderInfoActivity2.class);
                // position indexes the same list the adapter renders, so the tapped row's
                // order_num reaches the detail screen as the orderId extra.
                intent.putExtra("orderId", list.get(position).getOrder_num());
                startActivity(intent);
            }
        });

        mSwipeLayout.setColorSchemeColors(getResources().getColor(R.color.darkBlue));
        // Posting defers setRefreshing(true) until the layout is attached, so the spinner shows
        // during the first load; onFinished turns it off again.
        mSwipeLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeLayout.setRefreshing(true);
                getServiceOrder();
            }
        });
        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getServiceOrder();
                mSwipeLayout.setRefreshing(false);
            }
        });

        mUnFinishBtn.setOnClickListener(this);
        mFinishBtn.setOnClickListener(this);
        mMessageBtn.setOnClickListener(this);
    }

    private void getServiceOrder() {
        // uid is read again on every request, so a uid stored after the fragment was created is
        // still used.
        uid = SPUtils.get(getActivity(), "uid", "").toString();
        RequestParams params = new RequestParams("https://www.server.example/index.php?s=/Home/ServerApi/order_list");
        params.addBodyParameter("uid", uid);
        // Example: after a tap on the finished tab, is_over is 1 and the body carries uid,
        // is_over=1 and type=1.
        params.addBodyParameter("is_over", is_over+"");
        params.addBodyParameter("type", "1");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.d("TAG", "服务订单列表: "+result);
                // The list is cleared before the error check, so a reply with a nonzero error
                // leaves an empty list on screen instead of the old rows.
                list.clear();
                BaseEntity baseEntity = JSON.parseObject(result, BaseEntity.class);
                // error 0 means success; data then holds a JSON array string that is parsed into
                // FuWuDingDan rows and appended.
                if (baseEntity.getError() == 0) {
                    list.addAll(JSON.parseArray(baseEntity.getData(), FuWuDingDan.class));
                }
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On a network failure only a toast is shown; the list keeps whatever rows it had.
                T.showShort(getActivity(), "网络较差，请稍候重试");
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // onFinished runs after both success and error, so the loading dialog and the pull
                // spinner are cleared however the request ends.
                stopLoading();
                mSwipeLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void onResume() {
        // Runs on every resume, so coming back from MessageActivity refreshes the red dot.
        getNews();
        super.onResume();
    }
    private void getNews() {
        RequestParams params = new RequestParams("https://www.server.example/index.php?s=/Home/Api/is_new_news");
        params.addBodyParameter("uid", uid);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                BaseEntity baseEntity = JSON.parseObject(result, BaseEntity.class);
                if (baseEntity.getError() == 0) {
                    // data must be a numeric count: "3" shows the dot and "0" hides it, while a
                    // non-numeric value makes parseInt throw inside the callback.
                    int num = Integer.parseInt(baseEntity.getData());
                    if (num > 0) {
                        mRed.setVisibility(View.VISIBLE);
                    } else {
                        // INVISIBLE rather than GONE keeps the dot's layout space, so nearby views
                        // do not shift when it toggles.
                        mRed.setVisibility(View.INVISIBLE);
                    }
                } else if (baseEntity.getError() == 1) {
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                T.showShort(getActivity(), "网络较差，请稍候重试");
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // This also dismisses the current loading dialog, so whichever of the two requests
                // finishes first closes it.
                stopLoading();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Buttons are matched by identity against the views stored in initViews.
        if (v == mUnFinishBtn) {
            status = 1;
            is_over = 0;
            // is_over is set before the call because getServiceOrder reads it; the dialog blocks
            // further taps until onFinished dismisses it.
            startLoading(getActivity(), "正在加载，请稍候...");
            getServiceOrder();
            // The active tab label turns lightBlue and the other turns black.
            mUnFinishBtn.setTextColor(getResources().getColor(R.color.lightBlue));
            mFinishBtn.setTextColor(getResources().getColor(R.color.black));
        } else if (v == mFinishBtn) {
            status = 2;
            is_over = 1;
            startLoading(getActivity(), "正在加载，请稍候...");
            getServiceOrder();
            mUnFinishBtn.setTextColor(getResources().getColor(R.color.black));
            mFinishBtn.setTextColor(getResources().getColor(R.color.lightBlue));
        } else if (v == mMessageBtn) {
            startActivity(new Intent(getActivity(), MessageActivity.class));
        }
    }
    /**
     * 加载提示动画
     */
    private AlertDialog mDialog;
    /**
     * Each call builds a new dialog and stores it in mDialog, so stopLoading dismisses only the
     * most recent one.
     */
    public void startLoading(Context mContext,String text){
        DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                // Home and Search key events are consumed; returning false lets every other key,
                // Back included, reach the dialog's default handling.
                if (keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_SEARCH) {
                    return true;
                }
                return false;
            }
        };
        mDialog = new AlertDialog.Builder(mContext, R.style.NobackDialog).create();
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setOnKeyListener(keyListener);
        // show() can throw when the context's window is no longer valid; the exception is only
        // logged and the method goes on to set the content.
        try{
            mDialog.show();
        }catch(Exception e){
            e.printStackTrace();
        }
        final View contentView = LayoutInflater.from(mContext).inflate(R.layout.loading_process_dialog_anim, null);
        TextView tv = (TextView) contentView.findViewById(R.id.tv);
        tv.setText(text);
        // The content is set after show() because an AlertDialog installs its own layout when
        // first shown, which would otherwise cover this view.
        mDialog.setContentView(contentView);
    }


    public void stopLoading() {
        // The null check covers calls from requests that end before any dialog was created, such
        // as the first automatic load.
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }
}
