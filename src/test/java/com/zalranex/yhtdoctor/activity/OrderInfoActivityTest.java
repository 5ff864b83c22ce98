/*
 * Exercises OrderInfoActivity for a service user, with native graphics so bitmaps have real
 * pixels. The first test opens an order from the main list and creates three solid-colour PNGs. It
 * feeds them in through two picker results, deletes one and submits. It compares the files the
 * backend stored with the scaled copies the app wrote. The backend then rejects and later accepts
 * the review, and the screen is reopened after each. The second test stops the backend first, so
 * the details never arrive and a tap on the picture grid must start nothing.
 */
package com.zalranex.yhtdoctor.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.zalranex.yhtdoctor.AppTest;
import com.zalranex.yhtdoctor.MainActivity;
import com.zalranex.yhtdoctor.R;
import com.zalranex.yhtdoctor.bean.PicEntity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import me.nereo.multi_image_selector.MultiImageSelector;

/** A service user's order: details, photos picked and submitted for review, the review's outcome. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OrderInfoActivityTest extends AppTest {

    /** Opens order row 0 of the service user's order tab as a user taps it. */
    private OrderInfoActivity openFirstRow() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView lv = main.findViewById(R.id.listview);
        // Both counts are awaited because the adapter can hold rows before the list has laid out a
        // child to click.
        await(() -> lv.getCount() > 0 && lv.getChildCount() > 0);
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals("1", started.getStringExtra("id"));
        // Clearing the queue keeps this start from showing up in later getNextStartedActivity
        // checks.
        shadowOf(main).clearNextStartedActivities();
        return open(started);
    }

    private OrderInfoActivity open(Intent i) {
        OrderInfoActivity a = Robolectric.buildActivity(OrderInfoActivity.class, i).setup().get();
        // The points text filling in is the sign that the order details have loaded.
        await(() -> texts(a.findViewById(R.id.points)).length() > 0);
        return a;
    }

    private String photo(String name, int colour) throws Exception {
        // A 60x40 bitmap in one colour, written as PNG (lossless, so the quality argument has no
        // effect), keeps that exact colour at its centre.
        Bitmap b = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        new Canvas(b).drawColor(colour);
        File f = new File(app.getCacheDir(), name);
        try (FileOutputStream o = new FileOutputStream(f)) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
        return f.getPath();
    }

    /** Taps the add cell and picks paths in the picker. */
    private void pick(OrderInfoActivity a, String... paths) {
        GridView grid = a.findViewById(R.id.gridview);
        // The add cell sits last, at index getCount()-1; with only the add cell present that is
        // index 0.
        grid.performItemClick(grid.getChildAt(grid.getCount() - 1), grid.getCount() - 1, 0);
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        // The result is delivered to the activity as the picker would send it, with the chosen
        // paths under MultiImageSelector.EXTRA_RESULT.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(MultiImageSelector.EXTRA_RESULT, new ArrayList<>(Arrays.asList(paths))));
    }

    /** The bytes the app sends for the picked photo at path (its scaled copy). */
    private static byte[] sentAs(String path) throws Exception {
        // The scaled copy is named small_ plus the original file name under yht in external
        // storage, so p1.png becomes yht/small_p1.png.
        return Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "yht/small_" + new File(path).getName()).toPath());
    }

    /** The bytes the backend stored at its path. */
    private byte[] uploaded(String path) throws Exception {
        // The stored path is relative to the backend's base URL.
        try (InputStream in = new URL(backend.base() + "/" + path).openStream()) { return in.readAllBytes(); }
    }

    /** True once d is a picture (not the teal placeholder) whose centre is the red of the first photo submitted. */
    private static boolean red(Drawable d) {
        if (!(d instanceof BitmapDrawable)) return false;
        Bitmap b = ((BitmapDrawable) d).getBitmap();
        int p = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
        // The 0xf0 and 0x10 bounds allow for small colour shifts from scaling and re-encoding.
        return Color.red(p) > 0xf0 && Color.green(p) < 0x10 && Color.blue(p) < 0x10;
    }

    @Test
    public void picksPhotosSubmitsThemAndShowsTheReview() throws Exception {
        login("2");
        OrderInfoActivity a = openFirstRow();
        String t = texts(a.getWindow().getDecorView());
        assertTrue(t, t.contains("张三") && t.contains("68岁") && t.contains("13900000101") && t.contains("上门护理  ￥80")
                && t.contains("康复理疗  ￥120") && t.contains("￥200.00") && t.contains("完成订单"));
        GridView grid = a.findViewById(R.id.gridview);
        assertEquals(1, grid.getCount()); // only the add cell

        String p1 = photo("p1.png", 0xffff0000), p2 = photo("p2.png", 0xff00ff00), p3 = photo("p3.png", 0xff0000ff);
        pick(a, p1, p2);
        // The second pick adds to the grid instead of replacing it: three photos plus the add cell
        // make four children.
        pick(a, p3); // a second pick
        await(() -> grid.getChildCount() == 4 && ((ImageView) grid.getChildAt(0).findViewById(R.id.iv_pic)).getDrawable() != null);
        int shownP2 = 0;
        while (!p2.equals(((PicEntity) grid.getItemAtPosition(shownP2)).getPicpath())) shownP2++;
        grid.getChildAt(shownP2).findViewById(R.id.tv_delete).performClick(); // drop p2
        assertEquals(3, grid.getCount());

        a.findViewById(R.id.finish_btn).performClick();
        // The backend status is awaited first. Then the screen's own update is awaited: two cells
        // with the add cell gone, and the button relabelled.
        await(() -> "2".equals(row("service_orders", "id", "1").get("status").getAsString()));
        await(() -> grid.getCount() == 2 && ((TextView) a.findViewById(R.id.finish_btn)).getText().equals("审核中"));
        assertEquals("提交成功，等待审核", ShadowToast.getTextOfLatestToast());
        JsonArray sent = row("service_orders", "id", "1").getAsJsonArray("piclist");
        assertEquals(2, sent.size());
        // Matching sentAs shows the backend stored the scaled copies, in pick order p1 then p3.
        assertArrayEquals(sentAs(p1), uploaded(sent.get(0).getAsString())); // p1 and p3 went, not the dropped p2
        assertArrayEquals(sentAs(p3), uploaded(sent.get(1).getAsString()));
        assertFalse(a.findViewById(R.id.finish_btn).isEnabled());
        t = texts(a.getWindow().getDecorView());
        // When the first and last index are equal, the project line appears once after submission.
        assertEquals(t, t.indexOf("上门护理"), t.lastIndexOf("上门护理")); // project lines not repeated
        shadowOf(a).clearNextStartedActivities();
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertNull(shadowOf(a).getNextStartedActivity()); // under review: no picking

        // The rejection carries a reason. A new screen built from the same intent shows it and
        // enables the button again.
        backend.reviewServiceOrder("1", false, "照片模糊");
        OrderInfoActivity b = open(a.getIntent());
        assertEquals("未通过理由：照片模糊", ((TextView) b.findViewById(R.id.reason)).getText().toString());
        assertTrue(b.findViewById(R.id.finish_btn).isEnabled());

        backend.reviewServiceOrder("1", true, "");
        OrderInfoActivity c = open(a.getIntent());
        GridView shown = c.findViewById(R.id.gridview);
        // After approval, the two stored photos load into the grid. The red check confirms the
        // first one decoded instead of staying a placeholder.
        await(() -> shown.getChildCount() == 2 && red(((ImageView) shown.getChildAt(0).findViewById(R.id.iv_pic)).getDrawable()));
        assertEquals(View.GONE, c.findViewById(R.id.finish_btn).getVisibility());
        assertEquals(View.GONE, c.findViewById(R.id.reason).getVisibility());
    }

    @Test
    public void pictureGridWaitsForTheOrderDetails() {
        login("2");
        // With the backend stopped, the details request fails, and the network-error toast awaited
        // below confirms it.
        backend.stop();
        OrderInfoActivity a = Robolectric.buildActivity(OrderInfoActivity.class, new Intent(app, OrderInfoActivity.class).putExtra("id", "1")).setup().get();
        await(() -> "网络较差，请稍候重试".equals(ShadowToast.getTextOfLatestToast()));
        GridView grid = a.findViewById(R.id.gridview);
        // Without loaded details, tapping the grid's first cell starts no picker.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
