/*
 * Checks that WeChat's refresh broadcast appends exactly one id, WeConstants.APP_ID, to
 * WXAPIFactory's registered list.
 */
package com.zalranex.yhtdoctor.wxapi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** WeChat's refresh broadcast reaches the manifest receiver, which registers the app id. */
@RunWith(RobolectricTestRunner.class)
public class AppRegisterTest {

    @Test
    public void refreshBroadcastRegistersTheAppId() {
        // Counting first makes the check relative, so ids already registered do not matter; the
        // new id is expected at index before.
        int before = WXAPIFactory.getRegisteredAppIds().size();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
        // Runs the queued broadcast on the main looper so the receiver has registered before
        // asserting.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> ids = WXAPIFactory.getRegisteredAppIds();
        assertEquals(before + 1, ids.size());
        assertEquals(WeConstants.APP_ID, ids.get(before));
    }
}
