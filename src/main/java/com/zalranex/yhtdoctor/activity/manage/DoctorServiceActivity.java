/*
 * Lists the services open to the doctor and offers a call to customer service to enable more.
 * onCreate sets the layout and adapter, then starts two independent POST requests whose callbacks
 * may arrive in either order. One request refills the service list; the other stores the support
 * phone number in PHONE_NUM. PHONE_NUM is read only when the user confirms the call dialog, so the
 * number used is whatever the second request has set by then.
 */
package com.zalranex.yhtdoctor.activity.manage;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import androidx.core.app.ActivityCompat;
import android.view.View;
import android.widget.ListView;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.zalranex.yhtdoctor.Adapter.ServiceAdapter;
import com.zalranex.yhtdoctor.BaseActivity;
import com.zalranex.yhtdoctor.BaseEntity;
import com.zalranex.yhtdoctor.R;
import com.zalranex.yhtdoctor.bean.DoctorServiceEntity;
import com.zalranex.yhtdoctor.bean.Phone400entity;
import com.zalranex.yhtdoctor.utils.SPUtils;
import com.zalranex.yhtdoctor.utils.T;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class DoctorServiceActivity extends BaseActivity {
    /**
     * The adapter is built over this same list. Each successful load clears it and adds the new
     * items, so the adapter's reference stays valid.
     */
    private List<DoctorServiceEntity> ServiceData;
    private ServiceAdapter mAdapter;
    /**
     * Set only by a successful get400PhoneNum response, to the first entry of its data list. It
     * stays null until that happens.
     */
    private String PHONE_NUM;
    private ListView mListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_service);
        initViews();
        getDoctorService();
        get400PhoneNum();
    }

    private void initViews() {
        ServiceData = new ArrayList<DoctorServiceEntity>();
        setBarTitle("医生服务");
        setLeftButtonEnable();
        setRightButtonEnable();
        // The right bar button asks for confirmation before dialling. Cancel just dismisses the
        // dialog.
        setRightButton("联系开通", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialogWrapper.Builder(mContext)
                        .setTitle("提示")
                        .setMessage("是否拨打客服联系开通")
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // ACTION_CALL places the call directly instead of opening the
                                // dialer, so it needs the CALL_PHONE permission.
                                Intent intent = new Intent(Intent.ACTION_CALL);
                                //指定待拨打的电话号码
                                Uri data = Uri.parse("tel:" + PHONE_NUM);
                                intent.setData(data);
                                // The call starts and the dialog closes only when CALL_PHONE is
                                // already granted. Otherwise nothing happens, and the dialog stays
                                // open.
                                if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                                    startActivity(intent);
                                    dialog.dismiss();
                                }
                            }
                        })
                        .show();

            }
        });

        // findViewById works here only because setContentView has already run in onCreate.
        mListView = (ListView) findViewById(R.id.listview);
        mAdapter = new ServiceAdapter(mContext,ServiceData);
        mListView.setAdapter(mAdapter);
    }

    private void getDoctorService() {
        RequestParams params = new RequestParams("https://www.doctor-service.example/index.php?s=/Home/DoctorApi/doctor_service");
        params.addBodyParameter("uid", SPUtils.get(mContext, "uid","").toString());
        x.http().post(params,new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // fastjson parses the response in two steps. First it reads the envelope, with the
                // error code and data as a string. Then parseArray turns that data string into
                // DoctorServiceEntity objects.
                BaseEntity baseEntity = JSON.parseObject(result,BaseEntity.class);
                if(baseEntity.getError() == 0){
                    if(ServiceData!=null)
                        ServiceData.clear();
                    // The list is cleared first, so a reload replaces the old items instead of
                    // duplicating them.
                    ServiceData.addAll(JSON.parseArray(baseEntity.getData(),DoctorServiceEntity.class));
                    mAdapter.notifyDataSetChanged();
                }else if(baseEntity.getError() == 1){

                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                T.showShort(mContext, "网络较差，请稍候重试");
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Each request's onFinished calls stopLoading, after success, error or cancel.
                stopLoading();
            }
        });
    }

    private void get400PhoneNum() {
        RequestParams params = new RequestParams("https://www.doctor-service.example/index.php?s=/Home/Api/kehu_400_phone");
        params.addBodyParameter("uid", SPUtils.get(mContext, "uid","").toString());
        x.http().post(params,new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Gson gson = new Gson();
                Phone400entity phone400entity = gson.fromJson(result,Phone400entity.class);
                if(phone400entity.getError() == 0){
                    // Only the first element of the returned list is used as the phone number.
                    PHONE_NUM = phone400entity.getData().get(0);
                }else if(phone400entity.getError()==1){

                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A failed phone request leaves PHONE_NUM as it was and shows the shared network
                // toast.
                T.showShort(mContext, "网络较差，请稍候重试");
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                stopLoading();
            }
        });
    }
}
