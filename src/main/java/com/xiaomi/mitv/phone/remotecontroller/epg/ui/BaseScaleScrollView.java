/*
 * Stretches the scroll view's single child vertically when the user keeps dragging upward after
 * the content has reached its bottom, and eases the child back on release. While the view is not
 * at the bottom, dispatchTouchEvent keeps updating the last Y, so the pull distance counts only
 * from where the bottom was reached. Past a 10-pixel threshold it sets scaleY with the pivot at
 * the child's bottom edge. Up or cancel replaces the scale with a 300 ms animation back to 1.
 * Every event still reaches ScrollView afterwards, so normal scrolling keeps working.
 */
package com.xiaomi.mitv.phone.remotecontroller.epg.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ScrollView;

public class BaseScaleScrollView extends ScrollView {
    private final String TAG = BaseScaleScrollView.class.getCanonicalName();

    /**
     * Stretch per pixel of pull: a 500-pixel upward drag gives dY = -500 and scaleY = 1 + 500 *
     * 0.00008 = 1.04.
     */
    private static final float SCALE_FACTOR = 0.00008f;
    private static final int SCROLL_THRESHOLD = 10;

    private float lastTouchY;
    /**
     * Pixels of upward pull ignored before any stretching starts; every constructor sets it to
     * SCROLL_THRESHOLD.
     */
    private int pullThreshold = -1;

    private boolean isScaling = false;

    //---------------------------------------------------------------
    // Constructor(s)
    //---------------------------------------------------------------

    public BaseScaleScrollView(Context context) {
        super(context);
        pullThreshold = SCROLL_THRESHOLD;
    }

    public BaseScaleScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pullThreshold = SCROLL_THRESHOLD;
    }

    public BaseScaleScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        pullThreshold = SCROLL_THRESHOLD;
    }

    //---------------------------------------------------------------
    // Private Methods
    //---------------------------------------------------------------

    private boolean isAtBottom() {
        // Needs a child; the caller checks getChildCount first. For a 2000-pixel child in an
        // 800-pixel view scrolled by 1200, 2000 <= 800 + 1200 holds, so the view is at the bottom.
        View v = getChildAt(0);
        return v.getHeight() <= getHeight() + getScrollY();
    }

    //---------------------------------------------------------------
    // Methods Overridden
    //---------------------------------------------------------------

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (this.getChildCount() <= 0) {
            return super.dispatchTouchEvent(ev);
        }

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!isAtBottom()) {
                    // Keeping the reference point fresh while scrolling makes the stretch measure
                    // only the drag made after the bottom was reached.
                    lastTouchY = ev.getY();
                    break;
                }

                int dY = (int) (ev.getY() - lastTouchY);

                if (isAtBottom()) {
                    View v = getChildAt(0);
                    // A negative dY means the finger moved up; only pulls longer than the
                    // threshold stretch the child.
                    if (dY < -pullThreshold) {
                        // With the pivot on the bottom edge, the bottom stays fixed and the
                        // stretch grows toward the top.
                        v.setPivotY(v.getHeight());
                        float scaleY = 1 - dY * SCALE_FACTOR;
                        v.setScaleY(scaleY);
                        isScaling = true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if(isScaling) {
                    float currentScale = getChildAt(0).getScaleY();
                    // The scale is reset before the animation starts at currentScale, so the child
                    // does not visibly jump; the pivot at (0.5, 1.0) of itself matches the
                    // bottom-edge stretch.
                    getChildAt(0).setScaleY(1.0f);
                    ScaleAnimation animation = new ScaleAnimation(
                            1.0f, 1.0f, currentScale, 1.0f,
                            Animation.RELATIVE_TO_SELF, 0.5f,
                            Animation.RELATIVE_TO_SELF, 1.0f);
                    animation.setDuration(300);
                    getChildAt(0).startAnimation(animation);
                    isScaling = false;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);

    }
}
