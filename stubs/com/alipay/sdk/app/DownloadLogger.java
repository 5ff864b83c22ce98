// Stand-in for Alipay SDK's download logger of the H5 page: records a download the page asks for.
package com.alipay.sdk.app;

import android.app.Activity;
import android.webkit.DownloadListener;

import com.alipay.sdk.app.statistic.StatisticTracker;

public class DownloadLogger implements DownloadListener {
    public DownloadLogger(Activity activity) { }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        StatisticTracker.track("biz", "H5Download", url);
    }
}
