/*
 * Shows the doctor's account balance and this month's bill list. onCreate injects the views,
 * builds the adapter over a shared list, works out the current month key and then posts one
 * request. Its success callback refills that list in place and shows either the list or a tips
 * message. The balance figure comes from the launching Intent's "money" extra, not from the
 * response. The right bar button opens TixiaActivity.
 */
package com.zalranex.yhtdoctor.activity.manage;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zalranex.yhtdoctor.Adapter.AccountBalanceAdapter;
import com.zalranex.yhtdoctor.BaseActivity;
import com.zalranex.yhtdoctor.R;
import com.zalranex.yhtdoctor.bean.BalanceEntity;
import com.zalranex.yhtdoctor.utils.SPUtils;
import com.zalranex.yhtdoctor.utils.T;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * The layout is only bound through this annotation. The x.view().inject call in onCreate must run
 * before initViews, because initViews uses mListView, which is null until then.
 */
@ContentView(R.layout.activity_account_balance)
public class AccountBalanceActivity extends BaseActivity {

    @ViewInject(R.id.listview)
    private ListView mListView;

    @ViewInject(R.id.balance)
    private TextView mBalance;

    @ViewInject(R.id.tips)
    private TextView mTips;

    /**
     * The adapter holds this same list object. It is cleared and refilled in place and never
     * reassigned, so notifyDataSetChanged sees the new rows.
     */
    private List<BalanceEntity.DataBean.ListBean> balanceData;

    private AccountBalanceAdapter mAdapter;

    /**
     * Month key sent as the riqi parameter, in the form four-digit year, dash, two-digit month,
     * taken from the device clock.
     */
    private String riqi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initViews();

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM");
        Date curDate = new Date(System.currentTimeMillis());
        // riqi has to be set before getBalance runs, since getBalance sends it as a body
        // parameter.
        riqi = formatter.format(curDate);

        getBalance();
    }

    private void initViews() {
        setBarTitle("账户余额");
        setLeftButtonEnable();
        setRightButtonEnable();
        setRightButton("提现", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, TixiaActivity.class));
            }
        });

        balanceData = new ArrayList<>();
        mAdapter = new AccountBalanceAdapter(mContext,balanceData);
        mListView.setAdapter(mAdapter);
    }

    private void getBalance() {
        RequestParams params = new RequestParams("https://www.doctor-service.example/index.php?s=/Home/DoctorApi/doctor_bill");
        // The uid is read from SPUtils with an empty-string default, so the request still goes out
        // when no uid is stored.
        params.addBodyParameter("uid", SPUtils.get(mContext, "uid","").toString());
        params.addBodyParameter("riqi", riqi);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.d(TAG, "账户余额" + result);
                Gson gson = new Gson();
                BalanceEntity balanceEntity = gson.fromJson(result,BalanceEntity.class);
                // Only error code 0 changes the screen. For code 1, or any other code, the
                // previous list and texts are left as they are.
                if(balanceEntity.getError() == 0){
                    if(balanceEntity.getData()!=null){
                        if(balanceData!=null)
                            balanceData.clear();
                        // The balance text is filled from the Intent extra, so any caller that
                        // starts this activity has to supply "money".
                        mBalance.setText("￥" + getIntent().getStringExtra("money"));
                        if(balanceEntity.getData().getList()!=null){
                            balanceData.addAll(balanceEntity.getData().getList());
                            mAdapter.notifyDataSetChanged();
                            mListView.setVisibility(View.VISIBLE);
                            mTips.setVisibility(View.GONE);
                        }else {
                            mListView.setVisibility(View.GONE);
                            mTips.setVisibility(View.VISIBLE);
                            mTips.setText("暂无相关账单");
                        }
                    }
                }else if(balanceEntity.getError() == 1){

                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On a network failure only a toast is shown, and the list keeps what it held
                // before.
                T.showShort(mContext, "网络较差，请稍候重试");
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // onFinished runs after success, error or cancel, so the loading indicator is
                // stopped in every case.
                stopLoading();
            }
        });
    }
}
