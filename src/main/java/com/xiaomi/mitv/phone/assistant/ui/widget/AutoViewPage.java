package com.xiaomi.mitv.phone.assistant.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * Height becomes the tallest child's own content height plus padding, capped at maxHeight; the
 * width stays as ViewPager measured it.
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
        // Runs first so every child has a measured width; each is then measured again to its content height.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int childs = getChildCount();
        int height = 0;
        for (int i=0; i<childs; i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(getChildAt(i).getMeasuredWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            if (height < getChildAt(i).getMeasuredHeight()) {
                height = getChildAt(i).getMeasuredHeight();
            }
        }
        height += getPaddingTop() + getPaddingBottom();
        if (height>maxHeight){
            height = maxHeight;
        }
        setMeasuredDimension(getMeasuredWidth(), height);
    }

    public void setMaxHeight(int height){
        this.maxHeight = height;
    }
}
