/*
 * Checks HealthyReportActivity, which gets its patient from the static DuiXiangFragment.userId and
 * its name and face from intent extras. The tests check the header fields, then click each of the
 * three tabs in turn and wait for that tab's content to load. The second test sets the patient's
 * marital status to JSON null in the backend. It shows that the personal data still fills in and
 * no network-error toast appears.
 */
package com.zalranex.yhtdoctor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.gson.JsonNull;
import com.zalranex.yhtdoctor.AppTest;
import com.zalranex.yhtdoctor.Fragment.DuiXiangFragment;
import com.zalranex.yhtdoctor.R;
import com.zalranex.yhtdoctor.view.ChartView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** A doctor taps a patient in DuiXiangFragment: the health report with its three tabs. */
@Config(qualifiers = "h800dp")
public class HealthyReportActivityTest extends AppTest {

    /**
     * A missing view gives an empty string instead of throwing, so waits can poll before a tab's
     * layout exists.
     */
    static String text(HealthyReportActivity a, int id) {
        TextView v = a.findViewById(id);
        return v == null ? "" : v.getText().toString();
    }

    @Test
    public void showsHeaderPersonalDataHabitsAndCases() {
        login("1");
        // The patient id goes through this static field, not an intent extra, so it must be set
        // before the activity is built.
        DuiXiangFragment.userId = "101";
        HealthyReportActivity a = Robolectric.buildActivity(HealthyReportActivity.class,
                new Intent(app, HealthyReportActivity.class).putExtra("name", "张三").putExtra("face", "Uploads/face/p101.png")).setup().get();
        // Height and age come from the backend's answer, while the name comes from the intent, so
        // the wait is on the loaded fields.
        await(() -> !text(a, R.id.height).isEmpty() && !text(a, R.id.age).isEmpty());
        assertEquals("张三 68岁 男", text(a, R.id.name) + " " + text(a, R.id.age) + " " + text(a, R.id.sex));
        assertEquals("172cm 70kg 已婚", text(a, R.id.height) + " " + text(a, R.id.weight) + " " + text(a, R.id.merry));

        ViewGroup tabs = a.findViewById(R.id.tabsLayout);
        assertEquals("个人资料\n生活习惯\n专属病例\n", texts(tabs));
        // Tab children are ordered 0 to 2. Clicking index 1 loads the habits, and the last field
        // a6 is awaited before all six are read.
        tabs.getChildAt(1).performClick();
        await(() -> !text(a, R.id.a6).isEmpty());
        assertEquals("每天10支 偶尔饮酒 饮食清淡 睡眠良好 正常 无", text(a, R.id.a1) + " " + text(a, R.id.a2) + " " + text(a, R.id.a3)
                + " " + text(a, R.id.a4) + " " + text(a, R.id.a5) + " " + text(a, R.id.a6));

        tabs.getChildAt(2).performClick();
        // The expandable list exists only once tab 2 has been shown, hence the null check inside
        // the wait.
        await(() -> a.findViewById(R.id.expandableListView) != null && ((ExpandableListView) a.findViewById(R.id.expandableListView)).getChildCount() == 4);
        ExpandableListView cases = a.findViewById(R.id.expandableListView);
        assertEquals("血压\n150\n偏高\n90-140\nmmHg\n", texts(cases.getChildAt(0)));
        assertEquals("心率\n暂无数据\n暂无数据\n60-100\n次/分\n", texts(cases.getChildAt(3)));
        cases.expandGroup(0);
        await(() -> cases.getChildAt(1) instanceof ChartView);
        cases.collapseGroup(0);
        cases.expandGroup(3);
        await(() -> texts(cases).endsWith("次/分\n暂无数据\n"));
    }

    @Test
    public void personalDataWithoutMaritalStatusIsNoNetworkError() {
        login("1");
        DuiXiangFragment.userId = "101";
        // JsonObject.add replaces the existing is_married value in the backend's patients row with
        // a JSON null.
        row("patients", "id", "101").add("is_married", JsonNull.INSTANCE);
        HealthyReportActivity a = Robolectric.buildActivity(HealthyReportActivity.class,
                new Intent(app, HealthyReportActivity.class).putExtra("name", "张三").putExtra("face", "Uploads/face/p101.png")).setup().get();
        await(() -> !text(a, R.id.height).isEmpty());
        assertEquals("172cm 70kg", text(a, R.id.height) + " " + text(a, R.id.weight));
        // The marital field itself is not asserted here, only that loading did not end in the
        // network-error toast.
        assertNotEquals("网络较差，请稍候重试", ShadowToast.getTextOfLatestToast());
    }
}
