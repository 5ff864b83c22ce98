/*
 * Changes the login password of the stored user through an SMS code. initViews reads uid and phone
 * from SPUtils once, and both requests reuse them. Tapping the code button posts the phone to the
 * SMS endpoint, and on success startTimer runs a 60-second countdown that keeps the button
 * disabled. The submit button checks that the code and both password fields are non-empty, then
 * ChangeLoginPassword posts all of them. On success, a dialog shows the server's message and
 * closes the screen. timer, count and timerHandler form the shared countdown state, and onDestroy
 * cancels the timer.
 */
package com.zalranex.yhtdoctor.activity.setting;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.alibaba.fastjson.JSON;
import com.zalranex.yhtdoctor.BaseActivity;
import com.zalranex.yhtdoctor.BaseEntity;
import com.zalranex.yhtdoctor.R;
import com.zalranex.yhtdoctor.utils.SPUtils;
import com.zalranex.yhtdoctor.utils.T;

import java.util.Timer;
import java.util.TimerTask;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_change_login_password)
public class ChangeLoginPasswordActivity extends BaseActivity implements View.OnClickListener{
    @ViewInject(R.id.getsmscode_btn)
    private Button mGetSmsCode;
    @ViewInject(R.id.new_password)
    private TextView mNewPassWord;
    @ViewInject(R.id.re_new_password)
    private TextView mReNewPassWord;
    @ViewInject(R.id.smscode)
    private TextView mSmsCode;
    @ViewInject(R.id.user_phone)
    private TextView mUserPhone;
    @ViewInject(R.id.container)
    private CoordinatorLayout container;

    private String  uid;
    /**
     * Seconds left on the countdown. startTimer sets it to 60, and timerHandler decrements it once
     * per tick.
     */
    private int count;
    /**
     * At most one timer is kept. startTimer cancels the previous one before replacing it, the
     * handler cancels it at zero, and onDestroy cancels it when the screen closes.
     */
    private Timer timer;
    private String phoneNum;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initViews();
    }

    private void initViews(){
        // Both values default to an empty string, so with no stored phone the label is blank and
        // the SMS request sends an empty phone.
        uid = SPUtils.get(mContext, "uid", "").toString();
        phoneNum = SPUtils.get(mContext, "phone", "").toString();
        mUserPhone.setText(phoneNum);
        mGetSmsCode.setOnClickListener(this);
        setBarTitle("登录密码");
        setLeftButtonEnable();
        setRightButtonEnable();
        setRightButton("提交", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(mSmsCode.getText().toString())){
                    Snackbar.make(container, "请输入验证码", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                }else if (TextUtils.isEmpty(mNewPassWord.getText().toString())){
                    Snackbar.make(container, "请输入新密码", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                }else if (TextUtils.isEmpty(mReNewPassWord.getText().toString())){
                    Snackbar.make(container, "请确认新密码", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                }else {
                    // The indicator is started here, not inside ChangeLoginPassword, and is
                    // stopped in that request's onFinished.
                    startLoading(mContext, "修改中...");
                    ChangeLoginPassword();
                }
            }
        });
    }

    /**
     * Both password fields are sent as typed, as "pwd" and "qrpwd". Nothing here compares them
     * with each other.
     */
    private void ChangeLoginPassword(){
        RequestParams params = new RequestParams("https://www.clinic-service.example/index.php?s=/Home/DoctorApi/doctor_update_pwd");
        params.addBodyParameter("uid", uid);
        params.addBodyParameter("smscode", mSmsCode.getText().toString());
        params.addBodyParameter("phone", phoneNum);
        params.addBodyParameter("pwd", mNewPassWord.getText().toString());
        params.addBodyParameter("qrpwd", mReNewPassWord.getText().toString());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.d(TAG, "onSuccess: "+result);
                BaseEntity baseEntity = JSON.parseObject(result, BaseEntity.class);
                // The dialog's message is the response's data field, not msg. Pressing its button
                // dismisses it and finishes the activity.
                if (baseEntity.getError() == 0){
                    new AlertDialogWrapper.Builder(mContext)
                            .setTitle("提示")
                            .setMessage(baseEntity.getData())
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    finish();
                                }
                            })
                            .show();
                }else if (baseEntity.getError() == 1){
                    Snackbar.make(container, baseEntity.getMsg(), Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Snackbar.make(container, "网络较差，请稍候重试", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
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
     * The loading indicator for this request is started by onClick and stopped in onFinished.
     */
    private void getSmsCode(){
        RequestParams params = new RequestParams("https://www.clinic-service.example/index.php?s=/Home/Api/getSMSCode");
        params.addBodyParameter("phone",phoneNum);
        params.addBodyParameter("type","1");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                BaseEntity baseEntity = JSON.parseObject(result, BaseEntity.class);
                if (baseEntity.getError() == 0){
                    T.showShort(mContext, "短信验证码获取成功！");
                    // The countdown starts only after the server accepts the request, so a failed
                    // send leaves the button usable for another try.
                    startTimer();
                }else if (baseEntity.getError() == 1){
                    T.showShort(mContext, baseEntity.getMsg());
                }
                Log.d(TAG, "onSuccess: "+result);

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Snackbar.make(container, "网络较差，请稍候重试", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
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
     * Reset to 60 and cancelling any earlier timer keep two timers from decrementing count
     * together. The task runs at once and then every 1000 ms on the Timer's own thread. It only
     * posts a message, and timerHandler changes the button.
     */
    private void startTimer() {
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
    /**
     * Created with no looper argument while the activity is being built, so it handles messages on
     * the main thread. The first tick shows "60s" and each later tick counts down. The tick that
     * finds count at 0, about 60 seconds later, re-enables the button with the retry text and
     * cancels the timer.
     */
    private Handler timerHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(count <=0){
                mGetSmsCode.setEnabled(true);
                mGetSmsCode.setText("重新获取");
                mGetSmsCode.setBackgroundResource(R.mipmap.login_btn2);
                timer.cancel();
            }else{
                mGetSmsCode.setEnabled(false);
                mGetSmsCode.setText(count + "s");
                mGetSmsCode.setBackgroundResource(R.color.grey);
                count--;
            }
        }
    };
    /**
     * Only mGetSmsCode is registered with this listener, so every click here is a request for a
     * code.
     */
    @Override
    public void onClick(View v) {
        startLoading(mContext, "获取验证码...");
        getSmsCode();
    }

    @Override
    protected void onDestroy() {
        // Cancelling here stops the timer from posting ticks to a screen that is gone. The check
        // guards the case where no code was ever requested.
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
    }
}
