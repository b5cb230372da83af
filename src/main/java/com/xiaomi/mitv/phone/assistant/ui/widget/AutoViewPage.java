package com.xiaomi.mitv.phone.assistant.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * Height becomes the tallest child's measured height, capped at maxHeight; the width stays as
 * ViewPager measured it.
 */
public class AutoViewPage extends ViewPager {
    private int maxHeight = Integer.MAX_VALUE;

    public AutoViewPage(Context context) {
        super(context);
    }

    public AutoViewPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Runs first so every child has a measured height to compare.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int childs = getChildCount();
        int height = 0;
        for (int i=0; i<childs; i++) {
            if (height < getChildAt(i).getMeasuredHeight()) {
                height = getChildAt(i).getMeasuredHeight();
            }
        }
        if (height>maxHeight){
            height = maxHeight;
        }
        setMeasuredDimension(getMeasuredWidth(), height);
    }

    public void setMaxHeight(int height){
        this.maxHeight = height;
    }
}
