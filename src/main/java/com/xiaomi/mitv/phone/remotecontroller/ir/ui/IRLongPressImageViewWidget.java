package com.xiaomi.mitv.phone.remotecontroller.ir.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * A key image of the remote panels: a tap executes its action once; holding it executes the action again every
 * REPEAT_MS after the first LONG_PRESS_MS, each time marked as a long press.
 */
public class IRLongPressImageViewWidget extends ImageView {
    private static final int LONG_PRESS_MS = 500;
    private static final int REPEAT_MS = 200;
    private boolean longPressed;
    private boolean irLongClickable = true;

    private final Runnable repeat = new Runnable() {
        @Override
        public void run() {
            longPressed = true;
            onActionExecute(true);
            postDelayed(this, REPEAT_MS);
        }
    };

    /** Held with repeats off: the view's long click, which, when it takes the press, stands for the action. */
    private final Runnable longClick = new Runnable() {
        @Override
        public void run() {
            longPressed = performLongClick();
        }
    };

    public IRLongPressImageViewWidget(Context context) {
        super(context);
    }

    public IRLongPressImageViewWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The key's action; longPress tells a repeat of a held key. */
    protected void onActionExecute(boolean longPress) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                longPressed = false;
                setPressed(true);
                if (irLongClickable) {
                    postDelayed(repeat, LONG_PRESS_MS);
                } else if (isLongClickable()) {
                    postDelayed(longClick, LONG_PRESS_MS);
                }
                return true;
            case MotionEvent.ACTION_UP:
                removeCallbacks(repeat);
                removeCallbacks(longClick);
                setPressed(false);
                if (!longPressed) {
                    onActionExecute(false);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(repeat);
                removeCallbacks(longClick);
                setPressed(false);
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        super.performClick();
        onActionExecute(false);
        return true;
    }

    /** Off: holding the key executes its action once, on release, with no repeats, unless its long click takes it. */
    public void setIrLongClickable(boolean irLongClickable) {
        this.irLongClickable = irLongClickable;
    }
}
