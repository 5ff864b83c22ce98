/*
 * Shows the doctor's verification details: text fields plus two ID-card images and two licence
 * images. initViews reads the stored uid and sets up the bar. getManage then opens a loading
 * dialog and posts that uid. The response is parsed as an envelope, and its data string is parsed
 * again into RenZhengEntity, which fills the views. The image paths returned are relative and get
 * the site host prefixed before Glide loads them.
 */
package com.zalranex.yhtdoctor.activity.manage;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalranex.yhtdoctor.BaseActivity;
import com.zalranex.yhtdoctor.BaseEntity;
import com.zalranex.yhtdoctor.R;
import com.zalranex.yhtdoctor.bean.RenZhengEntity;
import com.zalranex.yhtdoctor.utils.SPUtils;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class RenZhengManageActivity extends BaseActivity {

    /**
     * Read once in initViews, which has to run before getManage sends it.
     */
    private String uid;

    @ViewInject(R.id.user_name)
    private TextView mUserName;
    @ViewInject(R.id.user_sex)
    private TextView mUserSex;
    @ViewInject(R.id.user_birthday)
    private TextView mUserBirthy;
    @ViewInject(R.id.user_phone)
    private TextView mUserPhone;
    @ViewInject(R.id.user_hospital)
    private TextView mUserHospital;
    @ViewInject(R.id.user_nurses)
    private TextView mUserNurse;
    @ViewInject(R.id.user_resign)
    private TextView mUserResign;
    @ViewInject(R.id.user_skilful)
    private TextView mUserSkilful;
    @ViewInject(R.id.id_card_1)
    private ImageView mIdCard1;
    @ViewInject(R.id.id_card_2)
    private ImageView mIdCard2;
    @ViewInject(R.id.licence_1)
    private ImageView licence_1;
    @ViewInject(R.id.licence_2)
    private ImageView licence_2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no ContentView annotation here, setContentView must come before inject so that the
        // ViewInject fields can find their views.
        setContentView(R.layout.activity_renzheng_manage);
        x.view().inject(this);
        initViews();
        getManage();
    }

    private void initViews() {
        uid = SPUtils.get(mContext, "uid", "").toString();
        setBarTitle("认证管理");
        setLeftButtonEnable();
    }

    private void getManage() {
        // The dialog opened here is closed in onFinished, on every outcome.
        startLoading(mContext, "获取认证资料中...");
        RequestParams params = new RequestParams("https://www.doctor-service.example/index.php?s=/Home/DoctorApi/doctor_authenticate");
        params.addBodyParameter("uid", uid);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.d("认证资料", "onSuccess: " + result);
                BaseEntity baseEntity = JSON.parseObject(result,BaseEntity.class);
                if(baseEntity.getError()==0){
                    // The data field holds a JSON string, so it is parsed a second time into the
                    // entity.
                    RenZhengEntity renZhengEntity = JSON.parseObject(baseEntity.getData(),RenZhengEntity.class);
                    mUserName.setText(renZhengEntity.getUsername());
                    mUserSex.setText(renZhengEntity.getSex());
                    mUserBirthy.setText(renZhengEntity.getBirthday());
                    mUserPhone.setText(renZhengEntity.getPhone());
                    // TextUtils.isEmpty is true for both null and "", so a missing optional field
                    // shows the placeholder text instead of a blank.
                    if(!TextUtils.isEmpty(renZhengEntity.getHospital())){
                        mUserHospital.setText(renZhengEntity.getHospital());
                    }else{
                        mUserHospital.setText("暂无");
                    }
                    if(!TextUtils.isEmpty(renZhengEntity.getNurses())){
                        mUserNurse.setText(renZhengEntity.getNurses());
                    }else{
                        mUserNurse.setText("暂无");
                    }
                    if(!TextUtils.isEmpty(renZhengEntity.getResign())){
                        mUserResign.setText(renZhengEntity.getResign());
                    }else{
                        mUserResign.setText("暂无");
                    }
                    if(!TextUtils.isEmpty(renZhengEntity.getSkilful())){
                        mUserSkilful.setText(renZhengEntity.getSkilful());
                    }else{
                        mUserSkilful.setText("暂无");
                    }
                    // Each image list is read at indices 0 and 1, so the response has to carry at
                    // least two entries in both idcard and licence.
                    Glide.with(mContext).load("https://www.doctor-service.example/"+renZhengEntity.getIdcard().get(0).getPath()).placeholder(R.mipmap.icon_stub).into(mIdCard1);
                    // DiskCacheStrategy.ALL keeps both the original and the resized image on disk.
                    // The first ID-card load sets no strategy, so it uses Glide's default.
                    Glide.with(mContext).load("https://www.doctor-service.example/"+renZhengEntity.getIdcard().get(1).getPath()).placeholder(R.mipmap.icon_stub).diskCacheStrategy(DiskCacheStrategy.ALL).into(mIdCard2);

                    Glide.with(mContext).load("https://www.doctor-service.example/"+renZhengEntity.getLicence().get(0).getPath()).placeholder(R.mipmap.icon_stub).diskCacheStrategy(DiskCacheStrategy.ALL).into(licence_1);
                    Glide.with(mContext).load("https://www.doctor-service.example/"+renZhengEntity.getLicence().get(1).getPath()).placeholder(R.mipmap.icon_stub).diskCacheStrategy(DiskCacheStrategy.ALL).into(licence_2);
                }
            }

            // Errors show no message. onFinished still closes the loading dialog, and the fields
            // keep their layout defaults.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Closes the loading dialog opened at the start of getManage.
                stopLoading();
            }
        });
    }
}
