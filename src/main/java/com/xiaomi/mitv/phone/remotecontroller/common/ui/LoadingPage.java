package com.xiaomi.mitv.phone.remotecontroller.common.ui;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.evlerio.flvuk.remotecontroller.R;

/**
 * A page (a view, not an activity) with a centred loading/retry overlay over its content, as
 * LoadingActivity has for whole screens. A negative loading margin centres the overlay; 0 or more
 * puts it bottom-centre with that bottom margin.
 */
public abstract class LoadingPage extends FrameLayout implements IconTextLoadingView.ClickCallback {
    protected Activity activity;
    protected IconTextLoadingView loadingView;
    private int loadingMarginBottom = -1;

    public LoadingPage(Context context) {
        super(context);
        initLoadingPage(context);
    }

    public LoadingPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLoadingPage(context);
    }

    public LoadingPage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initLoadingPage(context);
    }

    private void initLoadingPage(Context context) {
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }

    private void addLoadingView() {
        if (loadingView == null) {
            loadingView = new IconTextLoadingView(getContext());
            loadingView.setLoadingResources(R.drawable.loading_inner, R.drawable.loading_outer);
            loadingView.setCallBack(this);
        }
        removeView(loadingView);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (loadingMarginBottom < 0) {
            params.gravity = Gravity.CENTER;
        } else {
            params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            params.setMargins(0, 0, 0, loadingMarginBottom);
        }
        addView(loadingView, params);
    }

    public void setLoadingMargin(int marginBottom) {
        loadingMarginBottom = marginBottom;
        if (loadingView != null) {
            addLoadingView();
        }
    }

    public void showLoading() {
        if (loadingView == null) {
            addLoadingView();
        }
        loadingView.showLoading();
    }

    public void showLoadFail() {
        if (loadingView == null) {
            addLoadingView();
        }
        loadingView.showLoadFail();
    }

    /** Puts a text under the loading icon while it shows. */
    public void setLoadingText(int stringId) {
        if (loadingView != null && loadingView.getVisibility() == VISIBLE) {
            loadingView.showLoadingWithText(stringId);
        }
    }

    public void hideLoading() {
        if (loadingView != null) {
            loadingView.hide();
        }
    }
}
