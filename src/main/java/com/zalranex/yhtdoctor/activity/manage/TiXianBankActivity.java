/*
 * Shows the withdrawal form for an account chosen on the previous screen and submits a withdrawal
 * to the server. The account label, number and holder name arrive as the intent extras "bank",
 * "num" and "name". On start, getManage loads the current balance into manageEntity and shows it.
 * The button then checks the amount, the password and, once the balance has loaded, that the
 * amount does not exceed it, before ToPay posts the request. Until getManage succeeds,
 * manageEntity is null and the balance check is skipped.
 */
package com.zalranex.yhtdoctor.activity.manage;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.zalranex.yhtdoctor.BaseActivity;
import com.zalranex.yhtdoctor.BaseEntity;
import com.zalranex.yhtdoctor.R;
import com.zalranex.yhtdoctor.bean.ManageEntity;
import com.zalranex.yhtdoctor.utils.SPUtils;
import com.zalranex.yhtdoctor.utils.T;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class TiXianBankActivity extends BaseActivity {

    private Button mBtn;
    private TextView mBankName, mBankNum, mTotalMoney;
    private EditText mMoney, mPwd;
    /**
     * Stays null until getManage gets a response with error 0, so the click handler compares
     * against the balance only after that.
     */
    private ManageEntity manageEntity;
    /**
     * The holder name from the "name" extra, which ToPay sends as "username".
     */
    private String accountName;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tixian_bank);
        setBarTitle("提现到银行卡");
        setLeftButtonEnable();
        mBankNum = (TextView) findViewById(R.id.bank_num);
        mBankName = (TextView) findViewById(R.id.bank_name);
        mTotalMoney = (TextView) findViewById(R.id.total_money);
        mMoney = (EditText) findViewById(R.id.money);
        mPwd = (EditText) findViewById(R.id.pwd);
        mBtn = (Button) findViewById(R.id.btn);
        // The bank name and number are kept only in these TextViews, and ToPay later reads them
        // back as "bankname" and "banknumber".
        mBankName.setText(getIntent().getStringExtra("bank"));
        mBankNum.setText(getIntent().getStringExtra("num"));
        accountName = getIntent().getStringExtra("name");



        setBarTitle("提现到银行卡");
        setLeftButtonEnable();
        // Starts the balance request before the click listener is set, so the balance check may
        // already be possible by the first tap.
        getManage();
        mBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (TextUtils.isEmpty(mMoney.getText().toString())){
                    T.showShort(mContext, "请输入提现金额");
                }else if (TextUtils.isEmpty(mPwd.getText().toString())){
                    T.showShort(mContext, "请输入提现密码");
                }else if (manageEntity != null && manageEntity.getDoctor_balance() < Double.parseDouble(mMoney.getText().toString())){
                    T.showShort(mContext, "提现金额不能大于总金额");
                }else {
                    ToPay();
                }
            }
        });
    }

    /**
     * Posts the stored "uid", which defaults to an empty string, and parses the JSON envelope into
     * BaseEntity. Its data field is parsed into ManageEntity.
     */
    private void getManage(){
        RequestParams params = new RequestParams("https://www.clinic-service.example/index.php?s=/Home/DoctorApi/doctor_management");
        params.addBodyParameter("uid",SPUtils.get(mContext,"uid","").toString());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                BaseEntity baseEntity = JSON.parseObject(result, BaseEntity.class);
                // Only error 0 fills manageEntity and the balance label. Any other code leaves
                // both unchanged, and failures are silent.
                if (baseEntity.getError() == 0){
                    manageEntity = JSON.parseObject(baseEntity.getData(), ManageEntity.class);
                    mTotalMoney.setText( "当前余额：  ￥"+manageEntity.getDoctor_balance());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Sends the withdrawal, with the amount and password exactly as typed. The server's message is
     * shown for error 0 or 1, and other codes, network errors and cancellations show nothing.
     */
    private void ToPay(){
        RequestParams params = new RequestParams("https://www.clinic-service.example/index.php?s=/Home/DoctorApi/doctor_expressive");
        params.addBodyParameter("uid",SPUtils.get(mContext,"uid","").toString());
        params.addBodyParameter("type","2");
        params.addBodyParameter("bankname",mBankName.getText().toString());
        params.addBodyParameter("banknumber",mBankNum.getText().toString());
        params.addBodyParameter("username",accountName);
        params.addBodyParameter("pwd",mPwd.getText().toString());
        params.addBodyParameter("money",mMoney.getText().toString());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                BaseEntity baseEntity = JSON.parseObject(result, BaseEntity.class);
                if (baseEntity.getError() == 0){
                    T.showShort(mContext, baseEntity.getMsg());
                }else if (baseEntity.getError() == 1){
                    T.showShort(mContext, baseEntity.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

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
