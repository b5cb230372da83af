/*
 * Horizontal scroll view that reports each change in scroll offset to one optional listener,
 * passing the new and previous x positions before the superclass handles the change.
 */
package com.xiaomi.mitv.phone.remotecontroller.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class PageHorizontalScrollView extends HorizontalScrollView {
    private OnScrollPositionChangedListener mListener;

    public PageHorizontalScrollView(Context context) {
        super(context);
    }

    public PageHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PageHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Vertical offsets are dropped because the listener only takes x values; with no listener
        // set the change just goes on to the superclass.
        if (mListener != null) {
            mListener.onScrollPositionChanged(l, oldl);
        }
        super.onScrollChanged(l, t, oldl, oldt);
    }

    public interface OnScrollPositionChangedListener {
        public void onScrollPositionChanged(int newScrollX, int oldScrollX);
    }

    /**
     * Replaces any earlier listener; passing null stops notifications.
     */
    public void setOnScrollPositionChangedListener(final OnScrollPositionChangedListener listener) {
        mListener = listener;
    }
}
