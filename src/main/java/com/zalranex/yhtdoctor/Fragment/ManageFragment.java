/*
 * Shows a dashboard tab with income, order-count and balance figures fetched from a server, plus
 * tiles that open other screens. xUtils builds the view in onCreateView and fills every
 * @ViewInject field. onActivityCreated then reads the stored is_serviceuser and uid values once
 * and wires the click listeners. onResume refreshes the unread-message dot and the figures, and
 * onHiddenChanged refreshes the figures again when the tab is shown. is_serviceuser chooses which
 * endpoint getManage posts to and which bean parses the reply, and together with tag it decides in
 * isClick whether a tile opens its screen or shows a toast.
 */
package com.zalranex.yhtdoctor.Fragment;

import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.zalranex.yhtdoctor.BaseEntity;
import com.zalranex.yhtdoctor.R;
import com.zalranex.yhtdoctor.activity.CityActivity;
import com.zalranex.yhtdoctor.activity.EnsureCashActivity;
import com.zalranex.yhtdoctor.activity.MessageActivity;
import com.zalranex.yhtdoctor.activity.ServiceOrderActivity;
import com.zalranex.yhtdoctor.activity.manage.AccountBalanceActivity;
import com.zalranex.yhtdoctor.activity.manage.DoctorServiceActivity;
import com.zalranex.yhtdoctor.activity.manage.GetHeartMoneyActivity;
import com.zalranex.yhtdoctor.activity.manage.RenZhengManageActivity;
import com.zalranex.yhtdoctor.activity.manage.StatisticsActivity;
import com.zalranex.yhtdoctor.bean.ManageEntity;
import com.zalranex.yhtdoctor.bean.ServiceUser;
import com.zalranex.yhtdoctor.utils.SPUtils;
import com.zalranex.yhtdoctor.utils.T;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * The injected fields stay null until x.view().inject runs in onCreateView, so nothing may touch
 * them earlier.
 */
@ContentView(R.layout.fragment_tab_manage)
public class ManageFragment extends Fragment implements View.OnClickListener {

    @ViewInject(R.id.layout6)
    private LinearLayout layout6;

    @ViewInject(R.id.tv_num)
    private TextView tv_num;

    @ViewInject(R.id.ll_yue)
    private LinearLayout ll_yue;

    @ViewInject(R.id.layout1)
    private LinearLayout mLayout1;
    @ViewInject(R.id.layout2)
    private LinearLayout mLayout2;
    @ViewInject(R.id.layout3)
    private LinearLayout mLayout3;
    @ViewInject(R.id.layout4)
    private LinearLayout mLayout4;
    @ViewInject(R.id.layout5)
    private LinearLayout mLayout5;

    @ViewInject(R.id.bill)
    private LinearLayout mBill;

    @ViewInject(R.id.balbnce_btn)
    private LinearLayout mBalanceBtn;

    @ViewInject(R.id.income)
    private TextView mIncome;
    @ViewInject(R.id.order_num)
    private TextView mOrderNum;
    @ViewInject(R.id.balance)
    private TextView mBanalce;

    /**
     * mTongjiLayout and today_tongji are injected from the same view id, so both refer to one
     * RelativeLayout; the first gets the click listener and the second is made visible in
     * getManage.
     */
    @ViewInject(R.id.today_tongji)
    private RelativeLayout mTongjiLayout;
    @ViewInject(R.id.today_tongji)
    private RelativeLayout today_tongji;

    private ImageButton mMessageBtn;
    private View mRed;

    /**
     * Sent as the "money" extra to AccountBalanceActivity. It is set only when getManage succeeds
     * with is_serviceuser "0", so until then, and for every other user type, the extra is an empty
     * string.
     */
    private String mDocBanlence="";

    /**
     * Set by each gated tile in onClick just before isClick reads it.
     */
    private String tag; //标记是哪个入口点击进来的
    /**
     * Read once in initViews and compared as a string with "0" to "4"; any other value, including
     * empty, lets every gated tile through.
     */
    private String is_serviceuser;

    private String uid;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return x.view().inject(this, inflater, container);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initViews calls getView(), so it must run after onCreateView has returned the injected
        // view.
        initViews();
    }

    private void initViews() {
        // These values are not read again in onResume, so a change to the stored values shows only
        // after onActivityCreated runs again.
        is_serviceuser= SPUtils.get(getActivity(), "is_serviceuser", "").toString();
        uid = SPUtils.get(getActivity(), "uid", "").toString();
        mLayout1.setOnClickListener(this);
        mLayout2.setOnClickListener(this);
        mLayout3.setOnClickListener(this);
        mLayout4.setOnClickListener(this);
        mLayout5.setOnClickListener(this);
        layout6.setOnClickListener(this);
        mBill.setOnClickListener(this);
        mBalanceBtn.setOnClickListener(this);
        mTongjiLayout.setOnClickListener(this);

        // These two views are looked up by hand rather than injected, so they exist only once
        // initViews has run.
        mMessageBtn = (ImageButton) getView().findViewById(R.id.message_btn);
        mRed = getView().findViewById(R.id.red);

        mMessageBtn.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        // On first display onResume follows onActivityCreated, so is_serviceuser and uid are
        // already set when getManage reads them.
        getNews();
        getManage();
        super.onResume();
    }

    private void getNews() {
        RequestParams params = new RequestParams("https://www.doctor-service.example/index.php?s=/Home/Api/is_new_news");
        // This reads uid fresh from storage, while getManage uses the field cached in initViews.
        params.addBodyParameter("uid", SPUtils.get(getActivity(), "uid", "").toString());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                BaseEntity baseEntity = JSON.parseObject(result, BaseEntity.class);
                // With error 0, data holds the unread count as a decimal string, for example "3"
                // shows the red dot and "0" hides it. Other error codes leave the dot unchanged.
                if (baseEntity.getError() == 0) {
                    int num = Integer.parseInt(baseEntity.getData());
                    if (num > 0) {
                        mRed.setVisibility(View.VISIBLE);
                    } else {
                        mRed.setVisibility(View.INVISIBLE);
                    }
                } else if (baseEntity.getError() == 1) {
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A failed request only shows a toast and leaves the dot in its last state.
                T.showShort(getActivity(), "网络较差，请稍候重试");
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Switching tabs by hide/show does not call onResume, so the figures are refreshed here
        // whenever the fragment becomes visible again.
        if(!isHidden()) {
            getManage();
        }
    }

    /**
     * xUtils routes these ids to this handler, and the listeners set in initViews route to it as
     * well.
     */
    @Event(value = {2131230916, 2131230917, 2131230918, 2131230919, 2131230777, 2131231268, 2131230770, 2131230921})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The bill row and the balance button both open AccountBalanceActivity with the same
            // balance extra.
            case R.id.bill:
                startActivity(new Intent(getActivity(), AccountBalanceActivity.class).putExtra("money", mDocBanlence));
                break;
            case R.id.layout1:
                // tag must be set before isClick, which decides from it whether this tile may
                // open.
                tag="1";
                if (isClick()) {
                    startActivity(new Intent(getActivity(), DoctorServiceActivity.class));
                }
                break;
            case R.id.layout2:
                tag="2";
                if (isClick()) {
                    startActivity(new Intent(getActivity(), GetHeartMoneyActivity.class));
                }
                break;
            case R.id.layout3:
                tag="3";
                if (isClick()) {
                    startActivity(new Intent(getActivity(), EnsureCashActivity.class));
                }
                break;
            case R.id.layout4:
                tag="4";
                Log.i("====is_serviceuser",is_serviceuser+"===="+isClick());
                if (isClick()) {
                    // For user type "0" no extra is sent; every other type passes its
                    // is_serviceuser value to the certification screen.
                    if(is_serviceuser.equals("0")){
                        startActivity(new Intent(getActivity(), RenZhengManageActivity.class));
                    }else{
                        Intent in=new Intent(getActivity(), RenZhengManageActivity.class);
                        in.putExtra("is_serviceuser",is_serviceuser);
                        startActivity(in);
                    }
                }
                break;
            case R.id.layout5:
                tag="5";
                if (isClick()) {
                    startActivity(new Intent(getActivity(), ServiceOrderActivity.class));
                }
                break;
            case R.id.layout6:
                // The city tile and the three ungated entries below open without any isClick
                // check.
                startActivity(new Intent(getActivity(), CityActivity.class));
                break;
            case R.id.balbnce_btn:
                Intent intent = new Intent(getActivity(), AccountBalanceActivity.class);
                intent.putExtra("money", mDocBanlence);
                startActivity(intent);
                break;

            case R.id.today_tongji:
                startActivity(new Intent(getActivity(), StatisticsActivity.class));
                break;
            case R.id.message_btn:
                startActivity(new Intent(getActivity(), MessageActivity.class));
                break;
        }
    }

    /**
     * Returns whether the tile named by tag may open, and shows a toast whenever it returns false.
     * "0" allows tiles 1, 2 and 4; "1" allows only tile 1; "2", "3" and "4" allow every tile
     * except 1; any other value allows all. Example: is_serviceuser "1" and a tap on layout3 give
     * tag "3", so the method shows the toast and returns false.
     */
    private boolean isClick() {
        boolean is=false;
        if(is_serviceuser.equals("0")){
            if(tag.equals("1")||tag.equals("2")||tag.equals("4")){
                is=true;
            }else{
                T.showShort(getActivity(),"服务暂未开通！");
            }
        }else   if(is_serviceuser.equals("1")){
            if(tag.equals("1")){
                is=true;
            }else {
                T.showShort(getActivity(),"服务暂未开通！");
            }
        }else   if(is_serviceuser.equals("2")) {
            if(!tag.equals("1")) {
            is=true;
            }else {
                T.showShort(getActivity(),"服务暂未开通！");
            }
        }else   if(is_serviceuser.equals("3")) {
            if(!tag.equals("1")) {
                is=true;
            }else {
                T.showShort(getActivity(),"服务暂未开通！");
            }
        }else   if(is_serviceuser.equals("4")) {
            if(!tag.equals("1")) {
                is=true;
            }else {
                T.showShort(getActivity(),"服务暂未开通！");
            }
        }else{
            is=true;
        }
        return  is;
    }

    /**
     * For user type "0" it shows the statistics and balance rows and posts to the doctor endpoint.
     * Otherwise it posts to the service statistics endpoint and relabels the count caption. The
     * rows are changed before the reply arrives.
     */
    private void getManage() {
        String url;
        RequestParams params;
        if(is_serviceuser.equals("0")){
            today_tongji.setVisibility(View.VISIBLE);
            ll_yue.setVisibility(View.VISIBLE);
            url="https://www.doctor-service.example/index.php?s=/Home/DoctorApi/doctor_management";
            params = new RequestParams(url);
        }else{
            url="https://www.doctor-service.example/index.php?s=/Home/Api/serviceStatistics";
            params = new RequestParams(url);
            tv_num.setText("添加总人数");
        }
        params.addBodyParameter("uid", uid);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.d("TAG_Manager", "onSuccess: "+result);
                BaseEntity baseEntity = JSON.parseObject(result, BaseEntity.class);
                if (baseEntity.getError() == 0) {
                    // The callback checks the same cached field again to choose the bean. That
                    // field is set only in initViews, so the bean matches the endpoint that was
                    // chosen.
                    if(is_serviceuser.equals("0")) {
                        ManageEntity manageEntity = JSON.parseObject(baseEntity.getData(), ManageEntity.class);
                        mIncome.setText("￥" + manageEntity.getDoctor_income());
                        mOrderNum.setText(manageEntity.getDoctor_order_num() + "");
                        mBanalce.setText("￥" + manageEntity.getDoctor_balance());
                        // Keeps the balance without the currency sign, in the form
                        // AccountBalanceActivity receives as "money".
                        mDocBanlence = manageEntity.getDoctor_balance() + "";
                    }else{
                        // Service users have money and count mapped onto the income and order
                        // fields; the balance view and mDocBanlence are left untouched.
                        ServiceUser serviceUser = JSON.parseObject(baseEntity.getData(), ServiceUser.class);
                        mIncome.setText("￥" + serviceUser.getMoney());
                        mOrderNum.setText(serviceUser.getCount() + "");
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Errors are only logged here, with no toast, so the figures simply keep their
                // previous text.
                Log.d("TAG_Manager", "Error: "+ex.toString());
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
