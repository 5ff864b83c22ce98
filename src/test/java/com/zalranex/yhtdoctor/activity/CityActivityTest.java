/*
 * Opens CityActivity as doctor uid 1 and walks five region levels, each loaded from the backend.
 * It then checks that the last pick opens UserListActivity with the chosen id of every level.
 */
package com.zalranex.yhtdoctor.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.zalranex.yhtdoctor.AppTest;
import com.zalranex.yhtdoctor.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/** ManageFragment's "用户管理" row: pick a region level by level, then its user list opens. */
public class CityActivityTest extends AppTest {

    @Test
    public void picksFiveLevelsThenOpensUserList() {
        login("1");
        CityActivity a = Robolectric.buildActivity(CityActivity.class, new Intent(app, CityActivity.class)).setup().get();
        ListView lv = a.findViewById(R.id.lv_city);
        String[] titles = {"选择省份", "选择城市", "选择区县", "选择街道", "选择村"};
        String[] lists = {"浙江省\n江苏省\n", "杭州市\n宁波市\n", "西湖区\n上城区\n", "北山街道\n灵隐街道\n", "青龙村\n白鹤村\n"};
        // Each level waits until the list shows exactly its two seeded names, checks the title,
        // then picks the first row, which loads the next level.
        for (int k = 0; k < 5; k++) {
            String l = lists[k];
            await(() -> texts(lv).equals(l));
            assertEquals(titles[k], ((TextView) a.findViewById(R.id.base_title)).getText().toString());
            shadowOf(lv).performItemClick(0);
        }
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(UserListActivity.class.getName(), next.getComponent().getClassName());
        // Picking the first row at each level gives ids 1, 11, 111, 1111 and 11111, passed as id1
        // to id5.
        assertEquals("1 11 111 1111 11111", next.getStringExtra("id1") + " " + next.getStringExtra("id2") + " " + next.getStringExtra("id3")
                + " " + next.getStringExtra("id4") + " " + next.getStringExtra("id5"));
    }
}
