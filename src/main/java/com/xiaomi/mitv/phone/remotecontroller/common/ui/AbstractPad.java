/*
 * Base for pads that build their content at runtime: setShowViews inflates a layout resource, adds
 * it at wrap-content size, then calls onViewsInflated so a subclass can look up the new child
 * views.
 */
package com.xiaomi.mitv.phone.remotecontroller.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

public abstract class AbstractPad extends RelativeLayout {

    public AbstractPad(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public void setShowViews(int layoutResID) {
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // Inflating with a null root ignores the layout root's own XML params; the wrap-content
        // params above apply instead.
        View view = LayoutInflater.from(getContext()).inflate(layoutResID,
                null);
        addView(view, params);
        onViewsInflated();
    }

    protected abstract void onViewsInflated();
}
