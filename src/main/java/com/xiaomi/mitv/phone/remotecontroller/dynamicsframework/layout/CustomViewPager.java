/*
 * A ViewPager that listens to its own touches and, once a drag moves, asks its parent views to
 * stop intercepting events, so an enclosing scroll container does not take over a swipe meant for
 * the pager. The request is lifted again when the gesture ends or is cancelled.
 */
package com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.layout;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 自定义的ViewPager，处理了滑动事件冲突。
 */
public class CustomViewPager extends ViewPager implements View.OnTouchListener {
    static final String TAG = "CustomViewPager";
    float downY = -1;
    float downX = -1;

    public CustomViewPager(Context context) {
        this(context, null);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The pager is its own touch listener, so onTouch sees each event before the pager's own
        // touch handling runs.
        setOnTouchListener(this);
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                downX = event.getX();
                break;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // Each move event asks the whole parent chain not to intercept, so they keep
                // routing the gesture here until up or cancel clears the flag.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                v.getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }

        // Passing the event on keeps the normal ViewPager paging behaviour; the listener only adds
        // the parent request around it.
        return v.onTouchEvent(event);
    }

}
