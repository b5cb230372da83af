/*
 * A FrameLayout that shows or hides an IconTextLoadingView over its content, with isLoading
 * guarding against repeated show or hide calls. The public loadingView field is not assigned in
 * this class, so its owner must set it before showLoading or hideLoading runs.
 */
package com.xiaomi.mitv.phone.remotecontroller.epg.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.xiaomi.mitv.phone.remotecontroller.common.ui.IconTextLoadingView;

public class LoadingFrameLayout extends FrameLayout {

    private static final String TAG = LoadingFrameLayout.class.getCanonicalName();
    protected int loadingState = 0xffffffff;

    protected boolean isLoading = false;

    public IconTextLoadingView loadingView;

    public LoadingFrameLayout(Context context) {
        super(context);
    }

    public LoadingFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadingFrameLayout(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Hides the indicator and removes it from layout; does nothing when nothing is loading.
     */
    public void hideLoading() {
        if (this.isLoading) {
            this.isLoading = false;
            this.loadingView.hide();
            this.loadingView.setVisibility(View.GONE);
        }
    }

    /** Shows the content: the loading view goes. */
    public void showContentView() {
        hideLoading();
    }

    /**
     * Raises the loading view above the other children so it covers the content.
     */
    public final void showLoading() {
        if (!this.isLoading) {
            this.isLoading = true;
            this.loadingView.showLoading();
            this.loadingView.bringToFront();
        }
    }

}
