/*
 * Shows a patient's lifestyle answers on smoking, drinking, diet, sleep, bowel habits and pain,
 * from the same user info endpoint that Fragment_report_1 and Fragment_report_3 call.
 * onActivityCreated runs initViews, which finds the six value views and the six row layouts and
 * registers this fragment as the rows' click listener. lazyLoad, the BaseFragment hook, then
 * triggers getInfo, whose Gson-parsed reply fills the six views. The views must be found before a
 * reply arrives, since onSuccess writes into them without checks.
 */
package com.zalranex.yhtdoctor.Fragment.healthy_report;

import android.app.AlertDialog;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zalranex.yhtdoctor.Fragment.BaseFragment;
import com.zalranex.yhtdoctor.Fragment.DuiXiangFragment;
import com.zalranex.yhtdoctor.R;
import com.zalranex.yhtdoctor.bean.HealthyInfo;
import com.zalranex.yhtdoctor.utils.SPUtils;
import com.zalranex.yhtdoctor.utils.T;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class Fragment_report_2 extends BaseFragment implements View.OnClickListener {
    private AlertDialog mDialog;
    private String uid;

    private RelativeLayout mLayout1;
    private RelativeLayout mLayout2;
    private RelativeLayout mLayout3;
    private RelativeLayout mLayout4;
    private RelativeLayout mLayout5;
    private RelativeLayout mLayout6;
    private TextView smokingTv;
    private TextView drinkTv;
    private TextView dietTv;
    private TextView sleepTv;
    private TextView bowelTv;
    private TextView acheTv;

    private String TAG="LIUCHENG_DELOG";


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the container's layout params are not applied to the
        // root.
        return inflater.inflate(R.layout.fragment_report_2,null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
    }
    private void getInfo() {
        RequestParams params = new RequestParams("https://api.example/index.php?s=/Home/DoctorApi/user_info");
        // The request posts DuiXiangFragment.userId; the uid field read in initViews is not part
        // of it.
        params.addBodyParameter("uid", DuiXiangFragment.userId);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Gson gson = new Gson();
                HealthyInfo healthyInfo = gson.fromJson(result, HealthyInfo.class);
                // On a nonzero error code nothing is shown, neither values nor a message.
                if(healthyInfo.getError()==0){//响应成功
                    // Each server value goes as is, with no unit or mapping, to the view with the
                    // matching id, a1 through a6 in the order smoking, drink, diet, sleep, bowel,
                    // ache.
                    smokingTv.setText(healthyInfo.getData().getIs_smoking());
                    drinkTv.setText(healthyInfo.getData().getDrink());
                    dietTv.setText(healthyInfo.getData().getIs_diet());
                    sleepTv.setText(healthyInfo.getData().getIs_sleep());
                    bowelTv.setText(healthyInfo.getData().getBowel());
                    acheTv.setText(healthyInfo.getData().getAche());
                }
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Called when the request fails; the toast asks the user to retry later.
                T.showShort(getActivity(),"网络较差，请稍候重试");
            }
            @Override
            public void onCancelled(Callback.CancelledException cex) { }
            @Override
            public void onFinished() { }

        });
    }

    private void initViews() {
        // Reads the stored uid with an empty default and keeps it as a string.
        uid=SPUtils.get(getActivity(),"uid","").toString();
        smokingTv = getView().findViewById(R.id.a1);
        drinkTv = getView().findViewById(R.id.a2);
        dietTv= getView().findViewById(R.id.a3);
        sleepTv= getView().findViewById(R.id.a4);
        bowelTv= getView().findViewById(R.id.a5);
        acheTv= getView().findViewById(R.id.a6);
        //横条部分
        mLayout1 = getView().findViewById(R.id.layout1);
        mLayout2 = getView().findViewById(R.id.layout2);
        mLayout3 = getView().findViewById(R.id.layout3);
        mLayout4 = getView().findViewById(R.id.layout4);
        mLayout5 = getView().findViewById(R.id.layout5);
        mLayout6 = getView().findViewById(R.id.layout6);
        // All six rows route their clicks to this fragment's single onClick.
        mLayout1.setOnClickListener(this);
        mLayout2.setOnClickListener(this);
        mLayout3.setOnClickListener(this);
        mLayout4.setOnClickListener(this);
        mLayout5.setOnClickListener(this);
        mLayout6.setOnClickListener(this);

    }


    @Override
    public void onClick(View view) {

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (isHidden()) {
        }
    }
    @Override
    protected void lazyLoad() {
        // Every call issues a fresh request and overwrites the six views with the reply.
        getInfo();
    }
}
