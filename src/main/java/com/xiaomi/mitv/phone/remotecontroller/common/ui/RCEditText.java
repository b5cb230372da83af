package com.xiaomi.mitv.phone.remotecontroller.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/** The text field of the input views (EditInputView, EditInputViewV2; layout rc_edittext). */
public class RCEditText extends EditText {
    public RCEditText(Context context) {
        super(context);
    }

    public RCEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
