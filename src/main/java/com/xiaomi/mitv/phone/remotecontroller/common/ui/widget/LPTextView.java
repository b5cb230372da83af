/*
 * A text widget that turns the press callback of its long-press parent class into a call to one
 * stored click listener. The release callback only logs. Short and long presses both reach the
 * same listener, because the flag is ignored.
 */
package com.xiaomi.mitv.phone.remotecontroller.common.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.xiaomi.mitv.phone.remotecontroller.ir.ui.IRLongPressTextViewWidget;

public class LPTextView extends IRLongPressTextViewWidget {

    private View.OnClickListener clickListener;

    public LPTextView(Context paramContext) {
        super(paramContext);
    }

    public LPTextView(Context paramContext, AttributeSet paramAttributeSet) {
        super(paramContext, paramAttributeSet);
    }

    @Override
    public final void onPress(boolean longPress) {
        Log.e("LPTextView", "onActionExecute, longPress: " + longPress);
        if (clickListener != null) {
            clickListener.onClick(this);
        }
    }

    @Override
    public final void onRelease(boolean longPress) {
        Log.e("LPTextView", "onActionUp, longPress: " + longPress);
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }
}
