/*
 * Lets the signed-in user replace their stored phone number. It shows the current number from
 * shared preferences, asks the server to text a code to the new number, and then posts uid, code,
 * old number and new number to the update endpoint. A Timer and a main-thread Handler share the
 * count field to run a 60-second countdown on the code button after each successful code request.
 * Each request is opened with startLoading and closed by stopLoading in onFinished. A successful
 * change writes the new number back under "phone" before the confirmation dialog closes the
 * screen.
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
import android.widget.EditText;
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

@ContentView(R.layout.activity_change_phone_num)
public class ChangePhoneNumActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.container)
    private CoordinatorLayout container;
    @ViewInject(R.id.getsmscode)
    private Button mGetSmsCodeBtn;
    @ViewInject(R.id.new_phone)
    private EditText mNewPhone;
    @ViewInject(R.id.user_phone)
    private TextView mPhoneNum;
    @ViewInject(R.id.smscode)
    private EditText mSmsCode;

    /**
     * timer and count form the countdown state: startTimer sets count, and only timerHandler reads
     * and decrements it, on the main thread.
     */
    private Timer    timer;
    /**
     * uid and phoneNum are read once in initViews, with empty strings when the preference is
     * absent.
     */
    private String   phoneNum;
    private String   uid;
    private int      count;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initViews, which dereferences the injected views.
        x.view().inject(this);
        initViews();
    }

    private void initViews() {
        uid      = SPUtils.get(mContext, "uid", "").toString();
        phoneNum = SPUtils.get(mContext, "phone", "").toString();
        Log.d(TAG, "initViews: " + phoneNum);
        mPhoneNum.setText(phoneNum);
        mGetSmsCodeBtn.setOnClickListener(this);

        setBarTitle("手机号码");
        setLeftButtonEnable();
        setRightButtonEnable();
        setRightButton("提交", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only emptiness is checked, and the first missing field wins, so each tap shows
                // at most one Snackbar.
                if (TextUtils.isEmpty(mNewPhone.getText().toString())){
                    Snackbar.make(container, "请输入新手机号码", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                }else if (TextUtils.isEmpty(mSmsCode.getText().toString())){
                    Snackbar.make(container, "请输入验证码", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                }else {
                    startLoading(mContext,"修改中...");
                    ChangePhoneNum();

                }

            }
        });
    }

    /**
     * The server's error field picks the branch: 0 is success, 1 shows the message, and any other
     * value only closes the loader.
     */
    private void ChangePhoneNum(){
        RequestParams params = new RequestParams("https://www.medical-api.example/index.php?s=/Home/DoctorApi/doctor_update_phone");
        params.addBodyParameter("uid",uid);
        params.addBodyParameter("smscode",mSmsCode.getText().toString());
        params.addBodyParameter("newphone",mNewPhone.getText().toString());
        params.addBodyParameter("phone",phoneNum);
        Log.d(TAG, "ChangePhoneNum");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.d(TAG, "onSuccess: "+result);
                BaseEntity baseEntity = JSON.parseObject(result, BaseEntity.class);
                if (baseEntity.getError() == 0){
                    // Saved before the dialog, so the preference holds the new number even if the
                    // user never presses the button.
                    SPUtils.put(mContext, "phone", mNewPhone.getText().toString());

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
                // xUtils calls onFinished after success, error or cancel, which closes the loader
                // opened by startLoading.
                stopLoading();
            }
        });
    }

    /**
     * Asks for a code for the number typed in the new-phone field. Only a response with error 0
     * starts the countdown.
     */
    private void getSmsCode(){
        RequestParams params = new RequestParams("https://www.medical-api.example/index.php?s=/Home/Api/getSMSCode");
        params.addBodyParameter("phone",mNewPhone.getText().toString());
        params.addBodyParameter("type","1");
        Log.d(TAG, "getSmsCode: "+mNewPhone.getText().toString());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                BaseEntity baseEntity = JSON.parseObject(result, BaseEntity.class);
                if (baseEntity.getError() == 0){
                    T.showShort(mContext, "短信验证码获取成功！");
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
     * Cancelling an older timer first keeps two timers from each decrementing count every second.
     * Ticks start at once and repeat every 1000 ms.
     */
    private void startTimer(){
        count = 60;
        if (timer != null){
            timer.cancel();
        }
        timer= new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                // This runs on the Timer's background thread, so it only posts a message and
                // leaves view changes to timerHandler.
                timerHandler.sendMessage(new Message());

            }

        }, 0, 1000);
    }

    /**
     * Built during field initialisation on the main thread, so it handles messages on that looper.
     * Tracing from 60: the first tick shows "60s" and leaves 59, the tick at 59 s shows "1s" and
     * leaves 0, and the tick at 60 s re-enables the button and cancels the timer.
     */
    private Handler timerHandler = new Handler(){
        public void handleMessage(Message msg) {
            if (count <= 0) {
                mGetSmsCodeBtn.setEnabled(true);
                mGetSmsCodeBtn.setText("重新获取");
                mGetSmsCodeBtn.setBackgroundResource(R.mipmap.login_btn2);
                timer.cancel();
            } else {
                mGetSmsCodeBtn.setEnabled(false);
                mGetSmsCodeBtn.setText(count + "s");
                mGetSmsCodeBtn.setBackgroundResource(R.color.grey);
                count--;
            }
        }
    };


    @Override
    public void onClick(View v) {
        // Each tap sends a new code request; the button is only disabled while a countdown runs.
        startLoading(mContext,"获取验证码...");
        getSmsCode();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops further ticks once the screen is destroyed.
        if (timer != null) {
            timer.cancel();
        }
    }
}
