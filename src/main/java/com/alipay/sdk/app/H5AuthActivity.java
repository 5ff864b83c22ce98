/*
 * Runs an in-app web authorization page. onCreate reads a "url" extra, rejects it unless
 * SdkUtil.isUrlValid passes, then builds a full-screen WebView and loads it. AuthWebViewClient
 * intercepts every navigation: it hands app-launch schemes to an installed client, turns quit URLs
 * into an entry in ResultStore.result, and loads anything else itself. The activity shares its
 * loading dialog, failure flag and main-thread handler with that client, which shows the dialog
 * and arms a 30-second timeout on each page start and clears both when the page finishes. finish()
 * wakes a thread waiting on AuthTask.lock so it can read the stored result.
 */
package com.alipay.sdk.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.alipay.sdk.app.statistic.StatisticTracker;
import com.alipay.sdk.util.SdkUtil;
import com.alipay.sdk.widget.LoadingDialog;

import java.lang.reflect.Method;
import java.net.URLDecoder;

@SuppressLint({"DefaultLocale"})
public class H5AuthActivity
        extends Activity
{
    // Created in onCreate only after the URL passes validation, and set to null in onDestroy; the
    // early-finish paths in onCreate leave it null.
    private WebView webView;
    // Bound to the main looper, so the timeout runnable posted by the web client runs on the UI
    // thread.
    private Handler handler;
    // A single shared instance, so removeCallbacks in onPageFinished cancels every pending post
    // made by earlier onPageStarted calls.
    private Runnable timeoutRunnable = new TimeoutRunnable(this);
    
    // Set by any page load error and never cleared. After one failure, a back press with history
    // reports a network error and closes instead of going back.
    private boolean loadFailed;
    LoadingDialog loadingDialog;
    boolean ignoreSslError;
    
    @Override
    @SuppressLint({"SetJavaScriptEnabled"})
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        String url;
        try
        {
            // Missing extras or any failure reading the intent ends the activity at once. No
            // result is stored on these paths, but finish() still notifies the waiting task.
            Bundle extras = getIntent().getExtras();
            if (extras != null)
            {
                url = extras.getString("url");
            }
            else
            {
                finish();
                return;
            }
        }
        catch (Exception e)
        {
            finish();
            return;
        }
        if (!SdkUtil.isUrlValid(url))
        {
            finish();
            return;
        }
        // Requested before any content view is set, as the framework requires for window features.
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        this.handler = new Handler(getMainLooper());
        
        LinearLayout layout = new LinearLayout(getApplicationContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        layout.setOrientation(LinearLayout.VERTICAL);
        
        setContentView(layout, params);
        this.webView = new WebView(getApplicationContext());
        // Weight 1 lets the WebView fill the vertical layout; the same params object was already
        // used for the root layout.
        params.weight = 1.0F;
        this.webView.setVisibility(View.VISIBLE);
        layout.addView(this.webView, params);
        WebSettings settings = this.webView.getSettings();
        settings.setUserAgentString(settings.getUserAgentString() + SdkUtil.getUserAgentSuffix(getApplicationContext()));
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setSupportMultipleWindows(true);
        settings.setJavaScriptEnabled(true);
        settings.setSavePassword(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Raises the minimum font by 8 over the WebView's current value rather than setting a
        // fixed size.
        settings.setMinimumFontSize(settings.getMinimumFontSize() + 8);
        settings.setAllowFileAccess(false);
        settings.setTextSize(WebSettings.TextSize.NORMAL);
        
        this.webView.setVerticalScrollbarOverlay(true);
        
        this.webView.setWebViewClient(new AuthWebViewClient());
        
        this.webView.setDownloadListener(new DownloadHandler(this));
        
        this.webView.loadUrl(url);
        
        this.webView.setDownloadListener(new DownloadLogger(this));
        // setDomStorageEnabled is reached through reflection. getMethod throws rather than
        // returning null when the method is absent, and any such failure is ignored, so the page
        // still loads without DOM storage.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1) {
            try
            {
                Method method = this.webView.getSettings().getClass().getMethod("setDomStorageEnabled", boolean.class);
                if (method != null) {
                    method.invoke(this.webView.getSettings(), true);
                }
            }
            catch (Exception e) {}
        }
        // Removes the named JavaScript bridges that the platform WebView can register on its own.
        // A Throwable here falls through to the reflective attempt below.
        try
        {
            this.webView.removeJavascriptInterface("searchBoxJavaBridge_");
            this.webView.removeJavascriptInterface("accessibility");
            this.webView.removeJavascriptInterface("accessibilityTraversal");
        }
        catch (Throwable e)
        {
            // fall back to reflection when the direct call is not available
            try
            {
                Method method = this.webView.getClass().getMethod("removeJavascriptInterface");
                if (method != null)
                {
                    method.invoke(this.webView, "searchBoxJavaBridge_");
                    method.invoke(this.webView, "accessibility");
                    method.invoke(this.webView, "accessibilityTraversal");
                }
            }
            catch (Throwable th) {}
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            // Cached pages are preferred on API 19 and above.
            this.webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
    }
    
    @Override
    public void onBackPressed()
    {
        // With history, a recorded load error stores NETWORK_ERROR with an empty memo and closes;
        // otherwise the page steps back. With no history, the back press counts as a user cancel.
        if (this.webView.canGoBack())
        {
            if (this.loadFailed)
            {
                ResultStatus status = ResultStatus.NETWORK_ERROR;
                ResultStore.result = ResultStore.build(status.getCode(), status.getMessage(), "");
                finish();
                
            }
            else
            {
                this.webView.goBack();
            }
        }
        else
        {
            ResultStore.result = ResultStore.cancelled();
            finish();
        }
    }
    
    @Override
    public void finish()
    {
        // notify must be called while holding the lock's monitor, hence the synchronized block. It
        // wakes one waiting thread and runs before super.finish().
        synchronized (AuthTask.lock)
        {
            try
            {
                AuthTask.lock.notify();
            }
            catch (Exception ignored) {}
        }
        super.finish();
    }
    
    final class AuthWebViewClient
            extends WebViewClient
    {
        private AuthWebViewClient() {}
        
        @Override
        public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
        {
            // Marks the session failed for onBackPressed; the page itself gets the default error
            // handling.
            H5AuthActivity.this.loadFailed = true;
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
        
        @Override
        public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
        {
            // Records the certificate error; the default WebViewClient handling then cancels the
            // load rather than proceeding.
            StatisticTracker.track("net", "SSLAUTHError", "证书错误");
            H5AuthActivity.this.ignoreSslError = false;
            super.onReceivedSslError(view, handler, error);
        }
        
        /**
         * Every path returns true, so the WebView never navigates by itself; ordinary URLs are
         * loaded explicitly in the last branch.
         */
        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            
            // An empty URL is swallowed with no navigation.
            if (TextUtils.isEmpty(url)) {
                return true;
            }
            // Both prefixes are compared in lower case, so any capitalisation matches. If the
            // client app is not installed, nothing happens and the navigation is dropped.
            if ((url.toLowerCase().startsWith("alipays://platformapi/startApp?".toLowerCase())) ||
                    (url.toLowerCase().startsWith("intent://platformapi/startapp?".toLowerCase()))) {
                try
                {
                    SdkUtil.AppInfo info = SdkUtil.getAppInfo(H5AuthActivity.this, "com.eg.android.AlipayGphone");
                    if (info != null)
                    {
                        // hand the url to the installed client unless its signature hash is known and differs
                        String hash = SdkUtil.hash(info.signature);
                        if ((hash != null) &&
                                (!TextUtils.equals(hash, "b6cbad6cbd5ed0d209afc69ad3b7a617efaae9b3c47eabe0be42d924936fa78c8001b1fd74b079e5ff9690061dacfa4768e981a526b9ca77156ca36251cf2f906d105481374998a7e6e6e18f75ca98b8ed2eaf86ff402c874cca0a263053f22237858206867d210020daa38c48b20cc9dfd82b44a51aeb5db459b22794e2d649")))
                        {
                            StatisticTracker.track("biz", "ClientSignError", hash);
                        }
                        else
                        {
                            String scheme = url;
                            if (url.startsWith("intent://platformapi/startapp")) {
                                scheme = url.replaceFirst("intent://platformapi/startapp\\?", "alipays://platformapi/startApp?");
                            }
                            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(scheme));
                            H5AuthActivity.this.startActivity(intent);
                        }
                    }
                }
                catch (Throwable ignored) {}
            } else if ((TextUtils.equals(url, "sdklite://h5quit")) || (TextUtils.equals(url, "http://m.alipay.com/?action=h5quit"))) {
                ResultStore.result = ResultStore.cancelled();
                H5AuthActivity.this.finish();
            } else if (url.startsWith("sdklite://h5quit?result=")) {
                try
                {
                    
                    String resultCodeStr = url.substring(url.indexOf("sdklite://h5quit?result=") + 24);
                    int endCode = Integer.parseInt(resultCodeStr.substring(resultCodeStr.lastIndexOf("&end_code=") + 10));
                    if (endCode == ResultStatus.SUCCEEDED.getCode())
                    {
                        
                        // On success the whole URL is percent-decoded first, using the platform
                        // default charset in this single-argument form. The text between the
                        // prefix and the last "&end_code=" then becomes the result, so in the
                        // example above the result is "abc".
                        String resultString = URLDecoder.decode(url);
                        resultString = resultString.substring(resultString.indexOf("sdklite://h5quit?result=") + 24, resultString.lastIndexOf("&end_code="));
                        
                        // fromCode receives the same code that just matched SUCCEEDED, so the
                        // stored status is the success one.
                        ResultStatus finalStatus = ResultStatus.fromCode(endCode);
                        ResultStore.result = ResultStore.build(finalStatus.getCode(), finalStatus.getMessage(), resultString);
                    }
                    else
                    {
                        // Any non-success end code is collapsed to FAILED with an empty memo; the
                        // original code is not kept.
                        ResultStatus status = ResultStatus.FAILED;
                        ResultStore.result = ResultStore.build(status.getCode(), status.getMessage(), "");
                    }
                } catch (Exception e) {
                    ResultStore.result = ResultStore.buildError();
                }
                // Posted for every result-bearing quit URL, including the failure and parse-error
                // paths above.
                H5AuthActivity.this.runOnUiThread(new UiResultRunnable(H5AuthActivity.this));
            } else {
                // Ordinary links load inside this WebView, which fires onPageStarted again.
                view.loadUrl(url);
            }
            
            return true;
        }
        
        @Override
        public final void onPageStarted(WebView wv, String url, Bitmap icon)
        {
            // Each page start shows the dialog and posts another 30000 ms timeout. Redirects
            // therefore post several copies, all removed together when a page finishes.
            H5AuthActivity.this.showLoading();
            H5AuthActivity.this.handler.postDelayed(H5AuthActivity.this.timeoutRunnable, 30000L);
            super.onPageStarted(wv, url, icon);
        }
        
        @Override
        public final void onPageFinished(WebView wv, String url)
        {
            
            H5AuthActivity.this.hideLoading();
            H5AuthActivity.this.handler.removeCallbacks(H5AuthActivity.this.timeoutRunnable);
        }
    }
    
    // Static form of the notify done in finish(), synchronizing on the same lock as notify
    // requires.
    private static void notifyAuthTask()
    {
        synchronized (AuthTask.lock)
        {
            try
            {
                AuthTask.lock.notify();
            }
            catch (Exception ignored) {}
        }
    }
    
    private void showLoading()
    {
        // Created lazily and reused while it exists. If show() throws, the reference is dropped so
        // the next call builds a new dialog.
        if (this.loadingDialog == null) {
            this.loadingDialog = new LoadingDialog(this, "正在加载");
        }
        try
        {
            this.loadingDialog.show();
        }
        catch (Exception e)
        {
            this.loadingDialog = null;
        }
    }
    
    private void hideLoading()
    {
        // The reference is cleared even when nothing was showing, so each later page start builds
        // a fresh dialog.
        if (this.loadingDialog != null) {
            this.loadingDialog.dismiss();
        }
        this.loadingDialog = null;
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }
    
    @Override
    protected void onDestroy()
    {
        // removeAllViews runs before destroy. Failures from destroy are swallowed, so teardown
        // always reaches clearing the field.
        super.onDestroy();
        if (this.webView != null)
        {
            this.webView.removeAllViews();
            try
            {
                this.webView.destroy();
            }
            catch (Throwable th) {}
            this.webView = null;
        }
    }
}
