/*
 * A ScrollView whose content view can be dragged past the top or bottom edge and springs back on
 * release. With a content view and no ScrollInterceptor, dispatchTouchEvent arms a drag direction
 * on the first move and shifts the content by half the finger travel once it passes
 * miniTriggerDistance. On ACTION_UP it animates the content back to the rectangle recorded in
 * onLayout, and normal ScrollView dispatch still runs for every event. A ScrollInterceptor
 * replaces the drag handling, a TouchInterceptor can stop interception, and a swipe listener turns
 * on velocity tracking.
 */
package com.xiaomi.mitv.phone.assistant.ui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ScrollView;

import com.evlerio.phone.remotecontroller.listener.BinderStateListener;

/**
 * A ScrollView whose content view can be dragged and moves back to its original place on release.
 */

public class StrictScrollView extends ScrollView {
    /**
     * Content moves half as far as the finger, so 100 px of drag shifts it 50 px.
     */
    private static final float DRAG_RATIO = 0.5f;
    private static final int ANIMATION_DURATION = 300;

    /**
     * Pixels. Used as the default drag trigger and as the step size for swipe tracking.
     */
    private static final int MIN_SWIPE_DISTANCE = 30;

    // We need a content view to drag.
    private View contentView;

    /**
     * Content bounds after the last layout; this is where the content returns on release.
     */
    private Rect originalRect = new Rect();

    private boolean topDragging = false;
    private boolean bottomDragging = false;
    private boolean contentMoved = false;
    private float lastY;
    private float downY;

    /**
     * Stays -1 until a content view is known. onFinishInflate, onLayout and setContentView set it
     * to 30.
     */
    private int miniTriggerDistance = -1;

    public StrictScrollView(Context context) {
        super(context);
    }

    public StrictScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public StrictScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    // 是否拦截滚动事件的接口
    public static interface ScrollInterceptor {
        /**
         * When true, dispatchTouchEvent returns false for the event and skips both the drag
         * handling and normal dispatch.
         */
        boolean isIntercepting();
    }

    private ScrollInterceptor scrollInterceptor;

    public void setOnInterceptorScrollListener(ScrollInterceptor listener) {
        scrollInterceptor = listener;
    }

    // 关于是否拦截touch事件的接口
    public static interface TouchInterceptor {
        /**
         * When true, onInterceptTouchEvent returns false so the children keep the gesture.
         */
        boolean isInterceptBlocked();
    }

    private TouchInterceptor touchInterceptor;

    public void setOnInterceptorTouchListener(TouchInterceptor listener) {
        touchInterceptor = listener;
    }

    // 手势滑动的接口
    private BinderStateListener swipeScrollListener;

    /**
     * Only whether it is null is checked. A non-null listener turns on velocity tracking in
     * dispatchTouchEvent.
     */
    public void setOnSwipeScrollListener(BinderStateListener listener) {
        swipeScrollListener = listener;
    }

    // 在分发touch事件时计算滑动速率，并处理内容view的拖动
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // 是否需要分发到子view的流程中
        boolean retValue = false;
        // isScrollDisabled always returns false, so the else branch always runs.
        if (isScrollDisabled()) {
            return false;
        } else {
            // 计算速率的方法放到dispatch方法中计算了
            if (swipeScrollListener != null) {
                ensureVelocityTracker();
                // Every event goes into the tracker, which is obtained on first use and recycled
                // at the next UP or CANCEL.
                velocityTracker.addMovement(event);
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastY = event.getY();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // 判断是否需要额外的速率计算事件
                    float currY = event.getY();
                    float anchor = currY - lastY;
                    // Velocity is computed only when the last leg is within 30 px either way. For
                    // example, lastY 200 and UP at 215 gives 15, which passes, and VELOCITY_UNITS
                    // 1000 makes the result pixels per second.
                    boolean doVelocityTrack = !(anchor > MIN_SWIPE_DISTANCE || anchor < -MIN_SWIPE_DISTANCE);
                    if (doVelocityTrack) {
                        velocityTracker.computeCurrentVelocity(VELOCITY_UNITS);
                        velocityTracker.getYVelocity();
                    }
                    recycleVelocityTracker();
                    break;
                case MotionEvent.ACTION_MOVE:
                    float currentY = event.getY();
                    float t = currentY - lastY;
                    // lastY advances only after more than 30 px of travel in either direction, so
                    // at UP it marks the start of the final short leg.
                    if (t > MIN_SWIPE_DISTANCE) {
                        lastY = currentY;
                    } else if (t < -MIN_SWIPE_DISTANCE) {
                        lastY = currentY;
                    }
                    break;
                }
                // 表示对客户端的touch事件也要响应。
                super.onTouchEvent(event);
            }

            // With no content view, the ScrollView dispatches as usual.
            if (contentView == null) {
                retValue = super.dispatchTouchEvent(event);
            } else {
                int action = event.getAction();

                if (scrollInterceptor != null) {
                    if (scrollInterceptor.isIntercepting()) {
                        retValue = false;
                    } else {
                        retValue = super.dispatchTouchEvent(event);
                    }
                } else {
                    switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        // 记录按下的位置
                        topDragging = false;
                        bottomDragging = false;
                        // A new gesture clears both directions; the first MOVE re-arms them.
                        downY = event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        // 释放，中心控件回到原来的地方
                        if (contentMoved) {
                            // The content is laid back at originalRect at once. The
                            // TranslateAnimation, from the content's current top to
                            // originalRect.top as Y offsets, draws the return over 300 ms. Only
                            // ACTION_UP restores the content.
                            TranslateAnimation translate = new TranslateAnimation(0, 0, contentView.getTop(),
                                    originalRect.top);
                            translate.setDuration(ANIMATION_DURATION);
                            contentView.startAnimation(translate);
                            contentView.layout(originalRect.left, originalRect.top, originalRect.right,
                                    originalRect.bottom);

                            topDragging = false;
                            bottomDragging = false;
                            contentMoved = false;
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // 没有拖动方向时，重新记录起点
                        if (!(topDragging || bottomDragging)) {
                            downY = event.getY();
                            // The first MOVE only arms directions and resets downY, so travel is
                            // measured from there. Top dragging is armed when scrolled to 0, and
                            // bottom dragging when the content's bottom is in view. Short content
                            // arms both, so it can be dragged either way.
                            topDragging = getScrollY() == 0;
                            bottomDragging = contentView.getHeight() <= getHeight() + getScrollY();
                            break;
                        }
                        // 从按下的位置开始移动的距离
                        int distanceY = (int) (event.getY() - downY);
                        // 拉动的距离超过最小的触发距离 miniTriggerDistance 才拖动,
                        // 上拉的话，距离为负数
                        if (topDragging && distanceY > miniTriggerDistance
                                || bottomDragging && distanceY < miniTriggerDistance * -1) {
                            // With the default 30, a 100 px downward move from the top passes and
                            // the content is laid out 50 px lower. A 20 px move does nothing.
                            retValue = true;
                        }
                        // retValue here only decides the content shift. The
                        // super.dispatchTouchEvent call after the switch replaces it.
                        if (retValue) {
                            int delta = (int) (distanceY * DRAG_RATIO);
                            contentView.layout(originalRect.left, originalRect.top + delta, originalRect.right,
                                    originalRect.bottom + delta);
                            contentMoved = true;
                        }
                        break;
                    default:
                        break;
                    }
                    retValue = super.dispatchTouchEvent(event);
                }
            }
            return retValue;
        }
    }

    // 当前不禁用滚动
    private static boolean isScrollDisabled() {
        // Both switches return a constant false.
        return false;
    }

    // 当前不禁用拖动
    private static boolean isDragDisabled() {
        return false;
    }

    // 是否需要拦截touch事件，交给控件分发
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // A blocked interceptor keeps the ScrollView from taking the gesture from its children;
        // otherwise ScrollView decides as usual.
        if (touchInterceptor != null) {
            if (touchInterceptor.isInterceptBlocked()) {
                return false;
            }
        }
        return super.onInterceptTouchEvent(event);
    }

    // 计算滑动速率后交给ScrollView处理touch事件
    private boolean trackSwipeTouch(MotionEvent event) {
        // Same tracking as in dispatchTouchEvent, but it returns the ScrollView's onTouchEvent
        // result, or false when there is no swipe listener.
        boolean handled;
        if (swipeScrollListener == null) {
            handled = false;
        } else {
            ensureVelocityTracker();
            velocityTracker.addMovement(event);
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                float currY = event.getY();
                float anchor = currY - lastY;
                boolean doVelocityTrack = !(anchor > MIN_SWIPE_DISTANCE || anchor < -MIN_SWIPE_DISTANCE);
                if (doVelocityTrack) {
                    velocityTracker.computeCurrentVelocity(VELOCITY_UNITS);
                    velocityTracker.getYVelocity();
                }
                recycleVelocityTracker();
                break;
            case MotionEvent.ACTION_MOVE:
                float currentY = event.getY();
                float t = currentY - lastY;
                if (t > MIN_SWIPE_DISTANCE) {
                    lastY = currentY;
                } else if (t < -MIN_SWIPE_DISTANCE) {
                    lastY = currentY;
                }
                break;
            default:
                break;
            }
            handled = super.onTouchEvent(event);
        }
        return handled;
    }

    private VelocityTracker velocityTracker;

    /**
     * Units for computeCurrentVelocity: 1000 gives pixels per second.
     */
    private static final int VELOCITY_UNITS = 1000;

    private void ensureVelocityTracker() {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
    }

    private void recycleVelocityTracker() {
        // Returns the tracker to the pool. Nulling it makes the next event obtain a fresh one.
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    // 初始化的地方
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Get content view if possible.
        if (getChildCount() > 0) {
            // The first inflated child becomes the draggable content.
            contentView = getChildAt(0);
            miniTriggerDistance = MIN_SWIPE_DISTANCE;
        }
    }

    // 布局时记录内容view的原始位置
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // originalRect is re-recorded after every layout, so the return point follows size
        // changes. A view built in code picks up its content view here, since onFinishInflate does
        // not run for it.
        super.onLayout(changed, l, t, r, b);

        // Get content view if possible.
        if (contentView == null && getChildCount() > 0) {
            contentView = getChildAt(0);
            miniTriggerDistance = MIN_SWIPE_DISTANCE;
        }
        // Record the original rect of contentView.
        // 记录当前控件的大小
        if (contentView != null)
            originalRect.set(contentView.getLeft(), contentView.getTop(), contentView.getRight(),
                    contentView.getBottom());
    }

    public void setContentView(View v) {
        contentView = v;
        // Resets the trigger distance to 30, so call setMiniTriggerDistance after this to keep a
        // custom value.
        miniTriggerDistance = MIN_SWIPE_DISTANCE;
    }

    // 用户自己定义需要多少的滑动距离才能拖动
    public void setMiniTriggerDistance(int distance) {
        // Any value is accepted. With 0, a move of one pixel in an armed direction already drags.
        miniTriggerDistance = distance;
    }
}
