/*
 * Covers the balance screen reached from the manage tab. Both the balance row and the bill tab
 * start AccountBalanceActivity with the balance in the "money" extra. For account 1 its list shows
 * this month's three incomes but not last month's 300.00 withdrawal, and the right button starts
 * TixiaActivity. A second test empties the backend's bills table and expects the empty tip in
 * place of the list.
 */
package com.zalranex.yhtdoctor.activity.manage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.zalranex.yhtdoctor.R;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountBalanceActivityTest extends ManageRowTest {

    @Test
    public void balanceAndThisMonthsBills() {
        Intent i = fromManage("1", R.id.balbnce_btn);
        assertEquals(AccountBalanceActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("500", i.getStringExtra("money"));
        Intent bill = next(main, tab.findViewById(R.id.bill));
        // The bill tab opens the same screen with the same balance as the balance row.
        assertEquals(i.getComponent(), bill.getComponent());
        assertEquals("500", bill.getStringExtra("money"));

        AccountBalanceActivity a = open(AccountBalanceActivity.class, i);
        ListView list = a.findViewById(R.id.listview);
        await(() -> list.getCount() == 3);
        String s = screen(a);
        Date now = new Date();
        // The date and weekday are formatted from now, the weekday in Chinese, so the expected
        // bills must be dated in the current month.
        for (String t : new String[]{"￥500", "+100.00", "+50.00", "+20.00", "收入", new SimpleDateFormat("yyyy-MM-dd").format(now),
                new SimpleDateFormat("EEEE", Locale.CHINA).format(now)}) assertTrue(t + " in\n" + s, s.contains(t));
        assertFalse(s.contains("300.00")); // last month's withdrawal

        Intent tixian = next(a, a.findViewById(R.id.right_button));
        assertEquals(TixiaActivity.class.getName(), tixian.getComponent().getClassName());
    }

    @Test
    public void noBillsThisMonth() {
        backend.table("bills").clear();
        login("1");
        // Opened directly with a "money" extra, skipping the manage tab; login("1") supplies the
        // uid the screen loads bills for.
        AccountBalanceActivity a = open(AccountBalanceActivity.class, new Intent(app, AccountBalanceActivity.class).putExtra("money", "500"));
        await(() -> a.findViewById(R.id.tips).getVisibility() == View.VISIBLE);
        assertTrue(screen(a).contains("暂无相关账单"));
        assertEquals(View.GONE, a.findViewById(R.id.listview).getVisibility());
    }
}
