/*
 * Checks the login screen end to end against the test backend. logIn fills a fresh LoginActivity,
 * taps login and waits for its toast; each test then reads that toast, the values stored through
 * SPUtils, and which screen awaitStarted saw opened. logIn and awaitStarted are package-visible
 * statics so that RegisterActivityTest can log in with the account it creates.
 */
package com.zalranex.yhtdoctor.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.zalranex.yhtdoctor.AppTest;
import com.zalranex.yhtdoctor.MainActivity;
import com.zalranex.yhtdoctor.R;
import com.zalranex.yhtdoctor.activity.homeService.ChooseServiceTypeActivity;
import com.zalranex.yhtdoctor.utils.SPUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends AppTest {

    /** Types phone and password into a fresh login screen, taps login and waits for the answer (a toast). */
    static Activity logIn(String phone, String password) {
        // Without this reset, a toast left from an earlier login would satisfy the wait below at
        // once and the caller would read a stale answer.
        ShadowToast.reset();
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.user_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.user_password)).setText(password);
        login.findViewById(R.id.login_btn).performClick();
        await(() -> ShadowToast.getLatestToast() != null);
        return login;
    }

    /** Waits until a started c, then sees that it was the only screen started and that a closed. */
    static void awaitStarted(Activity a, Class<?> c) {
        await(() -> {
            // Peeking rather than taking leaves a non-matching Intent in place, so a later poll
            // can still find the expected one.
            Intent i = shadowOf(a).peekNextStartedActivity();
            return i != null && c.getName().equals(i.getComponent().getClassName());
        });
        // Takes the matched Intent off the queue; the null check after it fails the test if the
        // login started a second screen.
        shadowOf(a).getNextStartedActivity();
        assertNull(shadowOf(a).getNextStartedActivity());
        assertTrue(a.isFinishing());
    }

    @Test
    public void doctorLogsIn() {
        Activity login = logIn("13800000001", "123456");
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals("1", SPUtils.get(app, "uid", ""));
        assertEquals("13800000001", SPUtils.get(app, "phone", ""));
        // Phone 13800000001 logs in as uid 1 with is_serviceuser "0" and goes to MainActivity; in
        // the next test, "5" leads to ChooseServiceTypeActivity instead.
        assertEquals("0", SPUtils.get(app, "is_serviceuser", ""));
        awaitStarted(login, MainActivity.class);
    }

    @Test
    public void accountWithoutRoleIsAskedToChooseServiceType() {
        Activity login = logIn("13800000006", "123456");
        assertEquals("5", SPUtils.get(app, "is_serviceuser", ""));
        awaitStarted(login, ChooseServiceTypeActivity.class);
    }

    @Test
    public void refusals() {
        logIn("13800000001", "654321");
        assertEquals("您的手机号或密码输入不正确，请重新输入", ShadowToast.getTextOfLatestToast());
        // The wrong password stores no uid, so the "" default comes back.
        assertEquals("", SPUtils.get(app, "uid", ""));
        logIn("13800000001", "");
        assertEquals("请输入账户密码", ShadowToast.getTextOfLatestToast());
        // With the backend stopped, the third login, which has valid credentials, gets the network
        // toast; this has to be the last step of the test.
        backend.stop();
        logIn("13800000001", "123456");
        assertEquals("网络较差，请稍候重试", ShadowToast.getTextOfLatestToast());
    }
}
