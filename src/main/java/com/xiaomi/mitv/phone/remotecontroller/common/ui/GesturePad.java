package com.xiaomi.mitv.phone.remotecontroller.common.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.phone.remotecontroller.ui.GesturePadThumbPad;

/**
 * The touch pad of the remote panels: a slide gives a direction key (KeyEvent DPAD codes), a held
 * slide repeats it every slide-long-press interval, a tap gives DPAD_CENTER (ENTER, the OK key, to the tap, enter
 * and key-down listeners). Its callers listen
 * under several names; all are the one {@link Listener}.
 */
public class GesturePad extends RelativeLayout {

    /** Every callback the panels use; each named listener below is this one. */
    public interface Listener {
        default void onPadTouched() {}
        default void onPadPressed() {}
        default void onPadReleased() {}
        default void onActive() {}
        default void onInactive() {}
        default void onSlideStart() {}
        default void onSlideEnd() {}
        default void onGestureStart() {}
        default void onGestureBegin() {}
        default void onGestureEnd() {}
        default void onGestureCancel() {}
        default void onGestureStart(int keyCode) {}
        default void onGestureKey(int keyCode) {}
        default void onGestureDirection(int keyCode) {}
        default void onPadKeyDown(int keyCode) {}
        default void onKeyCode(int keyCode) {}
        default void onSlide(int keyCode) {}
        default void onGestureRepeat(int keyCode) {}
        default void onGestureKeyRepeat(int keyCode) {}
        default void onSlideLongPress(int keyCode) {}
        default void onLongPressKeyCode(int keyCode) {}
        default void onPadKeyUp(int keyCode) {}
        default void onSlideFinished() {}
        default void onGestureTap(int keyCode) {}
        default void onGestureEnter(int keyCode) {}
        default void onClick() {}
    }

    public interface GesturePadListener extends Listener {}
    public interface GestureStateListener extends Listener {}
    public interface SlideListener extends Listener {}
    public interface OnGestureEventListener extends Listener {}
    public interface GestureEventListener extends Listener {}
    public interface GestureListener extends Listener {}

    private static final Listener NONE = new Listener() {};
    private Listener padListener = NONE;
    private Listener eventListener = NONE;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable repeat = new Runnable() {
        @Override
        public void run() {
            eventListener.onGestureRepeat(key);
            eventListener.onGestureKeyRepeat(key);
            eventListener.onSlideLongPress(key);
            eventListener.onPadKeyUp(key);
            if (supportLongPress) {
                eventListener.onLongPressKeyCode(key);
            }
            handler.postDelayed(this, interval);
        }
    };
    private int interval = 100;
    private boolean supportLongPress;
    private float downX;
    private float downY;
    private int key = -1;
    private GesturePadThumbPad thumbPad;

    public GesturePad(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbPad = getThumbPad();
        if (thumbPad != null) {
            addView(thumbPad, createLayoutParams(getResources().getDimensionPixelSize(R.dimen.margin_300)));
        }
    }

    public void setGesturePadListener(Listener listener) {
        padListener = listener == null ? NONE : listener;
    }

    public void setOnGestureEventListener(Listener listener) {
        eventListener = listener == null ? NONE : listener;
    }

    public void setSlideLongPressInterval(int interval) {
        this.interval = interval;
    }

    public void setSupportLongPress(boolean supportLongPress) {
        this.supportLongPress = supportLongPress;
    }

    public void setTip2Visibility(int visibility) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                key = -1;
                getParent().requestDisallowInterceptTouchEvent(true); // the slides that begin here stay the pad's (a pager's sideways drag)
                padListener.onPadTouched();
                padListener.onActive();
                padListener.onGestureStart();
                eventListener.onPadPressed();
                eventListener.onGestureStart();
                eventListener.onGestureBegin();
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - downX;
                float dy = event.getY() - downY;
                if (key == -1 && Math.max(Math.abs(dx), Math.abs(dy)) > getResources().getDisplayMetrics().density * 24) {
                    key = Math.abs(dx) > Math.abs(dy) ? (dx > 0 ? KeyEvent.KEYCODE_DPAD_RIGHT : KeyEvent.KEYCODE_DPAD_LEFT)
                            : (dy > 0 ? KeyEvent.KEYCODE_DPAD_DOWN : KeyEvent.KEYCODE_DPAD_UP);
                    padListener.onSlideStart();
                    eventListener.onGestureStart(key);
                    eventListener.onGestureKey(key);
                    eventListener.onGestureDirection(key);
                    eventListener.onPadKeyDown(key);
                    eventListener.onKeyCode(key);
                    eventListener.onSlide(key);
                    handler.postDelayed(repeat, interval * 5L);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handler.removeCallbacks(repeat);
                if (key == -1 && event.getActionMasked() == MotionEvent.ACTION_UP) {
                    eventListener.onGestureTap(KeyEvent.KEYCODE_ENTER);
                    eventListener.onGestureKey(KeyEvent.KEYCODE_DPAD_CENTER);
                    eventListener.onGestureEnter(KeyEvent.KEYCODE_ENTER);
                    eventListener.onPadKeyDown(KeyEvent.KEYCODE_ENTER);
                    eventListener.onKeyCode(KeyEvent.KEYCODE_DPAD_CENTER);
                    eventListener.onClick();
                } else if (key != -1) {
                    eventListener.onSlideFinished();
                    padListener.onSlideEnd();
                }
                if (event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                    eventListener.onGestureCancel();
                }
                eventListener.onGestureEnd();
                eventListener.onPadReleased();
                padListener.onGestureEnd();
                padListener.onPadReleased();
                padListener.onInactive();
                key = -1;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    protected RelativeLayout.LayoutParams createLayoutParams(int thumbPadSize) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(thumbPadSize, thumbPadSize);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        return params;
    }

    protected GesturePadThumbPad getThumbPad() {
        return new GestureThumbPad(getContext());
    }

    protected FunctionPad createFunctionPad(int size) {
        return new FunctionPad(getContext(), size);
    }

    protected boolean isFunctionEnabled() {
        return true;
    }

    protected int getFunctionThumbImageRes() {
        return R.drawable.ir_mibox_v3_hand_n;
    }

    protected int getTipsTextAppearance() {
        return R.style.gesture_pad_light_tips_textstyle;
    }
}
