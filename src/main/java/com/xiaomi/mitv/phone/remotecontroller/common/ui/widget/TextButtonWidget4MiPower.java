/*
 * Icon-and-label button whose icon is a plain image view instead of the base class's default icon
 * type.
 */
package com.xiaomi.mitv.phone.remotecontroller.common.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 电源键图标使用普通 ImageView
 */
public class TextButtonWidget4MiPower extends TextButtonWidget {

    public TextButtonWidget4MiPower(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * Declared final so that deeper subclasses keep the plain image view.
     */
    @Override
    protected final ImageView createIconView() {
        return new ImageView(getContext());
    }
}
