/*
 * Gives activities a loading/retry overlay and a full-width bottom loading bar, both laid over the
 * first child of the content view. initView creates the two views once and re-adds them to that
 * anchor, but only a FrameLayout or RelativeLayout anchor gets them placed and sets
 * mIsInitLoading; with any other anchor the show methods show nothing. Each show method builds the
 * overlays lazily on first use, brings its view to the front and records mState as loading or
 * retry, while hideLoading sets it back to hidden. The activity receives the loading view's
 * callbacks itself.
 */
package com.xiaomi.mitv.phone.remotecontroller.common.activity;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.phone.remotecontroller.common.ui.BottomLoadingView;
import com.xiaomi.mitv.phone.remotecontroller.common.ui.IconTextLoadingView;

public abstract class LoadingActivity extends BaseActivity implements IconTextLoadingView.ClickCallback {
    protected static final int STATE_HIDE = 0;
    protected static final int STATE_LOADING = 1;
    protected static final int STATE_RETRY = 2;
    protected ViewGroup mAnchorView;
    protected BottomLoadingView mBottomLoadingView;
    public IconTextLoadingView mLoadingView;
    /**
     * Negative centers the loading view; zero or more pins it to the bottom, centered
     * horizontally, with this many pixels below it.
     */
    protected int mLoadingMarginBottom = -1;
    /**
     * True only after initView has placed the overlays in a FrameLayout or RelativeLayout anchor;
     * nothing here sets it back to false.
     */
    protected boolean mIsInitLoading = false;
    protected int mState = STATE_HIDE;

    /**
     * Can run more than once: the anchor and both views are created only while null, and each call
     * places them again with the current margin.
     */
    private void initView() {
        if (this.mAnchorView == null) {
            // By default the anchor is the first child of android.R.id.content, the activity's root
            // layout.
            this.mAnchorView = (ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content);
            ViewGroup content = this.mAnchorView;
            if (content != null) {
                this.mAnchorView = (ViewGroup) content.getChildAt(0);
            }
        }
        if (this.mLoadingView == null) {
            this.mLoadingView = new IconTextLoadingView(this);
            this.mLoadingView.setLoadingResources(R.drawable.loading_inner, R.drawable.loading_outer);
            this.mLoadingView.setCallBack(this);
        }
        if (this.mBottomLoadingView == null) {
            this.mBottomLoadingView = (BottomLoadingView) View.inflate(this, R.layout.bottom_loading_view, null);
        }
        // Removing first keeps a repeat call from adding a view that already has a parent, which
        // addView would reject with an exception.
        this.mAnchorView.removeView(this.mLoadingView);
        this.mAnchorView.removeView(this.mBottomLoadingView);
        if (this.mAnchorView instanceof FrameLayout) {
            FrameLayout.LayoutParams loadingParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // With the default -1 the view is centered; after setLoadingMargin(40) it sits
            // bottom-center, 40 px above the anchor's bottom edge.
            if (this.mLoadingMarginBottom < 0) {
                loadingParams.gravity = Gravity.CENTER;
            } else {
                loadingParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                loadingParams.setMargins(0, 0, 0, this.mLoadingMarginBottom);
            }
            this.mAnchorView.addView(this.mLoadingView, loadingParams);
            // The bottom bar always spans the full width at the bottom, whatever the margin.
            FrameLayout.LayoutParams bottomParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            bottomParams.gravity = Gravity.BOTTOM;
            this.mAnchorView.addView(this.mBottomLoadingView, bottomParams);
            this.mIsInitLoading = true;
        } else if (this.mAnchorView instanceof RelativeLayout) {
            RelativeLayout.LayoutParams loadingParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (this.mLoadingMarginBottom < 0) {
                loadingParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            } else {
                loadingParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                loadingParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                loadingParams.setMargins(0, 0, 0, this.mLoadingMarginBottom);
            }
            this.mAnchorView.addView(this.mLoadingView, loadingParams);
            RelativeLayout.LayoutParams bottomParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            bottomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            this.mAnchorView.addView(this.mBottomLoadingView, bottomParams);
            this.mIsInitLoading = true;
        }
        // Added while the anchor is measured (a pager asks for its first page as it is measured),
        // the overlays would be laid out unmeasured, of no size: the anchor is laid out again after.
        this.mAnchorView.post(this.mAnchorView::requestLayout);
        // Both overlays start hidden, including after setLoadingMargin rebuilds them. mState is not
        // reset here.
        this.mLoadingView.setVisibility(View.GONE);
        this.mBottomLoadingView.setVisibility(View.GONE);
    }

    public void hideBottomLoading() {
        // Nothing to do before the bar exists or while it is gone; unlike hideLoading, mState is
        // left unchanged.
        if (this.mBottomLoadingView == null || this.mBottomLoadingView.getVisibility() == View.GONE) {
            return;
        }
        this.mBottomLoadingView.hide();
    }

    public void hideLoading() {
        // Hides both overlays, so it also ends a bar started by showBottomLoading; before set-up
        // it does nothing and mState stays as it was.
        if (this.mIsInitLoading) {
            this.mLoadingView.hide();
            this.mBottomLoadingView.hide();
            this.mState = STATE_HIDE;
        }
    }

    public boolean isBottomLoadingVisible() {
        return this.mBottomLoadingView != null && this.mBottomLoadingView.getVisibility() == View.VISIBLE;
    }

    public boolean isLoadingVisible() {
        return this.mLoadingView != null && this.mLoadingView.getVisibility() == View.VISIBLE;
    }

    /**
     * Placement is rebuilt at once, which also hides both overlays, so anything shown beforehand
     * must be shown again.
     */
    public void setLoadingMargin(int marginBottom) {
        this.mLoadingMarginBottom = marginBottom;
        initView();
    }

    /**
     * Uses mLoadingView directly, so it needs initView to have run first, through any show method
     * or setLoadingMargin, unless the public field was assigned otherwise.
     */
    public void setRetryText(int stringId) {
        this.mLoadingView.setRetryText(stringId);
    }

    public void showBottomLoading(int textId) {
        if (!this.mIsInitLoading) {
            initView();
        }
        // The second check covers an anchor of neither layout type, where initView leaves
        // mIsInitLoading false; a bar already visible is not shown again and mState is not
        // touched.
        if (!this.mIsInitLoading || this.mBottomLoadingView.getVisibility() == View.VISIBLE) {
            return;
        }
        this.mBottomLoadingView.show(textId);
        this.mBottomLoadingView.bringToFront();
        this.mState = STATE_LOADING;
    }

    /**
     * Unlike showBottomLoading, this calls showLoading even when the view is already visible.
     */
    public void showLoading() {
        if (!this.mIsInitLoading) {
            initView();
        }
        if (this.mIsInitLoading) {
            this.mLoadingView.showLoading();
            this.mLoadingView.bringToFront();
            this.mState = STATE_LOADING;
        }
    }

    protected void showLoadingWithText(int stringId) {
        if (!this.mIsInitLoading) {
            initView();
        }
        if (this.mIsInitLoading) {
            this.mLoadingView.showLoadingWithText(stringId);
            this.mLoadingView.bringToFront();
            this.mState = STATE_LOADING;
        }
    }

    /**
     * Besides showing the failure state and recording STATE_RETRY, it gives the loading view
     * focus, which the loading variants do not.
     */
    public void showRetry() {
        if (!this.mIsInitLoading) {
            initView();
        }
        if (this.mIsInitLoading) {
            this.mLoadingView.showLoadFail();
            this.mLoadingView.bringToFront();
            this.mLoadingView.requestFocus();
            this.mState = STATE_RETRY;
        }
    }

    /**
     * Same sequence as showRetry, with the given string shown as the failure message.
     */
    public void showRetryWithText(int stringId) {
        if (!this.mIsInitLoading) {
            initView();
        }
        if (this.mIsInitLoading) {
            this.mLoadingView.showLoadFailWithText(stringId);
            this.mLoadingView.bringToFront();
            this.mLoadingView.requestFocus();
            this.mState = STATE_RETRY;
        }
    }
}
