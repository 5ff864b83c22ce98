/*
 * Tests the personal settings screen and the three change screens it opens, against the test
 * backend. Helpers type into fields and get an SMS code by tapping the code button, then reading
 * what the backend sent to that phone. Other helpers submit and confirm the result dialog, and
 * build a fresh LoginActivity to see which credentials work. Each change test checks its effect
 * outside the screen that made it: the new login password, the saved phone preference, and a
 * withdrawal that uses the new withdrawal password and lowers the stored balance.
 */
package com.zalranex.yhtdoctor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zalranex.yhtdoctor.AppTest;
import com.zalranex.yhtdoctor.R;
import com.zalranex.yhtdoctor.activity.login.LoginActivity;
import com.zalranex.yhtdoctor.activity.manage.TiXianBankActivity;
import com.zalranex.yhtdoctor.activity.setting.ChangeLoginPasswordActivity;
import com.zalranex.yhtdoctor.activity.setting.ChangePhoneNumActivity;
import com.zalranex.yhtdoctor.activity.setting.ChangeTixianPasswordActivity;
import com.zalranex.yhtdoctor.utils.SPUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Personal settings and the screens it opens: login password, phone number, withdrawal password. */
public class PersonSettingActivityTest extends AppTest {

    private static String snackbar(Activity a) {
        // The snackbar's text view is found by its snackbar_text tag under the content view; the
        // result is null while no snackbar is shown.
        TextView t = ((ViewGroup) a.findViewById(android.R.id.content)).findViewWithTag("snackbar_text");
        return t == null ? null : t.getText().toString();
    }

    private static void type(Activity a, int id, String text) { ((TextView) a.findViewById(id)).setText(text); }

    /** Taps the code button and returns the code the backend sent to phone. */
    private String code(Activity a, int button, String phone) {
        a.findViewById(button).performClick();
        // Waiting for the success toast means the code request has been answered before the
        // backend is asked for the code.
        await(() -> "短信验证码获取成功！".equals(ShadowToast.getTextOfLatestToast()));
        return backend.smsCode(phone);
    }

    /** Taps 提交 and waits for the answer's dialog; returns its message after confirming it. */
    private static String submitAndConfirm(Activity a) {
        a.findViewById(R.id.right_button).performClick();
        await(() -> { // the latest AlertDialog with a message (not the loading one)
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && shadowOf(d).getMessage() != null && shadowOf(d).getMessage().length() > 0;
        });
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        String msg = shadowOf(d).getMessage().toString();
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling after the confirm click lets its handler run, and only then is the screen
        // expected to be finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
        return msg;
    }

    private static boolean logsIn(String phone, String password) {
        // Resetting first makes sure the awaited toast comes from this attempt, not from an
        // earlier login.
        ShadowToast.reset();
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.user_phone, phone);
        type(login, R.id.user_password, password);
        login.findViewById(R.id.login_btn).performClick();
        // Any toast ends the wait, but only the success text counts as logged in.
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        return "登录成功".equals(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void showsProfileAndOpensTheChangeScreens() {
        login("1");
        JsonObject a = row("accounts", "uid", "1");
        // The extras are copied from the backend's accounts row, so the screen is checked against
        // what the backend holds.
        Intent in = new Intent(app, PersonSettingActivity.class).putExtra("name", a.get("username").getAsString())
                .putExtra("face", a.get("face").getAsString()).putExtra("birth", a.get("birthday").getAsString())
                .putExtra("sex", a.get("sex").getAsString());
        Activity ps = Robolectric.buildActivity(PersonSettingActivity.class, in).setup().get();
        String shown = texts(ps.getWindow().getDecorView());
        for (String s : new String[]{"王医生", "男", "1975-6-15", "登录密码", "手机号码", "提现密码"}) assertTrue(shown, shown.contains(s));
        // Glide stores the avatar's request under this view tag, and its string form is expected
        // to contain the face path.
        Object avatar = ((ImageView) ps.findViewById(R.id.user_icon)).getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag);
        assertTrue(String.valueOf(avatar), String.valueOf(avatar).contains("Uploads/face/u1.png"));
        int[] rows = {R.id.login_password_layout, R.id.phone_layout, R.id.tixian_password_layout};
        Class<?>[] screens = {ChangeLoginPasswordActivity.class, ChangePhoneNumActivity.class, ChangeTixianPasswordActivity.class};
        // Rows and screens pair by index: clicking rows[i] must start screens[i].
        for (int i = 0; i < 3; i++) {
            ps.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(ps).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void changedLoginPasswordThenLogsIn() {
        login("1");
        Activity a = Robolectric.buildActivity(ChangeLoginPasswordActivity.class).setup().get();
        assertEquals("13800000001", ((TextView) a.findViewById(R.id.user_phone)).getText().toString());
        type(a, R.id.smscode, code(a, R.id.getsmscode_btn, "13800000001"));
        type(a, R.id.new_password, "654321");
        type(a, R.id.re_new_password, "654321");
        assertEquals("密码修改成功", submitAndConfirm(a));
        assertTrue(logsIn("13800000001", "654321"));
        assertFalse(logsIn("13800000001", "123456"));
    }

    @Test
    public void loginPasswordRefusals() {
        login("1");
        Activity a = Robolectric.buildActivity(ChangeLoginPasswordActivity.class).setup().get();
        // Submitting without a code is refused on the phone and shows a snackbar, with no backend
        // call.
        a.findViewById(R.id.right_button).performClick();
        assertEquals("请输入验证码", snackbar(a));
        // Advancing looper time by 3 s lets that snackbar go, so the next snackbar found is the
        // one from the second submit.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        type(a, R.id.smscode, "000000");
        type(a, R.id.new_password, "654321");
        type(a, R.id.re_new_password, "654321");
        a.findViewById(R.id.right_button).performClick();
        await(() -> snackbar(a) != null);
        assertEquals("验证码错误", snackbar(a));
        // The stored password is unchanged, so a wrong code changes nothing on the backend.
        assertEquals("123456", row("accounts", "uid", "1").get("password").getAsString());
    }

    @Test
    public void changedPhoneIsSavedAndLogsIn() {
        login("1");
        Activity a = Robolectric.buildActivity(ChangePhoneNumActivity.class).setup().get();
        assertEquals("13800000001", ((TextView) a.findViewById(R.id.user_phone)).getText().toString());
        type(a, R.id.new_phone, "13900000099");
        // The code is sent to the new number, so the new-phone field is filled before the code
        // button is tapped.
        type(a, R.id.smscode, code(a, R.id.getsmscode, "13900000099"));
        assertEquals("手机号修改成功", submitAndConfirm(a));
        // The new number is saved under the phone preference, and the login below shows the
        // backend took it too.
        assertEquals("13900000099", SPUtils.get(app, "phone", "").toString());
        assertTrue(logsIn("13900000099", "123456"));
    }

    @Test
    public void withdrawalTakesTheNewWithdrawalPassword() {
        login("1");
        Activity a = Robolectric.buildActivity(ChangeTixianPasswordActivity.class).setup().get();
        type(a, R.id.smscode, code(a, R.id.getsmscode, "13800000001"));
        type(a, R.id.tixian_password, "246810");
        type(a, R.id.re_tixian_password, "246810");
        assertEquals("提现密码设置成功", submitAndConfirm(a));

        Intent in = new Intent(app, TiXianBankActivity.class).putExtra("num", "6222000011112222").putExtra("name", "王医生").putExtra("bank", "工商银行");
        Activity t = Robolectric.buildActivity(TiXianBankActivity.class, in).setup().get();
        // A total containing 500 shows the balance has loaded; withdrawing 100 should leave the
        // 400 checked at the end.
        await(() -> ((TextView) t.findViewById(R.id.total_money)).getText().toString().contains("500"));
        type(t, R.id.money, "100");
        type(t, R.id.pwd, "246810");
        t.findViewById(R.id.btn).performClick();
        await(() -> "提现申请已提交".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(400, row("accounts", "uid", "1").get("balance").getAsInt());
    }
}
