/*
 * Shows one service order, looked up by order number, and lets the user confirm it as complete.
 * onCreate sets the layout, then initView reads the order number and the saved uid and binds the
 * views, then getData posts both values to the order-info endpoint. When the error code is 0 the
 * data is parsed into info, and the bottom bar holding the confirm button is shown only when the
 * status is "2"; setData then fills the text views. The confirm button calls order, which posts
 * the same two values and closes the screen on error code 0. Both requests show a loading
 * indicator that onFinished always clears.
 */
package com.zalranex.yhtdoctor.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.zalranex.yhtdoctor.BaseActivity;
import com.zalranex.yhtdoctor.BaseEntity;
import com.zalranex.yhtdoctor.R;
import com.zalranex.yhtdoctor.bean.ResponseEntity;
import com.zalranex.yhtdoctor.bean.ServiceOrderInfo;
import com.zalranex.yhtdoctor.utils.DateUtils;
import com.zalranex.yhtdoctor.utils.SPUtils;
import com.zalranex.yhtdoctor.utils.T;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class OrderInfoActivity2 extends BaseActivity {

    // ---------------控件
    private TextView tv_serviceId;
    private TextView tv_serviceType;
    private TextView tv_status;
    private TextView tv_price;
    private TextView tv_time;
    private TextView tv_address;
    private TextView tv_name;
    private TextView tv_phone;
    private TextView tv_upTime;
    private TextView tv_note;

    private Button btn_order;
    private LinearLayout ll_btm;

    //------------数据模型
    private ServiceOrderInfo info;

    /**
     * Order number taken from the "orderId" extra and sent as order_num in both requests.
     */
    private String orderId;
    private String uid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        setContentView(R.layout.activity_service_order_info2);

        setBarTitle("服务详情");
        setLeftButtonEnable();

        // initView must come after setContentView so that findViewById finds the views, and before
        // getData because it sets uid and orderId.
        initView();
        getData();
    }

    private void initView() {
        orderId = getIntent().getStringExtra("orderId");
        uid = SPUtils.get(mContext, "uid", "").toString();

        tv_serviceId = (TextView) findViewById(R.id.tv_serviceId);
        tv_serviceType = (TextView) findViewById(R.id.tv_serviceType);
        tv_status = (TextView) findViewById(R.id.tv_status);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        tv_upTime = (TextView) findViewById(R.id.tv_upTime);
        tv_note = (TextView) findViewById(R.id.tv_note);
        tv_price = (TextView) findViewById(R.id.tv_price);

        btn_order = (Button) findViewById(R.id.btn_order);
        ll_btm = (LinearLayout) findViewById(R.id.ll_btm);
        btn_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                order();
            }
        });
    }

    /**
     * Requires info to be set; each timestamp string goes through Long.parseLong, which throws
     * NumberFormatException on a null or non-numeric value.
     */
    private void setData() {
        tv_serviceId.setText(info.getOrder_num());
        tv_serviceType.setText(info.getService_type());
        tv_status.setText(info.getStatus_txt());
        tv_price.setText("合计：¥" + info.getMoney());

        String sTime = DateUtils.formatDate(Long.parseLong(info.getStart_time()));
        String eTime = DateUtils.formatDate(Long.parseLong(info.getEnd_time()));
        // The day count is a float, so the text shows a decimal, for example "（2.0天）" when
        // timeToDay returns 2.
        float day = DateUtils.timeToDay(Long.parseLong(info.getEnd_time()) - Long.parseLong(info.getStart_time()));
        tv_time.setText(sTime + "至" + eTime + "（" + day + "天）");

        tv_address.setText(info.getAddress());
        tv_name.setText(info.getUsername());
        tv_phone.setText(info.getPhone());
        String applyTime = DateUtils.timeStampToStr(Long.parseLong(info.getAddtime()));
        tv_upTime.setText(applyTime);
        tv_note.setText(info.getContent());
    }

    private void getData() {
        startLoading(mContext, "正在获取订单详情...");
        RequestParams params = new RequestParams("https://www.doctor-service.example/index.php?s=/Home/ServerApi/order_info");
        params.addBodyParameter("uid", uid);
        params.addBodyParameter("order_num", orderId);
        x.http().post(params, new Callback.CommonCallback<ResponseEntity>() {
            @Override
            public void onSuccess(ResponseEntity result) {
                Log.d("TAG############", "onSuccess: " + result.getResult().toString());
                // The raw result is converted to a string and parsed again, first into the
                // error-code wrapper and then its data into ServiceOrderInfo.
                BaseEntity baseEntity = JSON.parseObject(result.getResult().toString(), BaseEntity.class);
                if (baseEntity.getError() == 0) {
                    info = JSON.parseObject(baseEntity.getData(), ServiceOrderInfo.class);
                    // Only status "2" shows the bottom bar with the confirm button; every other
                    // status hides it.
                    if (info.getStatus().equals("2")) {
                        ll_btm.setVisibility(View.VISIBLE);
                    } else {
                        ll_btm.setVisibility(View.GONE);
                    }
                    setData();
                } else if (baseEntity.getError() == 1) {
                    T.showShort(mContext, baseEntity.getMsg());
                }
                stopLoading();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.d("TAG############", "onSuccess: " + ex.getMessage());
                T.showShort(mContext, "网络较差，请稍候重试");
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                // Runs after success, error or cancel, so the loading indicator is cleared even
                // when onSuccess is skipped.
                stopLoading();
            }
        });
    }

    private void order() {
        startLoading(mContext, "正在提交...");
        RequestParams params = new RequestParams(
                "https://www.doctor-service.example/index.php?s=/Home/ServerApi/user_confirm_complete");
        params.addBodyParameter("uid", uid);
        params.addBodyParameter("order_num", orderId);
        x.http().post(params, new Callback.CommonCallback<ResponseEntity>() {
            @Override
            public void onSuccess(ResponseEntity result) {
                Log.d("TAG############", "onSuccess: " + result.getResult().toString());
                BaseEntity baseEntity = JSON.parseObject(result.getResult().toString(), BaseEntity.class);
                // On error code 0 the screen closes and the server's message is shown; on code 1
                // the screen stays open with the message.
                if (baseEntity.getError() == 0) {
                    finish();
                    T.showShort(mContext, baseEntity.getMsg());
                } else if (baseEntity.getError() == 1) {
                    T.showShort(mContext, baseEntity.getMsg());
                }
                stopLoading();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.d("TAG############", "onSuccess: " + ex.getMessage());
                T.showShort(mContext, "网络较差，请稍候重试");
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
