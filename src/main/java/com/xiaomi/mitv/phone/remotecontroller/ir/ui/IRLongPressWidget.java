package com.xiaomi.mitv.phone.remotecontroller.ir.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * Subclasses get onPress() for a tap, and after a 700 ms hold, onPress() again every 500 ms until
 * the finger lifts.
 */
public abstract class IRLongPressWidget extends RelativeLayout {
    private static final int LONG_PRESS_DELAY = 700;
    private static final int MSG_REPEAT = 100;
    private static final int REPEAT_INTERVAL = 500;
    private static final String TAG = "IRLongPressWidget";
    private GestureDetector gestureDetector;
    private GestureListener gestureListener = new GestureListener();

    /** Repeats the press while the finger stays down. */
    private Handler handler = new Handler() {
        public final void handleMessage(Message msg) {
            if (msg.what == 100) {
                // Once the finger is up, the chain ends here without rescheduling.
                if (IRLongPressWidget.this.released) {
                } else {
                    int x = msg.arg1;
                    int y = msg.arg2;
                    IRLongPressWidget.this.longPressed = true;
                    IRLongPressWidget.this.onPress();
                    Message msgObj = Message.obtain();
                    msgObj.what = 100;
                    msgObj.arg1 = x;
                    msgObj.arg2 = y;
                    // Uses a fixed interval, unlike the text view variant, which allows changing
                    // it.
                    handler.sendMessageDelayed(msgObj, REPEAT_INTERVAL);
                }
            }
        }
    };
    private boolean longPressed = false;
    private boolean released = true;

    public IRLongPressWidget(Context paramContext) {
        super(paramContext);
        initGestureDetector();
    }

    public IRLongPressWidget(Context paramContext, AttributeSet paramAttributeSet) {
        super(paramContext, paramAttributeSet);
        initGestureDetector();
    }

    private void initGestureDetector() {
        this.gestureDetector = new GestureDetector(getContext(), this.gestureListener);
        this.gestureDetector.setIsLongpressEnabled(false);
    }

    public abstract void onPress();

    public abstract void onRelease();

    public boolean onTouchEvent(MotionEvent event) {
    	
        if (event.getAction() == 0) {
            this.released = false;
            this.longPressed = false;
            Message msg = Message.obtain();
            msg.what = 100;
            msg.arg1 = (int)event.getX();
            msg.arg2 = (int)event.getY();
            this.handler.sendMessageDelayed(msg, 700L);
        }
        // The detector's onDown returns true, so DOWN is handled and the rest of the gesture
        // arrives. A tap calls onPress() from inside this call.
        boolean b = this.gestureDetector.onTouchEvent(event);
        if (event.getAction() == 1 || event.getAction() == MotionEvent.ACTION_CANCEL) {
            // Removing the pending message and setting released both stop repeats, even if a
            // message is already being handled.
            this.handler.removeMessages(100);
            float x = event.getX();
            float y = event.getY();
            if (event.getAction() == 1) {
                onRelease();
            }
            this.longPressed = false;
            this.released = true;
        }
        return b;
    }

    private final class GestureListener implements GestureDetector.OnGestureListener {
        public final boolean onDown(MotionEvent paramMotionEvent) {
            return true;
        }

        public final boolean onFling(MotionEvent paramMotionEvent1, MotionEvent paramMotionEvent2,
                float paramFloat1, float paramFloat2) {
            return false;
        }

        public final void onLongPress(MotionEvent paramMotionEvent) {
        }

        public final boolean onScroll(MotionEvent paramMotionEvent1, MotionEvent paramMotionEvent2,
                float paramFloat1, float paramFloat2) {
            return false;
        }

        public final void onShowPress(MotionEvent paramMotionEvent) {
        }

        public final boolean onSingleTapUp(MotionEvent paramMotionEvent) {
            float x = paramMotionEvent.getX();
            float y = paramMotionEvent.getY();
            if (!IRLongPressWidget.this.longPressed) {
                IRLongPressWidget.this.onPress();
            }
            return false;
        }
    }

}
