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
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalranex.yhtdoctor.AppTest;
import com.zalranex.yhtdoctor.MainActivity;
import com.zalranex.yhtdoctor.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import me.nereo.multi_image_selector.MultiImageSelector;

/** A service user's order: details, photos picked and submitted for review, the review's outcome. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OrderInfoActivityTest extends AppTest {

    /** Opens order row 0 of the service user's order tab as a user taps it. */
    private OrderInfoActivity openFirstRow() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView lv = main.findViewById(R.id.listview);
        await(() -> lv.getCount() > 0 && lv.getChildCount() > 0);
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals("1", started.getStringExtra("id"));
        shadowOf(main).clearNextStartedActivities();
        return open(started);
    }

    private OrderInfoActivity open(Intent i) {
        OrderInfoActivity a = Robolectric.buildActivity(OrderInfoActivity.class, i).setup().get();
        await(() -> texts(a.findViewById(R.id.points)).length() > 0);
        return a;
    }

    private String photo(String name, int colour) throws Exception {
        Bitmap b = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        new Canvas(b).drawColor(colour);
        File f = new File(app.getCacheDir(), name);
        try (FileOutputStream o = new FileOutputStream(f)) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
        return f.getPath();
    }

    /** True once d is a picture (not the teal placeholder) whose centre is the red of the first photo submitted. */
    private static boolean red(Drawable d) {
        if (!(d instanceof BitmapDrawable)) return false;
        Bitmap b = ((BitmapDrawable) d).getBitmap();
        int p = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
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

        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        ArrayList<String> paths = new ArrayList<>();
        paths.add(photo("p1.png", 0xffff0000));
        paths.add(photo("p2.png", 0xff00ff00));
        paths.add(photo("p3.png", 0xff0000ff));
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra(MultiImageSelector.EXTRA_RESULT, paths));
        await(() -> grid.getChildCount() == 4 && ((ImageView) grid.getChildAt(0).findViewById(R.id.iv_pic)).getDrawable() != null);
        grid.getChildAt(1).findViewById(R.id.tv_delete).performClick(); // drop p2
        assertEquals(3, grid.getCount());

        a.findViewById(R.id.finish_btn).performClick();
        await(() -> "2".equals(row("service_orders", "id", "1").get("status").getAsString()));
        await(() -> grid.getCount() == 2 && ((TextView) a.findViewById(R.id.finish_btn)).getText().equals("审核中"));
        assertEquals("提交成功，等待审核", ShadowToast.getTextOfLatestToast());
        assertEquals(2, row("service_orders", "id", "1").getAsJsonArray("piclist").size());
        assertFalse(a.findViewById(R.id.finish_btn).isEnabled());
        t = texts(a.getWindow().getDecorView());
        assertEquals(t, t.indexOf("上门护理"), t.lastIndexOf("上门护理")); // project lines not repeated
        shadowOf(a).clearNextStartedActivities();
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertNull(shadowOf(a).getNextStartedActivity()); // under review: no picking

        backend.reviewServiceOrder("1", false, "照片模糊");
        OrderInfoActivity b = open(a.getIntent());
        assertEquals("未通过理由：照片模糊", ((TextView) b.findViewById(R.id.reason)).getText().toString());
        assertTrue(b.findViewById(R.id.finish_btn).isEnabled());

        backend.reviewServiceOrder("1", true, "");
        OrderInfoActivity c = open(a.getIntent());
        GridView shown = c.findViewById(R.id.gridview);
        await(() -> shown.getChildCount() == 2 && red(((ImageView) shown.getChildAt(0).findViewById(R.id.iv_pic)).getDrawable()));
        assertEquals(View.GONE, c.findViewById(R.id.finish_btn).getVisibility());
        assertEquals(View.GONE, c.findViewById(R.id.reason).getVisibility());
    }
}
