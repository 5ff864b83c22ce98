/*
 * Collects an Alipay account number and holder name and, once both are filled, opens
 * TiXianBankActivity to enter the amount. The "bank" extra is fixed to the Alipay label, so the
 * next screen shows that label as the bank name and sends it as "bankname".
 */
package com.zalranex.yhtdoctor.activity.manage;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.zalranex.yhtdoctor.BaseActivity;
import com.zalranex.yhtdoctor.R;
import com.zalranex.yhtdoctor.utils.T;

public class TiXianInputAipayActivity extends BaseActivity {

    private EditText mPersonName, mPersonNum;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_aipay);
        mPersonNum = (EditText) findViewById(R.id.person_num);
        mPersonName = (EditText) findViewById(R.id.person_name);
        setBarTitle("提现到支付宝");
        setLeftButtonEnable();
        setRightButtonEnable();
        setRightButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The account is checked before the name, and only the first empty field gets a
                // toast.
                if (TextUtils.isEmpty(mPersonNum.getText().toString())){
                    T.showShort(mContext, "请输入银行卡账号");
                }else if (TextUtils.isEmpty(mPersonName.getText().toString())){
                    T.showShort(mContext, "请输入银行卡姓名");
                }else{
                    Intent intent = new Intent(mContext, TiXianBankActivity.class);
                    intent.putExtra("bank", "支付宝");
                    intent.putExtra("num", mPersonNum.getText().toString());
                    intent.putExtra("name", mPersonName.getText().toString());
                    startActivity(intent);
                }
            }
        });
    }
}
