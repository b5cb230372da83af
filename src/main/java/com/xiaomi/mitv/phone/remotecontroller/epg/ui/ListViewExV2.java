package com.xiaomi.mitv.phone.remotecontroller.epg.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;

/**
 * The pull-down list of the EPG screens, with load-more at its end: a listener sees every touch
 * before the list, another hears when refreshing starts and ends, and the load-more listener is
 * called when the last row shows while loading more is allowed.
 */
public class ListViewExV2 extends PullDownRefreshListView {

    public interface OnDispatchTouchListener {
        void onDispatchTouchEvent(MotionEvent event);
    }

    public interface RefreshStateListener {
        void onRefreshStateChanged(boolean refreshing);
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private OnDispatchTouchListener dispatchTouchListener;
    private RefreshStateListener refreshStateListener;
    private OnLoadMoreListener loadMoreListener;
    private OnScrollListener userScrollListener;
    private RefreshListener refreshListener;
    private boolean canLoadMore = true;
    private boolean loadingMore;

    public ListViewExV2(Context context) {
        super(context);
        init();
    }

    public ListViewExV2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ListViewExV2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (userScrollListener != null) {
                    userScrollListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                if (canLoadMore && !loadingMore && loadMoreListener != null && total > 0
                        && first + visible >= total) {
                    loadingMore = true;
                    loadMoreListener.onLoadMore();
                }
                if (userScrollListener != null) {
                    userScrollListener.onScroll(view, first, visible, total);
                }
            }
        });
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        userScrollListener = listener;
    }

    public void setOnDispatchTouchEventListener(OnDispatchTouchListener listener) {
        dispatchTouchListener = listener;
    }

    public void setRefreshStateListener(RefreshStateListener listener) {
        refreshStateListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public void setCanLoadMore(boolean canLoadMore) {
        this.canLoadMore = canLoadMore;
    }

    /** Loading more ended: the next time the end shows, more is asked for again. */
    public void onLoadMoreComplete() {
        loadingMore = false;
    }

    @Override
    public void setRefreshListener(RefreshListener listener) {
        refreshListener = listener;
        super.setRefreshListener(() -> {
            if (refreshStateListener != null) {
                refreshStateListener.onRefreshStateChanged(true);
            }
            if (refreshListener != null) {
                refreshListener.onRefresh();
            }
        });
    }

    /** Starts a refresh as a pull would (header in its refreshing state, listener called). */
    public void refresh() {
        startRefresh();
    }

    /** Ends the refresh: the header folds away. */
    public void finishRefresh() {
        if (refreshing) {
            resetHeaderState();
            if (refreshStateListener != null) {
                refreshStateListener.onRefreshStateChanged(false);
            }
        }
        loadingMore = false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (dispatchTouchListener != null) {
            dispatchTouchListener.onDispatchTouchEvent(event);
        }
        return super.dispatchTouchEvent(event);
    }
}
