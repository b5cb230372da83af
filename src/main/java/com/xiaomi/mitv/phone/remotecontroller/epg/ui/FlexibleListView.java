/*
 * Gives the wrapped list an elastic overscroll: a dispatch-touch listener stretches the list
 * vertically when it is dragged past its top or bottom and springs it back with a scale animation
 * on release. When a custom result view is visible, a downward drag instead pulls that view down
 * by half the drag and slides it back on release. The listener keeps downY, lastY, scrollDirection
 * and isPulling across events, and pauseTouch and resumeTouch detach and reattach it. Empty and
 * custom result views are placed through setResultView from the list base class.
 */
package com.xiaomi.mitv.phone.remotecontroller.epg.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.evlerio.flvuk.remotecontroller.R;

public class FlexibleListView extends EPGListView {

    private static final int DEFAULT_OFFSET = 30;
    private static final int MAX_OFFSET = 10;
    private static final String TAG = FlexibleListView.class.getCanonicalName();
    /**
     * Used both as the horizontal pivot of the spring-back animation and as the share of the drag
     * that moves the result view.
     */
    private static final float HALF_RATIO = 0.5f;
    /**
     * Vertical stretch added per pixel dragged past an edge: 100 pixels yields a scale of 1.008.
     */
    private static final float SCALE_FACTOR = 8.0E-5f;
    private float downY;
    private float lastY;
    private int moveThreshold;
    /**
     * 1 while stretched downward from the top, -1 while stretched upward from the bottom, 0
     * otherwise; release only animates when non-zero.
     */
    private int scrollDirection;
    private int threshold;
    private int topMargin;

    /**
     * Set once the result view has been dragged past moveThreshold, so release knows to slide it
     * back.
     */
    private boolean isPulling = false;

    public FlexibleListView(Context context) {
        super(context);
        threshold = -1;
        scrollDirection = 0;
        moveThreshold = -1;
        init();
    }

    public FlexibleListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        threshold = -1;
        scrollDirection = 0;
        moveThreshold = -1;
        init();
    }

    public FlexibleListView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        threshold = -1;
        scrollDirection = 0;
        moveThreshold = -1;
        init();
    }

    private void addFooter(View view) {
        this.listView.addFooterView(view);
    }

    /**
     * The -1 values set by the constructors are replaced here with a 10-pixel stretch threshold
     * and a 30-pixel pull threshold. This reads listView, so the superclass constructor must have
     * created it.
     */
    private void init() {
        this.threshold = 10;
        this.listView.setOnDispatchTouchEventListener(touchListener);
        this.topMargin = getContext().getResources().getDimensionPixelSize(
                R.dimen.epg_no_data_margin_top);
        this.moveThreshold = 30;
    }

    @Override
    public final void addHeader(View view) {
        this.listView.addHeaderView(view);
    }

    @Override
    public final void pauseTouch() {
        // The paused flag flips, and the callback fires, only when a touch state listener is
        // registered; the dispatch listener is removed either way, which stops all stretch and
        // pull handling.
        if (!this.touchPaused && this.touchStateListener != null) {
            this.touchStateListener.onTouchPaused();
            this.touchPaused = true;
        }
        this.listView.setOnDispatchTouchEventListener(null);
    }

    @Override
    public final void resumeTouch() {
        if (this.touchPaused && this.touchStateListener != null) {
            this.touchStateListener.onTouchResumed();
            this.touchPaused = false;
        }
        this.listView.setOnDispatchTouchEventListener(touchListener);
    }

    @Override
    public final void showEmptyView() {
        // The empty view is built once and reused on later calls.
        if (this.resultView == null) {
            EPGNoDataView view = new EPGNoDataView(getContext());
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            layoutParams.topMargin = this.topMargin;
            view.setLayoutParams(layoutParams);
            setResultView(view);
        }

        super.showEmptyView();
    }

    public final boolean isAtTop() {
        return this.listView.getFirstVisiblePosition() <= 0;
    }

    public final boolean isAtBottom() {
        // With 20 rows, true only when row 19 is the last visible one.
        return this.listView.getLastVisiblePosition() == -1 + this.listView.getCount();
    }

    public final boolean hasCustomResult() {
        // While true, drags move the result view instead of stretching the list.
        return (this.resultView != null) && (this.resultView.getVisibility() == View.VISIBLE);
    }

    public final void setCustResultView(View view) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The initial margin is a fixed 255 pixels; after a pull is released the view is laid out
        // at topMargin instead.
        layoutParams.topMargin = 255;
        view.setLayoutParams(layoutParams);
        setResultView(view);
        this.resultView = view;
    }

    public void setItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
        this.listView.setOnItemLongClickListener(listener);
    }

    public void setItemLongClickable(boolean longClickable) {
        this.listView.setLongClickable(longClickable);
    }

    private ListViewExV2.OnDispatchTouchListener touchListener = new ListViewExV2.OnDispatchTouchListener() {

        @Override
        public final void onDispatchTouchEvent(MotionEvent paramMotionEvent) {
            // Receives every touch event the list dispatches; DOWN must come first to set the
            // anchor the other cases measure from.
            switch (paramMotionEvent.getAction()) {
            default:
                return;
            case MotionEvent.ACTION_DOWN:
                downY = paramMotionEvent.getY();
                lastY = downY;
                return;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Snaps the scale back to 1, then plays an animation from the stretched scale to 1
                // around the horizontal center and the edge it was stretched from: top for a
                // downward stretch, bottom for an upward one.
                if (scrollDirection != 0) {
                    float scaleY = listView.getScaleY();
                    listView.setScaleY(1.0f);
                    float pivotY = 0.0f;
                    if (scrollDirection < 0) {
                        pivotY = 1.0f;
                    }

                    ScaleAnimation animation = new ScaleAnimation(1.0f, 1.0f, scaleY, 1.0f, 1,
                            HALF_RATIO, 1, pivotY);
                    animation.setDuration(300L);
                    listView.startAnimation(animation);
                    scrollDirection = 0;

                } else if (isPulling && hasCustomResult()) {
                    // The view is moved back to topMargin at once and then translated from its
                    // pulled offset to zero, so it appears to slide back over 300 ms.
                    int currentY = resultView.getTop() - topMargin;
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    lp.topMargin = topMargin;
                    resultView.setLayoutParams(lp);
                    TranslateAnimation animation = new TranslateAnimation(0, 0,
                            currentY, 0f);
                    animation.setDuration(300);
                    resultView.startAnimation(animation);
                    isPulling = false;
                }
                return;
            case MotionEvent.ACTION_MOVE:
                if (hasCustomResult()) {
                    // Only downward drags beyond moveThreshold pull the view, by half the
                    // distance: a 100-pixel drag adds 50 pixels to topMargin.
                    int deltaY = (int) (paramMotionEvent.getY() - downY);
                    if (deltaY > moveThreshold) {
                        isPulling = true;
                        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        lp.topMargin = (topMargin + (int) (HALF_RATIO * deltaY));
                        resultView.setLayoutParams(lp);
                    }
                    return;
                }

                float currentY = paramMotionEvent.getY();
                // While the list can still scroll in the drag direction the anchor follows the
                // finger, so the stretch counts only the distance dragged after reaching the top
                // or bottom.
                if (((currentY > lastY) && (!isAtTop()))
                        || ((currentY < lastY) && (!isAtBottom()))) {
                    downY = currentY;
                }

                if (downY == currentY) {
                    lastY = currentY;
                    return;
                }

                float scale = 1.0f;

                int deltaY = (int) (currentY - downY);

                // Example: at the top with downY 200 and the finger at 300, deltaY is 100 and the
                // scale becomes 1.008 pivoted at the top; at the bottom, dragging from 200 to 100
                // gives -100 and the same scale pivoted at the bottom.
                if (deltaY < -threshold) {
                    listView.setPivotY(listView.getHeight());
                    scale = 1.0f - SCALE_FACTOR * deltaY;
                    scrollDirection = -1;

                } else if ((deltaY <= threshold) || (isRefreshing()) ) {
                        scale = 1.0f;
                } else {

                    listView.setPivotY(0.0f);
                    scale = SCALE_FACTOR * deltaY + 1.0f;
                    scrollDirection = 1;
                }

                if (scale != 1.0f) {
                    listView.setScaleY(scale);
                }

                lastY = currentY;
            }
        }
    };
}
