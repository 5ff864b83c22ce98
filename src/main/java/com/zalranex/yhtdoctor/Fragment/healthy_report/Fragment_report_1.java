/*
 * Shows a patient's height, weight and marital status fetched from the server. onActivityCreated
 * looks up the three text views, and lazyLoad, the BaseFragment hook, starts getInfo, whose xUtils
 * callback parses the reply with Gson and writes into those views, so the lookup must have
 * happened before a reply arrives. startLoading and stopLoading share the mDialog field to open
 * and close a modal loading spinner.
 */
package com.zalranex.yhtdoctor.Fragment.healthy_report;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.KeyEvent;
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
import com.zalranex.yhtdoctor.utils.T;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class Fragment_report_1 extends BaseFragment {

    private Activity activity;
    private AlertDialog mDialog;

    private String uid;
    private TextView mHeightTv;
    private TextView mWeightTv;
    private TextView mMerryTv;
    private String height = "";//身高(cm)
    private String weight = "";//体重(kg)
    private String is_married = "";//是否已婚(1已婚，2未婚)
    private RelativeLayout mLayout1;
    private RelativeLayout mLayout2;
    private RelativeLayout mLayout3;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the root's layout params are not resolved against the
        // container.
        return inflater.inflate(R.layout.fragment_report_1,null);
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
    }
    /**
     * Builds a dialog that does not close on outside touches and whose content is the animated
     * loading layout; each call replaces mDialog, so stopLoading only closes the latest one.
     */
    public void startLoading(Context mContext, String text) {
        DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true consumes Home and Search; every other key, Back included, gets
                // default handling, so Back can still cancel the dialog.
                return  (keyCode == KeyEvent.KEYCODE_HOME) ||
                        (keyCode == KeyEvent.KEYCODE_SEARCH);}
        };
        mDialog = new AlertDialog.Builder(mContext).create();
        mDialog.setCanceledOnTouchOutside(false);//点击禁止消失
        mDialog.setOnKeyListener(keyListener);
        // A failure in show() is only logged, and the content view is still set afterwards.
        try {
            mDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The content is set after show() because the AlertDialog installs its own layout when
        // first shown, which would replace a view set earlier.
        View view = LayoutInflater.from(mContext).inflate(
                R.layout.loading_process_dialog_anim, null);
        mDialog.setContentView(view);
    }
    /**
     * Does nothing if startLoading was never called.
     */
    public void stopLoading() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }
    private void getInfo() {
        RequestParams params = new RequestParams("https://api.example/index.php?s=/Home/DoctorApi/user_info");
        // The patient id sent is the static DuiXiangFragment.userId.
        params.addBodyParameter("uid", DuiXiangFragment.userId);
        x.http().post(params, new Callback.CommonCallback<String>(){
            @Override
            public void onSuccess(String result) {
                Gson gson = new Gson();
                HealthyInfo healthyInfo = gson.fromJson(result, HealthyInfo.class);
                // Any nonzero code leaves the views untouched and shows no message; on success a
                // user_height of 170 appears as "170cm".
                if(healthyInfo.getError()==0){//响应成功
                    mHeightTv.setText(healthyInfo.getData().getUser_height()+"cm");
                    mWeightTv.setText(healthyInfo.getData().getUser_weight()+"kg");
                    // Only "1" and "2" are mapped; any other value, null too, leaves the marital
                    // text as it was.
                    if("1".equals(healthyInfo.getData().getIs_married()))
                        mMerryTv.setText("已婚");
                    else if("2".equals(healthyInfo.getData().getIs_married()))
                        mMerryTv.setText("未婚");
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
    /**
     * getView() is non-null here because onCreateView has already returned the inflated layout.
     */
    private void initViews() {
        mHeightTv = getView().findViewById(R.id.height);
        mWeightTv = getView().findViewById(R.id.weight);
        mMerryTv = getView().findViewById(R.id.merry);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (isHidden()) {
        }
    }
    @Override
    protected void lazyLoad() {
        getInfo();
    }
}
