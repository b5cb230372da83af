package com.xiaomi.mitv.phone.remotecontroller.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A button that reports a long press to its listener.
 */
public class LongPressButtonWidget extends Button {

    public interface LongPressListener {
        void onLongPress();
    }

    private LongPressListener longPressListener;

    public LongPressButtonWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnLongClickListener(v -> {
            if (longPressListener != null) {
                longPressListener.onLongPress();
                return true;
            }
            return false;
        });
    }

    public void setLongPressListener(LongPressListener listener) {
        this.longPressListener = listener;
    }
}
