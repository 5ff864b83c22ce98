/*
 * Collects a bank card number, holder name and issuing bank, and opens TiXianBankActivity with
 * them as the "num", "name" and "bank" extras. Views are bound by xUtils annotations rather than
 * findViewById.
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

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_input_bank)
public class TiXianInputBankActivity extends BaseActivity {
    @ViewInject(R.id.bank_name)
    private EditText mBankName;
    @ViewInject(R.id.bank)
    private EditText mBank;
    @ViewInject(R.id.bank_num)
    private EditText mBankNum;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the @ContentView layout and fills the @ViewInject fields. It must run before the
        // right button's listener reads them, or those fields would still be null.
        x.view().inject(this);
        setBarTitle("提现到银行卡");
        setLeftButtonEnable();
        setRightButtonEnable();
        setRightButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order: number, then name, then bank. Only the first empty
                // field gets a toast, and the next screen opens only when all three are filled.
                if (TextUtils.isEmpty(mBankNum.getText().toString())){
                    T.showShort(mContext, "请输入银行卡账号");
                }else if (TextUtils.isEmpty(mBankName.getText().toString())){
                    T.showShort(mContext, "请输入银行卡姓名");
                }else if (TextUtils.isEmpty(mBank.getText().toString())){
                    T.showShort(mContext, "请输入银行卡开户行");
                }else
                {
                    Intent intent = new Intent(mContext, TiXianBankActivity.class);
                    intent.putExtra("num", mBankNum.getText().toString());
                    intent.putExtra("name", mBankName.getText().toString());
                    intent.putExtra("bank", mBank.getText().toString());
                    startActivity(intent);
                }

            }
        });
    }
}
