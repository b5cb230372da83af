package com.evlerio.phone.remotecontroller.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The title strip over a pager: a row of tab views with an indicator line under the current one.
 * A tab click selects the tab and tells the listener; the pager moves the indicator through
 * onPageScrolled/scrollIndicator and setCurrentTab.
 */
public class PagerTitleV2 extends PagerBaseTitle {

    public interface OnPagerTitleListener {
        void onTabSelected(int index, View view, boolean updateIndex);

        void onTabClicked(int index, View view);
    }

    private final LinearLayout tabRow;
    private final View indicator;
    private final List<View> tabs = new ArrayList<>();
    private OnPagerTitleListener titleListener;
    private OnPageChangeListener pageListener;
    private int currentTab;
    private int tabInterval;
    private int indicatorWidth;
    private int indicatorHeight = 4;
    private boolean evenLayout;

    public PagerTitleV2(Context context) {
        this(context, null);
    }

    public PagerTitleV2(Context context, AttributeSet attrs) {
        super(context, attrs);
        tabRow = new LinearLayout(context);
        tabRow.setGravity(Gravity.CENTER);
        addView(tabRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        indicator = new View(context);
        indicator.setBackgroundColor(Color.rgb(0x33, 0x99, 0xff));
        addView(indicator, new LayoutParams(0, indicatorHeight, Gravity.BOTTOM));
    }

    public void setTabs(List<View> views) {
        tabs.clear();
        tabRow.removeAllViews();
        for (int i = 0; i < views.size(); i++) {
            final int index = i;
            View tab = views.get(i);
            LinearLayout.LayoutParams lp = evenLayout || tabInterval == 0 // no gap given: the tabs share the row
                    ? new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            if (i > 0) {
                lp.leftMargin = tabInterval;
            }
            if (tab instanceof TextView) {
                ((TextView) tab).setGravity(Gravity.CENTER);
            }
            tab.setOnClickListener(v -> {
                if (titleListener != null) {
                    titleListener.onTabClicked(index, v);
                }
                selectTab(index, true);
            });
            tabs.add(tab);
            tabRow.addView(tab, lp);
        }
        setCurrentTab(Math.min(currentTab, Math.max(tabs.size() - 1, 0)));
    }

    private void selectTab(int index, boolean fromClick) {
        setCurrentTab(index);
        if (titleListener != null) {
            titleListener.onTabSelected(index, tabs.get(index), fromClick);
        }
        if (fromClick && pageListener != null) {
            pageListener.onPageSelected(index);
        }
    }

    public void setOnPagerTitleListener(OnPagerTitleListener listener) {
        titleListener = listener;
    }

    public void setOnPagerTitleListener(OnPageChangeListener listener) {
        pageListener = listener;
    }

    public int getCurrentTab() {
        return currentTab;
    }

    public void setCurrentTab(int index) {
        if (index < 0 || index >= tabs.size()) {
            return;
        }
        currentTab = index;
        for (int i = 0; i < tabs.size(); i++) {
            tabs.get(i).setSelected(i == index);
        }
        moveIndicator(index, 0);
    }

    /** The gap between tabs, a dimension resource. */
    public void setTabInterval(int dimenRes) {
        tabInterval = getResources().getDimensionPixelSize(dimenRes);
    }

    public void setTabPadding(int left, int right) {
        tabRow.setPadding(left, tabRow.getPaddingTop(), right, tabRow.getPaddingBottom());
    }

    public void setLeftPadding(int left) {
        tabRow.setPadding(left, tabRow.getPaddingTop(), tabRow.getPaddingRight(), tabRow.getPaddingBottom());
    }

    public void setRightPadding(int right) {
        tabRow.setPadding(tabRow.getPaddingLeft(), tabRow.getPaddingTop(), right, tabRow.getPaddingBottom());
    }

    /** Tabs share the width evenly (set before setTabs), as they do when no tab interval is set. */
    public void setEvenLayout(boolean even) {
        evenLayout = even;
    }

    public void setIndicatorInvisible(boolean invisible) {
        indicator.setVisibility(invisible ? INVISIBLE : VISIBLE);
    }

    public void setIndicatorSize(int width, int height) {
        indicatorWidth = width;
        indicatorHeight = height;
        LayoutParams lp = (LayoutParams) indicator.getLayoutParams();
        lp.width = width;
        lp.height = height;
        indicator.setLayoutParams(lp);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        moveIndicator(currentTab, 0); // the tabs have their places only once laid out
    }

    public void onPageScrolled(int position, float offset) {
        scrollIndicator(position, (int) offset);
    }

    public void onPageScrollStateChanged(int state) {
    }

    /** Puts the indicator under tab position, offsetPixels of the page width towards the next one. */
    public void scrollIndicator(int position, int offsetPixels) {
        moveIndicator(position, offsetPixels);
    }

    public void moveIndicator(int position, int offsetPixels) {
        if (position < 0 || position >= tabs.size()) {
            return;
        }
        View tab = tabs.get(position);
        int width = indicatorWidth > 0 ? indicatorWidth : tab.getWidth();
        LayoutParams lp = (LayoutParams) indicator.getLayoutParams();
        if (lp.width != width) { // the tab's width, known once laid out: now, and at the next layouts
            lp.width = width;
            indicator.setRight(indicator.getLeft() + width);
        }
        float pageWidth = getWidth() > 0 ? getWidth() : 1;
        float next = position + 1 < tabs.size() ? tabs.get(position + 1).getLeft() - tab.getLeft() : 0;
        indicator.setTranslationX(tabRow.getLeft() + tab.getLeft() + (tab.getWidth() - width) / 2f
                + next * offsetPixels / pageWidth);
    }
}
