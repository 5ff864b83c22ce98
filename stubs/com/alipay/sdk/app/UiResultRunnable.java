// Stand-in for Alipay SDK's UI task run once H5AuthActivity has stored its result: finishes the activity, which
// releases the caller waiting on AuthTask.lock.
package com.alipay.sdk.app;

import android.app.Activity;

public class UiResultRunnable implements Runnable {
    private final Activity activity;

    public UiResultRunnable(Activity activity) { this.activity = activity; }

    @Override
    public void run() { activity.finish(); }
}
