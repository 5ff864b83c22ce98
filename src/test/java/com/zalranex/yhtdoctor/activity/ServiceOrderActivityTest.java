/*
 * Follows a staff account from the main screen's line tab to the list of open home-service orders,
 * opens an order's details and takes it. `tapRow` and `info` wait for the asynchronous loads
 * before acting. `login` switches the account between screens, so a second detail screen is opened
 * under account 4 before account 3 takes the order. That late screen then tries to take the same
 * order; the `home_orders` row must keep account 3 as the taker.
 */
package com.zalranex.yhtdoctor.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.zalranex.yhtdoctor.AppTest;
import com.zalranex.yhtdoctor.MainActivity;
import com.zalranex.yhtdoctor.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Home-service staff take open orders; an order taken first by another account is refused. */
public class ServiceOrderActivityTest extends AppTest {

    /** Taps row i of lv once it has rows and returns the started intent. */
    private static Intent tapRow(Activity a, ListView lv, int i) {
        // `getChildAt` returns only rows already laid out, so the wait ensures row `i` exists
        // before it is clicked with position and id both set to `i`.
        await(() -> lv.getChildCount() > i);
        lv.performItemClick(lv.getChildAt(i), i, i);
        return shadowOf(a).getNextStartedActivity();
    }

    private ServiceOrderInfoActivity info(Intent i) {
        ServiceOrderInfoActivity a = Robolectric.buildActivity(ServiceOrderInfoActivity.class, i).setup().get();
        // A non-empty `tv_name` is the sign that the detail request has come back and filled the
        // screen.
        await(() -> texts(a.findViewById(R.id.tv_name)).length() > 0);
        return a;
    }

    @Test
    public void takesAnOpenOrder() {
        login("3");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_line).performClick();
        // `layout5` exists only once the tab's fragment is inflated, which happens after the tab
        // click.
        await(() -> main.findViewById(R.id.layout5) != null);
        main.findViewById(R.id.layout5).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        ActivityController<ServiceOrderActivity> lc = Robolectric.buildActivity(ServiceOrderActivity.class, started).setup();
        ListView lv = lc.get().findViewById(R.id.lv_order);
        Intent row = tapRow(lc.get(), lv, 0);
        assertEquals("H20240001", row.getStringExtra("orderId"));
        // Three open orders before taking one; taking it must bring the count down to two.
        assertEquals(3, lv.getCount());
        assertTrue(texts(lv).contains("浙江省杭州市西湖区北山街道青龙村3号") && texts(lv).contains("¥150.00"));

        // The late screen is built while account 4 is logged in and stays open, out of date, until
        // its tap at the end of the test.
        login("4"); // another account opens the same order
        ServiceOrderInfoActivity late = info(row);
        login("3");
        // Pausing the list means `lc.resume()` below runs its reload, which is how the taken order
        // drops out.
        lc.pause();
        ServiceOrderInfoActivity a = info(row);
        String t = texts(a.getWindow().getDecorView());
        assertTrue(t, t.contains("H20240001") && t.contains("居家护理") && t.contains("孙先生") && t.contains("13911110001")
                && t.contains("老人行动不便，需要协助洗浴") && t.contains("（2.0天）"));
        // Taking the order closes the detail screen and shows the success toast.
        a.findViewById(R.id.btn_order).performClick();
        await(a::isFinishing);
        assertEquals("接单成功", ShadowToast.getTextOfLatestToast());
        lc.resume();
        await(() -> lv.getCount() == 2);
        assertFalse(texts(lv).contains("H20240001"));

        // The new main screen's order list shows orders already taken, so the order must appear
        // there after being taken.
        MainActivity mine = Robolectric.buildActivity(MainActivity.class).setup().get(); // OrderFragment2: taken orders
        ListView taken = mine.findViewById(R.id.listview);
        await(() -> texts(taken).contains("H20240001"));

        // The order is already taken, so the backend refuses this tap: the screen shows the
        // refusal toast and stays open.
        late.findViewById(R.id.btn_order).performClick();
        await(() -> "该订单已被接".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(late.isFinishing());
        // `taker_uid` still holds "3", so the refused attempt changed nothing in the stored order.
        assertEquals("3", row("home_orders", "order_num", "H20240001").get("taker_uid").getAsString());
    }
}
