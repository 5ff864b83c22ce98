/*
 * Opens UserInfoActivity for a person id and checks the person's details, pictures and services.
 * It then adds one picture from the gallery and one from the camera, adds a service through a
 * chain of popup lists and dialogs, and submits. `open` waits for the asynchronous load, `choose`
 * taps a row in the latest popup list and `ok` confirms an AlertDialog. The first submit runs
 * against an unreachable backend and the second against the real one. The backend tables and a
 * reopened screen must then show the additions. A second test checks that submitting with no new
 * service only warns.
 */
package com.zalranex.yhtdoctor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.zalranex.yhtdoctor.AppTest;
import com.zalranex.yhtdoctor.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

/** A region list row's "资料" (UserListAdapter btn_up): the person's details, pictures and services; adding both. */
public class UserInfoActivityTest extends AppTest {

    /** FileProvider keeps its roots in a static cache; every test has new folders. */
    @Before
    public void forgetFileProviderRoots() throws Exception {
        // Without clearing, roots cached while serving an earlier test's folders could be used to
        // resolve this test's camera URI.
        Field f = FileProvider.class.getDeclaredField("sCache");
        f.setAccessible(true);
        ((Map<?, ?>) f.get(null)).clear();
    }

    UserInfoActivity open(String id) {
        UserInfoActivity a = Robolectric.buildActivity(UserInfoActivity.class, new Intent(app, UserInfoActivity.class).putExtra("id", id)).setup().get();
        // A non-empty `tv_name` marks the end of the asynchronous load; tests read the screen only
        // after it.
        await(() -> ((TextView) a.findViewById(R.id.tv_name)).length() > 0);
        return a;
    }

    /** Taps the row starting with name in the latest popup list. */
    void choose(String name) {
        // Rows are matched by prefix because a row shows more text after the name; only rows
        // already laid out are searched, so the wanted row must be on screen.
        ListView lv = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.lv_city);
        await(() -> texts(lv).contains(name));
        int i = 0;
        while (!texts(lv.getChildAt(i)).startsWith(name)) i++;
        shadowOf(lv).performItemClick(i);
    }

    void ok(DialogInterface d) {
        ((android.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs whatever the button's listener posts, such as the next
        // dialog, before the test reads `getLatestDialog`.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // MediaStore decodes the camera's photo
    public void showsPersonAddsPictureAndServiceThenSubmits() throws Exception {
        login("2");
        UserInfoActivity a = open("101");
        String shown = texts(a.getWindow().getDecorView());
        assertTrue(shown, shown.contains("张三\n性别\n男\n年龄\n68岁\n身份证号\n330106195001010001\n地址\n浙江省杭州市西湖区北山街道青龙村1号"));
        assertTrue(shown, shown.contains("周护工\n康复理疗\n¥120"));
        GridView pics = a.findViewById(R.id.gv_pic);
        // The grid holds each picture plus one trailing "add" cell, so every added picture raises
        // the count by one.
        assertEquals(2, pics.getCount()); // one picture and the "add" cell

        // Mounted storage and granted permissions let the tap reach the photo/camera choice dialog
        // instead of stopping at a permission prompt.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // The add cell is always last, here at position 1.
        pics.performItemClick(pics.getChildAt(1), 1, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_photo).performClick();
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The gallery URI is served by the shadow content resolver with a real PNG, so the
        // activity can open and decode it.
        Uri photo = Uri.parse("content://media/external/images/media/7");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(app.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        await(() -> pics.getCount() == 3);

        // After one addition the add cell has moved to position 2.
        pics.performItemClick(pics.getChildAt(2), 2, 2); // a photo taken with the camera
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_camera).performClick();
        Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
        try (OutputStream o = app.getContentResolver().openOutputStream((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
        await(() -> pics.getCount() == 4);
        // A cancelled camera leaves the grid at 4; idling 2 seconds gives any late handling time
        // to run before that is checked.
        pics.performItemClick(pics.getChildAt(3), 3, 3); // then the camera is left without a photo
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_camera).performClick();
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(4, pics.getCount());

        // Adding a service goes organisation, staff member, service, then a date dialog and a
        // confirming dialog, each opened by the previous choice.
        a.findViewById(R.id.tv_addService).performClick();
        choose("康宁养老服务中心");
        choose("陈护士");
        choose("康复理疗");
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // `DatePickerDialog` months count from zero, so month 5 is shown as 2030-06-01.
        date.updateDate(2030, 5, 1);
        ok(date);
        ok(ShadowDialog.getLatestDialog());
        shown = texts(a.getWindow().getDecorView());
        assertTrue(shown, shown.contains("康宁养老服务中心\n新\n陈护士\n康复理疗\n2030-06-01\n¥120\n¥-240.0")); // left: -120.0 - 120

        String base = System.getProperty("backend.base");
        // A closed local port makes the first submit fail; once its progress dialog closes, the
        // real base is restored and the second submit must still work.
        System.setProperty("backend.base", "http://127.0.0.1:1"); // the first submit finds no network
        a.findViewById(R.id.btn_up).performClick();
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        System.setProperty("backend.base", base);
        a.findViewById(R.id.btn_up).performClick();
        await(a::isFinishing);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        // Three pictures for 101 (one existing, two added) and three services (two existing, one
        // added), so the failed submit stored nothing twice.
        assertEquals(3, backend.table("pictures").stream().filter(p -> p.get("patient_id").getAsString().equals("101")).count());
        assertEquals(3, backend.table("fuwu").stream().filter(f -> f.get("patient_id").getAsString().equals("101")).count());
        UserInfoActivity again = open("101");
        // Reopening shows four cells: the three stored pictures plus the add cell.
        assertEquals(4, ((GridView) again.findViewById(R.id.gv_pic)).getCount());
        shown = texts(again.getWindow().getDecorView());
        assertTrue(shown, shown.contains("陈护士\n上门护理\n2024-5-20") && shown.contains("周护工\n康复理疗") && shown.contains("陈护士\n康复理疗\n2030-06-01"));
    }

    @Test
    public void submitWithoutServiceWarns() {
        login("2");
        // Person 102 gets no new service before submit, so the activity warns and stays open.
        UserInfoActivity a = open("102");
        a.findViewById(R.id.btn_up).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("选择添加的服务", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
    }
}
