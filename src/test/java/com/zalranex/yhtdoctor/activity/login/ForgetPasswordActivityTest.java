/*
 * Resets a password in two screens and checks the result through a real login. `changeScreen`
 * enters the phone on ForgetPasswordActivity, asks for an SMS code, types either the code the
 * backend issued or a given one, and builds ChangePasswordActivity from the intent that "next"
 * starts. `finish` types the new password twice and waits for the toast. The code is only judged
 * on that final submit: a right code lets only the new password log in, and a wrong one is refused
 * with the stored password left as it was.
 */
package com.zalranex.yhtdoctor.activity.login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.zalranex.yhtdoctor.AppTest;
import com.zalranex.yhtdoctor.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Password reset: ForgetPasswordActivity (phone, SMS code) then ChangePasswordActivity (new password twice). */
public class ForgetPasswordActivityTest extends AppTest {
    private static final String PHONE = "13800000002";

    /** Fills the forget screen with the phone, asks for a code, types code (or the real one when null), taps next. */
    private Activity changeScreen(String code) {
        Activity forget = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
        ((EditText) forget.findViewById(R.id.phone)).setText(PHONE);
        forget.findViewById(R.id.getsmscode_btn).performClick();
        // The code request must succeed before a code is typed, so `backend.smsCode` has a code to
        // return for the phone.
        await(() -> "短信验证码获取成功".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) forget.findViewById(R.id.smscode)).setText(code != null ? code : backend.smsCode(PHONE));
        forget.findViewById(R.id.next_btn).performClick();
        // "Next" moves on whatever code was typed, so a wrong code is caught only when the new
        // password is submitted.
        Intent next = shadowOf(forget).getNextStartedActivity();
        return Robolectric.buildActivity(ChangePasswordActivity.class, next).setup().get();
    }

    private void finish(Activity change, String pwd) {
        ((EditText) change.findViewById(R.id.new_psd1)).setText(pwd);
        ((EditText) change.findViewById(R.id.new_psd2)).setText(pwd);
        // Clearing toasts makes the wait below stop at this submission's toast, not at the earlier
        // code-request toast.
        ShadowToast.reset();
        change.findViewById(R.id.finish_btn).performClick();
        await(() -> ShadowToast.getLatestToast() != null);
    }

    @Test
    public void newPasswordLogsInOldOneNoLonger() {
        finish(changeScreen(null), "newpass1");
        assertEquals("修改密码成功", ShadowToast.getTextOfLatestToast());
        // The old password "123456" must now fail and the new one log in.
        LoginActivityTest.logIn(PHONE, "123456");
        assertEquals("您的手机号或密码输入不正确，请重新输入", ShadowToast.getTextOfLatestToast());
        LoginActivityTest.logIn(PHONE, "newpass1");
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wrongCodeIsRefused() {
        // Chooses a code that surely differs from the one issued: "111111" if the real one is
        // "000000", else "000000".
        finish(changeScreen("000000".equals(backend.smsCode(PHONE)) ? "111111" : "000000"), "newpass1");
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        // The refused reset leaves the account's stored password at "123456".
        assertEquals("123456", row("accounts", "phone", PHONE).get("password").getAsString());
    }
}
