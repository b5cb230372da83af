/*
 * Serves as an abstract FrameLayout base that only passes the standard view constructors to its
 * parent. It declares listener interfaces for page selection, refresh and load, plus a callback
 * with start and end hooks, leaving their use to subclasses.
 */
package com.evlerio.phone.remotecontroller.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public abstract class PagerBaseTitle extends FrameLayout {
    public interface OnPageChangeListener{
        void onPageSelected(int position);
    }

    public interface OnRefreshListener{
        void onRefresh();
    }

    public interface OnLoadListener{
        void onLoad();
    }

    public interface PageCallback{
        void onStart();
        void onEnd();
    }

    public PagerBaseTitle(Context context) {
        super(context);
    }

    public PagerBaseTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PagerBaseTitle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
