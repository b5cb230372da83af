/*
 * Grid view that, while expanded (the default), ignores the height its parent offers and measures
 * against a fixed large AT_MOST bound, so the grid grows to fit all its rows instead of scrolling
 * within a limited height.
 */
package com.xiaomi.mitv.phone.remotecontroller.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

public class FreezeGridView extends GridView {
    private FreezeGridView(Context context) {
        super(context);
    }

    public FreezeGridView(final Context context, final AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public FreezeGridView(final Context context, final AttributeSet attributeSet, final int n) {
        super(context, attributeSet, n);
    }

    private boolean expanded = true;

    private boolean isExpanded() {
        return this.expanded;
    }

    protected void onMeasure(final int width, final int height) {
        // Integer.MIN_VALUE is the AT_MOST mode bit; after setExpanded(false) the parent's height
        // spec passes through unchanged.
        if (isExpanded()) {
            super.onMeasure(width, View.MeasureSpec.makeMeasureSpec(536870911, Integer.MIN_VALUE));
            return;
        }
        super.onMeasure(width, height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        ev.getAction();
        return super.onTouchEvent(ev);
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
