/*
 * Abstract relative-layout base for thumb-pad views; each concrete subclass supplies refresh(), so
 * callers can redraw any pad through this type.
 */
package com.xiaomi.mitv.phone.remotecontroller.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public abstract class GesturePadThumbPad extends RelativeLayout {
    public GesturePadThumbPad(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GesturePadThumbPad(Context context) {
        super(context);
    }

    public abstract void refresh();
}
