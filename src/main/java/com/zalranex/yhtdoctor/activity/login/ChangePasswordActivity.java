/*
 * Second step of password recovery: takes the phone number and SMS code handed over as intent
 * extras by the previous screen, checks that the two new-password fields are filled and identical,
 * then posts everything to the server's retrieve_pwd endpoint. onClick gates changePsd, which
 * shows a loading indicator that the request's onFinished callback clears.
 */
package com.zalranex.yhtdoctor.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.alibaba.fastjson.JSON;
import com.zalranex.yhtdoctor.BaseActivity;
import com.zalranex.yhtdoctor.BaseEntity;
import com.zalranex.yhtdoctor.R;
import com.zalranex.yhtdoctor.utils.SPUtils;
import com.zalranex.yhtdoctor.utils.T;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class ChangePasswordActivity extends BaseActivity implements View
        .OnClickListener {
    private ImageButton mBackBtn;
    private EditText mPsd;
    private EditText mPsd2;
    private Button mFinishBtn;
    /**
     * Filled from the "phone" and "smscode" extras in initViews; both are null if the starting
     * intent lacked them, and they are sent as they are.
     */
    private String phone;
    private String smscode;
    private String uid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        initViews();
    }

    private void initViews() {
        // Read from shared preferences under the key that LoginActivity writes after a successful
        // login; an empty string when no login has been stored.
        uid = SPUtils.get(mContext, "uid", "").toString();
        Intent intent = getIntent();
        phone = intent.getStringExtra("phone");
        smscode = intent.getStringExtra("smscode");

        mBackBtn = (ImageButton) findViewById(R.id.back_btn);
        mPsd = (EditText) findViewById(R.id.new_psd1);
        mPsd2 = (EditText) findViewById(R.id.new_psd2);
        mFinishBtn = (Button) findViewById(R.id.finish_btn);

        mBackBtn.setOnClickListener(this);
        mFinishBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity against the cached fields, so only the two listeners
        // registered in initViews reach a branch.
        if (v == mBackBtn) {
            onBackPressed();
        } else if (v == mFinishBtn) {
            if (TextUtils.isEmpty(mPsd.getText().toString())) {
                T.showShort(mContext, "请填写密码");
            } else if (TextUtils.isEmpty(mPsd2.getText().toString())) {
                T.showShort(mContext, "请确认密码");
            } else if (mPsd.getText().toString().equals(mPsd2.getText().toString())) {
                changePsd();
            } else {
                T.showShort(mContext, "两次密码输入不一致");
            }
        }
    }

    private void changePsd() {
        startLoading(mContext, "修改中...");
        RequestParams params = new RequestParams("https://www.clinic-service.example/" + "index.php?s=/Home/Api/retrieve_pwd");
        params.addBodyParameter("phone", phone);
        // Same type value "1" that ForgetPasswordActivity sends when it requests the SMS code.
        params.addBodyParameter("type", "1");
        params.addBodyParameter("smscode", smscode);
        params.addBodyParameter("pwd", mPsd.getText().toString());
        params.addBodyParameter("qrpwd", mPsd2.getText().toString());
        Log.d(TAG, "changePsd: " + phone + uid);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                BaseEntity baseEntity = JSON.parseObject(result, BaseEntity.class);
                // The response's error field drives the outcome: 0 shows the success toast, 1
                // shows the server's msg text, and any other value shows nothing; the screen stays
                // open in every case.
                if (baseEntity.getError() == 0) {
                    T.showShort(mContext, "修改密码成功");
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
                // Runs after success, error or cancellation, so the loading indicator started in
                // changePsd is cleared on every outcome.
                stopLoading();
            }
        });
    }
}
