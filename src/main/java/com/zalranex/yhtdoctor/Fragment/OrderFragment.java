/*
 * Lists the user's orders in two states, unfinished ("1") and finished ("2"), with two text tabs
 * to switch between them and a swipe gesture to refresh. The stored is_serviceuser value "1"
 * routes everything through getServiceOrder, ServiceOrderAdapter and serviceorderData; any other
 * value uses getOrder, OrderAdapter and orderData. Each fetch clears and refills the bound list,
 * then shows either the list or the tips text, and onFinished dismisses the loading dialog and
 * stops the spinner. The status field remembers the chosen tab so that a swipe refresh reloads it.
 * onResume separately polls for unread messages to show a red dot.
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
import com.google.gson.Gson;
import com.zalranex.yhtdoctor.Adapter.OrderAdapter;
import com.zalranex.yhtdoctor.Adapter.ServiceOrderAdapter;
import com.zalranex.yhtdoctor.BaseEntity;
import com.zalranex.yhtdoctor.R;
import com.zalranex.yhtdoctor.activity.MessageActivity;
import com.zalranex.yhtdoctor.activity.OrderInfoActivity;
import com.zalranex.yhtdoctor.activity.ScanActivity;
import com.zalranex.yhtdoctor.bean.OrderEntity;
import com.zalranex.yhtdoctor.bean.ServiceOrderEntity;
import com.zalranex.yhtdoctor.utils.SPUtils;
import com.zalranex.yhtdoctor.utils.T;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class OrderFragment extends Fragment implements View.OnClickListener {

    private ListView mListView;

    private TextView mUnFinishBtn;
    private TextView mFinishBtn;

    private SwipeRefreshLayout mSwipeLayout;
    private List<OrderEntity.DataBean> orderData;
    /**
     * The adapters keep these same list objects, so fetches clear and refill them in place;
     * swapping in a new list would leave the adapter showing the old one.
     */
    private List<ServiceOrderEntity> serviceorderData = new ArrayList<ServiceOrderEntity>();

    private OrderAdapter mAdapter;
    private ServiceOrderAdapter mAdapter1;

    private String uid;
    private TextView mTips;

    /**
     * Changed only in onClick and read by the swipe refresh listener to reload the matching tab.
     */
    private int status = 1;//1表示未完成，2表示完成

    private ImageButton mMessageBtn;

    private View mRed;




    /**
     * Holds only the latest dialog. Each startLoading call replaces it, so stopLoading dismisses
     * only the most recent one.
     */
    private AlertDialog mDialog;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tab_order, null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        // The runnable posted in initViews also loads the unfinished list, so two requests for it
        // go out on creation, and the one that finishes last fills the list.
        if(SPUtils.get(getActivity(), "is_serviceuser", "").toString().equals("1")){
            getServiceOrder("1");
        }else {
            getOrder("1");
        }
    }

    private void initViews() {
        uid = SPUtils.get(getActivity(), "uid", "").toString();
        mListView = (ListView) getView().findViewById(R.id.listview);
        mUnFinishBtn = (TextView) getView().findViewById(R.id.unfinish_btn);
        mFinishBtn = (TextView) getView().findViewById(R.id.finish_btn);
        mSwipeLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swipe_layout);
        mTips = (TextView) getView().findViewById(R.id.message);

        mMessageBtn = (ImageButton) getView().findViewById(R.id.message_btn);
        mRed = getView().findViewById(R.id.red);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only service users open details, using the id of the serviceorderData entry at
                // the tapped position; for other users a tap does nothing.
                if(SPUtils.get(getActivity(), "is_serviceuser", "").toString().equals("1")) {
                    Intent intent = new Intent(getActivity(), OrderInfoActivity.class);
                    intent.putExtra("id", serviceorderData.get(position).getId());
                    startActivity(intent);
                }
            }
        });

        mSwipeLayout.setColorSchemeColors(getResources().getColor(R.color.darkBlue));
        // Posting defers the work until the layout is attached, so setRefreshing(true) shows the
        // spinner. At creation status is 1, so this loads the unfinished tab.
        mSwipeLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeLayout.setRefreshing(true);
                if(SPUtils.get(getActivity(), "is_serviceuser", "").toString().equals("1")){
                    getServiceOrder("1");
                }else {
                    getOrder("1");
                }
            }
        });
        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // Reloads whichever tab status names; status is only ever set to 1 or 2.
                if(SPUtils.get(getActivity(), "is_serviceuser", "").toString().equals("1")){
                    if (status==1){
                        getServiceOrder("1");
                    }else if (status==2){
                        getServiceOrder("2");
                    }
                }else {
                    if (status==1){
                        getOrder("1");
                    }else if (status==2){
                        getOrder("2");
                    }
                }
                // The spinner is cleared at once here, and onFinished clears it again when the
                // request ends.
                mSwipeLayout.setRefreshing(false);
            }
        });

        mUnFinishBtn.setOnClickListener(this);
        mFinishBtn.setOnClickListener(this);

        mMessageBtn.setOnClickListener(this);


        // orderData must exist before OrderAdapter is created and before any getOrder reply,
        // because the success path calls addAll on it.
        orderData = new ArrayList<>();
        // Only one adapter is created, so mAdapter stays null for service users and mAdapter1 for
        // all others. Each fetch method may run only under the matching is_serviceuser value, and
        // every caller checks it.
        if(SPUtils.get(getActivity(), "is_serviceuser", "").toString().equals("1")){
            mAdapter1 = new ServiceOrderAdapter(getActivity(), serviceorderData);
            mListView.setAdapter(mAdapter1);

        }else{
            mAdapter = new OrderAdapter(getActivity(), orderData);
            mListView.setAdapter(mAdapter);
        }



        getView().findViewById(R.id.iv_scan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getActivity(), ScanActivity.class);
                startActivity(intent);
            }
        });

    }

    /**
     * Sends the tab value under the "status" key and parses the reply with Gson straight into
     * OrderEntity with a typed data list.
     */
    private void getOrder(String status) {
        RequestParams params = new RequestParams("https://www.doctor-service.example/index.php?s=/Home/DoctorApi/doctor_order");
        params.addBodyParameter("uid", uid);
        params.addBodyParameter("status", status);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {

                Gson gson = new Gson();
                OrderEntity orderEntity = gson.fromJson(result, OrderEntity.class);

                // Error 0 replaces the list and shows it, error 1 shows the tips text in its
                // place, and any other code leaves the screen as it was.
                if (orderEntity.getError() == 0) {
                    if (orderData != null) {
                        orderData.clear();
                    }
                    orderData.addAll(orderEntity.getData());
                    mAdapter.notifyDataSetChanged();
                    mTips.setVisibility(View.GONE);
                    mListView.setVisibility(View.VISIBLE);
                } else if (orderEntity.getError() == 1) {

                    mTips.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.GONE);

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
                // onFinished follows success, error and cancel alike, so the dialog and spinner
                // are cleared in every case.
                stopLoading();
                mSwipeLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Sends the tab value under the "type" key. The reply is parsed with fastjson, and its data
     * string is parsed a second time as a JSON array of ServiceOrderEntity.
     */
    private void getServiceOrder(String status) {
        RequestParams params = new RequestParams("https://www.doctor-service.example/index.php?s=/Home/DoctorApi/service_user_order");
        params.addBodyParameter("uid", uid);
        params.addBodyParameter("type", status);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.d("TAG", "服务订单列表: "+result);
                BaseEntity baseEntity=JSON.parseObject(result,BaseEntity.class);

                if (baseEntity.getError()==0) {
                    if (serviceorderData != null) {
                        serviceorderData.clear();
                    }
                    serviceorderData.addAll(JSON.parseArray(baseEntity.getData(),ServiceOrderEntity.class));
                    mAdapter1.notifyDataSetChanged();
                    mTips.setVisibility(View.GONE);
                    mListView.setVisibility(View.VISIBLE);
                } else if (baseEntity.getError()==1) {

                    mTips.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.GONE);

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
                stopLoading();
                mSwipeLayout.setRefreshing(false);
            }
        });
    }

    /**
     * 获取提醒
     */
    @Override
    public void onResume() {
        // Checks for unread messages each time the fragment resumes; uid is already set because
        // initViews ran in onActivityCreated.
        getNews();
        super.onResume();
    }

    private void getNews() {
        RequestParams params = new RequestParams("https://www.doctor-service.example/index.php?s=/Home/Api/is_new_news");
        params.addBodyParameter("uid", uid);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                BaseEntity baseEntity = JSON.parseObject(result, BaseEntity.class);
                if (baseEntity.getError() == 0) {
                    // The data is an unread count as a decimal string; more than zero shows the
                    // red dot, and zero or less hides it.
                    int num = Integer.parseInt(baseEntity.getData());
                    if (num > 0) {
                        mRed.setVisibility(View.VISIBLE);
                    } else {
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
                // This also dismisses a dialog opened by a tab tap, even if that tab's order
                // request has not finished.
                stopLoading();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Views are matched by reference against the fields found in initViews.
        if (v == mUnFinishBtn) {
            status = 1;
            // The dialog opens before the request, and the request's onFinished closes it. The
            // chosen tab is then coloured light blue and the other black.
            startLoading(getActivity(), "正在加载，请稍候...");
            if (SPUtils.get(getActivity(), "is_serviceuser", "").toString().equals("1")) {
                getServiceOrder("1");
            } else {
                getOrder("1");
            }
            mUnFinishBtn.setTextColor(getResources().getColor(R.color.lightBlue));
            mFinishBtn.setTextColor(getResources().getColor(R.color.black));
        } else if (v == mFinishBtn) {
            status = 2;
            startLoading(getActivity(), "正在加载，请稍候...");
            if (SPUtils.get(getActivity(), "is_serviceuser", "").toString().equals("1")) {
                getServiceOrder("2");
            } else {
                getOrder("2");
            }
            mUnFinishBtn.setTextColor(getResources().getColor(R.color.black));
            mFinishBtn.setTextColor(getResources().getColor(R.color.lightBlue));
        }else if (v == mMessageBtn) {
            Intent intent = new Intent(getActivity(), MessageActivity.class);
            startActivity(intent);
        }
    }


    /**
     * Builds a loading dialog that a touch outside cannot close. The key listener consumes Home
     * and Search, while other keys, including Back, get default handling.
     */
    public void startLoading(Context mContext, String text) {
        DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_SEARCH) {
                    return true;
                } else {
                    return false;
                }
            }
        };
        mDialog = new AlertDialog.Builder(mContext, R.style.NobackDialog).create();
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setOnKeyListener(keylistener);
        // Any exception from show() is printed and the method continues, so the content below is
        // still set.
        try {
            mDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.loading_process_dialog_anim, null);

        TextView tv = (TextView) contentView.findViewById(R.id.tv);
        tv.setText(text);
        // The content view is set after show(), replacing the dialog's default content with the
        // loading layout.
        mDialog.setContentView(contentView);

    }


    /**
     * The null check covers calls made before any dialog exists, such as onFinished from the
     * requests sent at startup.
     */
    public void stopLoading() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }
}
