/*
 * A variant of the event item that reroutes poster and mask taps. If the item itself has a click
 * listener, the tap goes to it; otherwise the base detail-or-week behaviour runs.
 */
package com.xiaomi.mitv.phone.remotecontroller.epg.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class EPGEventItemEdit extends EPGEventItem{

    public EPGEventItemEdit(Context context) {
        super(context);
    }

    public EPGEventItemEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EPGEventItemEdit(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private OnClickListener editClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if (hasOnClickListeners()) {
                callOnClick();
            } else {
                itemClickListener.onClick(view);
            }
        }
    };

    /**
     * Runs after super has found the views. setData later attaches itemClickListener to these same
     * views when given an event, replacing these listeners.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (imageMaskView != null)
            imageMaskView.setOnClickListener(editClickListener);
        if (posterView != null)
            posterView.setOnClickListener(editClickListener);
    }
}
