package com.xiaomi.mitv.phone.assistant.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A row of screens (its children), one shown at a time and the width of the view; a swipe moves
 * to the next or previous one. Dots below (placed by setSeekBarPosition) mark the current screen.
 */
public class ScreenView extends ViewGroup {
    private static final int DOT_RADIUS = 4;

    private int currentScreen = 0;
    private float overScrollRatio = 0f;
    private float overshootTension = 0f;
    private int screenAlignment = 0;
    private int indicatorInterval = 16;
    private FrameLayout.LayoutParams seekBarParams;
    private float downX;
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ScreenView(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    public ScreenView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public void setOverScrollRatio(float ratio) {
        this.overScrollRatio = ratio;
    }

    public void setOvershootTension(float tension) {
        this.overshootTension = tension;
    }

    public void setScreenAlignment(int alignment) {
        this.screenAlignment = alignment;
    }

    public void setSeekBarPosition(FrameLayout.LayoutParams params) {
        this.seekBarParams = params;
        invalidate();
    }

    public void setIndicatorInterval(int interval) {
        this.indicatorInterval = interval;
        invalidate();
    }

    public int getScreenCount() {
        return getChildCount();
    }

    public int getCurrentScreen() {
        return currentScreen;
    }

    public void setCurrentScreen(int screen) {
        currentScreen = Math.max(0, Math.min(screen, getChildCount() - 1));
        scrollTo(currentScreen * getWidth(), 0);
        invalidate();
    }

    /** Removes the first count screens. */
    public void removeScreens(int count) {
        removeViews(0, Math.min(count, getChildCount()));
        setCurrentScreen(0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = 0;
        int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(childWidthSpec, heightMeasureSpec);
            height = Math.max(height, child.getMeasuredHeight());
        }
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(i * width, 0, i * width + width, child.getMeasuredHeight());
        }
        scrollTo(currentScreen * width, 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
        }
        return ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - downX) > getWidth() / 10f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                return true;
            case MotionEvent.ACTION_UP:
                float dx = ev.getX() - downX;
                if (Math.abs(dx) > getWidth() / 5f) {
                    setCurrentScreen(currentScreen + (dx < 0 ? 1 : -1));
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int count = getChildCount();
        if (count < 2) {
            return;
        }
        int bottomMargin = seekBarParams != null ? seekBarParams.bottomMargin : 0;
        float y = getHeight() - bottomMargin - DOT_RADIUS * 2;
        float total = (count - 1) * (indicatorInterval + DOT_RADIUS * 2);
        int hGravity = seekBarParams != null ? seekBarParams.gravity & Gravity.HORIZONTAL_GRAVITY_MASK : 0;
        float x = getScrollX() + (seekBarParams == null || seekBarParams.gravity == -1 || hGravity == Gravity.CENTER_HORIZONTAL
                ? (getWidth() - total) / 2 : hGravity == Gravity.RIGHT ? getWidth() - total - DOT_RADIUS * 2 : DOT_RADIUS * 2);
        for (int i = 0; i < count; i++) {
            dotPaint.setColor(i == currentScreen ? Color.WHITE : Color.GRAY);
            canvas.drawCircle(x + i * (indicatorInterval + DOT_RADIUS * 2), y, DOT_RADIUS, dotPaint);
        }
    }
}
