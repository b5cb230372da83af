/*
 * Drags a child panel vertically between an open position at topInset and a collapsed position at
 * scrollRange + topInset by changing its translationY. onInterceptTouchEvent decides when a
 * vertical gesture belongs to the panel rather than to its contents. onTouchEvent moves the panel
 * with the finger, clamped to that range, and on release animates it to one end based on fling
 * speed or on which half it is in. measure() finds the panel and computes the range once; both
 * touch handlers ignore events while scrollView is null.
 */
package com.xiaomi.mitv.phone.assistant.ui.widget;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.phone.remotecontroller.AppConfig;
import com.xiaomi.mitv.phone.remotecontroller.utils.UiUtils;

/**
 * 视频详情页的滚动VIEW
 */

public class VideoDetailWidget extends RelativeLayout {

    /**
     * The panel that is moved; null until measure() finds it.
     */
    public View scrollView;
    public boolean measured = false;
    /**
     * Pixel distance the panel travels between the open and collapsed positions.
     */
    public float scrollRange;
    /**
     * Extra top offset on notch devices, equal to how far the real status bar height exceeds the
     * status bar dimension; 0 otherwise.
     */
    public int topInset = 0;
    private boolean dragging;
    private float lastTouchY;
    private VelocityTracker velocityTracker;
    /**
     * Pixels the finger must move from the press point before a drag starts.
     */
    private static final int TOUCH_SLOP = 10;
    /**
     * Pixels per second, matching computeCurrentVelocity(1000) below.
     */
    private static final int MIN_FLING_VELOCITY = 500;

    public VideoDetailWidget(Context context) {
        this(context, null);
    }

    public VideoDetailWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoDetailWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Runs its body only once. Example with action bar 100, status bar dimension 50 and margin_671
     * at 500, and no notch: top = 150, topInset = 0 and scrollRange = 350. With a notch and a real
     * status bar of 80: top = 180, topInset = 30 and scrollRange = 500 + 30 - 180 = 350.
     */
    private void measure() {
        if (!measured) {
            measured = true;
            scrollView = findViewById(R.id.video_detail_scrollview);
            float top = getResources().getDimensionPixelOffset(R.dimen.actionbar_height)
                    + getResources().getDimensionPixelOffset(co.ralderia.sensy.R.dimen.system_status_bar_height);

            if (AppConfig.isNotch()) {
                top = getResources().getDimensionPixelOffset(R.dimen.actionbar_height)
                        + UiUtils.getStatusBarHeight();
                int statusBarHeight = UiUtils.getStatusBarHeight() - getResources().getDimensionPixelOffset(co.ralderia.sensy.R.dimen.system_status_bar_height);
                // A real status bar shorter than the dimension leaves topInset at 0 rather than
                // making it negative.
                if (statusBarHeight > 0) {
                    topInset = statusBarHeight;
                }
            }

            scrollRange = getResources().getDimensionPixelOffset(R.dimen.margin_671) + topInset - top;
        }
    }

    /**
     * Animates over 200 ms to topInset when opening or to scrollRange + topInset when collapsing;
     * no animation starts if the panel is already at the collapsed end.
     */
    private void animateOffset(boolean open) {
        if (scrollView == null) {
            return;
        }
        ValueAnimator animator = null;
        if (open) {
            if (scrollView.getTranslationY() != 0) {
                animator = ObjectAnimator.ofFloat(scrollView, "translationY",
                        scrollView.getTranslationY(), topInset);
            }
        } else if (scrollView.getTranslationY() != (scrollRange  + topInset)) {
            animator = ObjectAnimator.ofFloat(scrollView, "translationY", scrollView.getTranslationY(), scrollRange + topInset);
        }
        if (animator != null) {
            animator.setDuration(200);
            animator.start();
        }
    }

    private void obtainVelocityTracker() {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
    }

    private void releaseVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.clear();
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    /**
     * Hit-tests from the topmost child down and shifts x and y into each child's coordinates. It
     * is true if any view under the point can scroll opposite to delta; a downward finger move
     * (delta > 0) asks canScrollVertically with a negative direction, meaning scrolled content can
     * still move up.
     */
    private boolean canChildScroll(View child, float delta, float x, float y) {
        if (child instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) child;
            final int scrollX = child.getScrollX();
            final int scrollY = child.getScrollY();
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                final View groupChild = group.getChildAt(i);
                if (x >= groupChild.getLeft() - scrollX
                        && x < groupChild.getRight() - scrollX
                        && y >= groupChild.getTop() - scrollY
                        && y < groupChild.getBottom() - scrollY
                        && canChildScroll(groupChild, delta, x + scrollX
                        - groupChild.getLeft(), y + scrollY - groupChild.getTop())) {
                    return true;
                }
            }
        }
        return child.canScrollVertically((int) -delta);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (scrollView == null) {
            return false;
        }
        final int action = ev.getAction();
        // Once a drag has started, every following event is intercepted without further checks.
        if (action == MotionEvent.ACTION_DOWN || !dragging) {
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    lastTouchY = ev.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    final float y = ev.getY();
                    final float x = ev.getX();
                    float delta = y - lastTouchY;
                    if (scrollView.getTranslationY() == topInset) {
                        // at the top, only pull down when the content itself cannot scroll up
                        if (delta > 0 && scrollView != null
                                && !canChildScroll(scrollView, delta, x, y)) {
                            // lastTouchY changes only when a drag starts, so delta is measured
                            // from the press point. Example: press at 100, move to 108 gives 8 and
                            // no drag; move to 112 gives 12 and the drag starts.
                            if (Math.abs(delta) > TOUCH_SLOP) {
                                lastTouchY = y;
                                dragging = true;
                            }
                        }
                    } else {
                        // Away from the open position, movement beyond the slop in either
                        // direction starts a drag.
                        if (Math.abs(delta) > TOUCH_SLOP) {
                            lastTouchY = y;
                            dragging = true;
                        }
                    }
                    break;
            }
            return dragging;
        } else {
            return true;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (scrollView == null) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        // An edge-flagged press is refused before any drag state changes.
        if (ev.getAction() == MotionEvent.ACTION_DOWN && ev.getEdgeFlags() != 0) {
            return false;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    // lastTouchY is updated after each move, so the panel follows the finger step
                    // by step.
                    float delta = ev.getY() - lastTouchY;
                    float target = scrollView.getTranslationY() + delta;
                    // Upward moves stop at topInset, and downward moves stop at scrollRange +
                    // topInset. Example with range 350 and inset 0: at 340 with delta 20, the
                    // target is 360, so the panel is set to 350.
                    if (delta < 0) {
                        if (target <= topInset) {
                            scrollView.setTranslationY(topInset);
                        } else {
                            scrollView.setTranslationY(target);
                        }
                    } else if (Math.abs(target) >= scrollRange + topInset) {
                        scrollView.setTranslationY(scrollRange + topInset);
                    } else {
                        scrollView.setTranslationY(target);
                    }
                    lastTouchY = ev.getY();
                } else {
                    float y = ev.getY();
                    float x = ev.getX();
                }
                break;
            case MotionEvent.ACTION_DOWN:
                lastTouchY = ev.getY();
                // Pressing while the panel is away from topInset starts a drag at once, with no slop
                // check.
                if (scrollView.getTranslationY() != topInset) {
                    dragging = true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    dragging = false;

                    final float y = ev.getY();
                    final VelocityTracker vt = velocityTracker;
                    vt.computeCurrentVelocity(1000);
                    final float velocityY = vt.getYVelocity();
                    // A fast fling decides the end: upward (negative or zero velocity) opens and
                    // downward collapses. Otherwise the halfway point decides; with scrollRange
                    // 350, a panel at 170 opens and one at 180 collapses.
                    if (Math.abs(velocityY) > MIN_FLING_VELOCITY) {
                        animateOffset(velocityY <= 0);
                    } else {
                        animateOffset(scrollView.getTranslationY() < scrollRange / 2);
                    }
                    // The tracker is recycled at the end of each gesture, and the next event
                    // obtains a new one.
                    releaseVelocityTracker();

                } else {
                    releaseVelocityTracker();
                }
                break;
        }
        return true;
    }

}
