/*
 * Builds a vertical widget with a tab strip above a swipeable pager. The caller supplies page
 * views and tab views as two separate lists, matched by index. The pager's adapter adds and
 * removes the given views directly. Page changes go to two listeners: one calls the optional
 * page-select callback, and the other is the tab strip itself, which tracks the selected index and
 * slides an indicator bar under the tabs while the user drags. Tapping a tab asks the pager to
 * scroll to that index, and the tab container either spreads the tabs evenly or centers them with
 * a fixed gap.
 */
package com.xiaomi.mitv.phone.assistant.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evlerio.phone.remotecontroller.widget.TouchInterceptor;

import java.util.ArrayList;
import java.util.List;

/**
 * 一组可左右滑动的页面，并带有选页条.
 */
public class PagerView extends LinearLayout {

    /**
     * Lays children out in one horizontal row and ignores any gravity in their layout params. The
     * gap rule depends on interval, which stays 0 (automatic spacing) until setInterval changes
     * it.
     */
    public static class HorizonLayout extends FrameLayout {

        /**
         * Pixel gap between neighbouring children; zero or negative selects equal automatic
         * spacing.
         */
        int interval = 0;

        public HorizonLayout(Context context) {
            super(context);
        }

        public HorizonLayout(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public HorizonLayout(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            // Children are placed on every pass, in this layout's own coordinates.
            bottom -= top;
            top = 0;
            left = 0;

            int childCount = getChildCount();
            // No children means nothing to place.
            if (childCount <= 0) {
                return;
            }

            // Uses measured sizes, so the children must already have been measured by
            // FrameLayout's measure pass.
            int totalWidth = getMeasuredWidth();
            int childWidth = 0, spacing = interval;

            for (int i = 0; i < childCount; i++) {
                View child = getChildAt(i);
                childWidth += child.getMeasuredWidth();
            }
            // 未设置间距时均分剩余宽度，否则按固定间距居中排列
            if (spacing <= 0) {
                // The automatic case shares the free width among childCount + 1 gaps, both edges
                // included. A width of 300 with three 60-pixel children leaves 120, so spacing is
                // 30 and the children start at 30, 120 and 210. If the children are wider than the
                // layout, the gap turns negative and they overlap.
                spacing = (totalWidth - childWidth) / (childCount + 1);
                left += spacing;
            } else {
                // The fixed case centers the whole row. A width of 300, three 60-pixel children
                // and an interval of 20 give (300 - 180 - 40) / 2 = 40, so the children start at
                // 40, 120 and 200.
                left += (totalWidth - childWidth - interval * (childCount - 1)) / 2;
            }

            int l = left, t = top;
            for (int i = 0; i < childCount; i++) {
                View child = getChildAt(i);
                // Each child is centered vertically, and the clamp keeps it from starting above
                // the top. Its bottom edge is set to this layout's bottom, so a shorter child is
                // stretched downward rather than kept at its measured height.
                t = top + (bottom - top - getChildAt(i).getMeasuredHeight()) / 2;
                if (t < top) {
                    t = top;
                }
                child.layout(l, t, l + child.getMeasuredWidth(), bottom);
                l += child.getMeasuredWidth() + spacing;
            }
        }

        /**
         * Takes effect on the next layout pass; nothing here requests one.
         */
        public final void setInterval(int interval) {
            this.interval = interval;
        }
    }

    /**
     * PagerTab: 为PagerView的选页条
     */
    public static class PagerTab extends FrameLayout implements ViewPager.OnPageChangeListener {

        public static final String CLASS_NAME = PagerTab.class.getName();
        /**
         * 当前选中的索引
         */
        int currentIndex;
        /**
         * 存放所有标签的容器
         */
        public HorizonLayout tabContainer;
        /**
         * 指示器(下划线)
         */
        View indicator = null;
        /**
         * 上下文
         */
        private Context context;
        /**
         * 存放标签View的数组
         */
        ArrayList<View> tabViews = new ArrayList<View>();
        // 指示器上一次所在的索引
        private int lastIndicatorIndex = -1;
        // 用于记录下划线上一次移动的偏移量
        private int indicatorOffset = 0;

        /**
         * Gates drag-following in onPageScrolled. indicatorEnabled gates both that and the snap at
         * drag start, and it also sets visibility.
         */
        boolean scrollEnabled = true;
        boolean indicatorEnabled = true;

        /**
         * Read only in populateTabs, so a listener set after the tabs were populated has no effect
         * until the tabs are set again.
         */
        TabItemClickListener itemClickListener;

        public PagerTab(Context context) {
            super(context);
            this.initTabContainer(context);
        }

        public PagerTab(Context context, AttributeSet attrs) {
            super(context, attrs);
            this.initTabContainer(context);
        }

        public PagerTab(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            this.initTabContainer(context);
        }

        /**
         * A width of 0 makes the indicator take the selected tab's width at layout.
         */
        private void setIndicatorColorAndHeight(int color, int height) {
            this.setIndicator(color, height, 0);
        }

        private void initTabContainer(Context context) {
            this.context = context;
            // The container fills the width and is centered vertically. The indicator is added
            // later as a sibling with bottom gravity, so both live in this FrameLayout.
            this.tabContainer = new HorizonLayout(context);
            LayoutParams lp = new LayoutParams(
                    LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER_VERTICAL;
            this.addView(this.tabContainer, lp);
        }

        private void setTabContainerSize(int h, int w) {
            LayoutParams lp = (LayoutParams) this.tabContainer
                    .getLayoutParams();
            lp.height = h;
            lp.width = w;
            this.tabContainer.setLayoutParams(lp);
        }

        private boolean isScrollEnabled() {
            return this.scrollEnabled;
        }

        private boolean isIndicatorEnabled() {
            return this.indicatorEnabled;
        }

        private void setIndicatorPosition(int position) {
            // Moves the indicator so its center matches the tab's center. Tab coordinates are
            // relative to the container, which is why the container's left is added.
            if (this.indicator != null && position < this.tabViews.size()) {
                View view = this.tabViews.get(position);
                if (view != null) {
                    int centerLeft = view.getLeft() + view.getWidth() / 2
                            + this.tabContainer.getLeft();
                    int indicatorCenterLeft = this.indicator.getLeft()
                            + this.indicator.getWidth() / 2;
                    if (centerLeft != indicatorCenterLeft) {
                        this.indicator.offsetLeftAndRight(centerLeft
                                - indicatorCenterLeft);
                    }
                }
            }
        }

        private void setTabContainerBottom(int bottom) {
            LayoutParams lp = (LayoutParams) this.tabContainer
                    .getLayoutParams();
            lp.bottomMargin = bottom;
            this.tabContainer.setLayoutParams(lp);
        }

        public final View getTabView(int index) {
            View v = null;
            if (index >= 0 && index < tabViews.size()) {
                v = tabViews.get(index);
            }
            return v;
        }

        public final void removeIndicator() {
            if (this.indicator != null) {
                this.removeView(this.indicator);
                this.indicator = null;
            }
        }

        /**
         * 设置indicator
         * 
         * @param indicatorColor
         * @param indicatorHeight
         * @param indicatorWidth
         */
        public final void setIndicator(int indicatorColor, int indicatorHeight,
                int indicatorWidth) {

            // Only one indicator exists at a time; the old view is removed before the new one is
            // added.
            removeIndicator();

            indicator = new View(context);
            indicator.setBackgroundColor(indicatorColor);
            // A width of 0 is allowed, because onLayout then adopts the current tab's width.
            LayoutParams lp = new LayoutParams(indicatorWidth,
                    indicatorHeight);
            lp.gravity = Gravity.BOTTOM;
            this.addView(indicator, lp);

            // The container's bottom margin equals the indicator height, which keeps the tabs
            // above the bar rather than under it.
            this.setTabContainerBottom(indicatorHeight);
        }

        final void populateTabs() {
            // Re-adds every stored tab, so each call rebuilds the strip from tabViews.
            this.tabContainer.removeAllViews();
            for (int i = 0; i < tabViews.size(); i++) {
                final View v = tabViews.get(i);
                LayoutParams lp = new LayoutParams(
                        LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);
                lp.gravity = Gravity.CENTER_VERTICAL;
                this.tabContainer.addView(v, lp);

                if (this.itemClickListener != null) {
                    final int index = i;
                    // Each listener captures its own index, so a tap reports the tab's position in
                    // tabViews.
                    v.setOnClickListener(new View.OnClickListener() {
                        public final void onClick(View view) {
                            itemClickListener.onTabClick(index);
                        }
                    });
                }
            }
        }

        public final View getCurTabView() {
            if (this.currentIndex >= 0 && this.currentIndex < this.tabViews.size()) {
                return this.tabViews.get(this.currentIndex);
            }
            return null;
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            // FrameLayout places the container and the indicator first; the indicator is then
            // moved under the current tab.
            super.onLayout(changed, left, top, right, bottom);

            // 调整指示符位置
            if (indicator != null && currentIndex < tabViews.size()) {
                View currentTabView = tabViews.get(currentIndex);
                // Each layout pass resets the drag baseline to the selected tab.
                lastIndicatorIndex = currentIndex;
                if (currentTabView != null) {
                    // 调整indicator的宽度和选中的tab宽度一致
                    int width = indicator.getWidth();
                    // When the indicator was created with width 0, this pass uses the tab's width
                    // directly. It also writes that width into the layout params, so later measure
                    // passes size the indicator to match.
                    if (width == 0) {
                        width = currentTabView.getWidth();
                        indicator.getLayoutParams().width = currentTabView.getWidth();
                    }
                    int centerLeft = currentTabView.getLeft()
                            + currentTabView.getWidth() / 2
                            + tabContainer.getLeft();
                    int indicatorCenterLeft = indicator.getLeft() + width / 2;
                    if (centerLeft != indicatorCenterLeft) {
                        // Repositions by layout rather than by offset. The new left is stored in
                        // indicatorOffset so that onPageScrolled can apply later moves as deltas
                        // from it.
                        int l = centerLeft + indicator.getLeft()
                                - indicatorCenterLeft;
                        indicator.layout(l, indicator.getTop(),
                                l + width, indicator.getBottom());
                        indicatorOffset = l;
                    }
                }
            }
        }

        /*
         * (non-Javadoc)
         * 
         * @see
         * android.support.v4.view.ViewPager.OnPageChangeListener#
         * onPageScrollStateChanged(int)
         */
        public void onPageScrollStateChanged(int state) {
            // 设置indicator的位置
            if (this.indicator != null) {
                // Only the start of a drag is handled here. The indicator snaps to the selected
                // tab and the baseline for incremental moves is reset, so every drag begins from a
                // known position.
                if (this.indicatorEnabled) {
                    switch (state) {
                        case ViewPager.SCROLL_STATE_DRAGGING:
                            setIndicatorPosition(currentIndex);
                            // 重置上一次indicator索引
                            indicatorOffset = this.indicator.getLeft()
                                    - this.tabContainer.getLeft();
                            lastIndicatorIndex = currentIndex;
                            break;
                    }
                }
            }
        }

        /*
         * (non-Javadoc)
         * 
         * @see
         * android.support.v4.view.ViewPager.OnPageChangeListener#
         * onPageScrolled(int, float, int)
         */
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // 设置indicator的位置
            if (this.scrollEnabled && indicatorEnabled) {
                // A zero pixel offset means the pager rests exactly on a page, so nothing moves.
                if (indicator != null && positionOffsetPixels != 0) {
                    // position is the page on the left of the visible gap. If it is below
                    // lastIndicatorIndex, the user is moving toward earlier pages.
                    if (position < lastIndicatorIndex
                            && lastIndicatorIndex < tabViews.size()) {
                        // A jump of more than one page toward earlier pages pulls the baseline
                        // index down by one, so it stays next to position.
                        if (lastIndicatorIndex == (position + 2)) {
                            lastIndicatorIndex = position + 1;
                        }
                        // 向右滑动
                        View rightView = tabViews.get(position + 1);// 选项卡未被选中的选项卡
                        View leftView = tabViews.get(position);// 选中的选项卡
                        if (rightView != null && leftView != null) {
                            int rightOffset = rightView.getWidth() / 2
                                    + leftView.getWidth() / 2;
                            // The target left is the left tab's center minus half the indicator
                            // width, plus the half widths of both tabs scaled by positionOffset.
                            // With tabs 80 and 120 wide, the left tab at 0 and an 80-wide
                            // indicator, offset 0.5 gives 100 * 0.5 + (40 - 40) = 50.
                            int indicatorOffsetToGo = (int) (rightOffset * positionOffset
                                    + (leftView.getLeft()
                                    + leftView.getWidth() / 2
                                    - indicator.getWidth() / 2));
                            // 移动indicator axis
                            indicator.offsetLeftAndRight(indicatorOffsetToGo
                                    - indicatorOffset);
                            // Only the difference from the last target is applied, because
                            // offsetLeftAndRight moves relative to the current position; the
                            // target is then kept as the new baseline.
                            indicatorOffset = indicatorOffsetToGo;
                        }
                    } else if (position >= lastIndicatorIndex
                            && lastIndicatorIndex < (tabViews
                                    .size() - 1)) {
                        // Forward case: once position passes the baseline by one, the baseline
                        // follows it.
                        if (position == lastIndicatorIndex + 1) {
                            lastIndicatorIndex = position;
                        }
                        // 向左滑动
                        View leftView = tabViews.get(position);// 选中的选项卡
                        View rightView = tabViews.get(position + 1);// 选项卡未被选中的选项卡
                        if (leftView != null && rightView != null) {
                            int leftOffset = leftView.getWidth() / 2
                                    + rightView.getWidth() / 2;
                            // Measured back from the right tab: its center minus half the
                            // indicator width, less the same half-width sum scaled by 1 -
                            // positionOffset. With the left tab at 0 and 80 wide, the right tab at
                            // 80 and 120 wide, and an 80-wide indicator, offset 0.5 gives 140 - 40
                            // - 50 = 50, the same as the other branch.
                            int indicatorOffsetToGo = (int) (rightView.getLeft()
                                    + rightView.getWidth() / 2
                                    - indicator.getWidth() / 2
                                    - leftOffset * (1 - positionOffset));
                            // 移动indicator axis
                            indicator.offsetLeftAndRight(indicatorOffsetToGo
                                    - indicatorOffset);
                            indicatorOffset = indicatorOffsetToGo;
                        }
                    }
                }
            }
        }

        /*
         * (non-Javadoc)
         * 
         * @see
         * android.support.v4.view.ViewPager.OnPageChangeListener#onPageSelected
         * (int)
         */
        public void onPageSelected(int position) {
            // Only stores the index; the indicator is re-centered on it at the next layout or drag
            // start.
            this.currentIndex = position;
        }

        /**
         * 设置indicator
         * 
         * @param resId
         */
        public final void setImageIndicator(int resId) {
            this.removeIndicator();
            // The resource must resolve to a BitmapDrawable, or this cast throws.
            BitmapDrawable bg = (BitmapDrawable) this.getResources()
                    .getDrawable(resId);
            if (bg != null) {
                setImageIndicator(bg.getBitmap());
            }
        }

        /**
         * 设置indicator
         * 
         * @param bitmap
         */
        public final void setImageIndicator(Bitmap bitmap) {
            this.removeIndicator();
            // The bitmap must be non-null, because its height sets the container's bottom margin
            // below.
            indicator = new ImageView(context);
            ((ImageView) indicator).setImageBitmap(bitmap);
            LayoutParams lp = new LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.BOTTOM;
            this.addView(indicator, lp);

            this.setTabContainerBottom(bitmap.getHeight());
        }

        /**
         * @param isVisiable
         */
        public final void setIndicatorEnabled(boolean isVisiable) {
            // Hiding uses GONE, so the indicator takes no space, and the flag also stops it from
            // following drags.
            this.indicatorEnabled = isVisiable;

            if (indicator != null) {
                if (indicatorEnabled) {
                    if (indicator.getVisibility() != View.VISIBLE) {
                        indicator.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (indicator.getVisibility() != View.GONE) {
                        indicator.setVisibility(View.GONE);
                    }
                }
            }
        }

        /**
         * @param enabled
         */
        public final void setIndicatorScrollEnabled(boolean enabled) {
            // Turns off drag-following only; the indicator still snaps to the selected tab at drag
            // start and at layout.
            this.scrollEnabled = enabled;
        }

        /**
         * 设置标签之间的间隔
         * 
         * @param interval
         */
        public final void setPageTabInterval(int interval) {
            // Stored on the container and applied when the container next lays out.
            this.tabContainer.setInterval(interval);
        }

        /**
         * 设置一组标签的点击监听器
         * 
         * @param listener
         */
        public final void setTabItemClickListener(TabItemClickListener listener) {
            this.itemClickListener = listener;
        }

        /**
         * 传入一组标签View
         * 
         * @param views
         */
        public final void setTabViews(List<View> views) {
            // Null or empty input is ignored and the previous tabs stay. Null entries are skipped,
            // so the tabs after them shift down one index each and no longer line up with their
            // pages.
            if (views != null && views.size() > 0) {
                this.tabViews.clear();
                for (int i = 0; i < views.size(); i++) {
                    View v = views.get(i);
                    if (v != null) {
                        this.tabViews.add(v);
                    }
                }
                this.populateTabs();
            }
        }

        /**
         * @param views
         */
        public final void setTabViews(View[] views) {
            // Same rules as the list overload: nulls are skipped, and null or empty input keeps
            // the old tabs.
            if (views != null && views.length > 0) {
                this.tabViews.clear();
                for (int i = 0; i < views.length; i++) {
                    if (views[i] != null) {
                        this.tabViews.add(views[i]);
                    }
                }
                this.populateTabs();
            }
        }
    }

    /**
     * Pager that records the raw touch path only while a touch interceptor is set; whether to
     * intercept is still decided by ViewPager.
     */
    private static class ViewPagerEx extends ViewPager {

        public static final String CLASS_NAME = ViewPagerEx.class.getName();
        /**
         * Integer.MIN_VALUE marks that no touch point has been recorded yet.
         */
        private float mov_x = Integer.MIN_VALUE;
        private float mov_y = Integer.MIN_VALUE;
        TouchInterceptor touchInterceptor;

        public ViewPagerEx(Context context) {
            super(context);
        }

        public ViewPagerEx(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        private void setTouchInterceptor(TouchInterceptor touchInterceptor) {
            this.touchInterceptor = touchInterceptor;
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent event) {
            if (touchInterceptor != null) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        this.mov_x = event.getRawX();
                        this.mov_y = event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE: {
                        float x = event.getRawX();
                        float y = event.getRawY();
                        // Sum of the squared raw deltas since the last stored DOWN or MOVE point.
                        // Under 2, a move of less than about 1.41 pixels, the event is not
                        // intercepted and the stored point is kept, so small moves add up until
                        // they cross the threshold.
                        double atan = Math.pow(Math.abs(x - this.mov_x), 2) + Math.pow(Math.abs(y - this.mov_y), 2);
                        if (atan < 2.0) {
                            return false;
                        }
                        if (mov_x != Integer.MIN_VALUE
                                && mov_y != Integer.MIN_VALUE) {
                            // 滑动角度，目前未使用
                            Math.atan(Math.abs(y - this.mov_y) / Math.abs(x - this.mov_x));
                        }
                        // Each move large enough to pass the threshold becomes the new reference
                        // point.
                        mov_x = x;
                        mov_y = y;
                        break;
                    }
                }
            }
            return super.onInterceptTouchEvent(event);
        }
    }

    /**
     * Receives the previous and new page index plus the page and tab views at the new index;
     * either view is null when the index is out of range.
     */
    public static interface PageSelectListener {
        void onPageChanged(int oldIndex, int nowIndex, View pageView, View tabView);
    }

    public static interface TabItemClickListener {
        void onTabClick(int index);
    }

    public PagerTab tabBar;
    private ViewPagerEx pager;
    private ViewPagerAdapter adapter;
    private PageSelectListener pageSelect;
    private int lastPage;
    /**
     * Registered before the tab strip, so ViewPager, which calls its listeners in the order added,
     * runs onPageChanged while the strip still holds the old selected index.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        public final void onPageScrollStateChanged(int state) {
        }

        public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        public final void onPageSelected(int position) {
            if (pageSelect != null) {
                // Repeated selection of the same page is filtered out; lastPage is updated either
                // way.
                if (lastPage != position) {
                    pageSelect.onPageChanged(lastPage, position, getPageView(position),
                            tabBar.getTabView(position));
                }
            }
            lastPage = position;
        }
    };

    public PagerView(Context context) {
        super(context);
        this.init(context);
    }

    public PagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init(context);
    }

    public PagerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.init(context);
    }

    // 设置选页条的颜色与高度
    private void setIndicatorColorAndHeight(int color, int height) {
        tabBar.setIndicator(color, height, 0);
    }

    // 设置选页条的颜色、高度、宽度
    private void setIndicator(int color, int height, int width) {
        tabBar.setIndicator(color, height, width);
    }

    private void init(Context context) {
        // Vertical orientation places the tab strip, added first, above the pager.
        this.setOrientation(LinearLayout.VERTICAL);
        this.tabBar = new PagerTab(context);// 创建选页条
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        this.addView(this.tabBar, lp);
        // 设置tab的监听器
        tabBar.setTabItemClickListener(new TabItemClickListener() {
            public final void onTabClick(int index) {
                setCurPage(index);
            }
        });
        this.pager = new ViewPagerEx(context);
        lp = new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        this.pager.setVerticalScrollBarEnabled(false);
        this.pager.setHorizontalScrollBarEnabled(false);
        this.pager.addOnPageChangeListener(pageChangeListener);
        // The strip listens to the same pager so it can track the selected index and move its
        // indicator.
        this.pager.addOnPageChangeListener((ViewPager.OnPageChangeListener) this.tabBar);
        this.addView(this.pager, lp);
        this.adapter = new ViewPagerAdapter(context);
        this.pager.setAdapter(this.adapter);
        // With the adapter still empty, this is 0.
        this.lastPage = getCurPage();
    }

    private boolean isIndicatorScrollEnabled() {
        return this.tabBar.isScrollEnabled();
    }

    private boolean isIndicatorEnabled() {
        return this.tabBar.isIndicatorEnabled();
    }

    private void setCurrentPage(int indext) {
        if (pager.getCurrentItem() != indext)
            this.pager.setCurrentItem(indext, true);
    }

    private void setTabHeight(int height) {
        PagerTab ptb = tabBar;
        // The height goes to the tab container inside the strip, not to the strip itself, which
        // wraps its content.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) ptb.tabContainer.getLayoutParams();
        lp.height = height;
        lp.width = LayoutParams.FILL_PARENT;
        ptb.tabContainer.setLayoutParams(lp);
    }

    /**
     * 根据索引获取指定的PageView
     * 
     * @param index
     */
    public final View getPageView(int index) {
        final int count = this.getPageCount();
        // An out-of-range index gives null rather than throwing.
        return (index < 0 || index >= count) ? null : adapter.pageViews
                .get(index);
    }

    /**
     * 获取一个指定的标签View
     * 
     * @param index
     */
    public final View getTabView(int index) {
        return this.tabBar.getTabView(index);
    }

    public int getCurPage() {
        return this.pager.getCurrentItem();
    }

    /**
     * 获取当前的Page对应的View
     */
    public View getCurPageView() {
        final int count = getPageCount();
        final int current = this.pager.getCurrentItem();
        return (current < 0 || current >= count) ? null : adapter.pageViews
                .get(current);
    }

    /**
     * 获取当前选中的标签View
     */
    public View getCurTabView() {
        return this.tabBar.getCurTabView();
    }

    /**
     * 获取页面的数量
     */
    public int getPageCount() {
        return this.adapter.getCount();
    }

    public ViewPager getPager() {
        return this.pager;
    }

    /**
     * 切换到指定的页面
     * 
     * @param index
     */
    public void setCurPage(int index) {
        // An index that is already current is ignored. Otherwise the pager scrolls with animation,
        // and the change reaches both listeners through onPageSelected.
        if (pager.getCurrentItem() != index)
            this.pager.setCurrentItem(index, true);
    }

    public void setImageIndicator(int res) {
        this.tabBar.setImageIndicator(res);
    }

    public void setImageIndicator(Bitmap bitmap) {
        this.tabBar.setImageIndicator(bitmap);
    }

    public void setIndicatorEnabled(boolean enabled) {
        this.tabBar.setIndicatorEnabled(enabled);
    }

    public void setIndicatorScrollEnabled(boolean enabled) {
        this.tabBar.setIndicatorScrollEnabled(enabled);
    }

    public void setOnPageSelectListener(PageSelectListener listener) {
        this.pageSelect = listener;
    }

    /**
     * The pager only checks the interceptor for null; while one is set, it tracks the touch path
     * and declines to intercept tiny moves.
     */
    public void setOnTouchInterceptor(TouchInterceptor touchInterceptor) {
        this.pager.setTouchInterceptor(touchInterceptor);
    }

    /**
     * 设置标签之间的间隔
     * 
     * @param interval
     */
    public void setPageTabInterval(int interval) {
        this.tabBar.setPageTabInterval(interval);
    }

    /**
     * Page and tab lists are kept separately; nothing checks that their lengths match.
     */
    public void setPageViews(ArrayList<View> views) {
        this.adapter.setPageViewList(views);
    }

    public void setPageViews(View[] views) {
        this.adapter.setPageViewArray(views);
    }

    public void setTabViews(List<View> views) {
        this.tabBar.setTabViews(views);
    }

    public void setTabViews(View[] views) {
        this.tabBar.setTabViews(views);
    }

    /**
     * Adapter whose pages are the supplied views themselves, added to and removed from the pager
     * directly.
     */
    private static final class ViewPagerAdapter extends PagerAdapter {
        protected Context context;
        List<View> pageViews = new ArrayList<View>();

        public ViewPagerAdapter(Context context) {
            this.context = context;
        }

        /**
         * 根据索引获取一个指定的View
         * 
         * @param index
         */
        private View getViewAt(int index) {
            final int count = this.getCount();
            return (index < 0 || index >= count) ? null : pageViews.get(index);
        }

        private List<View> getPageViews() {
            return pageViews;
        }

        /**
         * Copies the list, so later changes to the caller's list are not seen. Null is ignored,
         * and an empty list removes every page.
         */
        private void setPageViewList(List<View> views) {
            if (views != null) {
                this.pageViews.clear();
                this.pageViews.addAll(views);
                this.notifyDataSetChanged();
            }
        }

        /**
         * Unlike setTabViews, null entries are kept as pages.
         */
        private void setPageViewArray(View[] views) {
            if (views != null) {
                this.pageViews.clear();
                for (int i = 0; i < views.length; i++) {
                    this.pageViews.add(views[i]);
                }
                this.notifyDataSetChanged();
            }
        }

        private void refresh() {
            this.notifyDataSetChanged();
        }

        public final void destroyItem(ViewGroup views, int index, Object object) {
            views.removeView((View) object);
        }

        public final int getCount() {
            return this.pageViews.size();
        }

        /**
         * 加上该方法，可以及时刷新PageVeiw
         * 
         * @param object
         * @return POSITION_NONE
         */
        public final int getItemPosition(Object object) {
            // POSITION_NONE makes the pager drop and re-create every page after
            // notifyDataSetChanged, so replaced views show at once.
            return POSITION_NONE;
        }

        public final Object instantiateItem(ViewGroup views, int index) {
            // The view is added as it is, so it must not already have a parent, or addView throws.
            views.addView(this.pageViews.get(index));
            return this.pageViews.get(index);
        }

        public final boolean isViewFromObject(View view, Object object) {
            // Each page view is its own key, so an identity check is enough.
            return ((object instanceof View) && (view == ((View) object)));
        }
    }
}
