package com.evlerio.phone.remotecontroller.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/** A ViewPager that takes a touch from its pages only while the set TouchInterceptor allows it. */
public class ViewPagerEx extends ViewPager {
    private TouchInterceptor touchInterceptor;

    public ViewPagerEx(Context context) {
        super(context);
    }

    public ViewPagerEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTouchInterceptor(TouchInterceptor touchInterceptor) {
        this.touchInterceptor = touchInterceptor;
    }

    public void setTouchInterceptor(TouchInterceptor touchInterceptor) {
        this.touchInterceptor = touchInterceptor;
    }

    /** Shows page index at once, with no scroll animation. */
    public void jumpToPage(int index) {
        setCurrentItem(index, false);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (touchInterceptor != null) {
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                touchInterceptor.release();
            }
            if (!touchInterceptor.intercept()) {
                return false;
            }
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (touchInterceptor != null) {
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                touchInterceptor.release();
            }
        }
        return super.onTouchEvent(event);
    }
}
