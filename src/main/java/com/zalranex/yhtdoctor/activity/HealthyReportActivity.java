/*
 * Shows a patient's health report. The header takes name and avatar path from the intent, while
 * age and sex come from a user_info request keyed by DuiXiangFragment.userId. Below the header,
 * three report fragments are paged by a ViewPager whose tabs take their titles from tabsName, and
 * the adapter pairs the two lists by position. Leaving through back clears
 * DuiXiangFragment.userId.
 */
package com.zalranex.yhtdoctor.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.zalranex.yhtdoctor.Fragment.DuiXiangFragment;
import com.zalranex.yhtdoctor.Fragment.healthy_report.Fragment_report_1;
import com.zalranex.yhtdoctor.Fragment.healthy_report.Fragment_report_2;
import com.zalranex.yhtdoctor.Fragment.healthy_report.Fragment_report_3;
import com.zalranex.yhtdoctor.R;
import com.zalranex.yhtdoctor.bean.HealthyInfo;
import com.zalranex.yhtdoctor.utils.SPUtils;
import com.zalranex.yhtdoctor.utils.T;
import com.zalranex.yhtdoctor.view.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class HealthyReportActivity extends AppCompatActivity implements View.OnClickListener {
    private TabLayout mTablayout;
    private ViewPager mViewPager;
    private List<String> tabsName;
    private ImageButton mBackBtn;
    private CircleImageView mIcon;
    private TextView mName;
    private TextView mAge;
    private TextView mSex;
    private ArrayList<Fragment> fragments;
    /**
     * Public and static, so it can be read without a reference to this activity; onCreate sets it
     * to the stored uid, or "" when none is stored.
     */
    public static String uid;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_healthy_report);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        initViews();
        uid = SPUtils.get(this,"uid","").toString();
        // getInfo runs after initViews because its callback writes into mAge and mSex.
        getInfo();
    }
    /**
     * Builds the three fragments in the same order as the tab titles added in initViews, so
     * position 0 is the first tab.
     */
    private void initViewPager() {
        if(fragments != null) {
            fragments.clear();
        }
        fragments = new ArrayList<>();
        fragments.add(new Fragment_report_1());
        fragments.add(new Fragment_report_2());
        fragments.add(new Fragment_report_3());
    }

    private void  getInfo(){
        RequestParams params = new RequestParams("https://www.health-service.example/index.php?s=/Home/DoctorApi/user_info");
        // The request is keyed by the patient id held in DuiXiangFragment.userId, not by the uid
        // field set in onCreate.
        params.addBodyParameter("uid",DuiXiangFragment.userId);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                Gson gson = new Gson();
                HealthyInfo healthyInfo = gson.fromJson(s, HealthyInfo.class);
                if (healthyInfo.getError()==0){
                    mAge.setText(healthyInfo.getData().getUser_info().getAge()+"岁");
                    // Sex code "0" shows as male and "1" as female; any other value leaves the sex
                    // view unchanged.
                    if (healthyInfo.getData().getUser_info().getSex().equals("0")){
                        mSex.setText("男");
                    } else if (healthyInfo.getData().getUser_info().getSex().equals("1")) {
                        mSex.setText("女");
                    }
                }

            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                T.showShort(HealthyReportActivity.this,"网络较差，请稍候重试");
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
    private void initViews() {
        mBackBtn= (ImageButton) findViewById(R.id.back_btn);
        mBackBtn.setOnClickListener(this);
        mName= (TextView) findViewById(R.id.name);
        mAge= (TextView) findViewById(R.id.age);
        mIcon= (CircleImageView) findViewById(R.id.icon);
        mSex= (TextView) findViewById(R.id.sex);
        mName.setText(getIntent().getStringExtra("name"));
        // The "face" extra is a path relative to the site root and is appended to it to form the
        // image address.
        Glide.with(this).load("https://www.health-service.example/"+getIntent().getStringExtra("face")).into(mIcon);

        initViewPager();
        tabsName = new ArrayList<>();
        tabsName.add("个人资料");
        tabsName.add("生活习惯");
        tabsName.add("专属病例");
        mTablayout= (TabLayout) findViewById(R.id.tabsLayout);
        mViewPager= (ViewPager) findViewById(R.id.viewpager);
        SimpleFragmentPagerAdapter pagerAdapter = new SimpleFragmentPagerAdapter(getSupportFragmentManager(), HealthyReportActivity.this);
        mViewPager.setAdapter(pagerAdapter);
        // Keeps one page on each side of the current one alive while swiping.
        mViewPager.setOffscreenPageLimit(1);
        // Creates one tab per adapter page and labels it with getPageTitle.
        mTablayout.setupWithViewPager(mViewPager);
    }

    @Override
    public void onClick(View v) {
        if (v==mBackBtn){
            onBackPressed();
        }
    }

    /**
     * The page count comes from tabsName while the pages come from fragments, so both lists must
     * keep the same length; here both hold three.
     */
    public class SimpleFragmentPagerAdapter extends FragmentPagerAdapter {

        private Context context;

        public SimpleFragmentPagerAdapter(FragmentManager fm, Context context) {
            super(fm);
            this.context = context;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return tabsName.size();
        }

        // Gets called when the tab layout needs to display the text for each item (indicated by the
        // position parameter)
        @Override
        public CharSequence getPageTitle(int position) {
            return tabsName.get(position);
        }
    }

    /**
     * Both the system back key and the back button end up here, so userId is cleared whichever of
     * the two is used to leave.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        DuiXiangFragment.userId="";
    }
}
