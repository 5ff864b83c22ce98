// Stand-in for Alipay SDK's statistics tracker (nothing is sent): writes the event to the log.
package com.alipay.sdk.app.statistic;

import android.util.Log;

public class StatisticTracker {
    public static void track(String category, String name, String value) {
        Log.i("StatisticTracker", category + "/" + name + ": " + value);
    }
}
