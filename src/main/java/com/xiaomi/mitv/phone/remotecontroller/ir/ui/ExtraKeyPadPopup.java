/*
 * Mask popup built from the extra key pad layout. Its show slides the key list in with the
 * numpad_in animation after the base class has shown the window. getExtraKeyPad casts the content
 * view held by MaskPopupWindow, so it throws ClassCastException unless that view is an
 * ExtraKeyPad.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.ui;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.phone.remotecontroller.common.ui.widget.MaskPopupWindow;

public final class ExtraKeyPadPopup extends MaskPopupWindow {
    private View extraKeyList;

    public ExtraKeyPadPopup(Context context) {
        super(context, R.layout.extra_key_pad_popup);
        this.extraKeyList = this.contentView.findViewById(R.id.extra_key_list);
    }

    private ExtraKeyPad getExtraKeyPad() {
        return (ExtraKeyPad) this.contentView;
    }

    @Override // com.xiaomi.mitv.phone.remotecontroller.common.ui.widget.MaskPopupWindow
    public final void show(Activity activity) {
        super.show(activity);
        this.extraKeyList.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.numpad_in));
    }
}
