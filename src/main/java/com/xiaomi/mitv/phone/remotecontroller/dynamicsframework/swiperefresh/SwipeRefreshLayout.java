package com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.swiperefresh;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Pull down at the top of its list to refresh, and (in PULL_FROM_END mode) pull up at its end to
 * load more. A pull past the trigger distance calls the listener and shows the pulsing indicator
 * (top for refresh, bottom for load) until setRefreshing(false) / setLoading(false).
 */
public class SwipeRefreshLayout extends FrameLayout {

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnLoadListener {
        void onLoad();
    }

    public enum LoadMode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH
    }

    private static final int INDICATOR_HEIGHT_DP = 4;
    private final SwipeRefreshIndicator refreshIndicator = new SwipeRefreshIndicator(this);
    private final SwipeRefreshIndicator loadIndicator = new SwipeRefreshIndicator(this);
    private final int touchSlop;
    private final float triggerDistance;
    private OnRefreshListener refreshListener;
    private OnLoadListener loadListener;
    private LoadMode mode = LoadMode.PULL_FROM_START;
    private boolean loadNoFull;
    private boolean refreshing;
    private boolean loading;
    private float downY;
    private float pull;

    public SwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        triggerDistance = 120 * getResources().getDisplayMetrics().density;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnLoadListener(OnLoadListener listener) {
        loadListener = listener;
    }

    /** Colours of the refresh indicator, as colour resources. */
    public void setColorScheme(int color1, int color2, int color3, int color4) {
        refreshIndicator.setColors(color(color1), color(color2), color(color3), color(color4));
    }

    public void setLoadColorScheme(int color1, int color2, int color3, int color4) {
        loadIndicator.setColors(color(color1), color(color2), color(color3), color(color4));
    }

    private int color(int res) {
        return getResources().getColor(res, null);
    }

    /** Which pulls load more: PULL_FROM_END (or BOTH) lets a pull up at the end call onLoad. */
    public void setMode(LoadMode mode) {
        this.mode = mode;
    }

    /** Lets a pull up load more even when the list does not fill the screen. */
    public void setLoadNoFull(boolean loadNoFull) {
        this.loadNoFull = loadNoFull;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        if (refreshing) {
            refreshIndicator.start();
        } else {
            refreshIndicator.stop();
        }
        invalidate();
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
        if (loading) {
            loadIndicator.start();
        } else {
            loadIndicator.stop();
        }
        invalidate();
    }

    private View target() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    private boolean atTop() {
        View target = target();
        return target == null || !target.canScrollVertically(-1);
    }

    private boolean atEnd() {
        View target = target();
        if (target == null) {
            return false;
        }
        boolean full = target.canScrollVertically(-1) || target.canScrollVertically(1);
        return !target.canScrollVertically(1) && (full || loadNoFull);
    }

    private boolean loadsAtEnd() {
        return mode == LoadMode.PULL_FROM_END || mode == LoadMode.BOTH;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
            pull = 0;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !refreshing && !loading) {
            float dy = event.getY() - downY;
            return (dy > touchSlop && atTop()) || (dy < -touchSlop && loadsAtEnd() && atEnd());
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                pull = event.getY() - downY;
                (pull > 0 ? refreshIndicator : loadIndicator).setProgress(Math.min(Math.abs(pull) / triggerDistance, 1f));
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean released = event.getActionMasked() == MotionEvent.ACTION_UP;
                if (released && pull >= triggerDistance && refreshListener != null) {
                    setRefreshing(true);
                    refreshListener.onRefresh();
                } else if (released && -pull >= triggerDistance && loadListener != null) {
                    setLoading(true);
                    loadListener.onLoad();
                } else {
                    refreshIndicator.setProgress(0);
                    loadIndicator.setProgress(0);
                }
                pull = 0;
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        int height = (int) (INDICATOR_HEIGHT_DP * getResources().getDisplayMetrics().density);
        refreshIndicator.setClipBounds(0, getWidth(), height);
        refreshIndicator.draw(canvas);
        loadIndicator.setClipBounds(getHeight() - height, getWidth(), getHeight());
        loadIndicator.draw(canvas);
    }
}
