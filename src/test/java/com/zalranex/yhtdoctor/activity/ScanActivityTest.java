/*
 * Drives ScanActivity the way a user photographs a person's QR code, and checks that the person is
 * added and then listed. `snap` taps the scan button, catches the camera intent, writes a PNG
 * (blank, or with a QR code drawn in) to the URI the activity gave in `EXTRA_OUTPUT`, and hands
 * back `RESULT_OK` so the activity decodes that file. The first test starts from the main screen
 * and also covers a photo with no code and a code the backend rejects. The second starts from a
 * region's user list and relies on that list reloading when it resumes. Both tests use AppTest's
 * `app`, `backend`, `login` and `await`.
 */
package com.zalranex.yhtdoctor.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import androidx.core.content.FileProvider;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zalranex.yhtdoctor.AppTest;
import com.zalranex.yhtdoctor.MainActivity;
import com.zalranex.yhtdoctor.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Map;

/** Adding a person by photographing the person's QR code, from the order tab and from a region's user list. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanActivityTest extends AppTest {

    /** FileProvider keeps its roots in a static cache; every test has new folders. */
    @Before
    public void forgetFileProviderRoots() throws Exception {
        // `getDeclaredField` throws `NoSuchFieldException` if FileProvider has no such field, so
        // every test in this class would fail in setup rather than silently keep old roots.
        Field f = FileProvider.class.getDeclaredField("sCache");
        f.setAccessible(true);
        ((Map<?, ?>) f.get(null)).clear();
    }

    /** Taps 拍照扫码, "takes" a photo of a QR code holding text (or of a blank page when text is null). */
    private void snap(ScanActivity a, String text) throws Exception {
        // `getNextStartedActivityForResult` removes the recorded camera launch, so each `snap`
        // reads only its own intent; if the button started nothing, `.intent` throws
        // `NullPointerException`.
        a.findViewById(R.id.btn_scan).performClick();
        Intent cam = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.getAction());
        // A 300×300 white canvas: with null text it has no dark modules, which gives the "nothing
        // recognised" case.
        Bitmap b = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xffffffff);
        if (text != null) {
            // The matrix is requested at the bitmap's exact size, so `m.get(x, y)` maps one to one
            // onto pixels and each set module becomes a black pixel.
            BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
            for (int x = 0; x < 300; x++) for (int y = 0; y < 300; y++) if (m.get(x, y)) b.setPixel(x, y, 0xff000000);
        }
        // The activity reads the photo back from its own output URI, so the PNG must be written
        // there before the result arrives.
        try (OutputStream o = app.getContentResolver().openOutputStream((Uri) cam.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        // The result data is null, as with a real camera writing to `EXTRA_OUTPUT`, so the
        // activity has to read the image from the URI it chose.
        shadowOf(a).receiveResult(cam, Activity.RESULT_OK, null);
    }

    @Test
    public void doctorScansAPatientIntoTheList() throws Exception {
        login("1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.iv_scan).performClick();
        ScanActivity a = Robolectric.buildActivity(ScanActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // The row count of the `links` table is taken before any scan, so both failed scans below
        // can be shown to add nothing.
        int links = backend.table("links").size();

        // Asserted without `await`: an unreadable photo is refused on the spot, before any network
        // call.
        snap(a, null); // no code in the photo: nothing posted
        assertEquals("未识别到二维码", ShadowToast.getTextOfLatestToast());
        // "999" decodes, but the refusal arrives asynchronously from the backend, hence `await`;
        // the activity must stay open so the user can try again.
        snap(a, "999");
        await(() -> "无效的二维码".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(links, backend.table("links").size());
        assertFalse(a.isFinishing());

        // A valid code ends the activity, and the success toast is already showing by the time
        // `isFinishing` turns true.
        snap(a, "104");
        await(a::isFinishing);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());

        // A fresh MainActivity loads its data again, so the new person showing up here proves the
        // link was stored, not just kept on screen.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        again.findViewById(R.id.tab_healthy).performClick();
        await(() -> again.findViewById(R.id.duixiang) != null);
        again.findViewById(R.id.duixiang).performClick();
        await(() -> texts(again.getWindow().getDecorView()).contains("赵六"));
    }

    @Test
    public void scanFromARegionsUserList() throws Exception {
        login("3");
        // Sends `id1`..`id5` the way CityActivity opens a region; the person scanned below must
        // not be in the list yet.
        Intent region = new Intent(app, UserListActivity.class);
        String[] ids = {"1", "11", "111", "1111", "11111"};
        for (int i = 0; i < 5; i++) region.putExtra("id" + (i + 1), ids[i]);
        ActivityController<UserListActivity> lc = Robolectric.buildActivity(UserListActivity.class, region).setup();
        View list = lc.get().findViewById(R.id.lv_user);
        await(() -> texts(list).contains("张三"));
        assertFalse(texts(list).contains("钱七"));
        // The right button must pass the region's `id5` on to ScanActivity, which is checked on
        // the started intent.
        lc.get().findViewById(R.id.right_button).performClick();
        Intent started = shadowOf(lc.get()).getNextStartedActivity();
        assertEquals("11111", started.getStringExtra("id5"));
        // The list is paused while scanning; on `lc.resume()` it has to reload from the backend
        // for the new person to appear.
        lc.pause();

        ScanActivity a = Robolectric.buildActivity(ScanActivity.class, started).setup().get();
        snap(a, "105");
        await(a::isFinishing);
        lc.resume();
        await(() -> texts(list).contains("钱七"));
    }
}
