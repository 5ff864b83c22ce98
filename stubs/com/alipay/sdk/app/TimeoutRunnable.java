// Stand-in for Alipay SDK's page-load timeout task: when a page has not finished loading in time, the loading
// dialog of H5AuthActivity is dismissed.
package com.alipay.sdk.app;

public class TimeoutRunnable implements Runnable {
    private final H5AuthActivity activity;

    public TimeoutRunnable(H5AuthActivity activity) { this.activity = activity; }

    @Override
    public void run() {
        if (activity.loadingDialog != null) activity.loadingDialog.dismiss();
    }
}
