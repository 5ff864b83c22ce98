/*
 * Shows a read-only profile built from four string extras of the launching intent and turns three
 * rows into links to other settings screens. onCreate fills the name, sex and birthday text views
 * and loads the avatar by appending the face extra to a fixed base address. It then registers this
 * activity as the click listener of the three rows, and onClick maps the clicked view's id to the
 * screen it starts.
 */
package com.zalranex.yhtdoctor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zalranex.yhtdoctor.BaseActivity;
import com.zalranex.yhtdoctor.R;
import com.zalranex.yhtdoctor.activity.setting.ChangeLoginPasswordActivity;
import com.zalranex.yhtdoctor.activity.setting.ChangePhoneNumActivity;
import com.zalranex.yhtdoctor.activity.setting.ChangeTixianPasswordActivity;

/**
 * 个人设置: the profile SettingFragment passes (name, face, birth, sex) and the rows that open the
 * password and phone screens.
 */
public class PersonSettingActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_setting);
        setBarTitle("个人设置");
        setLeftButtonEnable();
        // Every shown value comes from the intent. A missing extra gives null, which setText shows
        // as empty text.
        Intent intent = getIntent();
        ((TextView) findViewById(R.id.user_name)).setText(intent.getStringExtra("name"));
        ((TextView) findViewById(R.id.user_sex)).setText(intent.getStringExtra("sex"));
        ((TextView) findViewById(R.id.user_birthday)).setText(intent.getStringExtra("birth"));
        // The placeholder icon shows until the picture arrives. The path in the face extra is
        // joined directly onto the fixed base address.
        Glide.with(mContext)
                .load("https://www.doctor-app.example/" + intent.getStringExtra("face"))
                .placeholder(R.mipmap.icon)
                .into((ImageView) findViewById(R.id.user_icon));
        // The three rows share this activity as their listener, so onClick has to tell them apart
        // by view id.
        findViewById(R.id.login_password_layout).setOnClickListener(this);
        findViewById(R.id.phone_layout).setOnClickListener(this);
        findViewById(R.id.tixian_password_layout).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each case starts one settings screen with no extras and leaves this screen on the back
        // stack. Any other id does nothing.
        switch (v.getId()) {
            case R.id.login_password_layout:
                startActivity(new Intent(mContext, ChangeLoginPasswordActivity.class));
                break;
            case R.id.phone_layout:
                startActivity(new Intent(mContext, ChangePhoneNumActivity.class));
                break;
            case R.id.tixian_password_layout:
                startActivity(new Intent(mContext, ChangeTixianPasswordActivity.class));
                break;
        }
    }
}
