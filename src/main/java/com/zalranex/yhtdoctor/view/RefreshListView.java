/*
 * Adds a pull-to-refresh header and a load-more footer, each hidden by a negative top padding
 * equal to its own height. onTouchEvent tracks a downward drag at the top of the list through the
 * PULL, RELEASE and REFRESHING states, and calls onDownPullRefresh on release.
 * onScrollStateChanged shows the footer and calls onLoadingMore when the last row is reached. The
 * caller must call onRefreshComplete or loadMoreComplete to hide them again and allow the next
 * request.
 */
package com.zalranex.yhtdoctor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/** ListView with a pull-down refresh header (its one header row) and a load-more footer shown while loading. */
public class RefreshListView extends ListView implements AbsListView.OnScrollListener {
    private static final int PULL = 0, RELEASE = 1, REFRESHING = 2;
    private final TextView header, footer;
    /**
     * Measured once in row, before any layout, because the hiding padding depends on them.
     */
    private final int headerHeight, footerHeight;
    private int state = PULL;
    /**
     * A value of -1 means no drag is being tracked.
     */
    private float downY = -1;
    private boolean loadingMore;
    private OnRefreshListener listener;

    public RefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        header = row(context, "下拉刷新");
        headerHeight = header.getMeasuredHeight();
        header.setPadding(0, -headerHeight, 0, 0);
        addHeaderView(header, null, false);
        footer = row(context, "加载中...");
        footerHeight = footer.getMeasuredHeight();
        footer.setPadding(0, -footerHeight, 0, 0);
        addFooterView(footer, null, false);
        setOnScrollListener(this);
    }

    private static TextView row(Context context, String text) {
        TextView view = new TextView(context);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        view.setPadding(0, pad, 0, pad);
        view.setGravity(Gravity.CENTER);
        view.setText(text);
        // Measuring with unspecified specs gives the row's natural height while still in the
        // constructor.
        view.measure(0, 0);
        return view;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    /** Hides the header after a pull-down refresh. */
    public void onRefreshComplete() {
        state = PULL;
        header.setText("下拉刷新");
        header.setPadding(0, -headerHeight, 0, 0);
    }

    /** Hides the footer after loading more. */
    public void loadMoreComplete() {
        loadingMore = false;
        footer.setPadding(0, -footerHeight, 0, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // When ACTION_DOWN didn't reach this view, the first move becomes the start of the
                // drag.
                if (downY < 0) downY = ev.getY();
                float dy = ev.getY() - downY;
                if (state != REFRESHING && dy > 0 && getFirstVisiblePosition() == 0) {
                    // Half the finger travel reveals the header. With a 48 px header, a 120 px
                    // pull gives padding 60 - 48 = 12, so releasing now would refresh.
                    int top = (int) (dy / 2) - headerHeight;
                    header.setPadding(0, top, 0, 0);
                    state = top > 0 ? RELEASE : PULL;
                    header.setText(state == RELEASE ? "松开刷新" : "下拉刷新");
                    // Consuming the move keeps the list from scrolling while the header is being
                    // pulled.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                downY = -1;
                if (state == RELEASE) {
                    state = REFRESHING;
                    header.setText("正在刷新...");
                    header.setPadding(0, 0, 0, 0);
                    // The header stays at full height in REFRESHING until onRefreshComplete is
                    // called.
                    if (listener != null) listener.onDownPullRefresh();
                } else if (state == PULL) {
                    header.setPadding(0, -headerHeight, 0, 0);
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState != SCROLL_STATE_TOUCH_SCROLL && !loadingMore && listener != null
                && getLastVisiblePosition() >= getCount() - 1 - getFooterViewsCount()) {
            // The flag blocks further loads until loadMoreComplete is called.
            loadingMore = true;
            footer.setPadding(0, 0, 0, 0);
            setSelection(getCount() - 1);
            listener.onLoadingMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    public interface OnRefreshListener {
        void onDownPullRefresh();

        void onLoadingMore();
    }
}
