package com.xiaomi.mitv.phone.remotecontroller.common.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.phone.remotecontroller.common.ui.BottomLoadingView;
import com.xiaomi.mitv.phone.remotecontroller.common.ui.IconTextLoadingView;

/**
 * Shows a centred loading/retry overlay and a bottom loading bar over the content. mState holds
 * STATE_HIDE, STATE_LOADING or STATE_RETRY.
 */
public abstract class LoadingActivity extends BaseActivity implements IconTextLoadingView.ClickCallback {
    protected static final int STATE_HIDE = 0;
    protected static final int STATE_LOADING = 1;
    protected static final int STATE_RETRY = 2;
    protected ViewGroup mAnchorView;
    protected BottomLoadingView mBottomLoadingView;
    public IconTextLoadingView mLoadingView;
    /**
     * -1 centres the loading view. A value of 0 or more places it bottom-centre with that bottom
     * margin.
     */
    protected int mLoadingMarginBottom = -1;
    protected boolean mIsInitLoading = false;
    protected int mState = 0;

    private void initView() {
        ViewGroup viewGroup = this.mAnchorView;
        if (viewGroup == null) {
            // 16908290 is android.R.id.content. By default the anchor is its first child, the
            // activity's root layout.
            this.mAnchorView = (ViewGroup) getWindow().getDecorView().findViewById(16908290);
            ViewGroup viewGroup2 = this.mAnchorView;
            if (viewGroup2 != null) {
                this.mAnchorView = (ViewGroup) viewGroup2.getChildAt(0);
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
        // Removing first lets initView run again, as setLoadingMargin does. Otherwise addView
        // would throw for a view that already has a parent.
        this.mAnchorView.removeView(this.mLoadingView);
        this.mAnchorView.removeView(this.mBottomLoadingView);
        // Only FrameLayout and RelativeLayout anchors are handled. With any other anchor
        // mIsInitLoading stays false and every show method does nothing.
        if (this.mAnchorView instanceof FrameLayout) {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-2, -2);
            if (this.mLoadingMarginBottom < 0) {
                // 17 is CENTER, 81 is BOTTOM|CENTER_HORIZONTAL, and 80 below is BOTTOM.
                layoutParams.gravity = 17;
            } else {
                layoutParams.gravity = 81;
                layoutParams.setMargins(0, 0, 0, this.mLoadingMarginBottom);
            }
            this.mAnchorView.addView(this.mLoadingView, layoutParams);
            FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(-1, -2);
            layoutParams2.gravity = 80;
            this.mAnchorView.addView(this.mBottomLoadingView, layoutParams2);
            this.mIsInitLoading = true;
        } else if (this.mAnchorView instanceof RelativeLayout) {
            RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(-2, -2);
            if (this.mLoadingMarginBottom < 0) {
                // 13 is CENTER_IN_PARENT, 12 is ALIGN_PARENT_BOTTOM, 14 is CENTER_HORIZONTAL.
                layoutParams3.addRule(13);
            } else {
                layoutParams3.addRule(12);
                layoutParams3.addRule(14);
                layoutParams3.setMargins(0, 0, 0, this.mLoadingMarginBottom);
            }
            this.mAnchorView.addView(this.mLoadingView, layoutParams3);
            RelativeLayout.LayoutParams layoutParams4 = new RelativeLayout.LayoutParams(-1, -2);
            layoutParams4.addRule(12);
            this.mAnchorView.addView(this.mBottomLoadingView, layoutParams4);
            this.mIsInitLoading = true;
        }
        // Added while the anchor is measured (a pager asks for its first page as it is measured),
        // the overlays would be laid out unmeasured, of no size: the anchor is laid out again after.
        this.mAnchorView.post(this.mAnchorView::requestLayout);
        // 8 is GONE, so both overlays start hidden, including after setLoadingMargin rebuilds
        // them. mState is not reset here.
        this.mLoadingView.setVisibility(8);
        this.mBottomLoadingView.setVisibility(8);
    }

    public void hideBottomLoading() {
        BottomLoadingView bottomLoadingView = this.mBottomLoadingView;
        if (bottomLoadingView == null || bottomLoadingView.getVisibility() == 8) {
            return;
        }
        this.mBottomLoadingView.hide();
    }

    /**
     * Does nothing before the overlays exist. Otherwise hides both and sets STATE_HIDE.
     * hideBottomLoading leaves mState unchanged.
     */
    public void hideLoading() {
        if (this.mIsInitLoading) {
            this.mLoadingView.hide();
            this.mBottomLoadingView.hide();
            this.mState = 0;
        }
    }

    public boolean isBottomLoadingVisible() {
        BottomLoadingView bottomLoadingView = this.mBottomLoadingView;
        return bottomLoadingView != null && bottomLoadingView.getVisibility() == 0;
    }

    public boolean isLoadingVisible() {
        IconTextLoadingView iconTextLoadingView = this.mLoadingView;
        return iconTextLoadingView != null && iconTextLoadingView.getVisibility() == 0;
    }

    public void setLoadingMargin(int i) {
        this.mLoadingMarginBottom = i;
        initView();
    }

    /**
     * mLoadingView must already exist: call after setLoadingMargin or a show method.
     */
    public void setRetryText(int i) {
        this.mLoadingView.setRetryText(i);
    }

    public void showBottomLoading(int i) {
        if (!this.mIsInitLoading) {
            initView();
        }
        // Does not restart a bar that is already visible, and then mState is not touched.
        if (!this.mIsInitLoading || this.mBottomLoadingView.getVisibility() == 0) {
            return;
        }
        this.mBottomLoadingView.show(i);
        this.mBottomLoadingView.bringToFront();
        this.mState = 1;
    }

    public void showLoading() {
        if (!this.mIsInitLoading) {
            initView();
        }
        if (this.mIsInitLoading) {
            this.mLoadingView.showLoading();
            // bringToFront keeps the overlay above views added to the anchor after it.
            this.mLoadingView.bringToFront();
            this.mState = 1;
        }
    }

    protected void showLoadingWithText(int i) {
        if (!this.mIsInitLoading) {
            initView();
        }
        if (this.mIsInitLoading) {
            this.mLoadingView.showLoadingWithText(i);
            this.mLoadingView.bringToFront();
            this.mState = 1;
        }
    }

    public void showRetry() {
        if (!this.mIsInitLoading) {
            initView();
        }
        if (this.mIsInitLoading) {
            this.mLoadingView.showLoadFail();
            this.mLoadingView.bringToFront();
            // Focus moves to the retry view.
            this.mLoadingView.requestFocus();
            this.mState = 2;
        }
    }

    public void showRetryWithText(int i) {
        if (!this.mIsInitLoading) {
            initView();
        }
        if (this.mIsInitLoading) {
            this.mLoadingView.showLoadFailWithText(i);
            this.mLoadingView.bringToFront();
            this.mLoadingView.requestFocus();
            this.mState = 2;
        }
    }
}
