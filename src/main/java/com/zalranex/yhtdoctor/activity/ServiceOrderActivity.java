/*
 * Shows the logged-in user's service orders as a list and opens the detail screen for a tapped
 * row. initView reads the stored uid and binds the adapter to the shared list. onResume calls
 * getData each time the screen comes to the front. getData posts the uid, refills that list in
 * place when the server's error code is 0 and tells the adapter to redraw. A tapped row passes its
 * order number to ServiceOrderInfoActivity as the "orderId" extra.
 */
package com.zalranex.yhtdoctor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.zalranex.yhtdoctor.Adapter.ServiceOderAdapter;
import com.zalranex.yhtdoctor.BaseActivity;
import com.zalranex.yhtdoctor.BaseEntity;
import com.zalranex.yhtdoctor.R;
import com.zalranex.yhtdoctor.bean.ResponseEntity;
import com.zalranex.yhtdoctor.bean.ServiceOrder;
import com.zalranex.yhtdoctor.utils.SPUtils;
import com.zalranex.yhtdoctor.utils.T;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class ServiceOrderActivity extends BaseActivity {

    private ListView lv_order;
    private ServiceOderAdapter adapter;
    /**
     * The adapter holds this same list instance, so getData changes it in place; assigning a new
     * list here would leave the adapter drawing the old one.
     */
    private List<ServiceOrder> list = new ArrayList<>();
    /**
     * Read once in initView from SPUtils, with an empty string as the default when nothing is
     * stored.
     */
    private String uid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        setContentView(R.layout.activity_service_order);
        setBarTitle("接单");
        setLeftButtonEnable();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching here rather than in onCreate reloads the list whenever the screen returns to
        // the front, for example after an order was taken on the detail screen.
        getData();
    }


    private void initView() {
        uid = SPUtils.get(mContext,"uid","").toString();

        adapter = new ServiceOderAdapter(mContext,list);
        lv_order = (ListView)findViewById(R.id.lv_order);
        lv_order.setAdapter(adapter);
        lv_order.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(mContext,ServiceOrderInfoActivity.class);
                // Position i indexes the same list the adapter displays, so the tapped row and the
                // order number it sends belong together.
                intent.putExtra("orderId",list.get(i).getOrder_num());
                startActivity(intent);
            }
        });
    }

    private void getData(){
        startLoading(mContext,"正在获取订单...");
        RequestParams params = new RequestParams("https://www.service.example/index.php?s=/Home/ServerApi/user_answer_list");
        params.addBodyParameter("uid", uid);
        x.http().post(params, new Callback.CommonCallback<ResponseEntity>() {
            @Override
            public void onSuccess(ResponseEntity result) {
                Log.d("TAG############", "onSuccess: "+ result.getResult().toString());
                // Cleared before the error code is checked, so an error response leaves the list
                // empty.
                list.clear();
                BaseEntity baseEntity = JSON.parseObject(result.getResult().toString(),BaseEntity.class);
                if (baseEntity.getError() == 0){
                    list.addAll(JSON.parseArray(baseEntity.getData(),ServiceOrder.class));
                }else if (baseEntity.getError() == 1){
                    T.showShort(mContext,baseEntity.getMsg());
                }
                // Runs for every error value, so the cleared list is redrawn even when nothing was
                // added.
                adapter.notifyDataSetChanged();
                stopLoading();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.d("TAG############", "onSuccess: "+ ex.getMessage());
                T.showShort(mContext,"网络较差，请稍候重试");
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Runs after onSuccess or onError, so the spinner is also dismissed when the
                // request fails, since onError does not stop it itself.
                stopLoading();
            }
        });
    }
}
