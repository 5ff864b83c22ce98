/*
 * Shows a paged list of received "mind" gifts, with pull-to-refresh and load-more. Field p holds
 * the page the list has reached. A refresh resets it to 1 and reloads; load-more asks for p+1. A
 * page-1 response replaces the displayed list, and later pages are appended. Error code 1 means
 * there is no data, or no more data, for the requested page. Both refresh states of
 * RefreshListView are reset on every path, so the list never stays stuck in a loading state.
 */
package com.zalranex.yhtdoctor.activity.manage;

import android.os.Bundle;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zalranex.yhtdoctor.Adapter.HeartMoneyAdapter;
import com.zalranex.yhtdoctor.BaseActivity;
import com.zalranex.yhtdoctor.R;
import com.zalranex.yhtdoctor.bean.MoneyEntity;
import com.zalranex.yhtdoctor.utils.SPUtils;
import com.zalranex.yhtdoctor.utils.T;
import com.zalranex.yhtdoctor.view.RefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_get_heartmoney)
public class GetHeartMoneyActivity extends BaseActivity {
    /**
     * Bound by the x.view().inject call in onCreate, which must run before initViews and before
     * setOnRefreshListener.
     */
    @ViewInject(R.id.listview)
    private RefreshListView mListView;

    /**
     * moneyData is the list the adapter displays. moneyList is a scratch buffer that holds one
     * appended page before it is copied over.
     */
    private List<MoneyEntity.DataBean> moneyData;
    private List<MoneyEntity.DataBean> moneyList;

    private HeartMoneyAdapter mAdapter;

    /**
     * Starts at 1. Load-more does not change it; only the success callback advances it.
     */
    private int p = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initViews();
        getHeartMoney(p);
        mListView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
            @Override
            public void onDownPullRefresh() {
                p = 1;
                getHeartMoney(p);
            }

            @Override
            public void onLoadingMore() {
                // Requests the page after p without touching p, so a failed load-more can simply
                // be retried with the same page number.
                getHeartMoney(p+1);
            }
        });
    }

    private void initViews() {
        setBarTitle("收到心意");
        setLeftButtonEnable();
        moneyData = new ArrayList<>();
        moneyList = new ArrayList<>();
        mAdapter = new HeartMoneyAdapter(mContext,moneyData);
        mListView.setAdapter(mAdapter);
    }

    /**
     * page is final because the callback reads it to choose between the append and replace paths.
     */
    private void getHeartMoney(final int page) {
        RequestParams params = new RequestParams("https://www.doctor-service.example/index.php?s=/Home/DoctorApi/doctor_received_mind");
        params.addBodyParameter("uid", SPUtils.get(mContext, "uid","").toString());
        params.addBodyParameter("p", page+"");
        x.http().post(params,new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Gson gson = new Gson();
                MoneyEntity moneyEntity = gson.fromJson(result,MoneyEntity.class);
                if(moneyEntity.getError() == 0) {
                    if (moneyEntity.getData() != null) {
                        // Any page after the first is appended: the buffer is cleared, filled with
                        // this page and then copied to the end of moneyData.
                        if (page > 1) {
                            if (moneyEntity != null) {
                                moneyList.clear();
                            }
                            moneyList.addAll(moneyEntity.getData());
                            for (int i = 0; i < moneyList.size(); i++) {
                                MoneyEntity.DataBean mind = moneyList.get(i);
                                moneyData.add(mind);
                            }
                            mAdapter.notifyDataSetChanged();
                            // p advances only once the displayed list holds more than 10 items.
                            // For example, if page 1 returned 10 items and page 2 returns 5,
                            // moneyData reaches 15, p becomes 2, and the next load-more asks for
                            // page 3.
                            if (moneyData.size() > 10) {
                                p++;
                            }
                            mListView.loadMoreComplete();
                        } else {
                            // Page 1 replaces the whole list, both on first load and on
                            // pull-to-refresh.
                            if (moneyData != null) {
                                moneyData.clear();
                            }
                            moneyData.addAll(moneyEntity.getData());
                            mAdapter.notifyDataSetChanged();
                            // Both completion calls run, so the header and footer states are reset
                            // whichever gesture triggered the load.
                            mListView.onRefreshComplete();
                            mListView.loadMoreComplete();
                        }
                    }
                }else if(moneyEntity.getError()==1){
                    // For a later page, code 1 means the end was reached, and the items already
                    // shown are kept.
                    if (page > 1) {

                        Toast.makeText(mContext, "没有更多心意", Toast.LENGTH_SHORT).show();
                        mListView.loadMoreComplete();
                        mListView.onRefreshComplete();
                    } else {
                        // For page 1, code 1 empties the list so stale items are not left on
                        // screen.
                        if (moneyData != null) {
                            moneyData.clear();
                        }
                        mAdapter.notifyDataSetChanged();
                        Toast.makeText(mContext, "没有心意", Toast.LENGTH_SHORT).show();
                        mListView.onRefreshComplete();
                        mListView.loadMoreComplete();
                    }
                    // The server's own message is shown after either branch, in addition to the
                    // local toast.
                    T.showShort(mContext,moneyEntity.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                T.showShort(mContext, "网络较差，请稍候重试");
                // Both states are reset on a network error, so a failed refresh or load-more can
                // be tried again.
                mListView.onRefreshComplete();
                mListView.loadMoreComplete();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                stopLoading();
            }
        });
    }
}
