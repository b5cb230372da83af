/*
 * Base text view that turns touches into press callbacks for subclasses. A tap yields
 * onPress(false), and a hold yields onPress(true) after 700 ms and then every pressInterval ms;
 * onRelease reports on up whether repeats fired. onTouchEvent arms the handler on down and clears
 * it on up, while a GestureDetector with its own long press turned off reports the tap. The
 * longPressed and longPressBlocked flags are shared by the touch code, the handler and the
 * listener.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.TextView;

public abstract class IRLongPressTextViewWidget extends TextView {
    private static final int LONG_PRESS_DELAY = 700;

    private static final int MSG_REPEAT = 100;

    private static final int PRESS_INTERVAL = 800;

    private static final String TAG = "IRLongPressWidget";

    private GestureDetector gestureDetector;

    private GestureListener gestureListener = new GestureListener();

    /** Repeats the press while the finger stays down. */
    private Handler handler = new Handler() {
        public final void handleMessage(Message msg) {
            if (msg.what == MSG_REPEAT) {
                // A blocked message is dropped without being rescheduled, which ends the repeat
                // chain.
                if (IRLongPressTextViewWidget.this.longPressBlocked) {
                	
                } else {
                    int x = msg.arg1;
                    int y = msg.arg2;
                    IRLongPressTextViewWidget.this.longPressed = true;
                    IRLongPressTextViewWidget.this.onPress(true);
                    Message msgObj = Message.obtain();
                    msgObj.what = MSG_REPEAT;
                    msgObj.arg1 = x;
                    msgObj.arg2 = y;
                    // pressInterval is read on every reschedule; at the default 800, onPress(true)
                    // fires at 700, 1500 and 2300 ms.
                    handler.sendMessageDelayed(msgObj, pressInterval);
                }
            }
        }
    };

    private boolean longClickable = true;

    /**
     * Starts blocked. A down unblocks it only when long clicks are enabled, and up blocks it
     * again.
     */
    private boolean longPressBlocked = true;

    private boolean longPressed = false;
    private int pressInterval = 800;

    public IRLongPressTextViewWidget(Context context) {
        super(context);
        initGestureDetector();
    }

    public IRLongPressTextViewWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        initGestureDetector();
    }

    private void initGestureDetector() {
        this.gestureDetector = new GestureDetector(getContext(), this.gestureListener);
        // The detector's own long press is off because the handler supplies the hold timing.
        this.gestureDetector.setIsLongpressEnabled(false);
    }

    public abstract void onPress(boolean longPress);

    public abstract void onRelease(boolean longPress);

    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Stops a scrolling parent from taking over the gesture while the finger is held.
            getParent().requestDisallowInterceptTouchEvent(true);
            setPressed(true);
            if (this.longClickable) {
                this.longPressBlocked = false;
            }
            this.longPressed = false;
            Message msg = Message.obtain();
            msg.what = MSG_REPEAT;
            msg.arg1 = (int)event.getX();
            msg.arg2 = (int)event.getY();
            this.handler.sendMessageDelayed(msg, 700L);
        }
        // The detector runs before the up block resets longPressed, so onSingleTapUp still sees
        // whether a hold fired.
        boolean handled = this.gestureDetector.onTouchEvent(event);
        // Only ACTION_UP is handled here. Repeats are removed before onRelease, so none fire after
        // it.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            setPressed(false);
            this.handler.removeMessages(MSG_REPEAT);
            float x = event.getX();
            float y = event.getY();
            boolean longPressed = this.longPressed;
            onRelease(longPressed);
            this.longPressed = false;
            this.longPressBlocked = true;
        }
        return handled;
    }

    /**
     * This flag is separate from View's own long-clickable flag, and super is not called. Turning
     * it off blocks at once, so a running chain stops at its next message.
     */
    public void setLongClickable(boolean longClickable) {
        this.longClickable = longClickable;
        if(!longClickable)
        	longPressBlocked=true;;
    }

    public void setPressInterval(int interval) {
        this.pressInterval = interval;
    }

    private final class GestureListener implements GestureDetector.OnGestureListener {
        public final boolean onDown(MotionEvent e) {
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

        /**
         * Fires on up when the finger stayed in the detector's tap region. A touch that has
         * already repeated gets no extra short press.
         */
        public final boolean onSingleTapUp(MotionEvent e) {
            float x = e.getX();
            float y = e.getY();
            if (!IRLongPressTextViewWidget.this.longPressed) {
                IRLongPressTextViewWidget.this.onPress(false);
            }
            return false;
        }
    }

}
