/*
 * Drives registration that starts from the login screen. openFromLogin builds RegisterActivity
 * from the Intent the login screen's register button started, and fill types the code and both
 * passwords, taps finish and waits for the toast. The happy path uses the code the backend holds
 * for PHONE, registers, then logs in through LoginActivityTest.logIn and compares the stored uid
 * with the new accounts row. The refusal test runs all its cases on one open screen.
 */
package com.zalranex.yhtdoctor.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.zalranex.yhtdoctor.AppTest;
import com.zalranex.yhtdoctor.R;
import com.zalranex.yhtdoctor.activity.homeService.ChooseServiceTypeActivity;
import com.zalranex.yhtdoctor.utils.SPUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class RegisterActivityTest extends AppTest {
    private static final String PHONE = "13900000009";

    private Activity openFromLogin() {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.register_btn).performClick();
        // The Intent is taken off the queue and passed on, so the register screen gets whatever
        // extras the login screen put in it.
        Intent intent = shadowOf(login).getNextStartedActivity();
        return Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
    }

    private void fill(Activity a, String code, String pwd, String pwd2) {
        ((EditText) a.findViewById(R.id.smscode)).setText(code);
        ((EditText) a.findViewById(R.id.new_psd1)).setText(pwd);
        ((EditText) a.findViewById(R.id.new_psd2)).setText(pwd2);
        // Cleared before the click so the wait only sees the toast for this submission.
        ShadowToast.reset();
        a.findViewById(R.id.finish_btn).performClick();
        await(() -> ShadowToast.getLatestToast() != null);
    }

    @Test
    public void newAccountRegistersAndLogsIn() {
        Activity reg = openFromLogin();
        ((EditText) reg.findViewById(R.id.phone)).setText(PHONE);
        TextView getCode = reg.findViewById(R.id.getsmscode_btn);
        getCode.performClick();
        // After the code request, the button counts down and shows "59s" while disabled, so it
        // cannot be tapped again.
        await(() -> "59s".equals(getCode.getText().toString()));
        assertFalse(getCode.isEnabled());
        // backend.smsCode(PHONE) gives the code the backend recorded for this phone, so the
        // request made by the tap above must already have reached it.
        fill(reg, backend.smsCode(PHONE), "abc123", "abc123");
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        assertTrue(reg.isFinishing());

        Activity login = LoginActivityTest.logIn(PHONE, "abc123");
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        // The uid is read from the accounts row found by phone, because a new account's uid is not
        // fixed in advance.
        assertEquals(row("accounts", "phone", PHONE).get("uid").getAsString(), SPUtils.get(app, "uid", ""));
        // A freshly registered account has no service role yet, so login sends it to
        // ChooseServiceTypeActivity.
        LoginActivityTest.awaitStarted(login, ChooseServiceTypeActivity.class);
    }

    @Test
    public void refusals() {
        Activity reg = openFromLogin();
        ((EditText) reg.findViewById(R.id.phone)).setText(PHONE);
        reg.findViewById(R.id.getsmscode_btn).performClick();
        // Waiting for the success toast makes sure the backend holds a code for PHONE before any
        // code is typed.
        await(() -> "短信验证码获取成功".equals(ShadowToast.getTextOfLatestToast()));
        fill(reg, backend.smsCode(PHONE), "abc123", "abc124");
        assertEquals("两次密码输入不一致", ShadowToast.getTextOfLatestToast());
        // Picks a code sure to differ from the real one: "111111" if the real code is "000000",
        // otherwise "000000".
        fill(reg, "000000".equals(backend.smsCode(PHONE)) ? "111111" : "000000", "abc123", "abc123");
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        ((EditText) reg.findViewById(R.id.phone)).setText("13800000001");
        fill(reg, "000000", "abc123", "abc123");
        // 13800000001 is the account LoginActivityTest logs in with, so the backend refuses it as
        // already registered.
        assertEquals("该手机号已注册", ShadowToast.getTextOfLatestToast());
        // None of the three refusals closes the screen.
        assertFalse(reg.isFinishing());
    }
}
