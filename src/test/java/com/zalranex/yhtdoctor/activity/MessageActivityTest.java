/*
 * Follows messages from MainActivity's unread dot into MessageActivity. The list loads three
 * messages, and the popup menu's mark-read and delete items act on them. After marking read, the
 * paused main screen is resumed and its dot is checked. The delete step runs the main looper one
 * task at a time until the success toast, then drags the list at that moment; the list must still
 * end empty. The menu helper opens the popup and clicks an item by id in its content view.
 */
package com.zalranex.yhtdoctor.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.zalranex.yhtdoctor.AppTest;
import com.zalranex.yhtdoctor.MainActivity;
import com.zalranex.yhtdoctor.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The account's messages: list, mark all read, delete all, and the tab's unread dot. */
public class MessageActivityTest extends AppTest {

    private void menu(MessageActivity a, int item) {
        a.findViewById(R.id.tab_menu).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(item).performClick();
    }

    @Test
    public void listsMarksReadAndDeletes() throws Exception {
        login("1");
        ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class).setup();
        View red = mc.get().findViewById(R.id.red);
        await(() -> red.getVisibility() == View.VISIBLE);
        mc.get().findViewById(R.id.message_btn).performClick();
        Intent started = shadowOf(mc.get()).getNextStartedActivity();
        // Main is paused here so that the later resume runs its resume path, which the dot check
        // after marking read waits on.
        mc.pause();

        MessageActivity a = Robolectric.buildActivity(MessageActivity.class, started).setup().get();
        ListView lv = a.findViewById(R.id.listView_message);
        await(() -> lv.getChildCount() == 3);
        String t = texts(lv);
        assertTrue(t, t.contains("新订单：张三预约了上门诊疗\n1小时前") && t.contains("患者李四向您送出了心意\n2小时前")
                && t.contains("您的认证已通过审核\n5天前"));
        // The yuan view marks an unread row: visible on row 0, gone on row 2.
        assertEquals(View.VISIBLE, lv.getChildAt(0).findViewById(R.id.yuan).getVisibility());
        assertEquals(View.GONE, lv.getChildAt(2).findViewById(R.id.yuan).getVisibility());

        menu(a, R.id.tag_read);
        await(() -> "已标记已读".equals(ShadowToast.getTextOfLatestToast()) && lv.getChildAt(0).findViewById(R.id.yuan).getVisibility() == View.GONE);
        assertEquals(3, lv.getChildCount());
        mc.resume();
        // The hidden state of the dot is INVISIBLE, not GONE.
        await(() -> red.getVisibility() == View.INVISIBLE);

        menu(a, R.id.tag_delete);
        // Each pass either runs one pending main-looper task or sleeps 5 ms while the looper is
        // idle so a background answer can arrive. At 400 passes the idle sleeping is capped near 2
        // s.
        for (int i = 0; i < 400 && !ShadowToast.showedToast("删除成功"); i++) { // up to the answer, not the next frame
            if (shadowOf(Looper.getMainLooper()).isIdle()) Thread.sleep(5);
            else shadowOf(Looper.getMainLooper()).runOneTask();
        }
        long now = SystemClock.uptimeMillis(); // the user drags the list just then
        // A down at (100,100) and a move to (100,300) 50 ms later make a 200-pixel downward drag.
        lv.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        lv.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 100, 300, 0));
        await(() -> "没有消息".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(ShadowToast.showedToast("删除成功"));
        assertEquals(0, lv.getChildCount());
        assertTrue(backend.table("news").stream().filter(n -> n.get("uid").getAsString().equals("1")).allMatch(n -> n.get("deleted").getAsString().equals("1")));

        ShadowToast.reset();
        // No await follows because the refusal toast for an empty list is shown at once, without a
        // backend round trip.
        menu(a, R.id.tag_read); // nothing left to mark: refused on the phone
        assertEquals("没有消息", ShadowToast.getTextOfLatestToast());
    }
}
