/*
 * A horizontally scrolling tab bar whose only child is a horizontal LinearLayout, created in init,
 * that holds the tab views passed to setTabViews. When the bounds change, onLayout sums the
 * measured tab widths, derives side paddings and an inter-tab gap from the display width, then
 * re-adds every tab with that gap as its left margin and attaches the stored click and touch
 * listeners. setCurTab scrolls a tab beyond the first childCountInScreenWidth tabs into view,
 * using the measured widths and the interval from the last layout. setTabViews must be called
 * before the first changed layout, and the context must be an Activity.
 */
package com.xiaomi.mitv.phone.remotecontroller.common.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.List;

public class RCHorizonView2 extends HorizontalScrollView {
    private static final String TAG = "RCHorizonView2";
    /**
     * Stored by setCurTab, but nothing here reads it back.
     */
    private int curTab;
    /**
     * When true, onLayout splits the free width equally into side paddings and gaps, overwriting
     * leftPadding, rightPadding and interval.
     */
    private boolean evenLayout = false;
    private LinearLayout contentLayout;
    private List<View> tabViews;
    /**
     * Gap in pixels, applied as the left margin of every tab except the first.
     */
    private int interval = 0;
    /**
     * Number of tabs meant to fit on the first screen. It sets both the spacing formula and the
     * point where setCurTab starts scrolling.
     */
    private int childCountInScreenWidth = 6;

    private int leftPadding = 0;

    private int rightPadding = 0;

    /**
     * Handed to each tab in onLayout rather than to this view.
     */
    private OnClickListener onClickListener;

    private OnTouchListener onTouchListener;

    public RCHorizonView2(Context context) {
        super(context);
        init();
    }

    public RCHorizonView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RCHorizonView2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    // Tabs that fit on the first screen need no scrolling; later tabs are scrolled into view.
    private int computeScrollOffset(int index) {
        int scrollX;
        if (index < childCountInScreenWidth) {
            scrollX = 0;
        } else {
            int lastIndex = contentLayout.getChildCount() - 1;
            int childIndex = childCountInScreenWidth;
            int widthSum = 0;
            // Sums the widths of the tabs from childCountInScreenWidth up to index-2. The target
            // tab and the one before it are left out.
            for (; childIndex < index - 1; ++childIndex) {
                widthSum += contentLayout.getChildAt(childIndex).getMeasuredWidth();
            }
            // For the last tab, its full width plus rightPadding is added, so the scroll reaches
            // the end of the row.
            if (index == lastIndex) {
                scrollX = contentLayout.getChildAt(childCountInScreenWidth).getMeasuredWidth() * 2 / 5 + widthSum + interval + contentLayout.getChildAt(index).getMeasuredWidth() + rightPadding;
            } else {
                // Example: with 6 per screen, tabs 100 wide, interval 20 and index 8 not last, the
                // result is 40 + 100 + 60 + 60 = 260.
                scrollX = contentLayout.getChildAt(childCountInScreenWidth).getMeasuredWidth() * 2 / 5 + widthSum + interval * (index + 1 - this.childCountInScreenWidth) + contentLayout.getChildAt(index).getMeasuredWidth() * 3 / 5;
            }
        }
        return scrollX;
    }

    private void init() {
        // HorizontalScrollView accepts one direct child, so all tabs live inside this row.
        contentLayout = new LinearLayout(getContext());
        // The row grows as wide as its tabs and fills the height.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        contentLayout.setOrientation(LinearLayout.HORIZONTAL);
        contentLayout.setLayoutParams(layoutParams);
        addView(contentLayout);
        setHorizontalScrollBarEnabled(false);
    }

    private void addTabView(View view) {
        contentLayout.addView(view);
    }

    // Spreads the free screen width over the gaps between tabs.
    private void updateSpacing() {
        int totalWidth;
        int padding = 0;
        int visibleWidth = 0;
        int index;
        int childCount = contentLayout.getChildCount();
        if (childCount > 0) {
            totalWidth = 0;
            index = 0;
            while (index < childCount) {
                totalWidth += contentLayout.getChildAt(index).getMeasuredWidth();
                if (index < childCountInScreenWidth) {
                    visibleWidth += contentLayout.getChildAt(index).getMeasuredWidth();
                }
                ++index;
            }
            DisplayMetrics metrics = new DisplayMetrics();
            ((Activity)this.getContext()).getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int screenWidth = metrics.widthPixels;
            if (this.evenLayout) {
                padding = (screenWidth - totalWidth) / (childCount * 2);
                this.leftPadding = padding;
                this.rightPadding = padding;
                padding *= 2;
                this.interval = padding;
            } else if (childCount > this.childCountInScreenWidth) {
                this.interval = (screenWidth - visibleWidth - this.leftPadding - contentLayout.getChildAt(childCountInScreenWidth).getMeasuredWidth() * 3 / 5) / this.childCountInScreenWidth;
            } else {
                this.interval = (screenWidth - totalWidth - this.leftPadding - this.rightPadding) / (childCount - 1);
            }
        }
    }

    public final void setTabViews(List<View> views) {
        // The list is kept because onLayout removes and re-adds these same views with margins and
        // listeners.
        tabViews = views;
        views.size();
        // Views added here get no margins or listeners until the next changed layout.
        contentLayout.removeAllViews();
        int position = 0;
        while (position < views.size()) {
            contentLayout.addView(views.get(position));
            ++position;
        }
        this.invalidate();
    }

    public int getChildCountInScreenWidth() {
        return childCountInScreenWidth;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
            int bottom) {
        int padding = 0;
        // Super runs first so the children are measured before their widths are read.
        super.onLayout(changed, left, top, right, bottom);
        // Spacing and listener wiring happen only when the bounds change, so a new tab list or new
        // setters take effect only at such a pass.
        if (changed) {
            int visibleWidth = 0;
            int childCount = contentLayout.getChildCount();
            if (childCount > 0) {
                int totalWidth = 0;
                int index = 0;
                while (index < childCount) {
                    totalWidth += contentLayout.getChildAt(index).getMeasuredWidth();
                    if (index < childCountInScreenWidth) {
                        visibleWidth += contentLayout.getChildAt(index).getMeasuredWidth();
                    }
                    ++index;
                }
                DisplayMetrics metrics = new DisplayMetrics();
                ((Activity)this.getContext()).getWindowManager().getDefaultDisplay().getMetrics(metrics);
                int screenWidth = metrics.widthPixels;
                // Example: screen 1080 and four tabs of 200 leave 280 free. 280 / 8 = 35 per side
                // padding and 70 per gap, and 35 + 800 + 210 + 35 = 1080.
                if (this.evenLayout) {
                    padding = (screenWidth - totalWidth) / (childCount * 2);
                    this.leftPadding = padding;
                    this.rightPadding = padding;
                    padding *= 2;
                    this.interval = padding;
                } else if (childCount > this.childCountInScreenWidth) {
                    this.interval = (screenWidth - visibleWidth - this.leftPadding - contentLayout.getChildAt(childCountInScreenWidth).getMeasuredWidth() * 3 / 5) / this.childCountInScreenWidth;
                } else if (childCount > 1) {
                    this.interval = (screenWidth - totalWidth - this.leftPadding - this.rightPadding) / (childCount - 1);
                }
            }
            // Tabs are re-added so that the new layout params are applied.
            contentLayout.removeAllViews();
            contentLayout.setPadding(this.leftPadding, 0, this.rightPadding, 0);
            int position = 0;
            while (position < tabViews.size()) {
                View tabView = tabViews.get(position);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                if (position == 0) {
                    // The first tab has no margin, so leftPadding alone sets its offset.
                    params.leftMargin = 0;
                } else {
                    params.leftMargin = this.interval;
                }
                tabView.setLayoutParams(params);
                tabView.setClickable(true);
                // The listeners set at the time of this pass are used. Later setter calls reach
                // the tabs only at the next changed layout.
                tabView.setOnClickListener(this.onClickListener);
                tabView.setOnTouchListener(this.onTouchListener);
                contentLayout.addView(tabViews.get(position));
                ++position;
            }
        }
    }

    public void setChildCountInScreenWidth(int count) {
        // Read by onLayout and computeScrollOffset, so it takes effect at the next layout or
        // scroll.
        childCountInScreenWidth = count;
    }

    public void setCurTab(int curTab) {
        this.curTab = curTab;
        // Indexes at or beyond childCountInScreenWidth read that tab's width, so that tab must
        // exist and have been measured.
        scrollTo(computeScrollOffset(this.curTab), 0);
    }

    public void setEvenLayout(boolean evenLayout) {
        this.evenLayout = evenLayout;
    }

    public void setInterval(int interval) {
        // onLayout replaces this whenever evenLayout is on or there are two or more tabs.
        this.interval = interval;
    }

    public void setLeftPadding(int leftPadding) {
        // Used as the row's left padding and in the interval formulas. evenLayout overwrites it.
        this.leftPadding = leftPadding;
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        onClickListener = listener;
    }

    @Override
    public void setOnTouchListener(OnTouchListener listener) {
        onTouchListener = listener;
    }

    public void setRightPadding(int rightPadding) {
        this.rightPadding = rightPadding;
    }
}
