/*
 * Hosts a single Fragment_healthy in the container R.id.fl without a title bar, and forwards the
 * "id" intent extra to it as the fragment's "id" argument.
 */
package com.zalranex.yhtdoctor.activity;

import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.util.Log;
import android.view.Window;

import com.zalranex.yhtdoctor.R;

public class HealthListActivity extends FragmentActivity {

    /**
     * Set in onCreate so other code can reach the current instance, for example to call finish1;
     * it is never cleared here and keeps the last created instance.
     */
    public static HealthListActivity sHealthListActivity;
    private String id;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_health_list);
        sHealthListActivity = this;
        initData();
        init();

    }

    private void initData() {
        id = getIntent().getStringExtra("id");
        Log.i("TAG_Data2","   "+ id);
    }

    private void init() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        Fragment_healthy fragmenthealthy = new Fragment_healthy();
        fragmenthealthy.setArguments(bundle);
        // The fragment is tagged with its class name, so it can be found again with
        // findFragmentByTag.
        fragmentTransaction.add(R.id.fl, fragmenthealthy, fragmenthealthy.getClass().getName()).commit();
    }

    public void finish1() {
        this.finish();
    }
}
