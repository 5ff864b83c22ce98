/*
 * Login screen that posts phone and password to the login endpoint, caches the returned account
 * fields in shared preferences and chooses the next screen. The register and forgot-password
 * buttons just open their own activities. After a successful login, a stored is_serviceuser value
 * of "5" triggers a second request, isBecomeDoctor, whose answer picks between MainActivity and
 * ChooseServiceTypeActivity. The loading indicator is cleared by hand in LoginAccount's success,
 * wrong-password and network-error branches, because that request's onFinished is empty; on the
 * "5" path, isBecomeDoctor's onFinished clears it instead.
 */
package com.zalranex.yhtdoctor.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.zalranex.yhtdoctor.BaseActivity;
import com.zalranex.yhtdoctor.BaseEntity;
import com.zalranex.yhtdoctor.MainActivity;
import com.zalranex.yhtdoctor.R;
import com.zalranex.yhtdoctor.activity.homeService.ChooseServiceTypeActivity;
import com.zalranex.yhtdoctor.bean.LoginEntity;
import com.zalranex.yhtdoctor.utils.SPUtils;
import com.zalranex.yhtdoctor.utils.T;
import com.zalranex.yhtdoctor.view.ClearEditText;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private Button mLoginBtn;
    private Button mRegisterBtn;
    private TextView mForgetPwdBtn;
    private ClearEditText mUserPhone;
    private ClearEditText mUserPassword;
    private String isDoctor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initView();
    }

    private void initView() {
        isDoctor = SPUtils.get(mContext, "isdoctor", "").toString();
        mLoginBtn = (Button) findViewById(R.id.login_btn);
        mRegisterBtn = (Button) findViewById(R.id.register_btn);
        mForgetPwdBtn = (TextView) findViewById(R.id.forget_pwd_btn);
        mUserPhone = (ClearEditText) findViewById(R.id.user_phone);
        mUserPassword = (ClearEditText) findViewById(R.id.user_password);

        mLoginBtn.setOnClickListener(this);
        mRegisterBtn.setOnClickListener(this);
        mForgetPwdBtn.setOnClickListener(this);
    }

    /**
     * 是否已成为医生
     */
    private void isBecomeDoctor(String uid) {
        // Sent only for is_serviceuser "5"; uid is the value just returned by the login response.
        RequestParams isBecomeDoctor = new RequestParams("https://www.clinic-service.example/" + "index.php?s=/Home/DoctorApi/user_is_doctor");
        isBecomeDoctor.addBodyParameter("uid",uid);
        x.http().post(isBecomeDoctor, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.d("TAG########", "onSuccess: " + result);
                BaseEntity entity = JSON.parseObject(result,BaseEntity.class);
                // Here error 1 opens MainActivity and error 0 opens ChooseServiceTypeActivity; any
                // other value opens nothing.
                if (entity.getError() == 1){
                    startActivity(new Intent(mContext,MainActivity.class));
                }else if(entity.getError() == 0){
                    startActivity(new Intent(mContext,ChooseServiceTypeActivity.class));
                }
            }

            // A network failure here opens no screen and shows no toast; only onFinished runs,
            // clearing the loading indicator.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // On the "5" path, this is the one place where the indicator started by
                // LoginAccount is cleared.
                stopLoading();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == mLoginBtn) {
            // Only emptiness is checked; unlike in ForgetPasswordActivity, the phone number is not
            // matched against the 11-digit pattern before it is sent.
            if (TextUtils.isEmpty(mUserPhone.getText().toString())) {
                T.showShort(mContext, "请输入11位手机号码");
            } else if (TextUtils.isEmpty(mUserPassword.getText().toString())) {
                T.showShort(mContext, "请输入账户密码");
            } else {
                LoginAccount();
            }
        } else if (v == mRegisterBtn) {
            startActivity(new Intent(this, RegisterActivity.class));
        } else if (v == mForgetPwdBtn) {
            startActivity(new Intent(this, ForgetPasswordActivity.class));
        }
    }

    /**
     * 登录账户
     */
    private void LoginAccount() {
        startLoading(mContext, "登录中...");
        RequestParams loginAccount = new RequestParams("https://www.clinic-service.example/" + "index.php?s=/Home/Api/login");
        loginAccount.addBodyParameter("phone", mUserPhone.getText().toString());
        loginAccount.addBodyParameter("password", mUserPassword.getText().toString());
        x.http().post(loginAccount, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.d("TAG########", "onSuccess: " + result);
                Gson gson = new Gson();
                // Parsed with Gson into LoginEntity, whose data object carries uid, is_adopt and
                // is_serviceuser, while the other requests use fastjson with BaseEntity.
                LoginEntity loginEntity = gson.fromJson(result, LoginEntity.class);
                //判断是否成功登陆
                if (loginEntity.getError() == 0) {
                    // finishWithAnim is called before the caching and navigation below, which
                    // still run in this callback.
                    finishWithAnim(true);
                    //登录后缓存数据
                    SPUtils.put(mContext, "uid", loginEntity.getData().getUid());
                    SPUtils.put(mContext, "is_adopt", loginEntity
                            .getData().getIs_adopt());
                    SPUtils.put(mContext, "phone", mUserPhone.getText()
                            .toString());
                    SPUtils.put(mContext,"is_serviceuser",loginEntity.getData().getIs_serviceuser());
                    T.showShort(mContext, "登录成功");
                    // "5" marks the service-user type that needs the doctor-status lookup. Every
                    // other value goes straight to MainActivity.
                    if(!SPUtils.get(mContext,"is_serviceuser","").toString().equals("5")){
                        stopLoading();
                        startActivity(new Intent(mContext,MainActivity.class));
                    }else {
                        isBecomeDoctor(loginEntity.getData().getUid());
                    }
                } else if(loginEntity.getError() == 1) {
                    T.showShort(mContext, "您的手机号或密码输入不正确，请重新输入");
                    stopLoading();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A network failure logs the exception, shows a retry toast and clears the
                // indicator, since onFinished below does nothing.
                Log.d("TAG########Error", ex.toString());
                T.showShort(mContext, "网络较差，请稍候重试");
                stopLoading();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
}
