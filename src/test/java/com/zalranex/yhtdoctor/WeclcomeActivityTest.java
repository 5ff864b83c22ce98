/*
 * Checks where the splash goes with a saved login. uid 1 goes to MainActivity, and uid 6, which
 * has no role, goes to ChooseServiceTypeActivity. uid 6 goes to LoginActivity with a network toast
 * when the backend is unreachable.
 */
package com.zalranex.yhtdoctor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.zalranex.yhtdoctor.activity.homeService.ChooseServiceTypeActivity;
import com.zalranex.yhtdoctor.activity.login.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The splash with a saved login routes by is_serviceuser. */
public class WeclcomeActivityTest extends AppTest {

    /**
     * Saves the account, builds the splash and waits until it has started some activity, then
     * names that activity's class.
     */
    private String routeOf(String uid) {
        login(uid);
        Activity splash = Robolectric.buildActivity(WeclcomeActivity.class).setup().get();
        // Peeking leaves the intent queued, so the next line reads the same intent again.
        await(() -> shadowOf(splash).peekNextStartedActivity() != null);
        return shadowOf(splash).peekNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void savedDoctorGoesToMain() {
        assertEquals(MainActivity.class.getName(), routeOf("1"));
    }

    @Test
    public void savedAccountWithoutRoleIsAskedToChooseServiceType() {
        assertEquals(ChooseServiceTypeActivity.class.getName(), routeOf("6"));
    }

    @Test
    public void unroledAccountGoesToLoginWhenTheBackendCannotBeReached() {
        // Port 1 refuses connections, so the role lookup fails.
        System.setProperty("backend.base", "http://127.0.0.1:1");
        assertEquals(LoginActivity.class.getName(), routeOf("6"));
        assertEquals("网络较差，请稍候重试", ShadowToast.getTextOfLatestToast());
    }
}
