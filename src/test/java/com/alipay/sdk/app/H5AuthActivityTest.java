/*
 * Checks how the authorization activity ends. It loads the url extra into its WebView, and the
 * page's sdklite quit URLs or a back press store a result string in ResultStore and finish the
 * activity. With page history, a back press navigates in the page instead. Each test opens a fresh
 * activity through open and reaches the WebView client through Robolectric's shadow.
 */
package com.alipay.sdk.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLEncoder;

/** Alipay's H5 authorization page: it loads the url, and the page's result or quit URL ends it with a result. */
@RunWith(RobolectricTestRunner.class)
public class H5AuthActivityTest {
    private static final String URL = "https://auth.example/authorize?app_id=2016";

    private H5AuthActivity open() {
        // ResultStore.result is static and outlives each activity, so it is cleared to keep one
        // test's result from satisfying another.
        ResultStore.result = null;
        H5AuthActivity a = Robolectric.buildActivity(H5AuthActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), H5AuthActivity.class).putExtra("url", URL)).setup().get();
        return a;
    }

    private static WebView webView(H5AuthActivity a) {
        // Assumes the WebView is the first child of the activity layout's root view.
        return (WebView) ((ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
    }

    @Test
    public void resultUrlStoresTheResultAndFinishes() throws Exception {
        H5AuthActivity a = open();
        WebView web = webView(a);
        assertEquals(URL, shadowOf(web).getLastLoadedUrl());
        String result = "success=true&auth_code=A1&result_code=200";
        // Returning true means the activity handles the URL itself instead of letting the WebView
        // load it.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "sdklite://h5quit?result=" + URLEncoder.encode(result, "UTF-8") + "&end_code=9000"));
        // Runs any work queued on the main looper before the stored result is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The stored string wraps the end_code, a success memo and the URL-decoded result, each in
        // braces.
        assertEquals("resultStatus={9000};memo={处理成功};result={" + result + "}", ResultStore.result);
        assertTrue(a.isFinishing());
    }

    @Test
    public void quitUrlAndBackStoreACancel() {
        H5AuthActivity a = open();
        WebView web = webView(a);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "sdklite://h5quit");
        assertEquals(ResultStore.cancelled(), ResultStore.result);
        assertTrue(a.isFinishing());

        H5AuthActivity b = open();
        b.onBackPressed();
        assertEquals(ResultStore.cancelled(), ResultStore.result);
        assertTrue(b.isFinishing());
    }

    @Test
    public void backWithHistoryGoesBackInThePage() {
        H5AuthActivity a = open();
        WebView web = webView(a);
        // Two history entries let the WebView go back once, so a back press steps the page instead
        // of finishing.
        shadowOf(web).pushEntryToHistory(URL);
        shadowOf(web).pushEntryToHistory("https://auth.example/confirm");
        a.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(a.isFinishing());
    }

    @Test
    public void intentStartappLinkOpensTheClientWithOneQuestionMark() {
        PackageInfo client = new PackageInfo();
        client.packageName = "com.eg.android.AlipayGphone";
        // Installing the client package lets the activity hand the link to that client.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(client);
        H5AuthActivity a = open();
        WebView web = webView(a);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "intent://platformapi/startapp?appId=20000067"));
        // The intent scheme becomes the client's own scheme and startapp becomes startApp. The
        // query is kept after a single question mark.
        assertEquals("alipays://platformapi/startApp?appId=20000067",
                shadowOf(a).getNextStartedActivity().getData().toString());
    }
}
