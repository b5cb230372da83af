/*
 * Specialises GesturePadV2 by returning a VolumeFunctionPad for its function pad, a fixed thumb
 * drawable and a light tips text style.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.phone.remotecontroller.common.ui.FunctionPad;
import com.xiaomi.mitv.phone.remotecontroller.common.ui.GesturePadV2;
import com.xiaomi.mitv.phone.remotecontroller.common.ui.VolumeFunctionPad;

public class GesturePadV3 extends GesturePadV2 {
    public GesturePadV3(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected final FunctionPad createFunctionPad(int i) {
        return new VolumeFunctionPad(getContext(), i);
    }

    @Override
    protected int getFunctionThumbImageRes() {
        return R.drawable.ir_mibox_v3_hand_n;
    }

    @Override
    protected int getTipsTextAppearance() {
        return R.style.gesture_pad_light_tips_textstyle;
    }
}
