/*
 * Builds the settings tab for a doctor account. It inflates a layout, wires seven clickable rows
 * and switches to one click handler, and fills them first from values stored through SPUtils and
 * then from server responses. Once the host activity exists it reads the ringer mode and requests
 * the service phone number; on each resume it fetches the on-duty status and the profile, and it
 * fetches the profile again whenever the fragment is shown after being hidden. The flags
 * isOpenWork and isOpenShock mirror what each switch currently displays, and onClick reads them to
 * decide which way to toggle.
 */
package com.zalranex.yhtdoctor.Fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.zalranex.yhtdoctor.BaseEntity;
import com.zalranex.yhtdoctor.R;
import com.zalranex.yhtdoctor.activity.PersonSettingActivity;
import com.zalranex.yhtdoctor.activity.login.LoginActivity;
import com.zalranex.yhtdoctor.activity.setting.AddAdviceActivity;
import com.zalranex.yhtdoctor.bean.Phone400entity;
import com.zalranex.yhtdoctor.bean.UserInfoEntity;
import com.zalranex.yhtdoctor.utils.AppUtils;
import com.zalranex.yhtdoctor.utils.DataCleanManager;
import com.zalranex.yhtdoctor.utils.SPUtils;
import com.zalranex.yhtdoctor.utils.T;

import io.rong.imkit.RongContext;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Acts as the click listener for all of its own rows and buttons, dispatching on the view id in
 * onClick.
 */
public class SettingFragment extends Fragment implements View.OnClickListener {
    private RelativeLayout mUserLayout;
    private RelativeLayout mAddAdvice;
    private RelativeLayout mCallServie;
    private RelativeLayout mCleanChcae;
    private ImageButton mWorkStatus;
    private ImageButton mShockMessage;
    private Button mLogout;
    /**
     * True while the work switch shows the open image, which pairs with server status "0". It is
     * set only by the two status callbacks, so a click before the status arrives sends "0".
     */
    private boolean isOpenWork = false;
    /**
     * True while the ringer is in vibrate mode. It starts from the ringer mode in initViews and is
     * then toggled locally in onClick without any server call.
     */
    private boolean isOpenShock = false;
    private ImageView mUserIcon;
    private TextView mUserName;
    private TextView mUserPhone;
    private TextView mVersionCode;
    private TextView mAppCache;
    private TextView mPhoneNum;
    /**
     * Cached in initViews so that getUserInfo can post it without reading preferences again.
     */
    private String uid;
    /**
     * Null until the service number request succeeds; the call dialog builds its tel: URI from it.
     */
    private String phone_num;
    /**
     * Null until the first profile response with error 0; while it is null, tapping the user row
     * does nothing.
     */
    private UserInfoEntity userInfoEntity;

    /**
     * Obtained in initViews and passed to ring and vibrate when the message switch is tapped.
     */
    public AudioManager audioManager;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the root is not attached to the container here.
        return inflater.inflate(R.layout.fragment_tab_setting, null);
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs here rather than in onCreateView because it looks views up through getView(), which
        // returns null until onCreateView has returned.
        initViews();
        // Requested once per activity creation, unlike the work status and profile, which are
        // refreshed on every resume.
        get400PhoneNum();
    }

    private void get400PhoneNum() {
        RequestParams params = new RequestParams("https://www.doctor-app.example/index.php?s=/Home/Api/kehu_400_phone");
        // Posts the stored uid, or an empty string when none has been saved.
        params.addBodyParameter("uid", SPUtils.get(getActivity(), "uid", "").toString());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Gson gson = new Gson();
                Phone400entity phone400entity = gson.fromJson(result, Phone400entity.class);
                // On error 0 the first element of the data list becomes the service number, both
                // shown and used by the call dialog; any other code leaves the label as it was.
                if (phone400entity.getError() == 0) {
                    phone_num = phone400entity.getData().get(0);
                    mPhoneNum.setText(phone_num);
                } else if (phone400entity.getError() == 1) {

                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Any network failure shows a short toast asking the user to retry later.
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
    public void onResume() {
        super.onResume();
        // Refreshing on every resume means edits made in PersonSettingActivity appear when the
        // user comes back.
        getDoctorWork();
        getUserInfo();
    }

    /**
     * Sends "0" to go on duty or "1" to go off, and changes the switch only after the server
     * confirms. Example: isOpenWork false, tap sends "0", reply error 0 shows the open image, sets
     * isOpenWork true and toasts the server's data text. On error 1 the server's message is shown
     * and the switch stays as it was.
     */
    private void setDoctorWork(final String status) {
        RequestParams params = new RequestParams("https://www.doctor-app.example/index.php?s=/Home/DoctorApi/set_doctor_commute");
        params.addBodyParameter("uid", SPUtils.get(getActivity(), "uid", "").toString());
        params.addBodyParameter("status", status);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.d("TAG", "设置医生上班状态"+result);
                BaseEntity baseEntity = JSON.parseObject(result, BaseEntity.class);
                if (baseEntity.getError() == 0){
                    if (status.equals("0")){
                        mWorkStatus.setBackgroundResource(R.mipmap.switch_open);
                        isOpenWork = true;
                    }else if (status.equals("1")){
                        mWorkStatus.setBackgroundResource(R.mipmap.switch_close);
                        isOpenWork = false;
                    }
                    T.showShort(getActivity(), baseEntity.getData());
                }else if (baseEntity.getError() == 1){
                    T.showShort(getActivity(), baseEntity.getData());

                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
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

    /**
     * Reads the current duty status with the same mapping: data "0" shows the open image and "1"
     * the closed one. Any other value, or a nonzero error, leaves the switch and flag unchanged.
     */
    private void getDoctorWork() {
        RequestParams params = new RequestParams("https://www.doctor-app.example/index.php?s=/Home/DoctorApi/get_doctor_commute");
        params.addBodyParameter("uid", SPUtils.get(getActivity(), "uid", "").toString());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.d("TAG", "获取医生上班状态: "+result);
                BaseEntity baseEntity = JSON.parseObject(result, BaseEntity.class);
                if (baseEntity.getError() == 0){
                    if (baseEntity.getData().equals("0")){
                        mWorkStatus.setBackgroundResource(R.mipmap.switch_open);
                        isOpenWork =true;
                    }else if (baseEntity.getData().equals("1")){
                        mWorkStatus.setBackgroundResource(R.mipmap.switch_close);
                        isOpenWork = false;
                    }
                }else if (baseEntity.getError() == 1){

                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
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

    private void initViews() {
//        获取系统服务
        audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        //获得当前铃声模式
        int ringerMode = audioManager.getRingerMode();
        Log.d("TAG_______", "initViews: 当前模式："+ringerMode);

        // Stored name and phone are shown at once, so the header is filled before getUserInfo
        // replaces them with server values.
        String name = SPUtils.get(getActivity(), "name", "").toString();
        String phone = SPUtils.get(getActivity(), "phone", "").toString();
        uid = SPUtils.get(getActivity(),"uid","").toString();

        mUserName = (TextView) getView().findViewById(R.id.user_name);
        mUserPhone = (TextView) getView().findViewById(R.id.user_phone);
        mUserIcon = (ImageView) getView().findViewById(R.id.user_icon);
        mPhoneNum = (TextView) getView().findViewById(R.id.phone_num);
        mUserLayout = (RelativeLayout) getView().findViewById(R.id.user_layout);
        mVersionCode = (TextView) getView().findViewById(R.id.version_code);
        mWorkStatus = (ImageButton) getView().findViewById(R.id.status_switch);
        mShockMessage = (ImageButton) getView().findViewById(R.id.message_switch);
        mAddAdvice = (RelativeLayout) getView().findViewById(R.id.add_advice);
        mCleanChcae = (RelativeLayout) getView().findViewById(R.id.clear_chcae);
        mCallServie = (RelativeLayout) getView().findViewById(R.id.call_service);
        mAppCache = (TextView) getView().findViewById(R.id.cache);
        mLogout = (Button) getView().findViewById(R.id.log_out);

        mUserLayout.setOnClickListener(this);
        mWorkStatus.setOnClickListener(this);
        mShockMessage.setOnClickListener(this);
        mAddAdvice.setOnClickListener(this);
        mCleanChcae.setOnClickListener(this);
        mCallServie.setOnClickListener(this);
        mLogout.setOnClickListener(this);

        // The version name is prefixed with "V", so "1.2.0" is displayed as "V1.2.0".
        mVersionCode.setText("V"+AppUtils.getVersionName(getActivity()));
        // If the cache size cannot be computed, the label keeps its text from the layout.
        try {
            mAppCache.setText(DataCleanManager.getTotalCacheSize(getActivity()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        mUserName.setText(name);
        mUserPhone.setText(phone);
        // Only vibrate and normal modes are mapped; in silent mode neither branch runs, so
        // isOpenShock stays false and the switch keeps its layout image.
        if (ringerMode == AudioManager.RINGER_MODE_VIBRATE){
            mShockMessage.setBackgroundResource(R.mipmap.switch_open);
            isOpenShock = true;
        }else if (ringerMode == AudioManager.RINGER_MODE_NORMAL){
            mShockMessage.setBackgroundResource(R.mipmap.switch_close);
            isOpenShock = false;
        }

    }

    /**
     * Switches to normal ringing and turns vibration off for both ringer and notifications, the
     * reverse of vibrate below.
     */
    private void ring(AudioManager audio){
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        //使铃音无震动
        audio.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER,
                AudioManager.VIBRATE_SETTING_OFF);
        //使通知无震动
        audio.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION,
                AudioManager.VIBRATE_SETTING_OFF);
    }

    /**
     * Puts the ringer in vibrate mode and turns vibration on for ringer and notifications.
     */
    void vibrate(AudioManager audio){
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        //使铃音震动
        audio.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER,
                AudioManager.VIBRATE_SETTING_ON);
        //使通知震动
        audio.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION,
                AudioManager.VIBRATE_SETTING_ON);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.user_layout:
                // The profile screen needs the fetched entity, so the tap is ignored until
                // getUserInfo has succeeded.
                if (userInfoEntity == null) break;
                Intent intent = new Intent(getActivity(), PersonSettingActivity.class);
                intent.putExtra("name",userInfoEntity.getUsername());
                intent.putExtra("face",userInfoEntity.getFace());
                intent.putExtra("birth",userInfoEntity.getBirthday());
                intent.putExtra("sex",userInfoEntity.getSex());
                startActivity(intent);
                break;
            case R.id.status_switch:
                // Requests the opposite of the displayed state; the switch itself flips only in
                // setDoctorWork's success callback.
                if (!isOpenWork)setDoctorWork("0");
                else setDoctorWork("1");
                break;
            case R.id.message_switch:    //消息震动  和铃声
                // Changes the system ringer mode immediately and updates the switch image and flag
                // in the same step.
                if (!isOpenShock){
                    vibrate(audioManager);    //震动
                    mShockMessage.setBackgroundResource(R.mipmap.switch_open);
                    isOpenShock = true;
                }else {
                    ring(audioManager);   //铃声
                    mShockMessage.setBackgroundResource(R.mipmap.switch_close);
                    isOpenShock = false;
                }
                break;
            case R.id.add_advice:
                startActivity(new Intent(getActivity(), AddAdviceActivity.class));
                break;
            case R.id.clear_chcae:
                new AlertDialogWrapper.Builder(getActivity())
                        .setTitle("提示")
                        .setMessage("是否清除缓存")
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // After clearing, the label is set to "0M" directly rather than
                                // measuring the cache again.
                                DataCleanManager.clearAllCache(getActivity());
                                mAppCache.setText("0M");
                                dialog.dismiss();
                            }
                        }).show();
                break;
            case R.id.call_service:
                new AlertDialogWrapper.Builder(getActivity())
                        .setTitle("提示")
                        .setMessage("是否拨打客服电话 ?")
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //用intent启动拨打电话
                                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone_num));
                                startActivity(intent);
                                dialog.dismiss();
                            }
                        }).show();

                break;
            case R.id.log_out:
                // Clears every stored preference, including the uid, and finishes the host
                // activity so the back button cannot return to the logged-in screens.
                SPUtils.clear(getActivity());
                startActivity(new Intent(getActivity(), LoginActivity.class));
                getActivity().finish();
                break;
        }
    }

    private void getUserInfo(){
        RequestParams params = new RequestParams("https://www.doctor-app.example/index.php?s=/Home/DoctorApi/doctor_installed");
        // Uses the uid cached in initViews, so initViews must run before the first onResume fetch.
        params.addBodyParameter("uid", uid);
        x.http().post(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.d("TAG", "onSuccess: " + result);
                        BaseEntity baseEntity = JSON.parseObject(result, BaseEntity.class);
                        if (baseEntity.getError() == 0) {
                            // The data field holds the profile as a JSON string, so it is parsed a
                            // second time into UserInfoEntity.
                            userInfoEntity = JSON.parseObject(baseEntity.getData(),
                                    UserInfoEntity.class);
                            mUserName.setText(userInfoEntity.getUsername());
                            mUserPhone.setText(userInfoEntity.getPhone());
                            // The face value is a relative path appended to the server address;
                            // the app icon shows while it loads and stays if loading fails.
                            Glide.with(getActivity())
                                    .load("https://www.doctor-app.example/" + userInfoEntity.getFace())
                                    .placeholder(R.mipmap.icon)
                                    .into(mUserIcon);
                            SPUtils.put(getActivity(),"face","");
                        }
                        // This runs even when the current reply had a nonzero error, so it
                        // reapplies the last profile that was fetched successfully.
                        if (userInfoEntity != null) {
                            // Updates the IM kit's cached user entry, keyed by the stored phone
                            // number, so chat screens show the new name and portrait.
                            RongContext.getInstance().getUserInfoFromCache(SPUtils.get(getActivity(), "phone", "").toString()).setName(userInfoEntity.getUsername());
                            RongContext.getInstance().getUserInfoFromCache(SPUtils.get(getActivity(), "phone", "").toString()).setPortraitUri(Uri.parse("https://www.doctor-app.example/" + userInfoEntity.getFace()));
                        }
                    }
                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                    }
                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                    }
                    @Override
                    public void onFinished() {
                    }
         });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Show and hide transactions do not trigger onResume, so the profile is fetched here
        // whenever the tab becomes visible again.
        if (!isHidden()){
            getUserInfo();
        }

    }

}
