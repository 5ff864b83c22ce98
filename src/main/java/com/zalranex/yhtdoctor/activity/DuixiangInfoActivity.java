/*
 * Shows one user's details, all taken from Intent extras supplied by the caller: avatar, name,
 * sex, age, phone and address. Nothing is requested from the server apart from the avatar image.
 */
package com.zalranex.yhtdoctor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zalranex.yhtdoctor.BaseActivity;
import com.zalranex.yhtdoctor.R;
import com.zalranex.yhtdoctor.view.CircleImageView;

/**
 * 用户详情（用户管理列表进入）
 */
public class DuixiangInfoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_duixiang_info);
        setBarTitle("用户详情");
        setLeftButtonEnable();
        Intent info = getIntent();
        // The face extra is a relative path appended to a fixed host, and the placeholder covers
        // loading and a missing picture. An absent text extra gives null, which setText shows as
        // empty.
        Glide.with(this).load("https://www.health-service.example/" + info.getStringExtra("face"))
                .placeholder(R.mipmap.icon).into((CircleImageView) findViewById(R.id.header));
        ((TextView) findViewById(R.id.tv_name)).setText(info.getStringExtra("name"));
        ((TextView) findViewById(R.id.tv_sex)).setText(info.getStringExtra("sex"));
        ((TextView) findViewById(R.id.tv_age)).setText(info.getStringExtra("age"));
        ((TextView) findViewById(R.id.tv_phone)).setText(info.getStringExtra("phone"));
        ((TextView) findViewById(R.id.tv_address)).setText(info.getStringExtra("address"));
    }
}
