/*
 * Turns touches on an eight-way pad image into repeated remote key presses. On press, getDirection
 * maps the touch to a sector around the view's centre, and the pad image and hint switch to that
 * sector. scheduleRepeat then starts a Handler chain that sends key down, vibrating only the first
 * time, and re-posts every 150 ms while countView shows a running count. Moving into another
 * sector sends key up for the old key and starts the new one. Release or cancel stops the chain,
 * sends key up and restores the normal image.
 */
package com.xiaomi.mitv.phone.remotecontroller.milink;

import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.phone.remotecontroller.SwipeDetector;
import com.xiaomi.mitv.phone.remotecontroller.remote.RemoteKeySender;

public class DirectionalPadTouchListener implements View.OnTouchListener{

    private static final String TAG = DirectionalPadTouchListener.class.getSimpleName();

    /**
     * Indices 0 to 7 run clockwise from left and index keyCodes, imageIds and labels, so all three
     * must keep this order. DIRECTION_NONE also equals 0, so an unmatched case in getDirection
     * comes out as left.
     */
    private static final int DIRECTION_LEFT = 0;

    private static final int DIRECTION_UP_LEFT = 1;

    private static final int DIRECTION_UP = 2;
    private static final int DIRECTION_UP_RIGHT = 3;
    private static final int DIRECTION_RIGHT = 4;
    private static final int DIRECTION_DOWN_RIGHT = 5;
    private static final int DIRECTION_DOWN = 6;
    private static final int DIRECTION_DOWN_LEFT = 7;

    /**
     * These are getDirection's thresholds: dx below 0.47·dy counts as vertical, dx above 3.73·dy
     * as horizontal, and anything between as diagonal.
     */
    private static final float RATIO_WIDE = 3.73f;
    private static final float RATIO_NARROW = 0.47f;

    /**
     * 没有方向
     */
    private static final int DIRECTION_NONE = 0;
    /**
     * 每个方向对应的键值，下标与imageIds相同
     */
    private static final int keyCodes[] = new int[] {
            KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_UP_LEFT, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_UP_RIGHT,
            KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_DOWN_RIGHT, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN_LEFT,
    };

    private static final int imageIds[] = new int[]{
            R.drawable.gamepad_fragment_bt_cross_press_left,
            R.drawable.gamepad_fragment_bt_cross_press_upleft,
            R.drawable.gamepad_fragment_bt_cross_press_up,
            R.drawable.gamepad_fragment_bt_cross_press_upright,
            R.drawable.gamepad_fragment_bt_cross_press_right,
            R.drawable.gamepad_fragment_bt_cross_press_downright,
            R.drawable.gamepad_fragment_bt_cross_press_down,
            R.drawable.gamepad_fragment_bt_cross_press_downleft,
    };

    private ImageView imageView;
    private TextView hintView;

    private static final String[]  labels = new String[] {
            "","","",
            "","","",
            "","",
    };
    private TextView countView;

    private int tickCount = 1;
    /**
     * Bound to the Looper of the constructing thread. Every message uses what 0, so
     * removeMessages(0) clears the whole repeat chain.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // arg1 carries the key code and arg2 the direction index. obj is a Boolean that is
            // true only for the first message of a press.
            final int key = msg.arg1;
            boolean doVibrate = (Boolean) msg.obj;
            RemoteKeySender sender = listener;
            if(sender != null) {
                sender.sendKeyDown(key);
                if(doVibrate) {
                    sender.vibrate();
                }
            }
            countView.setText(labels[msg.arg2 ] + ": " + tickCount);
            tickCount ++;
            // A fresh Message is obtained because the handled one is recycled after dispatch. The
            // copy has vibration off, and each repeat increases tickCount, which is never reset
            // between presses.
            Message next = Message.obtain();
            next.what = 0;
            next.arg1 = key;
            next.arg2 = msg.arg2;
            next.obj = false;
            handler.sendMessageDelayed(next, 150);
        }
    };
    public RemoteKeySender listener;
    /**
     * Stores a key code, not a direction index, and onMoved compares it with the new sector's key
     * code.
     */
    private int lastCode = DIRECTION_NONE;
    private SwipeDetector swipeDetector;

    public DirectionalPadTouchListener(ImageView imageView, TextView hintView, TextView countView) {

        this.imageView = imageView;
        this.hintView = hintView;
        this.countView = countView;

        this.swipeDetector = new SwipeDetector();
    }

    /**
     * Removes every pending repeat, then sends key up for the given code. The parameter lets
     * onMoved pass the old code before scheduleRepeat overwrites lastCode.
     */
    private void cancelAndDispatch(int lastCode) {
        handler.removeMessages(0);
        RemoteKeySender sender = listener;
        if(sender != null) {
            sender.sendKeyUp(lastCode);
        }
    }

    private void scheduleRepeat(int code, int index) {
        lastCode = code;
        Message msg = Message.obtain();
        msg.what = 0;
        msg.arg1 = code;
        msg.arg2 = index;
        msg.obj = true;
        handler.sendMessage(msg);
    }

    private void onPressed(View v, float x, float y) {
        int index = getDirection(v, x, y);
        int imageId = imageIds[index];
        imageView.setImageResource(imageId);
        hintView.setText(labels[index] + " :" + index);

        scheduleRepeat(keyCodes[index], index);
    }

    private void setListener(RemoteKeySender l) {
        this.listener = l;
    }

    private void onReleased() {
        int code = lastCode;
        cancelAndDispatch(code);
        imageView.setImageResource(R.drawable.gamepad_fragment_bt_cross_normal); }

    /**
     * Acts only when the key code changes, so small moves inside one sector leave the running
     * repeat and its counter untouched.
     */
    private void onMoved(View v, float x, float y) {
        int index = getDirection(v, x, y);
        int code = keyCodes[index];
        if(code != lastCode) {
            int imageId = imageIds[index];
            imageView.setImageResource(imageId);
            hintView.setText(labels[index] + " :" + index);
            cancelAndDispatch(lastCode);
            scheduleRepeat(code, index);
        }
    }

    /**
     * The view centre is the origin and quadrantOf picks the quadrant. For example, in a 200×200
     * view a touch at (110, 20) gives dx 10 and dy 80; since 10 < 37.6, it is vertical, and
     * quadrants 0 and 1 both give UP.
     */
    private int getDirection(View v, float x, float y) {
        int w = v.getWidth();
        int h = v.getHeight();
        int midx = w/2;
        int midy = h/2;

        swipeDetector.setOrigin(midx, midy);
        int orientation = swipeDetector.quadrantOf(x, y);
        int xi = (int) Math.abs(x);
        int yi = (int) Math.abs(y);
        int dx = Math.abs(xi - midx);
        int dy = Math.abs(yi - midy);
        int direction = DIRECTION_NONE;
        if(dx < dy * RATIO_NARROW) {

            if(orientation == 0) {
                direction = DIRECTION_UP;
            } else if(orientation == 1) {
                direction = DIRECTION_UP;
            } else if(orientation == 2) {
                direction = DIRECTION_DOWN;
            } else if(orientation == 3) {
                direction = DIRECTION_DOWN;
            }
        } else if(dx > dy * RATIO_WIDE) {

            if(orientation == 0) {
                direction = DIRECTION_LEFT;
            } else if(orientation == 1) {
                direction = DIRECTION_RIGHT;
            } else if(orientation == 2) {
                direction = DIRECTION_RIGHT;
            } else if(orientation == 3) {
                direction = DIRECTION_LEFT;
            }
        } else {
            if(orientation == 0) {
                //left-top
                direction = DIRECTION_UP_LEFT;
            } else if(orientation == 1) {
                //right-top
                direction = DIRECTION_UP_RIGHT;
            } else if(orientation == 2) {
                //right-bottom
                direction = DIRECTION_DOWN_RIGHT;
            } else if(orientation == 3) {
                //left-bottom
                direction = DIRECTION_DOWN_LEFT;
            }
        }
        return direction;
    }

    /**
     * 根据触摸位置选择方向并重复发送对应按键
     * @param v 触摸的视图
     * @param e 触摸事件
     * @return 总是返回false
     */
    @Override
    public boolean onTouch(View v, MotionEvent e) {

        int width = imageView.getWidth();
        int height = imageView.getHeight();
        if(e.getAction() == MotionEvent.ACTION_DOWN)
        {
            onPressed(v, e.getX(), e.getY());
        }
        if(e.getAction() == MotionEvent.ACTION_MOVE){
            onMoved(v, e.getX(), e.getY());
        }
        if(e.getAction() == MotionEvent.ACTION_UP || e.getAction() == MotionEvent.ACTION_CANCEL){
            onReleased();
        }

        // Returning false lets the view's own onTouchEvent handle the event too. Later MOVE and UP
        // events arrive only if that handling consumed the DOWN.
        return false;
    }


}
