/*
 * Shows one day's order count and income for the stored uid. It loads today on open, and any day
 * picked from a calendar dialog opened by tapping the title. getStatistics is the single path for
 * both: it writes the day into the title and posts uid and day to the server. On error 0 it parses
 * the data string again into ServiceUser to fill the two text views.
 */
package com.zalranex.yhtdoctor.activity.manage;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.zalranex.yhtdoctor.BaseActivity;
import com.zalranex.yhtdoctor.BaseEntity;
import com.zalranex.yhtdoctor.Dialog.CalendarDialog;
import com.zalranex.yhtdoctor.R;
import com.zalranex.yhtdoctor.bean.ServiceUser;
import com.zalranex.yhtdoctor.utils.SPUtils;
import com.zalranex.yhtdoctor.utils.T;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 今日统计: the day's order count and income; the title (the date) opens a calendar to pick
 * another day.
 */
public class StatisticsActivity extends BaseActivity {

    /**
     * Set only by the success branch of getStatistics. They keep the previous day's values until a
     * reply for the new day arrives.
     */
    private TextView mOrderNum, mIncome;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statistics);
        setLeftButtonEnable();
        mOrderNum = (TextView) findViewById(R.id.order_num);
        mIncome = (TextView) findViewById(R.id.income);
        // The title view doubles as the date picker. A new dialog and listener are built on every
        // tap.
        findViewById(R.id.base_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CalendarDialog calendarDialog = new CalendarDialog(mContext);
                calendarDialog.setItemListener(new CalendarDialog.OnCaleItemLister() {
                    @Override
                    public void onClick(String day) {
                        // The picked day string is sent to the server as given, so its format is
                        // whatever the dialog supplies.
                        getStatistics(day);
                    }
                });
                calendarDialog.show();
            }
        });
        // Today is formatted as four-digit year, month and day joined by hyphens, in the device's
        // default time zone.
        getStatistics(new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis())));
    }

    private void getStatistics(String day) {
        // The title changes before the request is sent, so it shows the requested day even when
        // the request fails.
        setBarTitle(day);
        RequestParams params = new RequestParams("https://www.doctor-service.example/index.php?s=/Home/DoctorApi/doctor_statistics");
        params.addBodyParameter("uid", SPUtils.get(mContext, "uid", "").toString());
        params.addBodyParameter("riqi", day);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                BaseEntity baseEntity = JSON.parseObject(result, BaseEntity.class);
                if (baseEntity.getError() == 0) {
                    // data arrives as a string and is parsed a second time into ServiceUser. count
                    // is shown as text and money is prefixed with the ￥ sign.
                    ServiceUser serviceUser = JSON.parseObject(baseEntity.getData(), ServiceUser.class);
                    mOrderNum.setText(serviceUser.getCount() + "");
                    mIncome.setText("￥" + serviceUser.getMoney());
                } else if (baseEntity.getError() == 1) {
                    T.showShort(mContext, baseEntity.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                T.showShort(mContext, "网络较差，请稍候重试");
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            // No loading dialog is started for these requests, so there is nothing to stop here.
            @Override
            public void onFinished() {

            }
        });
    }
}
