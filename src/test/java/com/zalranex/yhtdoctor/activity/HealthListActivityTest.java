/*
 * Drives HealthListActivity against the test backend. It waits for the four indicator groups and
 * expands groups to check for either a chart or the no-data child. It then adds a newer reading to
 * the backend's measurements table and pulls to refresh. Finally it goes through the popup into
 * HealthHandAddActivity to enter a value by hand. The pull helper reads the SwipeRefreshLayout's
 * listener through reflection, so it depends on that field keeping its declared name.
 */
package com.zalranex.yhtdoctor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonObject;
import com.zalranex.yhtdoctor.AppTest;
import com.zalranex.yhtdoctor.R;
import com.zalranex.yhtdoctor.view.ChartView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/** A region list row's "健康数据" (UserListAdapter btn_examine): the person's indicators, refresh, manual entry. */
public class HealthListActivityTest extends AppTest {

    /** Pull to refresh. Robolectric runs the spinner's animation without the end callback that hands a finished pull
     *  to the layout's listener, so the pull is handed over as that callback does. */
    static void pull(SwipeRefreshLayout swipe) throws Exception {
        // getDeclaredField throws NoSuchFieldException if the field is not declared under this
        // name on SwipeRefreshLayout itself, and setAccessible lets the read pass the field's
        // access modifier.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(swipe)).onRefresh();
    }

    @Test
    public void showsIndicatorsRefreshesAndTakesHandEntry() throws Exception {
        login("2");
        ActivityController<HealthListActivity> c = Robolectric.buildActivity(HealthListActivity.class,
                new Intent(app, HealthListActivity.class).putExtra("id", "101")).setup();
        HealthListActivity a = c.get();
        ExpandableListView list = a.findViewById(R.id.expandableListView);
        // With no group expanded, four child views means one row per indicator. Each row's text is
        // its name, value, status, range and unit in that order.
        await(() -> list.getChildCount() == 4);
        assertEquals("血压\n150\n偏高\n90-140\nmmHg\n血糖\n5.8\n正常\n3.9-6.1\nmmol/L\n血氧\n93\n偏低\n95-100\n%\n心率\n暂无数据\n暂无数据\n60-100\n次/分\n", texts(list));
        list.expandGroup(0);
        // An expanded group's child sits directly below its row, so for group 0 it is child index
        // 1; a ChartView there means a history was drawn.
        await(() -> list.getChildAt(1) instanceof ChartView);
        list.collapseGroup(0);
        list.expandGroup(3);
        // Group 3 has no readings, so its child shows the no-data text instead of a chart.
        await(() -> texts(list).endsWith("次/分\n暂无数据\n"));

        // The copy keeps the original row's other fields and gets an addtime 60 higher (for
        // example 1000 becomes 1060), so after the refresh it is the latest reading for group 0.
        JsonObject m = row("measurements", "id", "3").deepCopy(); // a newer reading taken elsewhere meanwhile
        m.addProperty("txt", "118");
        m.addProperty("addtime", "" + (m.get("addtime").getAsLong() + 60));
        backend.table("measurements").add(m);
        pull(a.findViewById(R.id.swipe_layout));
        await(() -> texts(list).startsWith("血压\n118\n正常"));

        a.findViewById(R.id.bluetooth_btn).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_handAdd).performClick();
        // The popup's hand-entry item starts HealthHandAddActivity, and the test builds that
        // screen itself from the recorded intent.
        Intent hand = shadowOf(a).getNextStartedActivity();
        HealthHandAddActivity h = Robolectric.buildActivity(HealthHandAddActivity.class, hand).setup().get();
        ListView rows = h.findViewById(R.id.lv_health);
        assertTrue(texts(rows).startsWith("血压\n118\nmmHg\n90-140\nmmHg\n血糖\n5.8\n"));
        // Row 3 of the entry list is the one whose value later appears in the 心率 group. Focus is
        // taken first, as a user's tap would do, before typing.
        EditText hr = rows.getChildAt(3).findViewById(R.id.et_value);
        hr.requestFocus();
        hr.setText("72");
        h.findViewById(R.id.btn_add).performClick();
        await(h::isFinishing);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());

        // The test relies on the pause and resume to make the list reload after the entry screen
        // closes; the next wait needs that reload.
        c.pause().resume(); // back on the list
        await(() -> texts(list).contains("心率\n72\n正常"));
        list.expandGroup(3);
        // Now that there is one reading, expanding the last group puts a ChartView at child index
        // 4, after the four group rows.
        await(() -> list.getChildAt(4) instanceof ChartView); // 心率 now has a history
        assertTrue(backend.table("measurements").stream().anyMatch(x -> x.get("patient_id").getAsString().equals("101")
                && x.get("type").getAsString().equals("4") && x.get("txt").getAsString().equals("72")));
    }
}
