/*
 * Covers a home-service order from the main screen's list through OrderInfoActivity2. The row
 * click passes the order number as the orderId extra. The details screen shows the order and a
 * bottom bar, and confirming closes the screen. The main screen's finished and unfinished tabs
 * then show the order moved, and reopening the same intent shows the bar hidden. The open helper
 * treats a non-empty price text as the sign that the details have loaded.
 */
package com.zalranex.yhtdoctor.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.zalranex.yhtdoctor.AppTest;
import com.zalranex.yhtdoctor.MainActivity;
import com.zalranex.yhtdoctor.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** A taken home-service order: details, completion confirmed, then listed as finished. */
public class OrderInfoActivity2Test extends AppTest {

    private OrderInfoActivity2 open(Intent i) {
        OrderInfoActivity2 a = Robolectric.buildActivity(OrderInfoActivity2.class, i).setup().get();
        await(() -> texts(a.findViewById(R.id.tv_price)).length() > 0);
        return a;
    }

    @Test
    public void confirmsCompletion() {
        login("3");
        ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class).setup();
        ListView lv = mc.get().findViewById(R.id.listview);
        await(() -> lv.getChildCount() == 1);
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        Intent row = shadowOf(mc.get()).getNextStartedActivity();
        // The extra carries the order number itself, and the backend answers a lookup by it.
        assertEquals("H20240004", row.getStringExtra("orderId"));

        OrderInfoActivity2 a = open(row);
        String t = texts(a.getWindow().getDecorView());
        assertTrue(t, t.contains("H20240004") && t.contains("冯女士") && t.contains("13911110004") && t.contains("日常照护")
                && t.contains("合计：¥200.00") && t.contains("（2.0天）"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_btm).getVisibility());
        a.findViewById(R.id.btn_order).performClick();
        await(a::isFinishing);
        assertEquals("订单已完成", ShadowToast.getTextOfLatestToast());

        mc.get().findViewById(R.id.finish_btn).performClick(); // the finished tab
        // The finished tab lists this order together with one that was already finished.
        await(() -> texts(lv).contains("H20240004") && texts(lv).contains("H20240005"));
        mc.get().findViewById(R.id.unfinish_btn).performClick();
        // getCount reads the adapter, which still works when an empty list has no child views to
        // count.
        await(() -> lv.getCount() == 0);

        // Reusing the row intent loads the same order again, now completed on the backend.
        OrderInfoActivity2 done = open(row); // a finished order has nothing to confirm
        assertEquals(View.GONE, done.findViewById(R.id.ll_btm).getVisibility());
    }
}
