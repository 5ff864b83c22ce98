/*
 * Covers what happens after login for an account without a role: the role choice screen, the
 * doctor certification form (ServiceRenzhengActivity) and the two staff registration forms (2 and
 * 3). `fill` works each form as a user would, through its wheel dialogs, the storage permission
 * prompt and the multi-image picker. `submit` waits for the Snackbar with the server's answer. The
 * tests then check the next screen, the values saved in SPUtils and the `accounts` row in the
 * backend. BaseActivity keeps a list of open activities that a successful submit closes, which is
 * why the chooser finishes too; `removeActivity` takes one out of that list.
 */
package com.zalranex.yhtdoctor.activity.homeService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.renretia.wheel.widget.views.WheelView;
import com.zalranex.yhtdoctor.AppTest;
import com.zalranex.yhtdoctor.BaseActivity;
import com.zalranex.yhtdoctor.MainActivity;
import com.zalranex.yhtdoctor.R;
import com.zalranex.yhtdoctor.WeclcomeActivity;
import com.zalranex.yhtdoctor.activity.login.LoginActivity;
import com.zalranex.yhtdoctor.activity.manage.RenZhengManageActivity;
import com.zalranex.yhtdoctor.utils.SPUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelector;
import me.nereo.multi_image_selector.MultiImageSelectorActivity;

/** Choosing a role after login, doctor certification and service-staff registration. */
public class ServiceRenzhengActivityTest extends AppTest {

    /** Class names of the activities a has started since the last call. */
    private static List<String> started(Activity a) {
        List<String> l = new ArrayList<>();
        // Pops intents until none are left, so a later call sees only activities started after
        // this one.
        for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; ) l.add(i.getComponent().getClassName());
        return l;
    }

    /**
     * Logs in through the real LoginActivity; every screen it starts by then is added to
     * `startedOut`.
     */
    private static Activity loginAs(String phone, List<String> startedOut) {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.user_phone)).setText(phone);
        ((TextView) login.findViewById(R.id.user_password)).setText("123456");
        login.findViewById(R.id.login_btn).performClick();
        await(() -> "登录成功".equals(ShadowToast.getTextOfLatestToast()));
        // Idling 300 ms lets any navigation posted after the success toast run before the started
        // screens are collected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        startedOut.addAll(started(login));
        return login;
    }

    /**
     * Returns null if the click started nothing, and `getComponent()` on that null fails the
     * calling assertion.
     */
    private Intent click(Activity a, int id) {
        a.findViewById(id).performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    /** Fills the form as a user does: name, phone, sex 女, birthday 1980-5-20, the photos with the given ids. */
    private void fill(Activity sr, int... photos) throws Exception {
        ((TextView) sr.findViewById(R.id.user_name)).setText("陈认证");
        ((TextView) sr.findViewById(R.id.user_phone)).setText("13900000066");
        sr.findViewById(R.id.user_sex).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((WheelView) d.findViewById(R.id.wheel_item)).setCurrentItem(1);
        d.findViewById(R.id.wheel_confirm).performClick();
        sr.findViewById(R.id.user_birthday).performClick();
        d = ShadowDialog.getLatestDialog();
        // The year wheel counts from 1900 and starts on the current year; index 80 is 1980, and
        // month index 4 and day index 19 are zero-based, giving 1980-5-20.
        assertEquals(Calendar.getInstance().get(Calendar.YEAR) - 1900, ((WheelView) d.findViewById(R.id.wheel_year)).getCurrentItem());
        ((WheelView) d.findViewById(R.id.wheel_year)).setCurrentItem(80);
        ((WheelView) d.findViewById(R.id.wheel_month)).setCurrentItem(4);
        ((WheelView) d.findViewById(R.id.wheel_day)).setCurrentItem(19);
        d.findViewById(R.id.wheel_confirm).performClick();
        assertEquals("女", ((TextView) sr.findViewById(R.id.user_sex)).getText().toString());
        assertEquals("1980-5-20", ((TextView) sr.findViewById(R.id.user_birthday)).getText().toString());
        for (int id : photos) {
            sr.findViewById(id).performClick();
            // Only the first photo meets the prompt; the grant persists, so later photo taps go
            // straight to the picker.
            if (sr.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // the code asks for the storage permission first; the user grants it
                assertEquals(101, shadowOf(sr).getLastRequestedPermission().requestCode);
                assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(sr).getLastRequestedPermission().requestedPermissions[0]);
                // Robolectric records the permission prompt as a started activity, so it is popped
                // here before the picker intent is read.
                assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(sr).getNextStartedActivity().getAction());
                shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
                // The grant is delivered by hand with the activity's request code 101, so the
                // activity goes on to open the picker.
                sr.onRequestPermissionsResult(101, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
            }
            Intent pick = shadowOf(sr).getNextStartedActivity();
            assertEquals(MultiImageSelectorActivity.class.getName(), pick.getComponent().getClassName());
            File f = new File(app.getCacheDir(), "photo" + id + ".png");
            try (FileOutputStream out = new FileOutputStream(f)) {
                Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            ArrayList<String> paths = new ArrayList<>();
            paths.add(f.getPath());
            // The picker answers with a list of file paths under `EXTRA_RESULT`; only the freshly
            // written PNG is passed.
            shadowOf(sr).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra(MultiImageSelector.EXTRA_RESULT, paths));
            Bitmap preview = ((BitmapDrawable) ((ImageView) sr.findViewById(id)).getDrawable()).getBitmap();
            // The 400×200 photo is shown as a 100×50 preview, scaled down by 4 with its aspect
            // ratio kept.
            assertEquals(100, preview.getWidth());
            assertEquals(50, preview.getHeight());
        }
    }

    private static String snackbar(Activity a) {
        // The Snackbar's text is found by tag under the content view; null means no Snackbar is
        // showing yet.
        TextView t = ((ViewGroup) a.findViewById(android.R.id.content)).findViewWithTag("snackbar_text");
        return t == null ? null : t.getText().toString();
    }

    /** Submits and waits for the answer's Snackbar, which must be there before its time runs out. */
    private String submit(Activity sr) {
        sr.findViewById(R.id.submit_btn).performClick();
        await(() -> snackbar(sr) != null);
        return snackbar(sr);
    }

    @Test
    public void unroledAccountChoosesItsServiceType() {
        List<String> after = new ArrayList<>();
        Activity login = loginAs("13800000006", after);
        // The role check after login is asynchronous, so this wait keeps collecting started
        // screens until the chooser appears.
        await(() -> { after.addAll(started(login)); return after.contains(ChooseServiceTypeActivity.class.getName()); });

        Activity choose = Robolectric.buildActivity(ChooseServiceTypeActivity.class).setup().get();
        // Button 1 opens the doctor form; buttons 2 and 3 both open form 2 and button 4 opens form
        // 3, each with `flag` "1", "2" or "3".
        assertEquals(ServiceRenzhengActivity.class.getName(), click(choose, R.id.button1).getComponent().getClassName());
        int[] buttons = {R.id.button2, R.id.button3, R.id.button4};
        Class<?>[] screens = {ServiceRenzhengActivity2.class, ServiceRenzhengActivity2.class, ServiceRenzhengActivity3.class};
        for (int i = 0; i < 3; i++) {
            Intent in = click(choose, buttons[i]);
            assertEquals(screens[i].getName(), in.getComponent().getClassName());
            assertEquals(String.valueOf(i + 1), in.getStringExtra("flag"));
        }
    }

    @Test
    public void doctorCertification() throws Exception {
        login("6");
        Activity choose = Robolectric.buildActivity(ChooseServiceTypeActivity.class).setup().get();
        // Starting from the chooser's intent gives the form the extras the chooser sets, and
        // leaves the chooser open to be closed on success.
        Activity sr = Robolectric.buildActivity(ServiceRenzhengActivity.class, click(choose, R.id.button1)).setup().get();
        fill(sr, R.id.id_card_1, R.id.id_card_2, R.id.licence_1, R.id.licence_2);
        assertEquals("提交成功，请等待审核", submit(sr));
        assertEquals(MainActivity.class.getName(), shadowOf(sr).getNextStartedActivity().getComponent().getClassName());
        assertEquals("陈认证", SPUtils.get(app, "name", "").toString());
        assertEquals("女", SPUtils.get(app, "sex", "").toString());
        assertEquals("1980-5-20", SPUtils.get(app, "birth", "").toString());
        assertTrue(sr.isFinishing());
        // A successful submit closes every tracked activity, not only the form.
        assertTrue("the role choice is closed too", choose.isFinishing());
        JsonObject a = row("accounts", "uid", "6");
        // A doctor submission sets `is_serviceuser` to "0" and stores both ID card and both
        // licence pictures.
        assertEquals("0", a.get("is_serviceuser").getAsString());
        assertEquals(2, a.getAsJsonArray("idcard").size());
        assertEquals(2, a.getAsJsonArray("licence").size());

        // the next start asks user_is_doctor (the saved role is still "5") and goes to the main screen
        Activity splash = Robolectric.buildActivity(WeclcomeActivity.class).setup().get();
        // 1500 ms covers the splash screen's delay before it asks for the role.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        List<String> after = new ArrayList<>();
        await(() -> { after.addAll(started(splash)); return after.contains(MainActivity.class.getName()); });
        assertFalse(after.contains(ChooseServiceTypeActivity.class.getName()));
        after.clear();
        // Logging in again must lead only to the main screen and never back to the chooser.
        loginAs("13800000006", after);
        assertFalse(after.isEmpty());
        for (String s : after) assertEquals(MainActivity.class.getName(), s);

        Activity manage = Robolectric.buildActivity(RenZhengManageActivity.class).setup().get();
        // The certification management screen loads asynchronously and must show the submitted
        // name, sex, birthday and phone.
        await(() -> texts(manage.getWindow().getDecorView()).contains("陈认证"));
        String shown = texts(manage.getWindow().getDecorView());
        for (String s : new String[]{"女", "1980-5-20", "13900000066"}) assertTrue(shown, shown.contains(s));
    }

    @Test
    public void staffRegistrationSendsFlagAsServiceType() throws Exception {
        login("6");
        Activity choose = Robolectric.buildActivity(ChooseServiceTypeActivity.class).setup().get();
        // Button 3 sends `flag` "2", which the form submits as `service_type`.
        Activity sr = Robolectric.buildActivity(ServiceRenzhengActivity2.class, click(choose, R.id.button3)).setup().get();
        fill(sr, R.id.id_card_1, R.id.id_card_2, R.id.licence_1, R.id.licence_2);
        assertEquals("提交成功，请等待审核", submit(sr));
        assertEquals(MainActivity.class.getName(), shadowOf(sr).getNextStartedActivity().getComponent().getClassName());
        assertTrue(choose.isFinishing());
        JsonObject a = row("accounts", "uid", "6");
        assertEquals("2", a.get("service_type").getAsString());
        assertEquals("陈认证", a.get("username").getAsString());
        assertEquals(2, a.getAsJsonArray("idcard").size());
        assertEquals(2, a.getAsJsonArray("licence").size());
    }

    @Test
    public void staffRegistrationType3SendsLicences() throws Exception {
        login("6");
        Activity choose = Robolectric.buildActivity(ChooseServiceTypeActivity.class).setup().get();
        // Button 4 sends `flag` "3" to form 3, which also submits the licence pictures and the
        // birthday.
        Activity sr = Robolectric.buildActivity(ServiceRenzhengActivity3.class, click(choose, R.id.button4)).setup().get();
        fill(sr, R.id.id_card_1, R.id.id_card_2, R.id.licence_1, R.id.licence_2);
        assertEquals("提交成功，请等待审核", submit(sr));
        JsonObject a = row("accounts", "uid", "6");
        assertEquals("3", a.get("service_type").getAsString());
        assertEquals(2, a.getAsJsonArray("licence").size());
        assertEquals("1980-5-20", a.get("birthday").getAsString());
    }

    @Test
    public void refusedSubmissionShowsItsMessage() {
        login("6");
        // Built without the chooser's intent and left empty, so validation stops at the name check
        // before any request is made.
        Activity sr = Robolectric.buildActivity(ServiceRenzhengActivity.class).setup().get();
        sr.findViewById(R.id.submit_btn).performClick();
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("请填写真实姓名", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(sr).getNextStartedActivity());
        // Nothing is saved: the preference stays empty and the account keeps `is_serviceuser` "5".
        assertEquals("", SPUtils.get(app, "name", "").toString());
        assertEquals("5", row("accounts", "uid", "6").get("is_serviceuser").getAsString());
    }

    @Test
    public void removedScreenIsNotClosedWithTheOthers() {
        login("6");
        Activity choose = Robolectric.buildActivity(ChooseServiceTypeActivity.class).setup().get();
        Activity sr = Robolectric.buildActivity(ServiceRenzhengActivity.class).setup().get();
        // With the chooser removed from the tracked list, `closeActivity` finishes only the form.
        BaseActivity.removeActivity(ChooseServiceTypeActivity.class);
        BaseActivity.closeActivity();
        assertTrue(sr.isFinishing());
        assertFalse(choose.isFinishing());
    }
}
