/*
 * An image widget that sends the action callback of its long-press parent class to a single stored
 * click listener. The listener runs whatever the longPress flag is.
 */
package com.xiaomi.mitv.phone.remotecontroller.common.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.xiaomi.mitv.phone.remotecontroller.ir.ui.IRLongPressImageViewWidget;

public class LPImageView extends IRLongPressImageViewWidget {

    private View.OnClickListener clickListener;

    public LPImageView(Context paramContext) {
        super(paramContext);
    }

    public LPImageView(Context paramContext, AttributeSet paramAttributeSet) {
        super(paramContext, paramAttributeSet);
    }

    @Override
    protected final void onActionExecute(boolean longPress) {
        Log.e("LPImageView", "onActionExecute, longPress: " + longPress);
        if (clickListener != null) {
            clickListener.onClick(this);
        }
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }
}
