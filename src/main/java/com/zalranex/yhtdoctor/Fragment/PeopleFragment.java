/*
 * Hosts two child tabs, ZiXunFragment and DuiXiangFragment, in R.id.container1 and switches
 * between them by hiding and showing rather than replacing, so each tab keeps its state. The
 * layout and the two tab labels are bound through the ContentView and ViewInject annotations when
 * onCreateView runs. onActivityCreated fills the fragment list and the manager before the first
 * switchTab, which needs both. On resume it checks for new messages and shows or hides a red
 * marker.
 */
package com.zalranex.yhtdoctor.Fragment;

import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.zalranex.yhtdoctor.BaseEntity;
import com.zalranex.yhtdoctor.R;
import com.zalranex.yhtdoctor.activity.MessageActivity;
import com.zalranex.yhtdoctor.utils.SPUtils;
import com.zalranex.yhtdoctor.utils.T;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_tab_poeple)
public class PeopleFragment extends Fragment implements View.OnClickListener{
    @ViewInject(R.id.zixun)
    private TextView mZixun;
    @ViewInject(R.id.duixiang)
    private TextView mDuixiang;
    /**
     * Index 0 is ZiXunFragment and index 1 is DuiXiangFragment; switchTab and onClick depend on
     * this order.
     */
    private List<Fragment> fragments =new ArrayList<>();
    /**
     * The child currently shown; it stays null until switchTab adds the first one or a restored
     * visible child is found.
     */
    private Fragment mCurFragment;
    private FragmentManager mFragmentManager;
    private ImageButton mMessageBtn;
    private View mRed;

    @Nullable
    @Override
    public View onCreateView( LayoutInflater inflater, @Nullable ViewGroup container,  @Nullable Bundle savedInstanceState) {
        return x.view().inject(this,inflater,container);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        fragments.add(new ZiXunFragment());
        fragments.add(new DuiXiangFragment());
        mZixun.setOnClickListener(this);
        mDuixiang.setOnClickListener(this);
        // Children are added to the activity's manager under their class name as tag, which is how
        // they are found again.
        mFragmentManager = getActivity().getSupportFragmentManager();
        //重建时沿用已恢复的fragment
        for (int i = 0; i < fragments.size(); i++) {
            // After the activity is recreated, the manager already holds the old children under
            // these tags; reusing them avoids stacking new copies on top, and the one not hidden
            // becomes current.
            Fragment restored = mFragmentManager.findFragmentByTag(fragments.get(i).getClass().getName());
            if (restored != null) {
                fragments.set(i, restored);
                if (!restored.isHidden()) mCurFragment = restored;
            }
        }
        mMessageBtn = (ImageButton) getView().findViewById(R.id.message_btn);
        mRed = getView().findViewById(R.id.red);
        mMessageBtn.setOnClickListener(this);
        // Example: on first launch mCurFragment is null, so tab 0 is added; after a restore it is
        // set, so tab 0 goes through the hide/show branch.
        switchTab(0);
    }

    //切换显示的Fragment
    private void switchTab(int tabPos) {
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        // Nothing is shown yet, so the first tab is only added and nothing needs hiding.
        if(mCurFragment == null) {
            Fragment fragment = fragments.get(tabPos);
            transaction.add(R.id.container1, fragment, fragment.getClass().getName());
            mCurFragment = fragment;
        } else {
            Fragment fragment = fragments.get(tabPos);
            // The tag lookup tells whether this tab was added before; tapping the tab already
            // shown hides and shows the same fragment in one transaction, which leaves it visible.
            if (mFragmentManager.findFragmentByTag(fragment.getClass().getName()) == null) {
                transaction.add(R.id.container1, fragment, fragment.getClass().getName());
                transaction.hide(mCurFragment);
                mCurFragment = fragment;
            } else {
                transaction.hide(mCurFragment);
                transaction.show(fragment);
                mCurFragment = fragment;
            }
        }
        // commit() runs the add, hide and show later on the main thread, not immediately.
        transaction.commit();
    }

    @Override
    public void onClick(View v) {
        // Each tab click also sets the selected label to darkBlue and the other to black.
        switch (v.getId()){
            case R.id.duixiang:
                switchTab(1);
                mDuixiang.setTextColor(getResources().getColor(R.color.darkBlue));
                mZixun.setTextColor(getResources().getColor(R.color.black));
                break;
            case R.id.zixun:
                switchTab(0);
                mZixun.setTextColor(getResources().getColor(R.color.darkBlue));
                mDuixiang.setTextColor(getResources().getColor(R.color.black));
                break;
            case R.id.message_btn:
                startActivity(new Intent(getActivity(), MessageActivity.class));
                break;
        }

    }

    @Override
    public void onResume() {
        getNews();
        super.onResume();
    }
    private void getNews() {
        RequestParams params = new RequestParams("https://www.server.example/index.php?s=/Home/Api/is_new_news");
        // The uid is read from SPUtils at each call, so no field has to be set beforehand.
        params.addBodyParameter("uid", SPUtils.get(getActivity(), "uid", "").toString());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                BaseEntity baseEntity = JSON.parseObject(result, BaseEntity.class);
                if (baseEntity.getError() == 0) {
                    // As in OrderFragment2, "2" shows the dot, "0" hides it, and non-numeric data
                    // makes parseInt throw.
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
}
