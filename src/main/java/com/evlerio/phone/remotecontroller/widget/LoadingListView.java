/*
 * Wraps a ListViewEx in a FrameLayout and can overlay it with a loading view and a loading-result
 * view, both centered at their own size. The list is created in the constructor and fills the
 * frame. Each overlay starts hidden when set. The two show methods only toggle visibility, so an
 * overlay set later stays hidden until its show method is called again.
 */
package com.evlerio.phone.remotecontroller.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class LoadingListView extends FrameLayout{
    private Context context;
    private ListViewEx listView;
    private View loadingView;
    private View loadingResultView;
    /**
     * Holds the last value passed to setShowLoading, even if no loading view exists yet.
     */
    private boolean showLoading;
    private LoadingListView(Context context) {
        super(context);
        init(context);
    }

    public LoadingListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LoadingListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * The list is added first, so it is the bottom child and any overlay added later draws above
     * it.
     */
    private void init(Context context) {
        this.context = context;
        listView = new ListViewEx(this.context);
        FrameLayout.LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        listView.setLayoutParams(params);
        addView(listView);
    }

    private void addLoadingView(View view, FrameLayout.LayoutParams params) {
        // Passing null or the view already held does nothing, so the current overlay is not
        // removed and re-added.
        if (view != null && loadingView != view) {
            if (loadingView != null) {
                removeView(loadingView);
            }
            this.loadingView = view;
            loadingView.setLayoutParams(params);
            // A replaced view always starts invisible, whatever showLoading says.
            loadingView.setVisibility(INVISIBLE);
            addView(loadingView);
        }
    }

    private boolean isShowLoading() {
        return this.showLoading;
    }

    private void addLoadingResultView(View view, FrameLayout.LayoutParams params) {
        if (view != null && loadingResultView != view) {
            if (loadingResultView != null) {
                removeView(loadingResultView);
            }
            this.loadingResultView = view;
            loadingResultView.setLayoutParams(params);
            loadingResultView.setVisibility(INVISIBLE);
            addView(loadingResultView);
        }
    }

    public ListViewEx getListView() {
        return listView;
    }

    public View getLoadingResultView() {
        return loadingResultView;
    }

    public View getLoadingView() {
        return loadingView;
    }

    /**
     * Sizes the result view to its own content and centers it over the list, rather than filling
     * the frame as the list does.
     */
    public void setLoadingResultView(View view) {
        FrameLayout.LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        if (view != null && loadingResultView != view) {
            if (loadingResultView != null) {
                removeView(loadingResultView);
            }
            this.loadingResultView = view;
            loadingResultView.setLayoutParams(params);
            loadingResultView.setVisibility(INVISIBLE);
            // Being added after the list, the result view draws on top of it when visible.
            addView(loadingResultView);
        }
    }
    public void setLoadingView(View view) {
        // The loading view gets the same centered, content-sized params as the result view.
        FrameLayout.LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        if (view != null && loadingView != view) {
            if (loadingView != null) {
                removeView(loadingView);
            }
            this.loadingView = view;
            loadingView.setLayoutParams(params);
            loadingView.setVisibility(INVISIBLE);
            addView(loadingView);
        }
    }

    /**
     * The flag is stored before the null check, so the request is recorded even when no loading
     * view is attached.
     */
    public void setShowLoading(boolean show) {
        this.showLoading = show;
        if (loadingView != null)
            loadingView.setVisibility(show ? VISIBLE : INVISIBLE);
    }

    /**
     * Unlike setShowLoading, this keeps no flag, so a result view set later does not pick up this
     * state.
     */
    public void setShowLoadingResult(boolean show) {
        if (loadingResultView != null)
            loadingResultView.setVisibility(show ? VISIBLE : INVISIBLE);
    }

}
