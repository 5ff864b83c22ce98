/*
 * Lets the user pick the withdrawal target, bank card or Alipay, and opens the matching input
 * screen. The activity is the click listener for both rows.
 */
package com.zalranex.yhtdoctor.activity.manage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.zalranex.yhtdoctor.BaseActivity;
import com.zalranex.yhtdoctor.R;

public class TixiaActivity extends BaseActivity implements View.OnClickListener{

    private LinearLayout mBank, mAipay;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tixian);
        initViews();
    }
    private void initViews(){
        setBarTitle("提现");
        setLeftButtonEnable();
        mBank = (LinearLayout) findViewById(R.id.bank);
        mAipay = (LinearLayout) findViewById(R.id.aipay);
        mBank.setOnClickListener(this);
        mAipay.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the two row ids are handled, so clicks from any other view do nothing.
        switch (v.getId()){
            case R.id.bank:
                // The two rows lead to separate input screens, and both end in TiXianBankActivity
                // with the same extras.
                startActivity(new Intent(mContext, TiXianInputBankActivity.class));
                break;
            case R.id.aipay:
                startActivity(new Intent(mContext, TiXianInputAipayActivity.class));
                break;
        }
    }
}
