/*
 * Inherits GesturePadV3 but reports the function as disabled and uses the assistant tips text
 * style.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.evlerio.flvuk.remotecontroller.R;

public class GesturePadV4 extends GesturePadV3 {
    public GesturePadV4(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected final boolean isFunctionEnabled() {
        return false;
    }

    @Override
    protected int getTipsTextAppearance() {
        return R.style.gesture_pad_assistant_tips_textstyle;
    }
}
