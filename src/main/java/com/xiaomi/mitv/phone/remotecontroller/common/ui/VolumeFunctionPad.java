/*
 * A FunctionPad with volume up and down images in slots 0 and 2 and slots 1 and 3 cleared; it uses
 * its own circle drawable and turns off selection highlighting.
 */
package com.xiaomi.mitv.phone.remotecontroller.common.ui;

import android.content.Context;

import com.evlerio.flvuk.remotecontroller.R;

public final class VolumeFunctionPad extends FunctionPad {
    public VolumeFunctionPad(Context context, int size) {
        super(context, size);
        super.setOrientationImageViewResIds(new int[] {
                R.drawable.ir_mibox_volume_up,
                -1,
                R.drawable.ir_mibox_volume_down,
                -1
        });
    }

    @Override
    protected final boolean shouldShowCircle() {
        return false;
    }

    @Override
    protected final int getCircleImageResId() {
        return R.drawable.ir_mibox_v3_functionpad_circle;
    }
}
