/*
 * Shows one deposit record passed in the intent extra "ensure": its date, its amount after a yuan
 * sign and its reason, under a titled bar with a back button.
 */
package com.zalranex.yhtdoctor.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.zalranex.yhtdoctor.BaseActivity;
import com.zalranex.yhtdoctor.R;
import com.zalranex.yhtdoctor.bean.EnsureCashList;

public class EnsureCashInfoActivity extends BaseActivity {

    private TextView tv_type;
    private TextView tv_time;
    private TextView tv_money;
    private TextView tv_cause;
    private EnsureCashList ensure;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ensure_cash_info);
        setBarTitle("保证金详情");
        setLeftButtonEnable();
        initView();
    }

    private void initView() {
        // The extra must hold an EnsureCashList; when it is absent the cast yields null and the
        // first setText call below throws.
        ensure = (EnsureCashList) getIntent().getSerializableExtra("ensure");
        tv_type = (TextView) findViewById(R.id.tv_type);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_money = (TextView) findViewById(R.id.tv_money);
        tv_cause = (TextView) findViewById(R.id.tv_cause);
        tv_time.setText(ensure.getRiqi());
        tv_money.setText("¥"+ensure.getMoney());
        tv_cause.setText(ensure.getContent());
    }
}
