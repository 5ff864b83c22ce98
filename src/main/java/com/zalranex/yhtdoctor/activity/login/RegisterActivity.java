/*
 * Registers an account through two server calls driven by one click handler. The code button
 * validates the phone and requests an SMS code. The finish button validates the phone again, then
 * the code and both password fields, before posting the registration. A successful code request
 * starts a 60-second countdown: a Timer thread posts one message per second to timerHandler, which
 * updates the button on the main thread and cancels the timer at zero. count and timer are shared
 * by startTimer, the handler and onDestroy.
 */
package com.zalranex.yhtdoctor.activity.login;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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
import java.util.regex.Pattern;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 注册: phone, SMS code, password twice; back to the login screen on success.
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {
    private ImageButton mBackBtn;
    private ClearEditText mPhoneNum;
    private EditText mSmsCode;
    private TextView mGetSmsCode;
    private EditText mPsd;
    private EditText mPsd2;
    private Button mFinishBtn;
    /**
     * Seconds left in the countdown. startTimer sets it to 60, and only the handler decrements it,
     * on the main thread.
     */
    private int count;
    /**
     * The running countdown. startTimer replaces it, and the handler or onDestroy cancels it.
     */
    private Timer timer;
    /**
     * Created with the activity on the main thread, so messages posted from the Timer thread are
     * handled where the views may be touched.
     */
    private Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Worked through: count 60 shows "60s" and becomes 59. The 61st tick, about 60 seconds
            // after the start, finds 0, re-enables the button with the retry text and cancels the
            // timer.
            if (count <= 0) {
                mGetSmsCode.setEnabled(true);
                mGetSmsCode.setText("重新获取");
                mGetSmsCode.setBackgroundResource(R.mipmap.login_btn2);
                // Cancelling stops the schedule, so count stays at 0 until startTimer runs again.
                timer.cancel();
            } else {
                // The button stays disabled while counting, so no new code can be requested until
                // the countdown ends.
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
        setContentView(R.layout.activity_register);
        mBackBtn = (ImageButton) findViewById(R.id.back_btn);
        mPhoneNum = (ClearEditText) findViewById(R.id.phone);
        mSmsCode = (EditText) findViewById(R.id.smscode);
        mGetSmsCode = (TextView) findViewById(R.id.getsmscode_btn);
        mPsd = (EditText) findViewById(R.id.new_psd1);
        mPsd2 = (EditText) findViewById(R.id.new_psd2);
        mFinishBtn = (Button) findViewById(R.id.finish_btn);
        mBackBtn.setOnClickListener(this);
        mGetSmsCode.setOnClickListener(this);
        mFinishBtn.setOnClickListener(this);
    }

    private void startTimer() {
        // count is reset before the timer is replaced, so a restart always counts down from 60.
        count = 60;
        // Cancelling any earlier timer keeps two Timer threads from both posting ticks that
        // decrement count.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        // Delay 0 posts the first tick at once, then one every 1000 ms from the Timer's own
        // thread.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timerHandler.sendMessage(new Message());
            }
        }, 0, 1000);
    }

    @Override
    public void onClick(View v) {
        // The phone is read on every click, the back button included.
        String phone = mPhoneNum.getText().toString();
        if (v == mBackBtn) {
            onBackPressed();
        } else if (v == mGetSmsCode || v == mFinishBtn) {
            if (TextUtils.isEmpty(phone)) {
                T.showShort(mContext, "请填写11位手机号码");
            } else if (!Pattern.matches("1[0-9]{10}", phone)) {
                T.showShort(mContext, "请填写正确的11位手机号码");
            } else if (v == mGetSmsCode) {
                getSmsCode(phone);
            } else if (TextUtils.isEmpty(mSmsCode.getText().toString())) {
                T.showShort(mContext, "请获取验证码");
            } else if (TextUtils.isEmpty(mPsd.getText().toString())) {
                T.showShort(mContext, "请填写密码");
            } else if (TextUtils.isEmpty(mPsd2.getText().toString())) {
                T.showShort(mContext, "请确认密码");
            } else if (mPsd.getText().toString().equals(mPsd2.getText().toString())) {
                register(phone);
            } else {
                T.showShort(mContext, "两次密码输入不一致");
            }
        }
    }

    /**
     * 获取短信验证码
     */
    private void getSmsCode(String phone) {
        // type 1 is sent with the phone. The countdown starts only when the server answers error
        // 0.
        startLoading(mContext, "获取验证码中...");
        RequestParams params = new RequestParams("https://www.clinic-service.example/index.php?s=/Home/Api/getSMSCode");
        params.addBodyParameter("type", "1");
        params.addBodyParameter("phone", phone);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                BaseEntity baseEntity = JSON.parseObject(result, BaseEntity.class);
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
                stopLoading();
            }
        });
    }

    /**
     * 注册账户
     */
    private void register(String phone) {
        // Both password fields are sent as typed, although onClick has already made sure they are
        // equal.
        startLoading(mContext, "注册中...");
        RequestParams params = new RequestParams("https://www.clinic-service.example/index.php?s=/Home/Api/register");
        params.addBodyParameter("phone", phone);
        params.addBodyParameter("smscode", mSmsCode.getText().toString());
        params.addBodyParameter("pwd", mPsd.getText().toString());
        params.addBodyParameter("qrpwd", mPsd2.getText().toString());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                BaseEntity baseEntity = JSON.parseObject(result, BaseEntity.class);
                // Error 0 shows msg and closes the screen. Error 1 shows msg and keeps the form.
                // Other values do nothing.
                if (baseEntity.getError() == 0) {
                    T.showShort(mContext, baseEntity.getMsg());
                    finish();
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

            @Override
            public void onFinished() {
                stopLoading();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the Timer thread when the screen is destroyed, so it no longer posts ticks to the
        // handler.
        if (timer != null) {
            timer.cancel();
        }
    }
}
