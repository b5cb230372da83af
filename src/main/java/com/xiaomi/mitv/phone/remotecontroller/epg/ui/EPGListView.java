package com.xiaomi.mitv.phone.remotecontroller.epg.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;

/**
 * The list frame of the EPG and controller screens: a pull-down {@link ListViewExV2} filling a
 * RelativeLayout, and a result view (the empty view) shown over it when there is nothing to list.
 */
public class EPGListView extends RelativeLayout {

    public interface TouchStateListener {
        void onTouchPaused();

        void onTouchResumed();
    }

    public ListViewExV2 listView;
    protected View resultView;
    protected boolean touchPaused;
    protected TouchStateListener touchStateListener;
    protected boolean refreshing;

    public EPGListView(Context context) {
        super(context);
        init();
    }

    public EPGListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EPGListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        listView = new ListViewExV2(getContext());
        listView.setRefreshStateListener(new EPGListViewRefreshListener(this));
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    void onRefreshStateChanged(boolean refreshing) {
        this.refreshing = refreshing;
    }

    protected boolean isRefreshing() {
        return refreshing;
    }

    public ListViewExV2 getListView() {
        return listView;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }

    public void setAdapter(ListAdapter adapter) {
        listView.setAdapter(adapter);
    }

    public void addHeader(View view) {
        listView.addHeaderView(view);
    }

    public void setTouchStateListener(TouchStateListener listener) {
        touchStateListener = listener;
    }

    public void pauseTouch() {
        touchPaused = true;
    }

    public void resumeTouch() {
        touchPaused = false;
    }

    public void setCanPullDown(boolean canPullDown) {
        listView.setCanPullDown(canPullDown);
    }

    public void setCanLoadMore(boolean canLoadMore) {
        listView.setCanLoadMore(canLoadMore);
    }

    public void setOnLoadMoreListener(ListViewExV2.OnLoadMoreListener listener) {
        listView.setOnLoadMoreListener(listener);
    }

    public void setRefreshListener(PullDownRefreshListView.RefreshListener listener) {
        listView.setRefreshListener(listener);
    }

    /** Starts a refresh as a pull would. */
    public void refresh() {
        listView.refresh();
    }

    public void finishRefresh() {
        listView.finishRefresh();
    }

    public void onRefreshComplete() {
        listView.finishRefresh();
    }

    /** Ends any refresh and shows the list from its top. */
    public void reset() {
        listView.finishRefresh();
        listView.setSelection(0);
    }

    /** Lays the rows out again from the adapter's current data. */
    public void reload() {
        if (listView.getAdapter() != null) {
            listView.invalidateViews();
        }
        listView.requestLayout();
    }

    public void setDivider(Drawable divider) {
        listView.setDivider(divider);
    }

    public void setSelector(Drawable selector) {
        listView.setSelector(selector);
    }

    public void setSelector(int resId) {
        listView.setSelector(resId);
    }

    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        listView.setOnScrollListener(listener);
    }

    protected void setResultView(View view) {
        if (resultView != null && resultView != view) {
            removeView(resultView);
        }
        resultView = view;
        if (view.getParent() == null) {
            addView(view);
        }
        view.setVisibility(GONE);
    }

    public void showEmptyView() {
        if (resultView != null) {
            resultView.setVisibility(VISIBLE);
            resultView.bringToFront();
        }
    }

    public void hideEmptyView() {
        if (resultView != null) {
            resultView.setVisibility(GONE);
        }
    }
}
