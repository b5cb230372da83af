package com.xiaomi.mitv.phone.remotecontroller.ir.ui;

import android.content.Context;
import android.util.AttributeSet;

/** The TV panel's gesture pad (TvFragment's R.id.gesture_pad): GesturePadV4's pad. */
public class GesturePadV5 extends GesturePadV4 {
    public GesturePadV5(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
