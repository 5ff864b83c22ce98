/*
 * First step of password recovery: the user enters a phone number, requests an SMS code, types it
 * in, and is sent on to ChangePasswordActivity with both values as intent extras. Requesting a
 * code validates the number, posts it to the getSMSCode endpoint and, on success, starts a
 * 60-second countdown that disables the request button. The countdown is state shared by
 * startTimer, a background Timer and timerHandler: the timer only posts empty messages once a
 * second, while the handler owns count and every change to the button. onDestroy cancels the timer
 * so the ticks stop once the screen is gone.
 */
package com.zalranex.yhtdoctor.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.zalranex.yhtdoctor.BaseActivity;
import com.zalranex.yhtdoctor.BaseEntity;
import com.zalranex.yhtdoctor.R;
import com.zalranex.yhtdoctor.utils.T;
import com.zalranex.yhtdoctor.view.ClearEditText;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class ForgetPasswordActivity extends BaseActivity implements View
        .OnClickListener {
    private ImageButton mBackBtn;
    private ClearEditText mPhoneNum;
    private EditText mSmsCode;
    private TextView mGetSmsCode;
    private Button mNextBtn;
    /**
     * Seconds left in the countdown; set to 60 by startTimer and decremented only by timerHandler.
     */
    private int count;
    private Timer timer;
    /**
     * Created on the main thread, so messages sent from the Timer's worker thread are handled on
     * the main thread, where the button may be touched.
     */
    private Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Trace from count = 60: the first tick shows "60s" and leaves 59, the tick that shows
            // "1s" leaves 0, and the next tick, about 60 seconds after the start, re-enables the
            // button and stops the timer.
            if (count <= 0) {
                mGetSmsCode.setEnabled(true);
                mGetSmsCode.setText("重新获取");
                mGetSmsCode.setBackgroundResource(R.mipmap.login_btn2);
                timer.cancel();
            } else {
                mGetSmsCode.setEnabled(false);
                mGetSmsCode.setText(count + "s");
                mGetSmsCode.setBackgroundResource(R.color.grey);
                count--;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        initViews();
    }

    private void startTimer() {
        // Cancelling any earlier timer first keeps a second code request from running two timers
        // that would both decrement count.
        count = 60;
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timerHandler.sendMessage(new Message());
            }
        }, 0, 1000);
    }

    private void initViews() {
        mNextBtn = (Button) findViewById(R.id.next_btn);
        mBackBtn = (ImageButton) findViewById(R.id.back_btn);
        mPhoneNum = (ClearEditText) findViewById(R.id.phone);
        mSmsCode = (EditText) findViewById(R.id.smscode);
        mGetSmsCode = (TextView) findViewById(R.id.getsmscode_btn);


        mNextBtn.setOnClickListener(this);
        mBackBtn.setOnClickListener(this);
        mGetSmsCode.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == mNextBtn) {
            // Only checks that both fields are non-empty; the phone pattern is not applied again,
            // and the code is first sent to the server by ChangePasswordActivity together with the
            // new password.
            if (!TextUtils.isEmpty(mPhoneNum.getText().toString()) &&
                    !TextUtils.isEmpty(mSmsCode.getText().toString())) {
                Intent intent = new Intent(this, ChangePasswordActivity
                        .class);
                // The extra keys "phone" and "smscode" must match the ones
                // ChangePasswordActivity.initViews reads.
                intent.putExtra("phone", mPhoneNum.getText().toString());
                intent.putExtra("smscode", mSmsCode.getText().toString());
                startActivity(intent);
            } else {
                T.showShort(mContext, "请获取验证码");
            }
        } else if (v == mBackBtn) {
            onBackPressed();
        } else if (v == mGetSmsCode) {
            if (TextUtils.isEmpty(mPhoneNum.getText().toString())) {
                T.showShort(mContext, "请填写11位手机号码");
            } else if (!isPhone(mPhoneNum.getText().toString())) {
                T.showShort(mContext, "请填写正确的11位手机号码");
            } else {
                getSmsCode();
            }
        }
    }

    /**
     * 正则验证手机号码
     */
    private boolean isPhone(String str) {
        // matches() must cover the whole input, so only exactly 11 digits starting with 1 pass:
        // "10000000000" is accepted, while a 10-digit number, a 12-digit number or one starting
        // with 2 is rejected.
        Pattern pattern = Pattern.compile("1[0-9]{10}");
        Matcher matcher = pattern.matcher(str);
        return matcher.matches();
    }

    /**
     * 获取短信验证码
     */
    private void getSmsCode() {
        startLoading(mContext, "获取验证码中...");
        RequestParams params = new RequestParams("https://www.clinic-service.example/" + "index" +
                ".php?s=/Home/Api/getSMSCode");
        params.addBodyParameter("type", "1");
        params.addBodyParameter("phone", mPhoneNum.getText().toString());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.d(TAG, "onSuccess: " + result);
                BaseEntity baseEntity = JSON.parseObject(result, BaseEntity
                        .class);
                // Error 0 starts the countdown; error 1 shows the server's data field, where
                // ChangePasswordActivity shows msg instead; any other value does nothing and
                // leaves the button enabled.
                if (baseEntity.getError() == 0) {
                    T.showShort(mContext, "短信验证码获取成功");
                    startTimer();
                } else if (baseEntity.getError() == 1) {
                    T.showShort(mContext, baseEntity.getData());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                T.showShort(mContext, "网络较差，请稍候重试");
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Clears the loading indicator after success, error or cancellation alike.
                stopLoading();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
    }
}
