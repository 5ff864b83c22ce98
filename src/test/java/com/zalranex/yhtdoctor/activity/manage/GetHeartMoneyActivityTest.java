/*
 * Pages through the gift list opened from the manage tab's layout2 row. Ten gifts load first;
 * coming to rest at the end appends a second page of two. A load that fails shows the network
 * toast, a further rest at the end reports that there are no more, and a pull-down reloads the
 * first page. scrollToEnd and touch drive RefreshListView the way a user's scroll and drag would.
 */
package com.zalranex.yhtdoctor.activity.manage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.AbsListView;

import com.zalranex.yhtdoctor.R;
import com.zalranex.yhtdoctor.view.RefreshListView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GetHeartMoneyActivityTest extends ManageRowTest {

    private static int gifts(RefreshListView l) {
        // Counts only data rows: with, say, one header and one footer, a count of 12 gives 10
        // gifts.
        return l.getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
    }

    /** Scrolls to the last gift (the footer is not selectable) and, when rest, lets the scroll come to rest there. */
    private static void scrollToEnd(RefreshListView l, boolean rest) {
        l.setSelection(l.getCount() - 1);
        await(() -> l.getLastVisiblePosition() == l.getCount() - 2);
        // Calling the listener directly with SCROLL_STATE_IDLE stands in for a scroll that has
        // come to rest; at the end of the list this triggers the next page load.
        if (rest) l.onScrollStateChanged(l, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    private static void touch(RefreshListView l, int action, float y) {
        long t = SystemClock.uptimeMillis();
        l.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 50, y, 0));
    }

    @Test
    public void pagesOfGifts() {
        GetHeartMoneyActivity a = open(GetHeartMoneyActivity.class, fromManage("1", R.id.layout2));
        RefreshListView list = a.findViewById(R.id.listview);
        await(() -> gifts(list) == 10);
        assertTrue(screen(a).contains("张三\n感谢王医生的耐心诊治"));

        scrollToEnd(list, true); // load more: the second page is appended
        await(() -> gifts(list) == 12);
        // Passing false scrolls the two new rows into view without asking for another page.
        scrollToEnd(list, false);
        assertTrue(screen(a).contains("王五\n医术高明，服务周到"));
        assertTrue(screen(a).contains("￥65.00"));

        String base = System.getProperty("backend.base");
        // Points the next request at an unreachable port; the old value is put back once the toast
        // shows, so the later pull-down reaches the backend again.
        System.setProperty("backend.base", "http://127.0.0.1:1"); // the next load finds no network
        scrollToEnd(list, true);
        await(() -> ShadowToast.showedToast("网络较差，请稍候重试"));
        System.setProperty("backend.base", base);

        ShadowToast.reset();
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE); // still at the end: no third page
        await(() -> ShadowToast.showedToast("没有更多心意"));
        // Neither the failed load nor the no-more answer changed the list.
        assertEquals(12, gifts(list));

        list.setSelection(0); // pull down: the first page again
        await(() -> list.getFirstVisiblePosition() == 0);
        // A press at y 20 dragged to y 400 and released: a 380-pixel pull from the top of the
        // list.
        touch(list, MotionEvent.ACTION_DOWN, 20);
        touch(list, MotionEvent.ACTION_MOVE, 400);
        touch(list, MotionEvent.ACTION_UP, 400);
        // Dropping back to 10 shows that the refresh replaces the list rather than appending to
        // it.
        await(() -> gifts(list) == 10);
        scrollToEnd(list, true);
        // Paging works again after the refresh.
        await(() -> gifts(list) == 12);
    }
}
