/*
 * Mask popup for the number pad that resizes with the soft keyboard. On show, it plays the
 * numpad_in animation on the pad view after the base class has opened the window.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.ui;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.phone.remotecontroller.common.ui.widget.MaskPopupWindow;

public final class NumKeyPopup extends MaskPopupWindow {
    private View numPad;

    public NumKeyPopup(Context context) {
        super(context, R.layout.num_key_popup);
        // The window resizes for the soft keyboard instead of being covered.
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        this.numPad = this.contentView.findViewById(R.id.num_pad);
    }

    @Override // com.xiaomi.mitv.phone.remotecontroller.common.ui.widget.MaskPopupWindow
    public final void show(Activity activity) {
        super.show(activity);
        // The animation starts only after super.show, so it runs as the popup appears rather than
        // before.
        this.numPad.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.numpad_in));
    }
}
