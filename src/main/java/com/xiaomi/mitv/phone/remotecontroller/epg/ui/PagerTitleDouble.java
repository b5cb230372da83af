/*
 * Draws a row of tab views stacked over a row of title views, with a colored bar (the indicator)
 * that slides sideways until its center lines up with the center of the selected tab. initViews
 * adds the title row, then the indicator, then the tab row, and all later methods assume these
 * three children exist. A tab click goes through onClick to setCurrentTab. setCurrentTab either
 * starts a Scroller animation, which computeScroll advances frame by frame by offsetting the
 * indicator, or jumps the indicator at once when indicatorScrollEnabled is false. onGlobalLayout
 * snaps the indicator back onto the current tab after each layout pass.
 */
package com.xiaomi.mitv.phone.remotecontroller.epg.ui;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.evlerio.flvuk.remotecontroller.R;
import com.evlerio.phone.remotecontroller.widget.PagerBaseTitle;

import java.util.ArrayList;

public class PagerTitleDouble extends PagerBaseTitle implements View.OnClickListener,
        View.OnTouchListener, ViewTreeObserver.OnGlobalLayoutListener {

    public static final String TAG = PagerTitleDouble.class.getName();

    public PageCallback indicatorMoveListener;
    public TitleCallback titleCallback;
    public OnTabTouchListener tabTouchListener;

    private LinearLayout titleLayout;
    private LinearLayout tabLayout;

    /**
     * Parallel lists: entry i of tabViews pairs with entry i of titleViews, and setTabViews only
     * accepts lists of equal size.
     */
    public ArrayList<View> titleViews = new ArrayList<View>();
    public ArrayList<View> tabViews = new ArrayList<View>();
    /**
     * Index into tabViews of the selected tab; refreshTabs resets it to 0, and every
     * tabViews.get(currentTab) relies on it being in range.
     */
    public int currentTab = 0;

    public View indicator = null;

    private Context context = null;

    public Scroller scroller;
    /**
     * Scroller x that has already been applied to the indicator, so computeScroll moves the
     * indicator only by the change since the last frame.
     */
    public float lastScrollX = 0.0f;

    /**
     * Must match the indicator's real width, because every center is computed as left +
     * indicatorWidth / 2.
     */
    public int indicatorWidth;
    public int indicatorHeight;
    /**
     * True from the start of a Scroller move until computeScroll sees it finish; onGlobalLayout
     * uses it to abort a running move before snapping.
     */
    public boolean scrolling = false;
    /**
     * -1 means no page offset has been recorded yet; the first non-zero offset passed to
     * updateIndicatorPosition after a reset is only stored, not applied.
     */
    public int lastScrollOffset = -1;

    public boolean indicatorScrollEnabled = true;

    /**
     * Kept as a field so refreshTabs can reapply it each time the tabs are rebuilt.
     */
    private boolean indicatorInvisible = false;

    private OnPageChangeListener pagerTitleListener;

    /**
     * Each constructor ends with initViews, which creates the scroller, both rows and the
     * indicator.
     */
    public PagerTitleDouble(Context context) {
        super(context);
        initViews();
    }

    public PagerTitleDouble(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();

    }

    public PagerTitleDouble(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    /**
     * Scroll the indicator to the current tab position
     */
    private void scrollToCurrentTab(int state) {
        // State 1 does nothing and keeps lastScrollOffset; any other state clears the offset
        // record and moves the indicator toward the current tab.
        if (state != 1) {
            this.lastScrollOffset = -1;
            // A new move starts only when no Scroller animation is in progress, so a running one
            // is not restarted.
            if (!scroller.computeScrollOffset()) {
                if (currentTab >= 0 && currentTab < tabViews.size()) {
                    View tab = tabViews.get(currentTab);
                    // Positions are compared by centers: an indicator at left 40 with width 336
                    // has center 208, and a tab at left 200 with width 100 has center 250, so the
                    // move is 42 pixels.
                    int indicatorCurrentPos = indicator.getLeft() + indicatorWidth / 2;
                    int tabCurrentPos = tab.getLeft() + tab.getWidth() / 2;
                    if (tabCurrentPos != indicatorCurrentPos) {
                        if (indicatorScrollEnabled) {
                            scrolling = true;
                            // Seeding lastScrollX with the start x makes computeScroll's first
                            // delta start from where the indicator actually is.
                            lastScrollX = indicatorCurrentPos;
                            scroller.startScroll(
                                    indicatorCurrentPos,
                                    0,
                                    tabCurrentPos - indicatorCurrentPos,
                                    0);
                        } else {
                            indicator.offsetLeftAndRight(tabCurrentPos - indicatorCurrentPos);
                        }
                        // Redrawing makes the framework call computeScroll, which drives the
                        // animation.
                        invalidate();
                    }

                }
            }
        }
    }

    /**
     * While the Scroller runs, moves the indicator by the change in x since the last applied step
     * and asks for another frame; once it has ended, snaps the indicator center onto the current
     * tab and resyncs lastScrollX.
     */
    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            // Forcing the finish once the final position is reached makes the next call take the
            // else branch and do the final snap.
            if (scroller.getCurrX() == scroller.getFinalX() && scroller.getCurrY() == scroller.getFinalY()) {
                scroller.forceFinished(true);
            }
            float deltaX = scroller.getCurrX() - lastScrollX;
            // Both values are whole numbers here, so this only skips frames in which the
            // scroller's x did not change.
            if (Math.abs(deltaX) >= 1.0f) {
                lastScrollX = scroller.getCurrX();
                indicator.offsetLeftAndRight((int) deltaX);
            }
            invalidate();
        } else {
            scrolling = false;
            if (currentTab >= 0 && currentTab < tabViews.size()) {
                View tab = tabViews.get(currentTab);
                int tabCurrentPos = tab.getLeft() + tab.getWidth() / 2;
                int indicatorCurrentPos = indicator.getLeft() + indicatorWidth / 2;
                if (tabCurrentPos != indicatorCurrentPos) {
                    // Puts the left edge at tabCenter - indicatorWidth / 2, which gives the same
                    // end position as offsetting by the difference of the centers.
                    indicator.offsetLeftAndRight(tabCurrentPos - indicatorWidth / 2 - indicator.getLeft());
                }
            }
            // Keeps lastScrollX equal to the indicator's real center, ready for the next
            // animation.
            lastScrollX = indicator.getLeft() + indicatorWidth / 2;
        }
    }

    /**
     * Assumes both rows still carry the FrameLayout.LayoutParams set in initViews; the casts throw
     * otherwise.
     */
    private void setTabLayoutSize(int width, int height) {
        // Resize titleLayout and tabLayout
        FrameLayout.LayoutParams fParams = (FrameLayout.LayoutParams) titleLayout
                .getLayoutParams();
        fParams.height = height;
        fParams.width = width;
        titleLayout.setLayoutParams(fParams);
        fParams = (FrameLayout.LayoutParams) tabLayout
                .getLayoutParams();
        fParams.height = height;
        fParams.width = width;
        tabLayout.setLayoutParams(fParams);
    }

    private void setPaddings(int paddingV, int paddingH, int dividerHeight) {
        // Left padding is always zero.
        setPadding(0, paddingV, paddingH, dividerHeight);
    }

    private void setTabViews(ArrayList<View> tabViews,
                             ArrayList<View> titleViews) {
        // If either list is null or the sizes differ, the call is ignored and the current tabs
        // stay.
        if (tabViews != null && titleViews != null && tabViews.size() == titleViews.size()) {
            this.tabViews.clear();
            this.tabViews.addAll(tabViews);
            this.titleViews.clear();
            this.titleViews.addAll(titleViews);
            refreshTabs();
        }
    }

    /**
     * Rebuilds both rows from the lists, selects the first tab, reapplies indicatorInvisible, and
     * wires each tab to this view for clicks and touches. With no tabs, the indicator is hidden
     * and the rows are left as they were.
     */
    public final void refreshTabs() {
        if (tabViews.size() > 0) {
            titleLayout.removeAllViews();
            tabLayout.removeAllViews();
            currentTab = 0;
            if(indicatorInvisible) {
                indicator.setVisibility(View.GONE);
            }else {
                indicator.setVisibility(View.VISIBLE);
            }

            for (int i = 0; i < titleViews.size(); i++) {
                View v = titleViews.get(i);
                // Null entries are skipped, so a child's position in the row can differ from its
                // list index; onClick finds tabs by identity in tabViews, not by row position.
                if (v != null) {
                    titleLayout.addView(v);
                }
            }

            for (int i = 0; i < tabViews.size(); i++) {
                View v = tabViews.get(i);
                if (v != null) {
                    // Makes sure every tab delivers clicks to onClick, even a view that is not
                    // clickable by default.
                    v.setClickable(true);
                    v.setOnClickListener(this);
                    v.setOnTouchListener(this);
                    tabLayout.addView(v);
                }
            }
        } else {
            indicator.setVisibility(View.GONE);
        }
    }

    /**
     * Set indicator resource.
     */
    private void setIndicatorSize(int width, int height) {
        // Also replaces the indicator's background and layout params. indicatorWidth is updated
        // here so the center math matches the new width.
        indicator.setBackgroundResource(R.drawable.btn_programdetail_setnum_pressed);
        indicatorWidth = width;
        indicatorHeight = height;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                indicatorWidth, indicatorHeight);
        indicator.setLayoutParams(params);
        requestLayout();
    }

    private boolean isScrollEnabled() {
        return indicatorScrollEnabled;
    }

    private void initViews() {
        context = getContext();
        Resources res = context.getResources();
        scroller = new Scroller(context);

        // Layout for titles
        titleLayout = new LinearLayout(context);
        titleLayout.setOrientation(LinearLayout.HORIZONTAL);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        titleLayout.setLayoutParams(layoutParams);
        addView(titleLayout);

        // Default indicator size, taken from dimension resources.
        indicatorWidth = res.getDimensionPixelSize(R.dimen.margin_336);
        indicatorHeight = res.getDimensionPixelSize(R.dimen.margin_10);
        // Animation indicator
        indicator = new View(context);
        indicator.setBackgroundColor(getResources().getColor(R.color.viewpage_selector_color));
        layoutParams = new FrameLayout.LayoutParams(
                indicatorWidth, indicatorHeight);
        indicator.setLayoutParams(layoutParams);

        // Children are added in this order, so the indicator is drawn above the titles and the tab
        // row above both.
        addView(indicator);

        // Layout for tabs
        tabLayout = new LinearLayout(context);
        tabLayout.setOrientation(LinearLayout.HORIZONTAL);
        layoutParams = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        tabLayout.setLayoutParams(layoutParams);
        addView(tabLayout);

        // Registers for layout passes so onGlobalLayout can keep the indicator aligned;
        // onAttachedToWindow registers again.
        getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ViewTreeObserver observer = getViewTreeObserver();
        // Removing before adding leaves a single registration, even though initViews already added
        // this listener, so onGlobalLayout runs once per layout.
        observer.removeOnGlobalLayoutListener(this);
        observer.addOnGlobalLayoutListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregisters on detach so the observer stops calling into this view.
        getViewTreeObserver().removeOnGlobalLayoutListener(this);
        super.onDetachedFromWindow();
    }

    /**
     * Move indicator so that it points at a certain tab.
     */
    private void updateIndicatorPosition(int newTab, int positionOffsetPixels) {
        if (!scroller.computeScrollOffset() && newTab >= 0 && newTab < tabViews.size()) {
            if (positionOffsetPixels == 0) {
                View tab = tabViews.get(newTab);
                int tabCurrentPos = tab.getLeft() + tab.getWidth() / 2;
                int indicatorCurrentPos = indicator.getLeft() + indicatorWidth / 2;
                if (tabCurrentPos != indicatorCurrentPos) {
                    indicator.offsetLeftAndRight(tabCurrentPos - indicatorCurrentPos);
                }
            } else if (indicatorScrollEnabled) {
                int offsetToBeScrolled = 0;
                int tabCurrentPos = 0;
                int tabNextPos = 0;
                int direction = 0;
                if (lastScrollOffset != -1) {
                    // Calculate direction and distance
                    View tab = tabViews.get(newTab);
                    tabCurrentPos = tab.getLeft() + tab.getWidth() / 2;
                    int indicatorCurrentPos = indicator.getLeft() + indicatorWidth / 2;
                    if (positionOffsetPixels - lastScrollOffset > 0) {
                        // To right
                        if (newTab < tabViews.size() - 1) {
                            View tabNext = tabViews.get(newTab + 1);
                            tabNextPos = tabNext.getLeft() + tabNext.getWidth() / 2;
                            // For example, with tab centers 100 and 300, a view width of 400 and
                            // the offset going from 40 to 120, ratio is 0.2 and direction is 200 *
                            // 0.2 = 40 pixels to the right.
                            float ratio = ((float) (positionOffsetPixels - lastScrollOffset) / (float) getWidth());
                            direction = (int) ((tabNextPos - tabCurrentPos) * ratio);
                        }
                    } else if (positionOffsetPixels - lastScrollOffset < 0) {
                        // To left
                        if (newTab < tabViews.size() - 1) {
                            View tabNext = tabViews.get(newTab + 1);
                            tabNextPos = tabNext.getLeft() + tabNext.getWidth() / 2;
                            float ratio = ((float) (lastScrollOffset - positionOffsetPixels) / (float) getWidth());
                            direction = (int) ((tabCurrentPos - tabNextPos) * ratio);
                            // Moving back, the indicator stops at the current tab
                            tabNextPos = tabCurrentPos;
                        }
                    }

                    // The step is clamped so the indicator does not pass its target: going right,
                    // the cap is the gap to the next tab's center; going left, the cap is the gap
                    // back to the current tab's center. lastScrollOffset only advances when a step
                    // is taken, so changes that round to zero pixels add up over later calls.
                    if (direction != 0) {
                        if (direction > 0) {
                            offsetToBeScrolled = Math.min(tabNextPos - indicatorCurrentPos, direction);
                        } else {
                            offsetToBeScrolled = Math.max(tabNextPos - indicatorCurrentPos, direction);
                        }
                        indicator.offsetLeftAndRight(offsetToBeScrolled);
                        lastScrollOffset = positionOffsetPixels;
                    }
                } else {
                    // The first non-zero offset only becomes the baseline for the next call.
                    lastScrollOffset = positionOffsetPixels;
                }
            }

        }

    }

    @Override
    public void onClick(View view) {
        // Clicks from views that are not in tabViews are ignored.
        int idx = tabViews.indexOf(view);
        if (idx >= 0) {
            setCurrentTab(idx);
        }
    }

    // Keep the indicator centered under the current tab after layout
    @Override
    public void onGlobalLayout() {
        if (tabViews.size() > 0) {
            int indicatorCurrentPos = indicator.getLeft() + indicatorWidth / 2;
            // Assumes currentTab is a valid index whenever tabViews is non-empty.
            View tab = tabViews.get(currentTab);
            int tabCurrentPos = tab.getLeft() + tab.getWidth() / 2;
            if (indicatorCurrentPos != tabCurrentPos) {
                if (scrolling) {
                    // Aborting makes the next computeScroll take its finish branch instead of
                    // applying more animation steps from stale positions.
                    scroller.abortAnimation();
                }
                indicator.offsetLeftAndRight(tabCurrentPos - indicatorCurrentPos);
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int idx = tabViews.indexOf(v);
        if (this.tabTouchListener != null && idx >= 0) {
            try {
                idx = tabViews.indexOf(v);
                if (idx >= 0) {
                    int action = event.getAction();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        // Returning false leaves the event unconsumed, so the tab's normal click handling still
        // runs.
        return false;
    }

    public void setCurrentTab(int newTab) {
        // Selecting the current index, or an index out of range, does nothing, so the listener is
        // told only of real changes.
        if (currentTab != newTab && newTab >= 0 && newTab < tabViews.size()) {
            currentTab = newTab;

            View tab = tabViews.get(currentTab);
            int tabCurrentPos = tab.getLeft() + tab.getWidth() / 2;
            int indicatorCurrentPos = indicator.getLeft() + indicatorWidth / 2;
            if (tabCurrentPos != indicatorCurrentPos) {
                if (indicatorScrollEnabled) {
                    scrolling = true;
                    lastScrollX = indicatorCurrentPos;
                    scroller.startScroll(
                            indicatorCurrentPos,
                            0,
                            tabCurrentPos - indicatorCurrentPos,
                            0);
                } else {
                    indicator.offsetLeftAndRight(tabCurrentPos - indicatorCurrentPos);
                }
                invalidate();
            }
            // The listener gets the new index right after the indicator move starts, not when the
            // move finishes.
            if (pagerTitleListener != null) {
                pagerTitleListener.onPageSelected(currentTab);
            }
        }
    }

    public OnPageChangeListener getOnPagerTitleListener() {
        return pagerTitleListener;
    }

    public void setOnPagerTitleListener(OnPageChangeListener pagerTitleListener) {
        this.pagerTitleListener = pagerTitleListener;
    }

    public void setIndicatorScrollEnabled(boolean enabled) {
        // Affects only later moves; an animation already running continues.
        this.indicatorScrollEnabled = enabled;
    }

    public void setIndicatorBackgroundResource(int resId) {
        indicator.setBackgroundResource(resId);
    }

    /**
     * 设置是否显示小图标
     */
    public void setIndicatorInvisible(boolean enabled){
        // refreshTabs reads this flag again, so the setting survives a rebuild of the tabs.
        this.indicatorInvisible = enabled;
        if(indicatorInvisible) {
            indicator.setVisibility(View.GONE);
        }else {
            indicator.setVisibility(View.VISIBLE);
        }

    }

    public void setTabBackgroundResource(int resId) {
        // The same background is applied to both the title row and the tab row.
        titleLayout.setBackgroundResource(resId);
        tabLayout.setBackgroundResource(resId);
    }

    public void setIndicatorMoveListener(PageCallback indicatorMoveListener) {
        this.indicatorMoveListener = indicatorMoveListener;
    }

    public void setTabOnTouchListener(OnTabTouchListener tabTouchListener) {
        // onTouch checks this listener before looking up the touched tab.
        this.tabTouchListener = tabTouchListener;
    }
    

    /** Told of touches on the tabs (set through setTabOnTouchListener). */
    public interface OnTabTouchListener {
    }

    /** The title's callback to its host. */
    public interface TitleCallback {
    }
}
