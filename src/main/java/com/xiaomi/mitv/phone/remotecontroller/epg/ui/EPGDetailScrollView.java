/*
 * Scroll view for a detail screen that keeps the bottom-stretch behavior of BaseScaleScrollView
 * but only scrolls by touch once setCanScroll(true) is called. dispatchTouchEvent still runs the
 * base stretch logic on every event. onTouchEvent then either scrolls or swallows the event.
 * Because computeScrollDeltaToGetChildRectOnScreen always returns 0, focus changes never scroll
 * the view on their own. requestChildFocus builds a description of the focus change before
 * deferring to ScrollView.
 */
package com.xiaomi.mitv.phone.remotecontroller.epg.ui;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class EPGDetailScrollView extends BaseScaleScrollView {
    private final String tag = EPGDetailScrollView.class.getCanonicalName();

    private TouchDispatchListener touchListener;
    /**
     * Starts false, so touch scrolling is off until setCanScroll(true).
     */
    private boolean canScroll = false;

    //---------------------------------------------------------------
    // Constructor(s)
    //---------------------------------------------------------------

    private EPGDetailScrollView(Context context) {
        super(context);
    }

    public EPGDetailScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    //---------------------------------------------------------------
    // Public Methods
    //---------------------------------------------------------------

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    public void setOnDispatchTouchEventListener(TouchDispatchListener listener) {
        touchListener = listener;
    }

    //---------------------------------------------------------------
    // Methods Overridden
    //---------------------------------------------------------------

    @Override
    protected int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {
        // ScrollView uses this delta to bring a focused child or requested rectangle into view;
        // returning 0 keeps the current scroll position.
        return 0;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (canScroll) {
            return super.onTouchEvent(ev);
        } else {
            // Returning true claims the gesture without scrolling, so the touch is not passed back
            // to the parent.
            return true;
        }
    }

    @Override
    public void requestChildFocus(View child, View focused) {
        StringBuilder builder = new StringBuilder("requestChildFocus");
        if (child != null && focused != null) {
            builder.append(" child: ").append(child.toString()).append(" focused: ").append(focused.toString());
        } else if (child != null) {
            builder.append(" child: ").append(child.toString());
        } else {
            builder.append(" focused: ").append(focused.toString());
        }
        super.requestChildFocus(child, focused);
    }

    //---------------------------------------------------------------
    // Nested Types
    //---------------------------------------------------------------

    public interface TouchDispatchListener {
        public void onTouchDispatched();
    }
}
