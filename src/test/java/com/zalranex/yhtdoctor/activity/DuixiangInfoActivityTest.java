/*
 * Opens DuixiangInfoActivity as service user uid 2 with one person's details as extras, and checks
 * that the screen shows them in order with the header visible.
 */
package com.zalranex.yhtdoctor.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.zalranex.yhtdoctor.AppTest;
import com.zalranex.yhtdoctor.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/** A service user taps a person in DuiXiangFragment: that person's details as passed. */
public class DuixiangInfoActivityTest extends AppTest {

    @Test
    public void showsPassedDetails() {
        login("2");
        Intent in = new Intent(app, DuixiangInfoActivity.class).putExtra("pid", "101").putExtra("face", "Uploads/face/p101.png")
                .putExtra("name", "张三").putExtra("sex", "男").putExtra("address", "浙江省杭州市西湖区北山街道青龙村1号")
                .putExtra("age", "68").putExtra("phone", "13900000101");
        DuixiangInfoActivity a = Robolectric.buildActivity(DuixiangInfoActivity.class, in).setup().get();
        // Labels and values alternate in layout order after the title; the face extra adds no
        // text.
        assertEquals("用户详情\n姓名\n张三\n性别\n男\n年龄\n68\n电话\n13900000101\n地址\n浙江省杭州市西湖区北山街道青龙村1号\n",
                texts(a.getWindow().getDecorView()));
        // 0 is View.VISIBLE.
        assertEquals(0, a.findViewById(R.id.header).getVisibility());
    }
}
