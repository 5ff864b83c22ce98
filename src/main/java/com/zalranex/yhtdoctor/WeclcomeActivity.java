/*
 * Shows a splash screen for 1.5 seconds, then routes by stored login state. Without a uid it opens
 * the login screen. A user whose service-user flag is not "5" goes to the main screen. When the
 * flag is "5", it asks the server whether the user is a doctor: error 1 opens the main screen,
 * error 0 opens the service-type chooser, and a network failure returns to login. The activity
 * finishes itself right after routing.
 */
package com.zalranex.yhtdoctor;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.zalranex.yhtdoctor.activity.homeService.ChooseServiceTypeActivity;
import com.zalranex.yhtdoctor.activity.login.LoginActivity;
import com.zalranex.yhtdoctor.utils.SPUtils;
import com.zalranex.yhtdoctor.utils.T;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.x;

/**
 * 启动页
 */

@ContentView(R.layout.activity_weclcome) public class WeclcomeActivity extends BaseActivity {

    private String uid, isDoctor;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);

        // An empty uid means no stored login, which sends the user to the login screen.
        uid = SPUtils.get(mContext, "uid", "").toString();
        isDoctor = SPUtils.get(mContext, "isdoctor", "").toString();

        //开启handler对欢迎页时间的控制
        Handler mHandler = new Handler(new Handler.Callback() {
            @Override public boolean handleMessage(Message msg) {

                if (!TextUtils.isEmpty(uid)) {
                    // Only the value "5" triggers the server check; every other value, including a
                    // missing one, goes straight to the main screen.
                    if (!SPUtils.get(mContext, "is_serviceuser", "").toString().equals("5")) {
                        startActivity(new Intent(mContext, MainActivity.class));
                    } else {
                        isBecomeDoctor();
                    }
                } else {
                    startActivity(new Intent(WeclcomeActivity.this, LoginActivity.class));
                }
                // Finishes at once, even while the isBecomeDoctor request is still pending; the
                // reply then starts the next screen from this finishing instance.
                finish();
                overridePendingTransition(R.anim.activity_enter, R.anim.activity_exit);
                return false;
            }
        });
        //设置延迟时间
        mHandler.sendEmptyMessageDelayed(0, 1500);
    }

    private void isBecomeDoctor() {
        RequestParams params = new RequestParams("https://www.host.example/index.php?s=/Home/DoctorApi/user_is_doctor");
        params.addBodyParameter("uid", uid);

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override public void onSuccess(String result) {
                Log.d("TAG########", "onSuccess: " + result);
                BaseEntity baseEntity = JSON.parseObject(result, BaseEntity.class);
                // Error values other than 0 and 1 start no screen, leaving the user with nothing
                // after the splash closes.
                if (baseEntity.getError() == 1) {
                    startActivity(new Intent(WeclcomeActivity.this, MainActivity.class));
                } else if (baseEntity.getError() == 0) {
                    startActivity(new Intent(WeclcomeActivity.this, ChooseServiceTypeActivity.class));
                }
            }

            @Override public void onError(Throwable ex, boolean isOnCallback) {
                T.showShort(mContext, "网络较差，请稍候重试");
                startActivity(new Intent(WeclcomeActivity.this, LoginActivity.class));
            }

            @Override public void onCancelled(Callback.CancelledException cex) {

            }

            @Override public void onFinished() {

            }
        });
    }
}
