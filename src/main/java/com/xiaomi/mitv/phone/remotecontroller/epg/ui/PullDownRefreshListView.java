/*
 * Adds a pull-to-refresh header to a list. Dragging down while the first row is visible grows the
 * header by half the finger travel, and a release past refreshThreshold calls the RefreshListener
 * and keeps the header open. RefreshHandler animates the collapse by calling updateHeaderHeight
 * every 16 ms; each step shrinks headerOffset until it reaches 0 or, while refreshing, the
 * threshold. resetHeaderState ends a refresh and collapses the header. An InterceptListener can
 * take over releases past the threshold, and setCanPullDown(false) turns the whole pull behavior
 * off.
 */
package com.xiaomi.mitv.phone.remotecontroller.epg.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evlerio.flvuk.remotecontroller.R;

import java.lang.ref.WeakReference;

public class PullDownRefreshListView extends XMBaseListView {
    
    /**
     * Called from startRefresh; the refreshing flag stays set until resetHeaderState, so no second
     * call happens in between.
     */
    public interface RefreshListener {
        public void onRefresh();
    }
    
    /**
     * Consulted on release: when shouldIntercept returns true, a release past the threshold calls
     * onPullIntercepted instead of refreshing.
     */
    public interface InterceptListener {
        boolean shouldIntercept();
        void onPullIntercepted();
    }

    /**
     * The only message RefreshHandler handles; each one runs a single collapse step.
     */
    private static final int MSG_PULL_UPDATE = 0;

    /**
     * Base size in pixels of one collapse step, before it is scaled by dragFactor.
     */
    private final int defaultHeaderHeight = 16;
    private final float overScrollRatio = 1.5f;

    private boolean pulling = false;

    /**
     * Set to density * 1.5 + 0.5; at density 2 this is 3.5, so one step is 3.5 * 16 = 56 pixels
     * while refreshing and 28 pixels otherwise.
     */
    private float dragFactor;

    private float touchStartY = 0;

    /**
     * Extra height above headerHeight; the header content's height is always set to headerHeight +
     * headerOffset.
     */
    int headerOffset = 0;

    boolean refreshing = false;
    /**
     * Holds the view weakly, so delayed collapse messages do not keep it alive.
     */
    RefreshHandler handler = new RefreshHandler(this);

    private int refreshThreshold;
    /**
     * Tracks which side of the threshold the drag was last on, so the header text changes only
     * when the threshold is crossed.
     */
    private boolean thresholdReached = false;

    private View headerView = null;
    View headerContent = null;
    private ImageView headerBackground = null;

    CharSequence pullText;
    private CharSequence releaseText;

    private boolean showRefreshProgress = true;

    /**
     * Base height of the collapsed header content, set by setOriHeight; it is 0 until then.
     */
    int headerHeight = 0;

    /**
     * Cap on the total header height while dragging; setHeaderBackground and setMaxPullDownFromRes
     * lower it from the unlimited default.
     */
    private int maxPullHeight = Integer.MAX_VALUE;

    private boolean pullDownEnabled = true;
    
    boolean canPullDown = true;

    private RefreshListener refreshListener;
    private InterceptListener interceptListener;

    public PullDownRefreshListView(Context context) {
        super(context);
        initHeader();
    }

    public PullDownRefreshListView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        initHeader();
    }

    public PullDownRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHeader();
    }

    /**
     * pullText is shown at once, while releaseText is only stored and appears once a drag passes
     * the threshold.
     */
    private void setHeaderTexts(CharSequence pullText, CharSequence releaseText) {
        this.pullText = pullText;
        TextView txtView = (TextView) this.findViewById(R.id.pull_header_txt);
        txtView.setText(pullText);

        this.releaseText = releaseText;
    }

    private boolean isRefreshing() {
        return refreshing;
    }

    void startRefresh() {
        // Runs only when no refresh is active and a listener is set, so releases during a refresh
        // do not call onRefresh again.
        if (!refreshing && refreshListener != null) {
            refreshing = true;
            TextView txtView = (TextView) this
                    .findViewById(R.id.pull_header_txt);
            txtView.setText(R.string.refreshing);
            if (showRefreshProgress) {
                findViewById(R.id.pull_header_prog).setVisibility(
                        View.VISIBLE);
            }
            View imgView = this.findViewById(R.id.pull_header_indc);
            imgView.clearAnimation();
            imgView.setVisibility(View.GONE);

            ViewGroup.LayoutParams layoutParams = headerContent
                    .getLayoutParams();
            // A zero offset is replaced with the header-height dimension, so a refresh started
            // without a drag still opens the header.
            if (headerOffset == 0) {
                headerOffset = getContext().getResources().getDimensionPixelSize(R.dimen.pull_down_header_height);
            }
            layoutParams.height = headerOffset + headerHeight;
            headerContent.setLayoutParams(layoutParams);

            refreshListener.onRefresh();
        }
    }

    /**
     * Shows the same refreshing display as startRefresh and sets the flag, but skips the listener
     * check and does not call onRefresh.
     */
    private void showRefreshingState() {
        refreshing = true;
        TextView txtView = (TextView) this
                .findViewById(R.id.pull_header_txt);
        txtView.setText(R.string.refreshing);
        if (showRefreshProgress) {
            findViewById(R.id.pull_header_prog).setVisibility(
                    View.VISIBLE);
        }
        View imgView = this.findViewById(R.id.pull_header_indc);
        imgView.clearAnimation();
        imgView.setVisibility(View.GONE);

        ViewGroup.LayoutParams layoutParams = headerContent
                .getLayoutParams();
        if (headerOffset == 0) {
            headerOffset = getContext().getResources().getDimensionPixelSize(R.dimen.pull_down_header_height);
        }
        layoutParams.height = headerOffset + headerHeight;
        headerContent.setLayoutParams(layoutParams);
    }
    
    /**
     * Ends a refresh by restoring the pull text and arrow, hiding the progress bar and reapplying
     * the current height. It then schedules a collapse, which now uses the half-size
     * non-refreshing step and runs down to 0.
     */
    void resetHeaderState() {
        refreshing = false;
        TextView txtView = (TextView) this.findViewById(R.id.pull_header_txt);
        txtView.setText(pullText);
        findViewById(R.id.pull_header_prog).setVisibility(View.GONE);

        View imgView = this.findViewById(R.id.pull_header_indc);
        imgView.clearAnimation();
        imgView.setVisibility(View.VISIBLE);
        
        ViewGroup.LayoutParams layoutParams = headerContent.getLayoutParams();

        layoutParams.height = headerHeight + headerOffset;
        headerContent.setLayoutParams(layoutParams);

        handler.sendEmptyMessageDelayed(MSG_PULL_UPDATE, 16);
    }

    @SuppressLint("NewApi")
    private void initHeader() {
        if (Build.VERSION.SDK_INT >= 14) {
            setOverScrollMode(View.OVER_SCROLL_NEVER);
        }

        // In the layout editor, setup stops here and no header is added.
        if (isInEditMode()) {
            return;
        }
        
        dragFactor = getResources().getDisplayMetrics().density * overScrollRatio + 0.5f;

        pullText = getContext().getString(R.string.release_to_refresh);
        releaseText = getContext().getString(R.string.release_to_refresh);
        refreshThreshold = getResources().getDimensionPixelSize(R.dimen.pull_down_refresh_threshold);

        // Inflated without a parent; addHeaderView makes it the list's first row, which getIsDown
        // and the touch code check through getTop.
        headerView = LayoutInflater.from(getContext()).inflate(
                R.layout.pull_header, null);
        headerContent = headerView.findViewById(R.id.pull_header);
        headerBackground = (ImageView) headerView.findViewById(R.id.img_bkg);
        addHeaderView(headerView);
    }

    private boolean canPullDown() {
        return canPullDown;
    }

    /**
     * Schedules a collapse only if a pull was active, and always clears the pulling flag.
     */
    private void releasePull() {
        if (pulling) {
            handler.sendEmptyMessage(MSG_PULL_UPDATE);
        }
        pulling = false;
    }

    private void onPullRelease() {
        // The collapse message is posted first, but startRefresh sets refreshing synchronously, so
        // when the message runs the collapse stops at the threshold instead of at 0.
        releasePull();
        startRefresh();
    }

    private void updateHeaderHeight() {
        ViewGroup.LayoutParams layoutParams = headerContent.getLayoutParams();
        if (headerOffset < 0) {
            handler.sendEmptyMessageDelayed(MSG_PULL_UPDATE, 16);
            return;
        }
        float factor = refreshing ? dragFactor : dragFactor / 2.0f;
        headerOffset -= factor * defaultHeaderHeight;
        // While refreshing, the header is held at refreshThreshold. For example, offset 150 with a
        // 56-pixel step gives 94, which is clamped to a threshold of 100, and no further steps are
        // scheduled.
        if (refreshing && headerOffset <= refreshThreshold) {
            headerOffset = refreshThreshold;
            layoutParams.height = headerOffset + headerHeight;
            headerContent.setLayoutParams(layoutParams);
            handler.removeMessages(MSG_PULL_UPDATE);
        } else if (headerOffset <= 0) {
            headerOffset = 0;
            layoutParams.height = headerOffset + headerHeight;
            headerContent.setLayoutParams(layoutParams);
            handler.removeMessages(MSG_PULL_UPDATE);
        }else {
            layoutParams.height = headerOffset + headerHeight;
            headerContent.setLayoutParams(layoutParams);
            handler.sendEmptyMessageDelayed(MSG_PULL_UPDATE, 16);
        }

    }

    public boolean getIsDown() {
        // True while refreshing, or when the list is at its top with the header row fully on
        // screen.
        if (refreshing
                || (getFirstVisiblePosition() <= 0 && headerView.getTop() >= 0)) {
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!canPullDown()) {
            // With pulling turned off, every touch goes straight to the list.
            return super.onTouchEvent(ev);
        }

        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN: {
            if (pullDownEnabled) {
                thresholdReached = false;
                // A pull can start on touch-down only when no refresh is active and the first
                // visible row is the top one.
                if (!refreshing
                        && (getFirstVisiblePosition() <= 0)) {
                    pulling = true;
                    touchStartY = ev.getY();
                }
            }
            break;
        }
        case MotionEvent.ACTION_MOVE: {
            if (pulling) {
                TextView txtView = (TextView) this
                        .findViewById(R.id.pull_header_txt);
                View imgView = this.findViewById(R.id.pull_header_indc);

                float currentY = ev.getY();
                float phase = currentY - touchStartY;
                // Moves of 10 pixels or less go to the list as usual. Beyond that, the header
                // grows by half the finger travel: a 250-pixel move gives headerOffset 125.
                if (phase > 10) {
                    ViewGroup.LayoutParams layoutParams = headerContent
                            .getLayoutParams();
                    headerOffset = (int) ((ev.getY() - touchStartY) / 2);
                    // Past the cap the height is left unchanged, and headerOffset is held at the
                    // largest value under the cap, so the collapse starts from the capped height.
                    if (headerOffset + headerHeight < maxPullHeight) {
                        layoutParams.height = headerOffset + headerHeight;
                        headerContent.setLayoutParams(layoutParams);

                        if (headerOffset >= refreshThreshold) {
                            if (!thresholdReached) {
                                txtView.setText(releaseText);
                                thresholdReached = true;
                            }
                        } else {
                            if (thresholdReached) {
                                txtView.setText(pullText);
                                thresholdReached = false;
                            }
                        }
                    }else {
                        headerOffset = Math.max(0, maxPullHeight - headerHeight);
                    }

                    // While the header is being pulled, the event is consumed here and never
                    // reaches the list, so the list does not scroll.
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                    return true;
                }
            } else if (pullDownEnabled) {
                if (!pulling && !refreshing
                        && (getFirstVisiblePosition() <= 0)
                        && (headerView.getTop() >= 0)) {
                    pulling = true;
                    touchStartY = ev.getY();
                    thresholdReached = false;
                }
            }
            break;
        }
        case MotionEvent.ACTION_UP: {
            if (pulling) {
                // With an intercepting listener, a release past the threshold neither refreshes
                // nor collapses; the listener is notified instead.
                if (interceptListener != null && interceptListener.shouldIntercept()) {
                    // Past the threshold the header stays pulled down
                    if (!thresholdReached) {
                        // Below the threshold, the release collapses the header as a normal
                        // release would.
                        handler.sendEmptyMessage(MSG_PULL_UPDATE);
                        pulling = false;
                    } else {
                        pulling = false;
                        interceptListener.onPullIntercepted();
                    }
                }else {
                    // The collapse is scheduled before the refresh starts; a release below the
                    // threshold only collapses.
                    releasePull();
                    if (thresholdReached) {
                        onPullRelease();
                    }
                    pulling = false;
                }
            }
            break;
        }
        case MotionEvent.ACTION_CANCEL: {
            // A cancelled gesture collapses the header and never refreshes.
            releasePull();
            break;
        }
        }

        // All other paths also hand the event to the list, so its normal scrolling and clicks keep
        // working.
        return super.onTouchEvent(ev);
    }

    public void setHeaderBackground(Drawable drawable) {
        if (headerBackground != null) {
            headerBackground.setImageDrawable(drawable);
            // Requires a non-null drawable. A drawable with no minimum width keeps the
            // background's current height and the current cap.
            int intrinsicWidth = drawable.getMinimumWidth();
            int intrinsicHeight = drawable.getMinimumHeight();
            if (intrinsicWidth > 0) {
                // auto scale
                DisplayMetrics dm = new DisplayMetrics();
                ((Activity) (getContext())).getWindowManager()
                        .getDefaultDisplay().getMetrics(dm);
                // Scales to the screen width while keeping the aspect ratio: a 720x360 drawable on
                // a 1080-pixel-wide screen gets 1080 * 360 / 720 = 540, which also becomes the
                // pull cap. The cast requires the context to be an Activity.
                int actualHeight = (dm.widthPixels * intrinsicHeight)
                        / intrinsicWidth;
                ViewGroup.LayoutParams layoutParams = headerBackground
                        .getLayoutParams();
                layoutParams.height = actualHeight;
                maxPullHeight = actualHeight;
                headerBackground.setLayoutParams(layoutParams);
            }
        }
    }

    public void setMaxPullDownFromRes(int resId) {
        this.maxPullHeight = getResources().getDimensionPixelSize(resId);
    }

    public void setOriHeight(int height) {
        // Sets the collapsed height of both the header content and its empty view; headerOffset is
        // then added on top of this height.
        headerHeight = height;

        findViewById(R.id.pull_header).getLayoutParams().height = headerHeight;
        headerView.findViewById(R.id.empty_view).getLayoutParams().height = headerHeight;
    }

    public void setProgressDrawable(Drawable drawable) {
        ((ProgressBar) findViewById(R.id.pull_header_prog))
                .setIndeterminateDrawable(drawable);
    }

    public void setProgressPullDrawable(Drawable drawable) {
        ((ProgressBar) findViewById(R.id.pull_header_indc))
                .setIndeterminateDrawable(drawable);
    }

    public void setPullDownEnabled(boolean isEnabled) {
        // Only gates the start of a pull; a pull already in progress still completes.
        pullDownEnabled = isEnabled;
    }

    public void setPullDownHeaderVisibility(int visibility) {
        View headerView = findViewById(R.id.pull_header_container);
        headerView.setVisibility(visibility);
    }

    public void setPullDownLine2Text(CharSequence text) {
        TextView tv = (TextView) this.findViewById(R.id.pull_header_txt_line2);
        // Null or empty text hides the second line instead of showing it blank.
        if (!TextUtils.isEmpty(text)) {
            tv.setVisibility(View.VISIBLE);
            tv.setText(text);
        } else {
            tv.setVisibility(View.GONE);
        }
    }

    public void setPullDownTextColor(int color) {
        TextView txtView = (TextView) this.findViewById(R.id.pull_header_txt);
        txtView.setTextColor(color);
    }

    public void setPullDownTextColorLine2(int color) {
        TextView txtView = (TextView) this.findViewById(R.id.pull_header_txt_line2);
        txtView.setTextColor(color);
    }

    public void setPullDownTextSize(int size) {
        TextView txtView = (TextView) this.findViewById(R.id.pull_header_txt);
        txtView.setTextSize(size);
    }

    public void setRefreshListener(RefreshListener listener) {
        this.refreshListener = listener;
    }

    public void setShowRefreshProgress(boolean show) {
        this.showRefreshProgress = show;
    }

    /**
     * A static class holding the view through a weak reference; messages that arrive after the
     * view is collected are dropped.
     */
    private static final class RefreshHandler extends Handler {

        private WeakReference<PullDownRefreshListView> viewRef = null;

        public RefreshHandler(PullDownRefreshListView v) {
            viewRef = new WeakReference<PullDownRefreshListView>(v);
        }

        @Override
        public final void handleMessage(Message msg) {
            PullDownRefreshListView v = viewRef.get();
            if (v == null) {
                return;
            }

            switch (msg.what) {
            case MSG_PULL_UPDATE: {
                v.updateHeaderHeight();
                break;
            }
            }

            super.handleMessage(msg);
        }
    }
    
    public void setInterceptListener(InterceptListener interceptListener) {
        this.interceptListener = interceptListener;
    }

    public void setCanPullDown (boolean canPullDown) {
         // When false, onTouchEvent skips all pull handling, including the release of a pull that
         // is already in progress.
         this.canPullDown = canPullDown;
    }
}
