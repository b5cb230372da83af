/*
 * Vertical LinearLayout that asks an Adapter for every view and adds each as a full-width,
 * wrap-height child, with no scrolling and no view recycling. setAdapter stores the adapter and
 * builds the children once. populateViews rebuilds them from the stored adapter, so it must be
 * called again after the adapter's data changes.
 */
package com.xiaomi.mitv.phone.remotecontroller.epg.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.LinearLayout;

public class EPGAdapterViewContainer extends LinearLayout {
    private Adapter adapter;

    public EPGAdapterViewContainer(Context context) {
        super(context);
        setVerticalOrientation();
    }

    public EPGAdapterViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVerticalOrientation();
    }

    public EPGAdapterViewContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setVerticalOrientation();
    }

    private void setVerticalOrientation() {
        setOrientation(VERTICAL);
    }

    private void clearViews() {
        removeAllViews();
    }

    /**
     * Each call removes all children first, then asks the adapter for a fresh view per position
     * with a null convertView, so nothing is reused. With no adapter stored, the container is left
     * empty.
     */
    public final void populateViews() {
        clearViews();
        int count = adapter != null ? adapter.getCount() : 0;
        for (int i = 0; i < count; i++) {
            View view = adapter.getView(i, null, this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            addView(view, i, params);
        }
    }

    public Adapter getAdapter() {
        return adapter;
    }

    /**
     * A null argument only clears the children and leaves the previously stored adapter in place,
     * so a later populateViews brings its views back. One LayoutParams instance is shared by all
     * children added here.
     */
    public void setAdapter(Adapter adapter) {
        removeAllViews();
        if (adapter != null) {
            this.adapter = adapter;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            int count = adapter.getCount();
            for (int i = 0; i < count; i++) {
                View view = adapter.getView(i, null, this);
                addView(view, i, params);
            }
        }
    }
}
