/*
 * Pages horizontally through a list of views and shows one indicator dot per page. A
 * PageHorizontalScrollView fills this frame and holds a horizontal LinearLayout of pages, and a
 * row of ImageView dots sits over it at bottom center. Page list changes rebuild the dots through
 * refreshIndicators, which takes each dot's drawable from the per-index lists selectedDots and
 * unselectedDots, falling back to two default drawables. Scroll callbacks arrive in
 * onScrollPositionChanged, which turns page bounds into scroll positions, finds the page that
 * holds the position, and swaps the old and new dots while updating currentPage.
 */
package com.xiaomi.mitv.phone.remotecontroller.common.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.phone.remotecontroller.ui.PageHorizontalScrollView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ScreenPagesView extends FrameLayout implements PageHorizontalScrollView.OnScrollPositionChangedListener {
    public static final String TAG = "ScreenPagesView";
    private PageHorizontalScrollView scrollView;
    private LinearLayout pageContainer;
    private int dotSpacing;

    /**
     * Optional per-page dot drawables, indexed by page; an index past the end of a list falls back
     * to defaultDotDrawable or selectedDotDrawable.
     */
    private List<Drawable> unselectedDots = new ArrayList<Drawable>();
    private List<Drawable> selectedDots = new ArrayList<Drawable>();
    private Drawable defaultDotDrawable;
    private Drawable selectedDotDrawable;

    /**
     * Index of the page whose dot is drawn as selected; only onScrollPositionChanged changes it.
     */
    private int currentPage = 0;

    private LinearLayout indicatorContainer;
    /**
     * The params object set on the indicator row; later gravity and margin setters mutate it and
     * reapply it.
     */
    private FrameLayout.LayoutParams indicatorParams;

    private ScreenPagesView(Context context) {
        super(context);
        initViews();
    }

    public ScreenPagesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public ScreenPagesView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Range check makes the per-page list optional: with an empty list, every index gets the
     * shared selected drawable.
     */
    private Drawable getSelectedDot(int index) {
        return index >= 0 && index < selectedDots.size() ? selectedDots.get(index) : selectedDotDrawable;
    }

    private Drawable getUnselectedDot(int index) {
        return index >= 0 && index < unselectedDots.size() ? unselectedDots.get(index) : defaultDotDrawable;
    }

    /**
     * pageIndex may equal the page count to append, so with 3 pages index 3 adds a fourth. Null
     * views and out-of-range indices are ignored, and the dots are rebuilt after the insert.
     */
    private void addPage(View pageView, int pageIndex) {
        if(pageView == null || pageIndex < 0 || pageIndex > getPageCount()){
            return;
        }
        pageContainer.addView(pageView, pageIndex);
        refreshIndicators();
    }

    /**
     * Returns a page edge minus anchorCenter, which is the scroll position at which that edge
     * reaches the view's center. An edge below defaultEdge yields defaultEdge, and one above
     * boundaryEdge is clamped to boundaryEdge. A missing page yields defaultEdge for a left edge
     * and boundaryEdge for a right edge. Example: 1080 px pages in a 1080 px view, page 1 spans
     * 1080–2160 and the anchor is 540, giving 540 and 1620.
     */
    private int findEdgeOffset(int pageIndex, int anchorCenter, int defaultEdge, int boundaryEdge, boolean getLeft) {
        int resultEdge = defaultEdge;
        View page = getPage(pageIndex);
        if (page == null) {
            if (!getLeft) {
                resultEdge = boundaryEdge;
            }
        } else {
            int edge = getLeft ? page.getLeft() - anchorCenter : page.getRight() - anchorCenter;
            if (edge >= defaultEdge) {
                if (edge > boundaryEdge) {
                    edge = boundaryEdge;
                }
                resultEdge = edge;
            }
        }

        return resultEdge;
    }

    /**
     * Unbounded version: the limits are the int extremes, so the edge is returned as computed and
     * a missing page gives MIN_VALUE.
     */
    private int getPageLeftEdge(int pageIndex, int anchorCenter) {
        return findEdgeOffset(pageIndex, anchorCenter, Integer.MIN_VALUE, Integer.MAX_VALUE, true);
    }

    private int getPageRightEdge(int pageIndex, int anchorCenter) {
        return findEdgeOffset(pageIndex, anchorCenter, Integer.MIN_VALUE, Integer.MAX_VALUE, false);
    }

    /**
     * Bounded to the scroll range 0 to the container width, so page 0 at left 0 with a 540 anchor
     * gives -540, raised to 0.
     */
    private int getPageLeftOffset(int pageIndex) {
        return findEdgeOffset(pageIndex, (getWidth() / 2), 0, pageContainer.getWidth(), true);
    }

    private int getPageRightOffset(int pageIndex) {
        return findEdgeOffset(pageIndex, getWidth() / 2, 0, pageContainer.getWidth(), false);
    }

    private int getPageWidth(int pageIndex) {
        View page = getPage(pageIndex);
        return page == null ? 0 : page.getWidth();
    }

    /**
     * Adds widths of pages in [startIndex, endIndex); the loop body is empty and the sum happens
     * in the update clause. Pages 0 to 2 at 1080 px give 2160, start >= end gives 0, and
     * out-of-range pages count as 0.
     */
    private int sumPageWidths(int startIndex, int endIndex) {
        int pageIndex, totalWidth;
        for (pageIndex = startIndex, totalWidth = 0; pageIndex < endIndex; totalWidth = getPageWidth(pageIndex) + totalWidth, pageIndex++) {
        }
        return totalWidth;
    }

    /**
     * The page container uses WRAP_CONTENT width so it can grow wider than the screen and scroll.
     * The indicator row is added after the scroll view, so it draws on top of the pages. Its
     * params are kept in indicatorParams for later edits.
     */
    private void initViews() {
        scrollView = new PageHorizontalScrollView(getContext());
        scrollView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(scrollView);
        pageContainer = new LinearLayout(getContext());
        pageContainer.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        pageContainer.setOrientation(LinearLayout.HORIZONTAL);
        pageContainer.setGravity(Gravity.CENTER_VERTICAL);
        scrollView.addView(pageContainer);
        scrollView.setHorizontalScrollBarEnabled(false);
        scrollView.setOnScrollPositionChangedListener(this);
        indicatorContainer = new LinearLayout(getContext());
        indicatorContainer.setOrientation(LinearLayout.HORIZONTAL);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        layoutParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.margin_25);
        indicatorContainer.setLayoutParams(layoutParams);
        indicatorParams = layoutParams;
        addView(indicatorContainer);
        dotSpacing = getResources().getDimensionPixelSize(R.dimen.margin_9);
        defaultDotDrawable = getResources().getDrawable(R.drawable.banner_dot_dark);
        selectedDotDrawable = getResources().getDrawable(R.drawable.banner_dot_light);
    }

    /**
     * Replaces all pages, treating a null list as empty, then rebuilds the dots for the new count.
     */
    private void setPageViewList(List<View> pageViewList) {
        pageContainer.removeAllViews();
        if (pageViewList != null) {
            for (View pageView : pageViewList) {
                pageContainer.addView(pageView);
            }
        }

        refreshIndicators();
        setCurrentPage(0);
    }

    private void setIndicatorMargins(int left, int top, int right, int bottom) {
        indicatorParams.leftMargin = left;
        indicatorParams.topMargin = top;
        indicatorParams.rightMargin = right;
        indicatorParams.bottomMargin = bottom;
        indicatorContainer.setLayoutParams(indicatorParams);
    }

    private void setPageViewArray(View[] pageViewArray) {
        setPageViewList(Arrays.asList(pageViewArray));
    }


    /**
     * Fills both per-page lists with one drawable each, sized to the current page count, and
     * redraws existing dots. Pages added later fall back to the default drawables.
     */
    private void setPageDrawables(Drawable unselectedDrawable, Drawable selectedDrawable) {
        unselectedDots.clear();
        selectedDots.clear();
        int pageCount = getPageCount();
        for (int pageIndex = 0; pageIndex < pageCount; pageIndex++) {
            unselectedDots.add(unselectedDrawable);
            selectedDots.add(selectedDrawable);
            ImageView dot = (ImageView) indicatorContainer.getChildAt(pageIndex);
            if (dot != null) {
                if (pageIndex == getCurrentPage()) {
                    dot.setImageDrawable(selectedDrawable);
                } else {
                    dot.setImageDrawable(unselectedDrawable);
                }
            }
        }
    }

    /**
     * Chooses between growing and replacing by comparing pageIndex with the page count, so it
     * relies on the lists already holding one entry per page. Example: with 2 pages and index 4,
     * entries 2 and 3 get the defaults and entry 4 gets the given drawables. Negative indices are
     * ignored.
     */
    private void setPageDrawable(Drawable unselectedDrawable, Drawable selectedDrawable, int pageIndex) {
        ImageView dot;
        if (pageIndex >= 0) {
            int pageCount = getPageCount();
            StringBuilder sb = new StringBuilder();
            sb.append("count: ").append(pageCount).append(", index: ").append(pageIndex);
            if (pageIndex + 1 > pageCount) {
                for (int i = pageCount; i < pageIndex + 1; i++) {
                    if (i == pageIndex) {
                        unselectedDots.add(unselectedDrawable);
                        selectedDots.add(selectedDrawable);
                    } else {
                        unselectedDots.add(defaultDotDrawable);
                        selectedDots.add(selectedDotDrawable);
                    }
                }
            } else {

                unselectedDots.remove(pageIndex);
                unselectedDots.add(pageIndex, unselectedDrawable);
                selectedDots.remove(pageIndex);
                selectedDots.add(pageIndex, selectedDrawable);

            }
            dot = (ImageView) indicatorContainer.getChildAt(pageIndex);
            if (dot != null) {
                if (pageIndex == getCurrentPage()) {
                    dot.setImageDrawable(selectedDrawable);
                } else {
                    dot.setImageDrawable(unselectedDrawable);
                }
            }
        }
    }


    /**
     * Same as setPageDrawables but resolves resource ids first; one drawable instance is shared by
     * every dot.
     */
    private void setPageDrawablesFromRes(int unselectedResId, int selectedResId) {
        Drawable unselectedDrawable = getResources().getDrawable(unselectedResId);
        Drawable selectedDrawable = getResources().getDrawable(selectedResId);
        unselectedDots.clear();
        selectedDots.clear();
        int pageCount = getPageCount();

        for (int pageIndex = 0; pageIndex < pageCount; pageIndex++) {
            unselectedDots.add(unselectedDrawable);
            selectedDots.add(selectedDrawable);
            ImageView dot = (ImageView) indicatorContainer.getChildAt(pageIndex);
            if (dot != null) {
                if (pageIndex == getCurrentPage()) {
                    dot.setImageDrawable(selectedDrawable);
                } else {
                    dot.setImageDrawable(unselectedDrawable);
                }
            }
        }
    }

    private void removePage(int pageIndex) {
        if (pageIndex < 0 || pageIndex >= getPageCount()) {
            return;
        }
        pageContainer.removeViewAt(pageIndex);
        refreshIndicators();


    }

    /**
     * Returns without change unless pageIndex is nonnegative and pageIndex + numPages is less than
     * the page count.
     */
    private void removePages(int pageIndex, int numPages) {
        if (pageIndex < 0 || pageIndex + numPages >= getPageCount()) {
            return;
        }
        pageContainer.removeViews(pageIndex, numPages);
        refreshIndicators();
    }


    /**
     * Recreates one dot per page. Every dot but the last gets dotSpacing as end padding; relative
     * padding on API 17+ puts the gap on the correct side in right-to-left layouts. The dot at
     * currentPage gets its selected drawable.
     */
    private void refreshIndicators() {
        int pageCount = getPageCount();
        indicatorContainer.removeAllViews();
        for (int index = 0; index < pageCount; index++) {
            ImageView dot = new ImageView(getContext());
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            if (index < pageCount - 1) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    dot.setPaddingRelative(0, 0, dotSpacing, 0);
                } else {
                    dot.setPadding(0, 0, dotSpacing, 0);
                }
            }
            dot.setLayoutParams(layoutParams);

            if (index == getCurrentPage()) {
                dot.setImageDrawable(getSelectedDot(index));
            } else {
                dot.setImageDrawable(getUnselectedDot(index));
            }
            indicatorContainer.addView(dot, index);
        }
    }

    /**
     * Same as refreshIndicators, but the dot count comes from the caller instead of the page
     * container.
     */
    private void rebuildIndicators(int numChildren) {
        indicatorContainer.removeAllViews();
        for (int index = 0; index < numChildren; index++) {
            ImageView dot = new ImageView(getContext());
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            if (index < numChildren - 1) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    dot.setPaddingRelative(0, 0, dotSpacing, 0);
                } else {
                    dot.setPadding(0, 0, dotSpacing, 0);
                }
            }
            dot.setLayoutParams(layoutParams);

            if (index == getCurrentPage()) {
                dot.setImageDrawable(getSelectedDot(index));
            } else {
                dot.setImageDrawable(getUnselectedDot(index));
            }
            indicatorContainer.addView(dot, index);
        }
    }

    /**
     * Changes only the fallback drawables; dots already shown keep their images until they are
     * redrawn.
     */
    private void setDotDrawables(Drawable unselectedDrawable, Drawable selectedDrawable) {
        selectedDotDrawable = selectedDrawable;
        defaultDotDrawable = unselectedDrawable;
    }

    private View getPage(int pageIndex) {
        if (pageIndex >= 0 && pageIndex < getPageCount()) {
            return pageContainer.getChildAt(pageIndex);
        }

        return null;
    }

    /**
     * getChildAt returns null for an index outside the row, so either index may be out of range
     * and that side is skipped.
     */
    private void updateDotPair(int oldPageIndex, int newPageIndex) {
        ImageView oldDot = (ImageView) indicatorContainer.getChildAt(oldPageIndex);
        if (oldDot != null) {
            Drawable unselectedDrawable = getUnselectedDot(oldPageIndex);
            oldDot.setImageDrawable(unselectedDrawable);
        }

        ImageView newDot = (ImageView) indicatorContainer.getChildAt(newPageIndex);
        if (newDot != null) {
            Drawable selectedDrawable = getSelectedDot(newPageIndex);
            newDot.setImageDrawable(selectedDrawable);
        }
    }

    /**
     * Interval is in pixels; the dots are rebuilt so every gap uses it.
     */
    public void setIndicatorInterval(int intervalPx) {
        dotSpacing = intervalPx;
        refreshIndicators();
    }

    /**
     * Replaces the stored params, so later gravity and margin calls edit this object.
     */
    public void setIndicatorLayoutParams(FrameLayout.LayoutParams lp) {
        indicatorParams = lp;
        indicatorContainer.setLayoutParams(indicatorParams);
    }

    public void setItemGravity(int gravity) {
        pageContainer.setGravity(gravity);
    }

    private void setCurrentPage(int pageIndex) {
    }

    public void setIndicatorGravity(int gravity) {
        indicatorParams.gravity = gravity;
        indicatorContainer.setLayoutParams(indicatorParams);
    }


    /**
     * A page counts as current while the view's center lies on it, meaning the position is in
     * [left - w/2, right - w/2). With 1080 px pages and view width, page 0 covers -540 to 540 and
     * page 1 covers 540 to 1620. It tests oldScrollPos and returns early if that still lies on the
     * current page.
     */
    @Override
    public final void onScrollPositionChanged(int oldScrollPos, int newScrollPos) {
        if (oldScrollPos != newScrollPos) {
            int pageCount = getPageCount();
            int selfWidth = getWidth();
            int curLeftEdge = getPageLeftEdge(currentPage, selfWidth / 2);
            int curRightEdge = getPageRightEdge(currentPage, selfWidth / 2);
            if (oldScrollPos >= curLeftEdge && oldScrollPos < curRightEdge) {
                return;
            }

            // When the position decreased, pages after currentPage are searched; otherwise pages
            // before it. At the first page whose range contains oldScrollPos, the dots are swapped
            // and currentPage moves there.
            if (oldScrollPos > newScrollPos) {
                for (int index = currentPage + 1; index < pageCount; index++) {
                    int leftEdge = getPageLeftEdge(index, selfWidth / 2);
                    int rightEdge = getPageRightEdge(index, selfWidth / 2);
                    if (oldScrollPos >= leftEdge && oldScrollPos < rightEdge) {
                        updateDotPair(currentPage, index);
                        currentPage = index;
                        break;
                    }
                }
            } else {
                for (int index = currentPage - 1; index >= 0; index--) {
                    int leftEdge = getPageLeftEdge(index, selfWidth / 2);
                    int rightEdge = getPageRightEdge(index, selfWidth / 2);
                    if (oldScrollPos >= leftEdge && oldScrollPos < rightEdge) {
                        updateDotPair(currentPage, index);
                        currentPage = index;
                        break;
                    }
                }
            }


        }
    }


    public int getCurrentPage() {
        return currentPage;
    }

    public View getCurrentPageView() {
        return getPage(getCurrentPage());
    }

    /**
     * The page count is always the container's live child count, so the dot row matches it only
     * after a rebuild.
     */
    public int getPageCount() {
        return pageContainer.getChildCount();
    }

    public void setPageViews(List<View> pageViewList) { setPageViewList(pageViewList); }
    public void setPageViews(View[] pageViewArray) { setPageViewArray(pageViewArray); }



}
