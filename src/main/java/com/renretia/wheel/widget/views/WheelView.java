/*
 * Builds a vertical LinearLayout of item views around the current index and draws it shifted by a
 * pixel offset, with two lines framing the centre slot. Drags call doScroll directly. Flings drive
 * a Scroller whose steps the animation runnable feeds into doScroll, and justify then animates the
 * leftover partial offset to an item boundary. doScroll changes current whenever the offset passes
 * a whole item, and a changed current or adapter marks the views dirty so that the next measure or
 * draw rebuilds them.
 */
package com.renretia.wheel.widget.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.renretia.wheel.widget.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/** Vertical picker wheel: shows the adapter's items around the current one; drag or fling settles on an item. */
public class WheelView extends View {
    private WheelViewAdapter adapter;
    /**
     * current is the centred index and first is the adapter index of the first built view. offset
     * is how many pixels the items are shifted from centring current, and lastY is the last
     * Scroller position already applied.
     */
    private int current, visibleItems = 5, first, itemHeight, offset, lastY;
    /**
     * dirty requests a rebuild of the item views, and justifying marks that the running animation
     * is the settle step.
     */
    private boolean dirty = true, scrolling, justifying;
    private final LinearLayout items;
    private final Scroller scroller;
    private final GestureDetector gestures;
    private final Paint linePaint = new Paint();
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private final List<OnWheelClickedListener> clickingListeners = new ArrayList<>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Re-clamps current to the new item count, so with no items it becomes 0.
            setCurrentItem(current);
            dirty = true;
            requestLayout();
            invalidate();
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        items = new LinearLayout(context);
        items.setOrientation(LinearLayout.VERTICAL);
        scroller = new Scroller(context);
        linePaint.setColor(0xff009fd2);
        linePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Stops any running fling or settle so that a new drag starts from where the wheel
                // is.
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                startScrolling();
                // dy is the distance since the last event and is positive when the finger moves
                // up, so it is negated to move the items with the finger.
                doScroll((int) -dy);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                // The fling starts at Y 0 with very wide bounds, so it stops only by friction or
                // when doScroll hits an end. lastY is reset to match that start.
                lastY = 0;
                justifying = false;
                scroller.fling(0, 0, 0, (int) vy, 0, 0, -1000000, 1000000);
                startScrolling();
                postOnAnimation(animation);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (itemHeight > 0) {
                    // Counts rows from the centre and rounds the result. With a 200 px view, 40 px
                    // items and zero offset, a tap at y 150 gives round(50 / 40) = 1, which is the
                    // item below current.
                    int index = current + Math.round((e.getY() - getHeight() / 2f - offset) / itemHeight);
                    if (index >= 0 && index < getCount()) {
                        // The listener lists are copied before each loop, so a listener may remove
                        // itself during its callback.
                        for (OnWheelClickedListener l : new ArrayList<>(clickingListeners)) l.onItemClicked(WheelView.this, index);
                    }
                }
                return true;
            }
        });
    }

    private final Runnable animation = new Runnable() {
        @Override
        public void run() {
            // Applies only the change since the previous frame. When the scroller ends, a
            // remaining partial offset starts one settle, and the end of that settle finishes
            // scrolling.
            boolean more = scroller.computeScrollOffset();
            int y = scroller.getCurrY();
            doScroll(y - lastY);
            lastY = y;
            if (more && !scroller.isFinished()) postOnAnimation(this);
            else if (justifying || offset == 0) finishScrolling();
            else justify();
        }
    };

    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        // Moves the observer from the old adapter to the new one, then runs it once to clamp
        // current and rebuild.
        if (adapter != null) adapter.unregisterDataSetObserver(observer);
        adapter = viewAdapter;
        if (adapter != null) adapter.registerDataSetObserver(observer);
        observer.onChanged();
    }

    public WheelViewAdapter getViewAdapter() {
        return adapter;
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        dirty = true;
        requestLayout();
    }

    public int getVisibleItems() {
        return visibleItems;
    }

    public int getCurrentItem() {
        return current;
    }

    public void setCurrentItem(int index) {
        // Clamps the index to the valid range. The same index returns early and keeps offset.
        index = Math.max(0, Math.min(index, getCount() - 1));
        if (index == current) return;
        int old = current;
        current = index;
        // A new current resets the pixel shift and forces a rebuild of the views around it.
        offset = 0;
        dirty = true;
        invalidate();
        for (OnWheelChangedListener l : new ArrayList<>(changingListeners)) l.onChanged(this, old, current);
    }

    public void addChangingListener(OnWheelChangedListener l) {
        changingListeners.add(l);
    }

    public void removeChangingListener(OnWheelChangedListener l) {
        changingListeners.remove(l);
    }

    public void addClickingListener(OnWheelClickedListener l) {
        clickingListeners.add(l);
    }

    public void removeClickingListener(OnWheelClickedListener l) {
        clickingListeners.remove(l);
    }

    public void addScrollingListener(OnWheelScrollListener l) {
        scrollingListeners.add(l);
    }

    public void removeScrollingListener(OnWheelScrollListener l) {
        scrollingListeners.remove(l);
    }

    private int getCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private void startScrolling() {
        if (scrolling) return;
        scrolling = true;
        for (OnWheelScrollListener l : new ArrayList<>(scrollingListeners)) l.onScrollingStarted(this);
    }

    private void finishScrolling() {
        justifying = false;
        if (!scrolling) return;
        scrolling = false;
        for (OnWheelScrollListener l : new ArrayList<>(scrollingListeners)) l.onScrollingFinished(this);
    }

    /** Moves the items by delta pixels (positive: down, towards the first item), switching the current item as they pass. */
    private void doScroll(int delta) {
        // Nothing moves until items have been measured and the adapter has items.
        if (itemHeight == 0 || getCount() == 0) return;
        offset += delta;
        // Integer division truncates toward zero, so only whole items change current. With 40 px
        // items, current 5 and an offset of 90, count is 2, pos is 3 and 10 px remain.
        int count = offset / itemHeight, pos = current - count, n = getCount();
        // At an end only the items that exist are passed: current 1 with count 2 clamps to count 1
        // and pos 0.
        if (pos < 0) {
            count = current;
            pos = 0;
        } else if (pos >= n) {
            count = current - n + 1;
            pos = n - 1;
        }
        // setCurrentItem zeroes offset when the index changes, so the raw offset is saved first
        // and the whole items passed are subtracted afterwards.
        int off = offset;
        setCurrentItem(pos);
        offset = off - count * itemHeight;
        // Past the first or last item the wheel stops at zero shift. A fling is cut off at that
        // point, but a settle is left to run out.
        if ((pos == 0 && offset > 0) || (pos == n - 1 && offset < 0)) {
            offset = 0;
            if (!justifying) scroller.forceFinished(true);
        }
        invalidate();
    }

    /** Settles on the nearest item. */
    private void justify() {
        int off = offset;
        // Past half an item the target becomes the neighbour. With 40 px items an offset of 25
        // becomes -15, so the 15 px scroll carries the shift to 40 and doScroll steps to current -
        // 1.
        if (Math.abs(off) > itemHeight / 2) off += off < 0 ? itemHeight : -itemHeight;
        lastY = 0;
        justifying = true;
        scroller.startScroll(0, 0, 0, -off, 200);
        postOnAnimation(animation);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || adapter == null) return true;
        // Keeps a scrolling parent from taking over the drag.
        if (event.getAction() == MotionEvent.ACTION_DOWN && getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
        gestures.onTouchEvent(event);
        int action = event.getAction();
        // When no fling has started, lifting the finger settles a partial shift or ends scrolling;
        // otherwise the animation does this.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scroller.isFinished()) {
            if (offset != 0) justify();
            else finishScrolling();
        }
        return true;
    }

    private void buildItems() {
        dirty = false;
        items.removeAllViews();
        if (adapter == null) return;
        // Builds one extra view above and below the visible count so that a partial row shows
        // while dragging. With 5 visible, indices current - 3 to current + 3 are built, and empty
        // views fill positions outside the adapter range.
        int half = visibleItems / 2 + 1, n = getCount();
        first = current - half;
        for (int i = first; i <= current + half; i++) {
            items.addView(i >= 0 && i < n ? adapter.getItem(i, null, items) : adapter.getEmptyItem(null, items));
        }
    }

    private void measureItems(int widthSpec) {
        if (dirty) buildItems();
        items.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        // The item height is the average over the built views, so all items are expected to
        // measure the same.
        itemHeight = items.getChildCount() == 0 ? 0 : items.getMeasuredHeight() / items.getChildCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureItems(widthMeasureSpec);
        // The preferred height is exactly visibleItems rows.
        setMeasuredDimension(resolveSize(items.getMeasuredWidth(), widthMeasureSpec),
                resolveSize(itemHeight * visibleItems, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        measureItems(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY));
        items.layout(0, 0, getWidth(), items.getMeasuredHeight());
        float center = getHeight() / 2f;
        canvas.save();
        canvas.clipRect(0, 0, getWidth(), getHeight());
        // Puts the centre of the current view at the view's centre, then shifts by offset. In a
        // 200 px view with 40 px items and current three views after first, the translation is 100
        // - 120 - 20 = -40, so current spans 80 to 120.
        canvas.translate(0, center - (current - first) * itemHeight - itemHeight / 2f + offset);
        items.draw(canvas);
        canvas.restore();
        // The two lines frame the centre row.
        canvas.drawLine(0, center - itemHeight / 2f, getWidth(), center - itemHeight / 2f, linePaint);
        canvas.drawLine(0, center + itemHeight / 2f, getWidth(), center + itemHeight / 2f, linePaint);
    }
}
