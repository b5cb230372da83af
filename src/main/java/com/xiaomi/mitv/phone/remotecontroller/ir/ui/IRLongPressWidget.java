/*
 * Layout variant of the same press logic, with callbacks that take no arguments. A tap calls
 * onPress once; a hold calls onPress after 700 ms and then every 500 ms, and onRelease follows on
 * up. onTouchEvent sets released and longPressed on down, and the handler reschedules itself until
 * released is set. The gesture listener uses longPressed to decide whether a tap still needs its
 * single press. Cancel stops the repeats without calling onRelease.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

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
            if (msg.what == MSG_REPEAT) {
                // Once released is set, the message is dropped and the chain ends.
                if (IRLongPressWidget.this.released) {
                } else {
                    int x = msg.arg1;
                    int y = msg.arg2;
                    IRLongPressWidget.this.longPressed = true;
                    IRLongPressWidget.this.onPress();
                    Message msgObj = Message.obtain();
                    msgObj.what = MSG_REPEAT;
                    msgObj.arg1 = x;
                    msgObj.arg2 = y;
                    // Example: a 1.3 s hold gives onPress at 700 and 1200 ms, then onRelease on
                    // up.
                    handler.sendMessageDelayed(msgObj, REPEAT_INTERVAL);
                }
            }
        }
    };
    private boolean longPressed = false;
    private boolean released = true;

    public IRLongPressWidget(Context context) {
        super(context);
        initGestureDetector();
    }

    public IRLongPressWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        initGestureDetector();
    }

    private void initGestureDetector() {
        this.gestureDetector = new GestureDetector(getContext(), this.gestureListener);
        this.gestureDetector.setIsLongpressEnabled(false);
    }

    public abstract void onPress();

    public abstract void onRelease();

    public boolean onTouchEvent(MotionEvent event) {
    	
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            this.released = false;
            this.longPressed = false;
            Message msg = Message.obtain();
            msg.what = MSG_REPEAT;
            msg.arg1 = (int)event.getX();
            msg.arg2 = (int)event.getY();
            this.handler.sendMessageDelayed(msg, 700L);
        }
        // The detector runs before the up block, so onSingleTapUp sees this touch's longPressed
        // value.
        boolean handled = this.gestureDetector.onTouchEvent(event);
        // Up and cancel both stop the repeats and reset state; only up calls onRelease.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            this.handler.removeMessages(MSG_REPEAT);
            float x = event.getX();
            float y = event.getY();
            if (event.getAction() == MotionEvent.ACTION_UP) {
                onRelease();
            }
            this.longPressed = false;
            this.released = true;
        }
        return handled;
    }

    private final class GestureListener implements GestureDetector.OnGestureListener {
        public final boolean onDown(MotionEvent e) {
            // Returning true from onDown makes the detector claim the down event, so this view
            // keeps receiving the gesture.
            return true;
        }

        public final boolean onFling(MotionEvent e1, MotionEvent e2,
                float velocityX, float velocityY) {
            return false;
        }

        public final void onLongPress(MotionEvent e) {
        }

        public final boolean onScroll(MotionEvent e1, MotionEvent e2,
                float distanceX, float distanceY) {
            return false;
        }

        public final void onShowPress(MotionEvent e) {
        }

        public final boolean onSingleTapUp(MotionEvent e) {
            float x = e.getX();
            float y = e.getY();
            // A touch that has already repeated gets no extra press when the finger lifts.
            if (!IRLongPressWidget.this.longPressed) {
                IRLongPressWidget.this.onPress();
            }
            return false;
        }
    }

}
