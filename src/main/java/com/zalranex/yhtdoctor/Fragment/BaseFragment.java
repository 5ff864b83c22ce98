package com.zalranex.yhtdoctor.Fragment;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * A ViewPager page that loads its data only when it is shown: lazyLoad() runs when the page becomes
 * visible (setUserVisibleHint(true)) once its views exist, i.e. after the subclass's onActivityCreated.
 */
public abstract class BaseFragment extends Fragment {
    private boolean prepared;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && prepared) {
            lazyLoad();
        }
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        prepared = true;
        if (getUserVisibleHint()) {
            lazyLoad();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        prepared = false;
    }

    protected abstract void lazyLoad();
}
