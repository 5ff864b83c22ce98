/*
 * Sends UserListActivity the five region ids CityActivity would send and waits for that region's
 * people to load. It then filters the list with the search box and checks where each row's two
 * buttons and the title's right button lead. Each button must start the right screen with the
 * right id.
 */
package com.zalranex.yhtdoctor.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.zalranex.yhtdoctor.AppTest;
import com.zalranex.yhtdoctor.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The people of a region (opened by CityActivity with id1..id5): search, add, profile and health data. */
public class UserListActivityTest extends AppTest {

    @Test
    public void listsSearchesAndOpensRows() {
        login("1");
        Intent in = new Intent(app, UserListActivity.class);
        String[] ids = {"1", "11", "111", "1111", "11111"};
        // Fills `id1`..`id5` with the nested region ids "1" to "11111".
        for (int k = 0; k < 5; k++) in.putExtra("id" + (k + 1), ids[k]);
        UserListActivity a = Robolectric.buildActivity(UserListActivity.class, in).setup().get();
        ListView lv = a.findViewById(R.id.lv_user);
        // Exactly three people live in this region; each row's text is the name followed by its
        // two button labels.
        await(() -> lv.getChildCount() == 3);
        assertEquals("张三\n资料\n健康数据\n李四\n资料\n健康数据\n赵六\n资料\n健康数据\n", texts(lv));

        EditText search = a.findViewById(R.id.et_search);
        // The search filters only this region's loaded people, so a surname found only in another
        // village leaves zero rows.
        search.setText("王"); // 王五 lives in another village
        await(() -> lv.getChildCount() == 0);
        search.setText("李");
        await(() -> lv.getChildCount() == 1);
        // Typing "李" leaves one row, whose first line is the matching name.
        assertEquals("李四", texts(lv).split("\n")[0]);
        lv.getChildAt(0).findViewById(R.id.btn_up).performClick();
        Intent info = shadowOf(a).getNextStartedActivity();
        // Class name and id are joined into one string, so a failure shows both; the row's "资料"
        // button passes person id 102 to UserInfoActivity.
        assertEquals(UserInfoActivity.class.getName() + " 102", info.getComponent().getClassName() + " " + info.getStringExtra("id"));
        lv.getChildAt(0).findViewById(R.id.btn_examine).performClick();
        // The row's other button opens HealthListActivity with the same person id.
        Intent health = shadowOf(a).getNextStartedActivity();
        assertEquals(HealthListActivity.class.getName() + " 102", health.getComponent().getClassName() + " " + health.getStringExtra("id"));

        // The right button passes the region's `id5` on to ScanActivity.
        a.findViewById(R.id.right_button).performClick();
        Intent scan = shadowOf(a).getNextStartedActivity();
        assertEquals(ScanActivity.class.getName() + " 11111", scan.getComponent().getClassName() + " " + scan.getStringExtra("id5"));
    }
}
