/*
 * Hosts the app's main screen: four bottom tabs, each backed by one fragment in a single
 * container, switched by hiding and showing rather than replacing. onCreate reads the stored
 * service-user flag, requests storage permissions, starts an async request for a RongIM token,
 * builds the tabs and their fragments, reuses any fragments the FragmentManager restored, then
 * shows tab 0. When the token request succeeds, connect() opens the RongIM connection and sets the
 * current user's name and avatar. initTabs must run before the restore loop and switchTab, and
 * mFragmentManager must be set before switchTab, because both read these fields.
 */
package com.zalranex.yhtdoctor;

import android.Manifest;
import android.net.Uri;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.zalranex.yhtdoctor.Fragment.ManageFragment;
import com.zalranex.yhtdoctor.Fragment.OrderFragment;
import com.zalranex.yhtdoctor.Fragment.OrderFragment2;
import com.zalranex.yhtdoctor.Fragment.PeopleFragment;
import com.zalranex.yhtdoctor.Fragment.SettingFragment;
import com.zalranex.yhtdoctor.bean.GetTokenEntity;
import com.zalranex.yhtdoctor.utils.SPUtils;
import com.zalranex.yhtdoctor.utils.T;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * app主体界面
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {
    //底部选项卡切换方法
    private ImageView mHomePic, mHealthyPic, mLinePic, mMinePic;
    private TextView mHomeTv, mHealthyTv, mLineTv, mMineTv;
    private ImageView[] mImagePics;
    private LinearLayout[] mLayout;
    private int[] pic_off;
    private int[] pic_on;
    //Fragment处理相关
    private Fragment mCurFragment;
    /**
     * Tracks fragments by tag, and each tag is the fragment's class name, so every tab needs a
     * distinct fragment class.
     */
    private FragmentManager mFragmentManager;
    /**
     * The order of these ids fixes the tab index: 0 home, 1 healthy, 2 line, 3 mine, matching the
     * fragments list and the branches in switchTab.
     */
    private int[] mLayoutIds;
    /**
     * Holds one fragment per tab, indexed 0 to 3 in the same order as mLayoutIds.
     */
    private List<Fragment> fragments;
    private CheckedTextView[] mCheckTvs;
    /**
     * Read once in onCreate; initTabs compares it with "2", "3" and "4" to choose the order
     * fragment for tab 0.
     */
    private String is_serviceuser;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // A missing key gives the default "", which matches none of the compared values, so
        // OrderFragment is used.
        is_serviceuser = SPUtils.get(this, "is_serviceuser", "").toString();
        getPermission();
        getToken();
        initTabs();
        mFragmentManager = getSupportFragmentManager();
        //重建时沿用已恢复的fragment
        for (int i = 0; i < fragments.size(); i++) {
            // After the activity is recreated, the FragmentManager has already re-added the old
            // fragments under their class-name tags. Swapping them into the list keeps switchTab
            // from adding a second instance. The visible one becomes mCurFragment so switchTab can
            // hide it.
            Fragment restored = mFragmentManager.findFragmentByTag(fragments.get(i).getClass().getName());
            if (restored != null) {
                fragments.set(i, restored);
                if (!restored.isHidden()) mCurFragment = restored;
            }
        }
        // Always opens on tab 0, even after a restore in which another tab was showing.
        switchTab(0);

    }

    /**
     * Receives the results forwarded from onRequestPermissionsResult; request code 100 matches the
     * one used in getPermission.
     */
    private PermissionListener permissionlistener = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, List<String> grantPermissions) {
            // 权限申请成功回调。

            // 这里的requestCode就是申请时设置的requestCode。
            if (requestCode == 100) {
                Toast.makeText(getApplicationContext(), "权限申请成功", Toast.LENGTH_SHORT).show();
            }
        }

        // A settings dialog appears only when a denied permission was permanently refused; any
        // other denial passes silently.
        @Override
        public void onFailed(int requestCode, List<String> deniedPermissions) {
            // 权限申请失败回调。
            if (AndPermission.hasAlwaysDeniedPermission(MainActivity.this, deniedPermissions)) {
                // 用默认的设置对话框提示用户手动授权。
                AndPermission.defaultSettingDialog(MainActivity.this, 100).setTitle("权限申请失败")
                        .setMessage("我们需要的一些权限被您拒绝或者系统发生错误申请失败，请您到设置页面手动授权，否则功能无法正常使用！").setPositiveButton("好，去设置")
                        .show();
            }
        }
    };

    public void getPermission() {
        // Requests both storage permissions under request code 100; the outcome arrives in
        // onRequestPermissionsResult.
        AndPermission.with(this).requestCode(100).permission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest
                .permission.READ_EXTERNAL_STORAGE).send();
    }

    //Activity中重写 onRequestPermissionsResult
    @Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // AndPermission turns the raw grant arrays into a call to onSucceed or onFailed on
        // permissionlistener.
        AndPermission.onRequestPermissionsResult(requestCode, permissions, grantResults, permissionlistener);
    }

    //获取融云token
    private void getToken() {
        // Sends the stored phone as userId and the stored uid, plus a fixed display name and an
        // empty portrait, as form fields.
        RequestParams params = new RequestParams("https://www.host.example/index.php?s=/Home/Api/get_rongyun_token");
        params.addBodyParameter("userId", SPUtils.get(this, "phone", "").toString());
        params.addBodyParameter("uid", SPUtils.get(this, "uid", "").toString());
        params.addBodyParameter("userName", "医生");
        params.addBodyParameter("portraitUri", "");

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.d("TAG获取token", "onSuccess");
                GetTokenEntity getTokenEntity = JSON.parseObject(result, GetTokenEntity.class);
                // Only error 0 leads to a connection, and error 1 shows the server's message; any
                // other error value is ignored.
                if (getTokenEntity.getError() == 0) {
                    //设置接收消息的监听器
                    RongIM.setOnReceiveMessageListener(new MyReceiveMessageListener());
                    connect(getTokenEntity.getData().getToken());
                } else if (getTokenEntity.getError() == 1) {
                    T.showShort(MainActivity.this, getTokenEntity.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A network failure only shows a toast; there is no retry, so the chat stays
                // disconnected until the activity is created again.
                T.showShort(MainActivity.this, "网络较差，请稍候重试");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    private void initTabs() {
        mHomePic = (ImageView) findViewById(R.id.tab_home_pic);
        mHealthyPic = (ImageView) findViewById(R.id.tab_healthy_pic);
        mLinePic = (ImageView) findViewById(R.id.tab_line_pic);
        mMinePic = (ImageView) findViewById(R.id.tab_mine_pic);
        mHomeTv = (TextView) findViewById(R.id.tab_home_text);
        mHealthyTv = (TextView) findViewById(R.id.tab_healthy_text);
        mLineTv = (TextView) findViewById(R.id.tab_line_text);
        mMineTv = (TextView) findViewById(R.id.tab_mine_text);

        mLayoutIds = new int[]{R.id.tab_home, R.id.tab_healthy, R.id.tab_line, R.id.tab_mine};
        mLayout = new LinearLayout[mLayoutIds.length];
        for (int i = 0; i < mLayout.length; i++) {
            mLayout[i] = (LinearLayout) findViewById(mLayoutIds[i]);
            // All four tab layouts share this activity as their click handler; onClick maps the
            // clicked view back to its index.
            mLayout[i].setOnClickListener(this);
        }

        fragments = new ArrayList<>();
        Log.i("========", is_serviceuser);
        // Stored values "2", "3" or "4" give OrderFragment2 for tab 0; anything else gives
        // OrderFragment.
        fragments.add(is_serviceuser.equals("2") || is_serviceuser.equals("3") || is_serviceuser.equals("4") ? new OrderFragment2() : new OrderFragment());
        fragments.add(new PeopleFragment());
        fragments.add(new ManageFragment());
        fragments.add(new SettingFragment());

    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < mLayout.length; i++) {
            // Compares by identity, so only the four registered layouts switch tabs; other views
            // fall through without effect.
            if (mLayout[i] == v) {
                switchTab(i);
                break;
            }
        }
    }

    /**
     * 切换条目 0,1, 2 3
     *
     * @param tabPos
     */
    private void switchTab(int tabPos) {
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        // On the first call nothing is shown yet, so the chosen fragment is added without hiding
        // anything.
        if (mCurFragment == null) {
            //1. 如果当前fragment为空,表示该Fragment还没有添加到事务中
            Fragment fragment = fragments.get(tabPos);
            //2. 直接将当前的fragment添加到事务中,并且用一个变量记录下来
            transaction.add(R.id.container, fragment, fragment.getClass().getName());
            mCurFragment = fragment;
        } else {
            //3.如果当前fragment不为空,首先根据tabPos获得将要显示的Fragment
            Fragment fragment = fragments.get(tabPos);
            //4.判断将要显示的Fragment是否已经添加到FragmentMannger中
            if (mFragmentManager.findFragmentByTag(fragment.getClass().getName()) == null) {
                //5.1 如果没有就加入事务中,并且隐藏当前Fragment
                transaction.add(R.id.container, fragment, fragment.getClass().getName());
                transaction.hide(mCurFragment);
                mCurFragment = fragment;
            } else {
                //5.2 如果已经添加 那么就hide当前的fragment, show添加的
                transaction.hide(mCurFragment);
                transaction.show(fragment);
                mCurFragment = fragment;
            }
        }
        // Each tab switch is one transaction, so the hide and the add or show take effect
        // together.
        transaction.commit(); //6. 提交事务

        // Each of the four blocks sets its tab to the active colour and "on" icon when it matches
        // tabPos, and to grey and the "off" icon otherwise. For a tabPos of 0 to 3, exactly one
        // tab is highlighted.
        if (tabPos == 0) {
            mHomeTv.setTextColor(0xff009fd2);
            mHomePic.setImageResource(R.mipmap.ic_bottom_order_on);
        } else {
            mHomeTv.setTextColor(0xffc0c0c0);
            mHomePic.setImageResource(R.mipmap.ic_bottom_order_off);
        }
        if (tabPos == 1) {
            mHealthyTv.setTextColor(0xff009fd2);
            mHealthyPic.setImageResource(R.mipmap.ic_bottom_people_on);
        } else {
            mHealthyTv.setTextColor(0xffc0c0c0);
            mHealthyPic.setImageResource(R.mipmap.ic_bottom_people_off);
        }
        if (tabPos == 2) {
            mLineTv.setTextColor(0xff009fd2);
            mLinePic.setImageResource(R.mipmap.ic_bottom_manager_on);
        } else {
            mLineTv.setTextColor(0xffc0c0c0);
            mLinePic.setImageResource(R.mipmap.ic_bottom_manager_off);
        }
        if (tabPos == 3) {
            mMineTv.setTextColor(0xff009fd2);
            mMinePic.setImageResource(R.mipmap.ic_bottom_setting_on);
        } else {
            mMineTv.setTextColor(0xffc0c0c0);
            mMinePic.setImageResource(R.mipmap.ic_bottom_setting_off);
        }
    }


    /**
     * 连接融云服务器
     */
    private void connect(String token) {
        // Connects only when the current process name equals the package name, that is, in the
        // main process; in any other process the token is dropped.
        if (getApplicationInfo().packageName.equals(YHTApplication.getCurProcessName(getApplicationContext()))) {
            RongIM.connect(token, new RongIMClient.ConnectCallback() {
                @Override
                public void onTokenIncorrect() {
                    // Only logged; nothing requests a new token here.
                    Log.d("LoginActivity", "--onTokenIncorrect");
                }

                @Override
                public void onSuccess(String s) {
                    Log.d("LoginActivity", "--onSuccess" + s);
                    //填入用户名以及用户头像
                    if (RongIM.getInstance() != null) {
                        // Builds the user info from the user id returned by the connection, the
                        // stored name, and the stored face path appended to the server base
                        // address.
                        RongIM.getInstance().setCurrentUserInfo(new UserInfo(s, SPUtils.get(MainActivity.this, "name", "")
                                .toString(), Uri.parse("https://www.host.example/" + SPUtils.get(MainActivity.this, "face", "")
                                .toString())));
                    }
                    //设置自己会话信息是否提供
                    RongIM.getInstance().setMessageAttachedUserInfo(true);

                    T.showShort(MainActivity.this, "融云链接成功" + s);
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                    // Connection errors are only logged and never shown to the user.
                    Log.d("LoginActivity", "--onError" + errorCode);
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // Runs on every destroy, including recreation on a configuration change, after which
        // onCreate fetches a new token and connects again.
        super.onDestroy();
        //退出时断开融云连接
        RongIM.getInstance().disconnect();
    }

    private class MyReceiveMessageListener implements RongIMClient.OnReceiveMessageListener {
        /**
         * 收到消息的处理。
         *
         * @param message 收到的消息实体。
         * @param left    剩余未拉取消息数目。
         * @return 收到消息是否处理完成，true 表示自己处理铃声和后台通知，false 走融云默认处理方式。
         */
        @Override
        public boolean onReceived(Message message, int left) {
            // Does nothing with the message itself; returning false leaves ringtone and
            // notification handling to RongIM.
            return false;
        }
    }

}
