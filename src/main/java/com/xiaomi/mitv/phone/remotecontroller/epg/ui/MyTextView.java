/*
 * A TextView subclass that only forwards its two constructors to TextView and adds no drawing,
 * measuring or text behavior of its own.
 */
package com.xiaomi.mitv.phone.remotecontroller.epg.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class MyTextView extends TextView {

    public MyTextView(Context context) {
        super(context);
    }

    public MyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private static void doNothing() {
    }
}
