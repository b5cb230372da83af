/*
 * RecyclerView that stops intercepting a touch gesture once that gesture proves mostly horizontal,
 * leaving it to its children. This applies only when the layout manager implements
 * ILockingLayoutManager; otherwise the stock behaviour is used unchanged. Each down event records
 * the start point and calls unlockScroll(). When a move passes the touch slop, the gesture is
 * classified: a horizontal move calls lockScroll() and refuses interception, and a vertical move
 * allows it. The result combines the superclass decision with that flag.
 */
package co.ralderia.sensy.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class PoliteRecyclerView extends RecyclerView {
    /**
     * Set to false only when a move is classified as horizontal. It is reset to true by a
     * pointer-down, or by a down that arrives while the list is idle.
     */
    private boolean allowIntercept = true;
    private int mInitialTouchX;
    private int mInitialTouchY;
    private int mScrollPointerId = INVALID_POINTER;
    /**
     * True once the gesture needs no more classification. It is set on a down that arrives during
     * an active scroll, so allowIntercept keeps its earlier value for that touch.
     */
    private boolean resolved = false;
    private static final int INVALID_POINTER = -1;

    private int mTouchSlop;

    public PoliteRecyclerView(Context context) {
        super(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public PoliteRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public PoliteRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        ILockingLayoutManager layoutManager = null;

        if(getLayoutManager() instanceof ILockingLayoutManager)
            layoutManager = (ILockingLayoutManager)getLayoutManager();

        if (layoutManager == null)
            return super.onInterceptTouchEvent(event);

        final int action = MotionEventCompat.getActionMasked(event);
        final int actionIndex = MotionEventCompat.getActionIndex(event);

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mScrollPointerId = MotionEventCompat.getPointerId(event, 0);
                // Adding 0.5f rounds non-negative coordinates to the nearest pixel; for example,
                // 10.6 becomes 11.
                mInitialTouchX = (int) (event.getX() + 0.5f);
                mInitialTouchY = (int) (event.getY() + 0.5f);

                layoutManager.unlockScroll();

                // A touch that catches the list while it is still scrolling counts as resolved, so
                // the earlier intercept decision stands.
                if (getScrollState() == SCROLL_STATE_IDLE) {
                    resolved = false;
                    allowIntercept = true;
                }
                else{
                    resolved = true;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                resolved = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // The newest pointer becomes the tracked one, and classification starts over from
                // its position.
                mScrollPointerId = MotionEventCompat.getPointerId(event, actionIndex);
                mInitialTouchX = (int) (MotionEventCompat.getX(event, actionIndex) + 0.5f);
                mInitialTouchY = (int) (MotionEventCompat.getY(event, actionIndex) + 0.5f);

                getScrollState();
                allowIntercept = true;
                resolved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                final int index = MotionEventCompat.findPointerIndex(event, mScrollPointerId);
                // If the tracked pointer is absent from this event, the default logic decides
                // alone and the flag is not applied.
                if (index < 0) {
                    return super.onInterceptTouchEvent(event);
                }

                final int x = (int) (MotionEventCompat.getX(event, index) + 0.5f);
                final int y = (int) (MotionEventCompat.getY(event, index) + 0.5f);
                if(!resolved) {
                    final int dx = x - mInitialTouchX;
                    final int dy = y - mInitialTouchY;
                    // With a slop of 8, a move of dx 12, dy 5 counts as horizontal: scroll locks
                    // and interception is refused. A move of dx 3, dy 3 stays undecided. resolved
                    // is not set here, so later moves are classified again.
                    if(Math.abs(dx) > mTouchSlop || Math.abs(dy) > mTouchSlop) {
                        if(Math.abs(dx) > Math.abs(dy)) {
                            layoutManager.lockScroll();
                            allowIntercept = false;
                        }
                        else {
                            allowIntercept = true;
                        }
                    }
                }
                break;
        }

        // Intercepts only when the superclass wants to and the gesture has not been classified as
        // horizontal.
        return super.onInterceptTouchEvent(event) && allowIntercept;
    }
}
