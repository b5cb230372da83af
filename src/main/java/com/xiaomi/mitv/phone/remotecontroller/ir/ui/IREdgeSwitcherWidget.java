/*
 * Lays out a vertical strip of add, volume and subtract buttons inside a container that can slide,
 * and turns touches on it into zone-based actions: 0 for the upper half and 2 for the lower half.
 * onTouchEvent sorts each gesture into a tap, a hold or a vertical swipe. It hands repeats to the
 * handler, whose two self-rescheduling messages keep firing while the flags set on touch down
 * allow them. The flags released, swiping, swipeLocked and longPressed are shared by onTouchEvent
 * and the handler, so ACTION_DOWN must reset them before the move and up branches read them.
 * Swipes slide the container through animateContainer, and taps play a press animation on a hint
 * view.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.ui;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.phone.remotecontroller.common.ui.widget.PressAnimImageView;

public class IREdgeSwitcherWidget extends RelativeLayout {

    private static final int LONG_PRESS_DELAY = 700;

    private static final int MSG_REPEAT = 100;

    private static final int MSG_SCROLL = 200;

    private static final int REPEAT_INTERVAL = 500;

    private static final String TAG = "IREdgeSwitcherWidget";

    private ImageView addButton;

    private ImageView backgroundView;

    private RelativeLayout container;

    private PressAnimImageView downHint;

    private Handler handler = new Handler() {
        // Two self-rescheduling chains. MSG_REPEAT repeats a hold, and MSG_SCROLL repeats a
        // swipe. Each chain continues only while its guard flags allow it, so clearing the flags
        // or removing the messages stops it.
        public final void handleMessage(Message msg) {
            if (msg.what == MSG_REPEAT) {
                if ((IREdgeSwitcherWidget.this.released) || (IREdgeSwitcherWidget.this.swiping)) {
                    return;
                }
                int x = msg.arg1;
                int y = msg.arg2;
                // Marking the touch as long-pressed keeps the later up event from also counting as
                // a single click.
                IREdgeSwitcherWidget.this.longPressed = true;
                // The zone comes from the down position carried in arg2, not from the finger's
                // current position, so a hold keeps firing for the half first touched.
                IREdgeSwitcherWidget.this.logLongPressAt(y);
                msg = Message.obtain();
                msg.what = MSG_REPEAT;
                msg.arg1 = x;
                msg.arg2 = y;
                // With no swipe, hold actions fire at 700, 1200 and 1700 ms, and so on, until the
                // finger lifts.
                IREdgeSwitcherWidget.this.handler.sendMessageDelayed(msg, 500L);
            }
            if (msg.what == MSG_SCROLL) {
                // Once the swipe chain runs, any pending hold message is dropped, so only the
                // swipe chain keeps firing.
                IREdgeSwitcherWidget.this.handler.removeMessages(MSG_REPEAT);
                // The swipe repeats only while the finger is down, a swipe is active and it has
                // not been locked by an overshoot or a reversal.
                if ((!IREdgeSwitcherWidget.this.released) && (IREdgeSwitcherWidget.this.swiping) && (!IREdgeSwitcherWidget.this.swipeLocked)) {
                    int zone = msg.arg1;
                    IREdgeSwitcherWidget.this.longPressed = true;
                    IREdgeSwitcherWidget.logActionExecute(zone, true);
                    msg = Message.obtain();
                    msg.what = MSG_SCROLL;
                    msg.arg1 = zone;
                    IREdgeSwitcherWidget.this.handler.sendMessageDelayed(msg, 500L);
                }
            }
        }
    };

    private boolean longPressed = false;

    /**
     * Rest Y of the container: it is set as the container's top margin and reused by
     * animateContainer.
     */
    private int margin;

    private ObjectAnimator slideAnimator = null;

    /**
     * True between touches; once up or cancel sets it, the handler stops both chains.
     */
    private boolean released = true;

    /**
     * Set when a swipe overshoots or reverses; until the next down it suppresses further swipes,
     * the click and the up log.
     */
    private boolean swipeLocked = false;

    /**
     * A tenth of the view height, recomputed on each down.
     */
    private int swipeThreshold = 0;

    private boolean swiping = false;

    private PressAnimImageView upHint;

    /**
     * Signed displacement at the moment the swipe began; its sign is the direction the reversal
     * check compares against.
     */
    private int swipeDistance = 0;

    /**
     * Reference Y: first the down position, then the point where the swipe was detected.
     */
    private int touchStartY = 0;

    private IRVolChListener volChListener;

    private ImageView volumeButton;
    
    private IREdgeSwitcherWidget(Context context) {
        super(context);
        initViews();
    }

    public IREdgeSwitcherWidget(Context context, AttributeSet att) {
        super(context, att);
        initViews();
    }

    /**
     * Animates the container's y to a target: margin when going to rest (150 ms), 0 for zone 0 and
     * twice margin for zone 2 (300 ms). Any other zone outside rest mode also maps to 0. With
     * margin 200 px, up goes to 0, rest to 200 and down to 400, so the strip shifts by one margin
     * either way.
     */
    private void animateContainer(boolean goRest, int zone) {
        int height = margin;
        int time = 150;
        if (!goRest) {
            height = zone == 0 ? 0 : zone == 2 ? margin * 2 : 0;
            time = 300;
        }
        // end the previous slide animator
        if ((this.slideAnimator != null) && (this.slideAnimator.isRunning())) {
            // end() jumps the old animation to its final value, so the new one starts from a
            // settled position instead of competing with it.
            this.slideAnimator.end();
        }
        // The y property positions the view relative to its parent, so the rest value margin
        // matches the top margin given in initViews.
        this.slideAnimator = ObjectAnimator.ofFloat(this.container, "y", new float[] { Integer.valueOf(height).intValue() });
        this.slideAnimator.setDuration(time);
        this.slideAnimator.setInterpolator(new AccelerateInterpolator());
        this.slideAnimator.start();
    }

    private int getTouchZone(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        return getZoneForY(y);
    }

    // 0 for the upper half, 2 for the lower half
    private int getZoneForY(int y) {
        // Example: with height 300, y 150 gives 0 and y 151 gives 2, so the midline belongs to the
        // upper zone.
        if (y > (int) (getHeight() / 2)) {
            return 2;
        }
        return 0;
    }

    /**
     * Builds the view tree in code. The background and the up hint sit directly in this layout,
     * while the add, volume and subtract buttons and the down hint sit in the container, so only
     * those move when the container slides.
     */
    private void initViews() {
        margin = getResources().getDimensionPixelSize(R.dimen.margin_200);
        backgroundView = new ImageView(getContext());
        int width = (int) getResources().getDimension(R.dimen.ir_vol_ch_width);
        int height = (int) getResources().getDimension(R.dimen.ir_vol_ch_height);
        RelativeLayout.LayoutParams backgroundParams = new RelativeLayout.LayoutParams(width, height);
        addView(backgroundView, backgroundParams);
        container = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Gives the container its rest position, which animateContainer returns it to.
        containerParams.topMargin = margin;
        addView(container, containerParams);
        addButton = new ImageView(getContext());
        // These ids let sibling rules refer to the views. BELOW with 200 places a view below the
        // volume button.
        addButton.setId(100);
        addButton.setImageResource(R.drawable.ir_add);
        RelativeLayout.LayoutParams addParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        addParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        container.addView(addButton, addParams);
        upHint = new PressAnimImageView(getContext());
        upHint.setVisibility(View.INVISIBLE);
        RelativeLayout.LayoutParams upHintParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        upHintParams.topMargin = getResources().getDimensionPixelSize(R.dimen.margin_146);
        upHintParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // Added to this layout rather than to the container, so the up hint stays put while the
        // strip slides.
        addView(upHint, upHintParams);
        volumeButton = new ImageView(getContext());
        volumeButton.setId(200);
        volumeButton.setImageResource(R.drawable.ir_vol);
        RelativeLayout.LayoutParams volParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        volParams.topMargin = getResources().getDimensionPixelSize(R.dimen.margin_170);
        container.addView(volumeButton, volParams);
        this.subButton = new ImageView(getContext());
        this.subButton.setImageResource(R.drawable.ir_sub);
        RelativeLayout.LayoutParams subParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        subParams.addRule(RelativeLayout.BELOW, 200);
        subParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        subParams.topMargin = ((int)getResources().getDimension(R.dimen.margin_135));
        container.addView(this.subButton, subParams);
        downHint = new PressAnimImageView(getContext());
        downHint.setVisibility(View.INVISIBLE);
        RelativeLayout.LayoutParams downHintParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        downHintParams.addRule(RelativeLayout.BELOW, 200);
        downHintParams.topMargin = getResources().getDimensionPixelSize(R.dimen.margin_80);
        downHintParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        container.addView(downHint, downHintParams);
    }

    private static void logActionRelease(final int orientation, final boolean longPressed) {
        new StringBuilder("onActionUp : orientation: ").append(orientation).append(" longPress: ").append(longPressed);
    }

    private void logActionUp(final int y, final boolean longPressed) {
        int zone = getZoneForY(y);
        new StringBuilder("onActionUp : orientation: ").append(zone).append(" longPress: ").append(longPressed);
    }

    protected static void logActionExecute(int orientation, boolean longPressed) {
        new StringBuilder("onActionExecute : orientation: ").append(orientation).append(" longPress: ").append(longPressed);
    }

    // handle a long press
    protected final void logLongPressAt(int y) {
        int orientation = getZoneForY(y);
        logActionExecute(orientation, true);
    }

    /**
     * Swaps all three button images together and leaves the background and the hints untouched.
     */
    private void setImageResources(int addResId, int volumeResId, int subResId) {
        this.addButton.setImageResource(addResId);
        this.volumeButton.setImageResource(volumeResId);
        this.subButton.setImageResource(subResId);
    }

    /**
     * Zone 0 animates the up hint and zone 2 animates the down hint; any other value does nothing.
     */
    private void showHint(int orientation) {
        if (orientation == 0) {
            this.upHint.playPressAnimation();
        }
        if (orientation == 2) {
            this.downHint.playPressAnimation();
        }
    }

    public IRVolChListener getIRVolChListener() {
        return volChListener;
    }

    private ImageView subButton;

    /**
     * A touch passes through down, an optional swipe start, an optional lock, then up or cancel.
     * Several branches can run on the same event, so their order matters.
     */
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // initialize for a touch start
            this.swipeThreshold = (int) (getHeight() / 10.0D);
            this.released = false;
            this.longPressed = false;
            this.swipeLocked = false;
            this.swipeDistance = 0;
            // post delayed message for long press
            Message msg = Message.obtain();
            msg.what = MSG_REPEAT;
            msg.arg1 = ((int)event.getX());
            msg.arg2 = ((int)event.getY());
            // The hold chain starts after 700 ms; an earlier up removes this message, so a quick
            // tap never becomes a hold.
            this.handler.sendMessageDelayed(msg, 700L);
            this.touchStartY = (int) event.getY();
            this.swiping = false;
            // Returning true here, before super is reached, keeps this view receiving the rest of
            // the gesture.
            return true;
        }
        // A swipe starts once the finger moves more than the threshold from the down point, which
        // is over 50 px for a height of 500. Swiping or locking blocks this branch, so a swipe
        // starts at most once per touch.
        if (event.getAction() == MotionEvent.ACTION_MOVE && !this.swipeLocked && !this.swiping && Math.abs(event.getY() - this.touchStartY) > this.swipeThreshold) {
            this.swiping = true;
            int zone;
            // swiping down selects the lower zone
            if (event.getY() - this.touchStartY > 0) {
                zone = 2;
            } else {
                zone = 0;
            }
            // Records the signed start displacement, for example +60 for a downward swipe, for the
            // reversal check below.
            this.swipeDistance = (int) event.getY() - this.touchStartY;
            animateContainer(false, zone);
            // Moving the reference to the current point makes later moves measure from where the
            // swipe began. On this same event the lock check below then sees a zero delta and does
            // nothing.
            this.touchStartY = ((int) event.getY());
            logActionExecute(zone, false);
            Message m = Message.obtain();
            m.what = MSG_SCROLL;
            m.arg1 = zone;
            // Swipe repeats begin 700 ms later and then come every 500 ms while the finger stays
            // down.
            this.handler.sendMessageDelayed(m, 700L);
        }
        if ((event.getAction() == MotionEvent.ACTION_MOVE) && (this.swiping)) {
            int direction = (int) event.getY() - this.touchStartY;
            // True when the move since the swipe point has the same sign as the initial swipe; a
            // zero move counts as neither.
            boolean sameDirection = (direction < 0) && (this.swipeDistance < 0) || (direction > 0) && (this.swipeDistance > 0);
            // Locks when the finger keeps going for more than the full view height, or comes back
            // by more than the threshold. For example, with height 500, a downward swipe that then
            // rises 51 px from its start point locks. Locking stops both chains and returns the
            // strip to rest for the remainder of this touch.
            if ((sameDirection) && (Math.abs(direction) > getHeight())
                    || ((!sameDirection) && (Math.abs(direction) > this.swipeThreshold))) {
                this.swipeLocked = true;
                this.swiping = false;
                this.handler.removeMessages(MSG_REPEAT);
                this.handler.removeMessages(MSG_SCROLL);
                animateContainer(true, -1);
            }
        }

        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            // An active swipe just returns to rest on up or cancel and is not also reported as a
            // click.
            if (this.swiping) {
                animateContainer(true, -1);
            } else if ((event.getAction() == MotionEvent.ACTION_UP) && (!this.swipeLocked) && (!this.longPressed)) {
                new StringBuilder().append("single click: ").append(getTouchZone(event));
                int orientation = getTouchZone(event);
                logActionExecute(orientation, false);
                showHint(orientation);
            }
            // Removing the pending messages here and setting released below both end the chains,
            // whichever takes effect first.
            this.handler.removeMessages(MSG_REPEAT);
            this.handler.removeMessages(MSG_SCROLL);
            // A locked touch is not logged on up.
            if (!this.swipeLocked) {
                logActionUp((int) event.getY(), this.longPressed);
            }
            this.swiping = false;
            this.swipeLocked = false;
            this.longPressed = false;
            this.released = true;
        }
        
        // Events other than ACTION_DOWN also pass on to RelativeLayout's own handling.
        return super.onTouchEvent(event);
    }

    public void setIRVolChListener(IRVolChListener volChListener) {
        this.volChListener = volChListener;
    }

    /**
     * Up and down callbacks that a host can attach through setIRVolChListener.
     */
    public static abstract interface IRVolChListener {
        public abstract void onUp();
        
        public abstract void onDown();
    }

}
