package com.evlerio.phone.remotecontroller.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A pull list (ScrollListView) that asks for more rows when its end shows: while loading more is
 * allowed and no load is under way, the listener's onLoadMore starts one (returning true) and the
 * load-more view shows at the end until setLoadMorePhaseFinished(true).
 */
public class ListViewEx extends ScrollListView {

    public interface OnLoadMoreListener {
        boolean onLoadMore(ListView listView);
    }

    private OnLoadMoreListener loadMoreListener;
    private OnScrollListener userScrollListener;
    private View loadMoreView;
    private boolean canLoadMore;
    private boolean loading;

    public ListViewEx(Context context) {
        this(context, null);
    }

    public ListViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (userScrollListener != null) {
                    userScrollListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                if (total > 0 && first + visible >= total) {
                    loadMore();
                }
                if (userScrollListener != null) {
                    userScrollListener.onScroll(view, first, visible, total);
                }
            }
        });
    }

    private void loadMore() {
        if (canLoadMore && !loading && loadMoreListener != null && loadMoreListener.onLoadMore(this)) {
            loading = true;
            if (loadMoreView != null) {
                loadMoreView.setVisibility(VISIBLE);
            }
        }
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        userScrollListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public void setCanLoadMore(boolean canLoadMore) {
        this.canLoadMore = canLoadMore;
    }

    public boolean canLoadMore() {
        return canLoadMore;
    }

    /** The view shown at the end while more is loading (added as the list's footer). */
    public void setLoadMoreView(View view) {
        if (loadMoreView != null) {
            removeFooterView(loadMoreView);
        }
        loadMoreView = view;
        addFooterView(view, null, false);
        view.setVisibility(loading ? VISIBLE : GONE);
    }

    /** finished: the load under way has ended (its rows are in), so the next end asks again. */
    public void setLoadMorePhaseFinished(boolean finished) {
        loading = !finished;
        if (loadMoreView != null) {
            loadMoreView.setVisibility(loading ? VISIBLE : GONE);
        }
    }

    private int maxHeight;

    /** Caps the list's height (in pixels); it scrolls past that. */
    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (maxHeight > 0) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
