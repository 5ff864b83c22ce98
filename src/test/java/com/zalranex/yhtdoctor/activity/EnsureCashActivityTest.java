/*
 * For uid 3 the manage row layout3 leads to EnsureCashActivity, whose list shows two deposit
 * records; clicking the second opens EnsureCashInfoActivity with that record's time, amount and
 * reason. For doctor uid 1, fromManage returns null and the not-open toast shows.
 */
package com.zalranex.yhtdoctor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.zalranex.yhtdoctor.R;
import com.zalranex.yhtdoctor.activity.manage.ManageRowTest;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EnsureCashActivityTest extends ManageRowTest {

    @Test
    public void depositRecordsAndOneOpened() {
        EnsureCashActivity a = open(EnsureCashActivity.class, fromManage("3", R.id.layout3));
        ListView list = a.findViewById(R.id.listview);
        // The records load from the backend, so the count is awaited before the texts are read.
        await(() -> list.getCount() == 2);
        assertTrue(screen(a).contains("2024-01-05\n¥1000.00\n缴纳保证金\n2024-03-10\n¥500.00\n补缴保证金"));

        // Position 1 is the second record, dated 2024-03-10, which the detail screen must then
        // show.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent i = shadowOf(a).getNextStartedActivity();
        EnsureCashInfoActivity info = open(EnsureCashInfoActivity.class, i);
        assertTrue(screen(info).contains("时间\n2024-03-10\n金额\n¥500.00\n原因\n补缴保证金"));
    }

    @Test
    public void notOpenForDoctors() {
        // Null means the row started no activity.
        assertNull(fromManage("1", R.id.layout3));
        assertEquals("服务暂未开通！", ShadowToast.getTextOfLatestToast());
    }
}
