/*
 * Shows a horizontally paged banner that advances on its own. The FrameLayout stacks a
 * ViewPagerEx, a bottom-centred row of dot indicators and a full-size cover image, added in that
 * order so the cover draws on top. Pages passed to setPageViews go into an EpisodePagerAdapter,
 * the dots are rebuilt to match the page count, and a delayed MSG_AUTO_MOVE message is queued.
 * Each message advances one page, wrapping to the first, and then requeues itself. Touch handling
 * and window attach/detach cancel and restart that chain, while onPageSelected keeps the
 * highlighted dot in step with the pager.
 */
package com.xiaomi.mitv.phone.remotecontroller.common.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evlerio.flvuk.remotecontroller.R;
import com.evlerio.phone.remotecontroller.widget.EpisodePagerAdapter;
import com.evlerio.phone.remotecontroller.widget.ViewPagerEx;
import com.xiaomi.mitv.socialtv.common.ui.ViewPager;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class BannerPagerView extends FrameLayout
        implements ViewPager.OnPageChangeListener {
    public static final String TAG = "BannerPagerView";

    /**
     * What-code of the self-reposting auto-advance message; every schedule and cancel uses it, and
     * removing it before each post keeps a single one pending.
     */
    private static final int MSG_AUTO_MOVE = 1;

    private Context context;

    private ViewPagerEx viewPager;
    private EpisodePagerAdapter pagerAdapter;

    private LinearLayout indicatorLayout;
    private LayoutParams indicatorParams;
    private Drawable unselectedDot;
    private Drawable selectedDot;
    private int dotSpacing;

    private ImageView coverView;

    /**
     * Page whose dot currently shows the selected drawable; onPageSelected compares against it so
     * it only has to swap two dots.
     */
    private int currentIndex;

    /**
     * Cleared while a finger is down and set again on up or cancel; together with autoMovable it
     * decides whether a delivered message advances and reposts.
     */
    private AtomicBoolean autoMoveAllowed = new AtomicBoolean(true);
    /**
     * Caller switch set by setAutoMovable; when false, the next message still arrives but ends the
     * chain instead of advancing.
     */
    private boolean autoMovable = true;
    /**
     * Delay in milliseconds between automatic advances and after a touch ends; 3000 gives a page
     * change about every three seconds.
     */
    private long autoMoveDuration = 3000;

    /**
     * Created with the no-argument constructor, so its messages run on the looper of the thread
     * that built the view.
     */
    private final Handler autoMoveHandler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_AUTO_MOVE:
                    // When either gate is off, the message is dropped and nothing is reposted; the
                    // chain resumes only through startAutoMove or a touch up/cancel.
                    if (autoMoveAllowed.get() && autoMovable) {
                        // Clears every pending message and callback on this handler before posting
                        // the next one, so a stray duplicate can't start a second, faster chain.
                        removeCallbacksAndMessages(null);
                        nextPage();
                        sendEmptyMessageDelayed(MSG_AUTO_MOVE,
                                autoMoveDuration);
                    }
                    break;
            }
        }
    };

    private BannerPagerView(Context context) {
        super(context);
        initViews();
    }

    public BannerPagerView(Context context, AttributeSet attr) {
        super(context, attr);
        initViews();
    }

    public BannerPagerView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        initViews();
    }

    /**
     * Builds the children in stacking order: pager at the back, then the indicator row, then the
     * cover image on top. currentIndex is seeded from the pager so the first onPageSelected
     * compares against a real position.
     */
    private void initViews() {
        context = getContext();

        viewPager = new ViewPagerEx(context);
        viewPager.setBackgroundResource(android.R.color.transparent);
        viewPager.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        viewPager.setVerticalScrollBarEnabled(false);
        viewPager.setHorizontalScrollBarEnabled(false);
        viewPager.setOnPageChangeListener(this);
        this.addView(viewPager);

        pagerAdapter = new EpisodePagerAdapter(context);
        viewPager.setAdapter(pagerAdapter);
        currentIndex = getCurrentPage();

        // Indicator layout.
        {
            indicatorLayout = new LinearLayout(context);
            indicatorLayout.setOrientation(LinearLayout.HORIZONTAL);
            indicatorParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            // Dots sit at the bottom centre, lifted by the margin_25 dimension;
            // setIndicatorGravity changes this same params object, and setIndicatorLayoutParams
            // replaces it.
            indicatorParams.gravity = Gravity.BOTTOM | Gravity.CENTER;
            indicatorParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.margin_25);
            indicatorLayout.setLayoutParams(indicatorParams);
            this.addView(indicatorLayout);
        }

        // Dot spacing and both dot images are loaded before any page is set, because
        // rebuildIndicators reads them.
        dotSpacing = getResources().getDimensionPixelSize(R.dimen.margin_9);
        unselectedDot = getResources().getDrawable(R.drawable.banner_dot_dark);
        selectedDot = getResources().getDrawable(R.drawable.banner_dot_light);

        {
            coverView = new ImageView(getContext());
            coverView.setBackgroundResource(R.drawable.banner_cover);
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);
            addView(coverView, params);
        }
    }

    /**
     * 设置圆点指示器区域的外边距
     */
    private void setIndicatorMargins(int left, int top, int right, int bottom) {
        indicatorParams.leftMargin = left;
        indicatorParams.topMargin = top;
        indicatorParams.rightMargin = right;
        indicatorParams.bottomMargin = bottom;
        indicatorLayout.setLayoutParams(indicatorParams);
    }

    /**
     * Replaces all pages and restarts at page 0; applyPages sets the order of steps.
     */
    public void setPageViews(final List<View> views) {
        applyPages(views, 0);
    }

    /**
     * Array form; it wraps the array in a fixed-size list and then behaves like the List overload.
     */
    public void setPageViews(final View[] views) {
        applyPageArray(views, 0);
    }

    public int getCurrentPage() {
        return viewPager.getCurrentItem();
    }

    /**
     * The count comes from the adapter, not from the indicator row, which stays empty when there
     * is only one page.
     */
    public int getPageCount() {
        return pagerAdapter.getViewCount();
    }

    /**
     * Starts the auto-advance countdown each time the view is attached; onDetachedFromWindow
     * removes the pending message so no page change is posted to a detached view.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        startAutoMove();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        autoMoveHandler.removeMessages(MSG_AUTO_MOVE);
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Do nothing.
    }

    /**
     * Moves the highlight from the old dot to the new one. getChildAt returns null for an index
     * outside the row, so with zero or one page, where no dots exist, only currentIndex changes.
     * Example: going from page 2 to 0 dims dot 2 and lights dot 0.
     */
    @Override
    public final void onPageSelected(int position) {
        if (currentIndex != position) {
            ImageView iv = (ImageView) indicatorLayout.getChildAt(currentIndex);
            if (iv != null) {
                iv.setImageDrawable(unselectedDot);
            }

            iv = (ImageView) indicatorLayout.getChildAt(position);
            if (iv != null) {
                iv.setImageDrawable(selectedDot);
            }
            currentIndex = position;
        }
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
        // Do nothing.
    }

    /**
     * Intercept sees every touch-down before the children do, so any touch pauses the auto move.
     * dispatchTouchEvent also sees up and cancel when a child has disallowed interception.
     * Calling super keeps the gesture from being stolen. After up or cancel, the next move waits a
     * full interval.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                autoMoveAllowed.set(false);
                autoMoveHandler.removeMessages(MSG_AUTO_MOVE);
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                autoMoveAllowed.set(true);
                autoMoveHandler.removeMessages(MSG_AUTO_MOVE);
                autoMoveHandler.sendEmptyMessageDelayed(MSG_AUTO_MOVE,
                        autoMoveDuration);
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        // Same restart as in onInterceptTouchEvent. Removing first keeps only one message pending
        // when both methods see the same up event, and the countdown starts again at the full
        // interval.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            autoMoveAllowed.set(true);
            autoMoveHandler.removeMessages(MSG_AUTO_MOVE);
            autoMoveHandler.sendEmptyMessageDelayed(MSG_AUTO_MOVE,
                    autoMoveDuration);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(ev);
    }

    /**
     * Stores the flag and always reschedules. With false, the scheduled message is ignored on
     * arrival; with true, a stopped chain starts again after one interval.
     */
    public void setAutoMovable(boolean auto) {
        autoMovable = auto;
        startAutoMove();
    }

    /**
     * 设置自动轮播的间隔时间
     * @param duration 间隔时间（毫秒）
     */
    public void setAutoMoveDuration(long duration) {
        // Only later posts use the new value; a message already queued keeps the delay it was sent
        // with.
        autoMoveDuration = duration;
    }

    /**
     * Only shows or hides the cover image drawn over the pager; paging and the wrap in nextPage
     * don't depend on it.
     */
    public void setCircular(boolean circular) {
        if (circular) {
            coverView.setVisibility(View.VISIBLE);
        } else {
            coverView.setVisibility(View.GONE);
        }
    }

    public void setCurrentPage(int index) {
        // The dot update follows through onPageSelected, not here.
        viewPager.setCurrentItem(index);
    }

    /**
     * 设置圆点指示器的位置
     */
    public void setIndicatorGravity(int gravity) {
        indicatorParams.gravity = gravity;
        indicatorLayout.setLayoutParams(indicatorParams);
    }

    public void setIndicatorInterval(int interval) {
        // Rebuilds the dots so the new right padding applies to every dot but the last.
        dotSpacing = interval;
        rebuildIndicators();
    }

    public void setIndicatorLayoutParams(LayoutParams params) {
        // Replaces the params object; later setIndicatorGravity calls change this new object.
        indicatorParams = params;
        indicatorLayout.setLayoutParams(indicatorParams);
    }

    private void setIndicatorDrawableRes(int unselectedDotResId, int selectedDotResId) {
        unselectedDot = getResources().getDrawable(unselectedDotResId);
        selectedDot = getResources().getDrawable(selectedDotResId);
        int count = getPageCount();
        for (int i = 0; i < count; i++) {
            ImageView iv = (ImageView) indicatorLayout.getChildAt(i);
            if (iv != null) {
                if (i == getCurrentPage()) {
                    iv.setImageDrawable(selectedDot);
                } else {
                    iv.setImageDrawable(unselectedDot);
                }
            }
        }
    }

    private void setIndicatorDrawable(Drawable unselectedDot, Drawable selectedDot) {
        this.unselectedDot = unselectedDot;
        this.selectedDot = selectedDot;
        int count = getPageCount();
        for (int i = 0; i < count; i++) {
            ImageView iv = (ImageView) indicatorLayout.getChildAt(i);
            if (iv != null) {
                if (i == getCurrentPage()) {
                    iv.setImageDrawable(selectedDot);
                } else {
                    iv.setImageDrawable(unselectedDot);
                }
            }
        }
    }

    private void startAutoMove() {
        // Cancels any pending message before posting, so repeated calls (attach, new pages,
        // setAutoMovable) leave one countdown of autoMoveDuration.
        autoMoveHandler.removeMessages(MSG_AUTO_MOVE);
        autoMoveHandler.sendEmptyMessageDelayed(MSG_AUTO_MOVE, autoMoveDuration);
    }

    /**
     * Order matters. The adapter gets the pages first, so getPageCount and rebuildIndicators see
     * the new count. The pending message is cancelled so no advance fires mid-reset. Then the dots
     * are rebuilt and the pager moves to startPage, and only after that does a fresh countdown
     * start.
     */
    private void applyPages(List<View> pages, int startPage) {
        pagerAdapter.setViews(pages);
        autoMoveHandler.removeMessages(MSG_AUTO_MOVE);
        rebuildIndicators();
        setCurrentPage(startPage);
        startAutoMove();
    }

    private void applyPageArray(View[] pages, int startPage) {
        applyPages(Arrays.asList(pages), startPage);
    }

    private void setIndicatorVisible(boolean show) {
        if (show) {
            indicatorLayout.setVisibility(View.VISIBLE);
        } else {
            indicatorLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Builds one dot per page, but only when there are at least two pages. Every dot except the
     * last gets dotSpacing of right padding; with three pages, dots 0 and 1 are padded and dot 2
     * is not. The lit dot is the pager's current item at rebuild time, which in applyPages is read
     * before setCurrentPage runs.
     */
    private void rebuildIndicators() {
        int pageCount = getPageCount();
        indicatorLayout.removeAllViews();
        if (pageCount > 1) {
            for (int i = 0; i < pageCount; i++) {
                ImageView iv = new ImageView(context);
                LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);
                if (i < pageCount - 1) {
                    iv.setPadding(0, 0, dotSpacing, 0);
                }
                iv.setLayoutParams(params);
                if (i == getCurrentPage()) {
                    iv.setImageDrawable(selectedDot);
                } else {
                    iv.setImageDrawable(unselectedDot);
                }
                indicatorLayout.addView(iv, i);
            }
        }
    }

    private void rebuildIndicatorsFor(int pageCount) {
        indicatorLayout.removeAllViews();
        if (pageCount > 1) {
            for (int i = 0; i < pageCount; i++) {
                ImageView iv = new ImageView(context);
                LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);
                if (i < pageCount - 1) {
                    iv.setPadding(0, 0, dotSpacing, 0);
                }
                iv.setLayoutParams(params);
                if (i == getCurrentPage()) {
                    iv.setImageDrawable(selectedDot);
                } else {
                    iv.setImageDrawable(unselectedDot);
                }
                indicatorLayout.addView(iv, i);
            }
        }
    }

    private boolean reverseDirection = false;

    private void autoScrollPingPong() {
        int index = getCurrentPage();
        if (index == (getPageCount() - 1)) {
            reverseDirection = true;
        } else if (index == 0) {
            reverseDirection = false;
        }
        if (reverseDirection) {
            index = index - 1;
            setCurrentPage(index);
        } else {
            index = index + 1;
            setCurrentPage(index);
        }
    }

    private void resetToPage(int pageIndex) {
        autoMoveHandler.removeMessages(MSG_AUTO_MOVE);
        rebuildIndicators();
        setCurrentPage(pageIndex);
        startAutoMove();
    }

    private View getPageView(int index) {

            return pagerAdapter.getViewAt(index);

    }

    /**
     * Advances one page and wraps. With 4 pages, index 3 goes back to 0 through scrollToFirstPage,
     * and any other index moves to index+1. With no pages it returns without touching the pager.
     */
    private void nextPage() {
        int index = getCurrentPage();

            int count = getPageCount();
            if (count == 0) {
                return;
            }
            if(index == count-1){
            	scrollToFirstPage();
            } else{
            	index = index + 1;
            	setCurrentPage(index);
            }
    }
    
    /**
     * 跳转到第一页
     */
    private void scrollToFirstPage(){
    	// The wrap to page 0 uses the pager's jumpToPage rather than setCurrentPage.
    	viewPager.jumpToPage(0);
    }

}
