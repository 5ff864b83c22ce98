/*
 * Shows four buttons, and a tap on one opens a ServiceRenzheng screen: the first opens
 * ServiceRenzhengActivity with no extra, the second and third both open ServiceRenzhengActivity2
 * and differ only in a "flag" extra of "1" or "2", and the fourth opens ServiceRenzhengActivity3
 * with "3". The activity registers itself through addActivity after its layout and listeners are
 * set up.
 */
package com.zalranex.yhtdoctor.activity.homeService;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.zalranex.yhtdoctor.BaseActivity;
import com.zalranex.yhtdoctor.R;

public class ChooseServiceTypeActivity extends BaseActivity implements
		View.OnClickListener {
	private Button button1, button2, button3, button4;
	/**
	 * Holds the most recently built navigation intent, and each tap replaces it before starting
	 * the screen.
	 */
	Intent mIntent = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_service_type);
		initViews();
		addActivity(this);
	}

	private void initViews() {
		setBarTitle("服务项目");
		setLeftButtonEnable();
		button1 = (Button) findViewById(R.id.button1);
		button2 = (Button) findViewById(R.id.button2);
		button3 = (Button) findViewById(R.id.button3);
		button4 = (Button) findViewById(R.id.button4);
		button1.setOnClickListener(this);
		button2.setOnClickListener(this);
		button3.setOnClickListener(this);
		button4.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Compares view references rather than ids, so only the four buttons bound in initViews
		// trigger a screen, and any other view is ignored.
		if (v == button1) {
			mIntent = new Intent(this, ServiceRenzhengActivity.class);
			startActivity(mIntent);
		} else if (v == button2) {
			mIntent = new Intent(this, ServiceRenzhengActivity2.class);
			mIntent.putExtra("flag", "1");
			startActivity(mIntent);
		} else if (v == button3) {
			mIntent = new Intent(this, ServiceRenzhengActivity2.class);
			mIntent.putExtra("flag", "2");
			startActivity(mIntent);
		} else if (v == button4) {
			mIntent = new Intent(this, ServiceRenzhengActivity3.class);
			mIntent.putExtra("flag", "3");
			startActivity(mIntent);
		}
	}
}
