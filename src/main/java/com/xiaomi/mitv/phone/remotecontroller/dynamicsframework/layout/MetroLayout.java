/*
 * Lays out remote-controller home-screen cards inside one FrameLayout by placing every child with
 * explicit leftMargin/topMargin. A two-row "metro" strip grows to the right, and a vertical feed
 * grows downward for banner, list and tag-sized items; both use the shared columnX cursors, which
 * clear() resets before a rebuild. Item sizes come from dimension resources that are read once
 * into static fields and shared by every instance. Each added item becomes focusable and reports
 * to this layout's focus listener, which enlarges the focused child to 110% and remembers it so
 * focus entering the layout returns to it.
 */
package com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.layout;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.evlerio.flvuk.remotecontroller.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MetroLayout extends FrameLayout implements View.OnFocusChangeListener {
    public static final int ITEM_TYPE_H = 1;
    public static final int ITEM_TYPE_NORMAL = 2;
    public static final int ITEM_TYPE_V = 0;
    public static final int ITEM_TYPE_EXTRA = 3;
    /**
     * Left margin that centres a media banner on screen; with a 1080 px screen and a 1000 px
     * banner it is (1080 - 1000) / 2 = 40.
     */
    static int bannerLeftOffset = 0;
    /**
     * Gap that leaves three equal spaces around two feature views across the screen width; with a
     * 1080 px screen and 300 px views it is (1080 - 600) / 3 = 160.
     */
    static int featureSpacing = 0;
    /**
     * Focus animation currently running; it is ended before any new focus change so two animations
     * never drive the same scale.
     */
    AnimatorSet animatorSet;
    Context context;
    /**
     * First item ever added since the last clear(); it is set only while still null.
     */
    View firstView;
    boolean layoutEnabled = true;
    /**
     * Set by the metro add methods for every position-0 item, so it ends up holding the last
     * top-row item added.
     */
    View leadView;
    int orientation = Configuration.ORIENTATION_LANDSCAPE;
    float scale = 1.0f;
    /**
     * Layout cursors. In the metro strip, index 0 is the next x of the top row and index 1 is the
     * next x of the bottom row. In addGridItem, index 0 is reused as the accumulated content
     * height of the vertical feed.
     */
    int[] columnX = new int[2];
    /**
     * 原始尺寸
     */
    public static int itemDivideSize = 6;
    /**
     * The -1 values below mean "not loaded yet"; itemVWidth == -1 is the only check that guards
     * loading all the static sizes.
     */
    public static int verticalDivideSize = 10;
    private static int itemVWidth = -1;
    private static int itemVHeight = -1;
    private static int itemHWidth = -1;
    private static int itemHHeight = -1;
    private static int itemNormalSize = -1;
    private static int mirrorRefHeight = -1;
    /**
     * Weak references keep this list from holding on to views; an entry is added even when no view
     * gets placed.
     */
    List<WeakReference<View>> childRefs = new ArrayList<WeakReference<View>>();
    private View focusedView;
    /**
     * When true, banner items are placed flush against the left padding instead of being centred
     * by bannerLeftOffset.
     */
    boolean noOffset = false;

    public MetroLayout(Context context) {
        this(context, null);
    }

    public MetroLayout(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    /**
     * The other two constructors delegate here. Static sizes are loaded on the first construction
     * only, and later instances reuse them even if resources differ. Clipping is turned off so a
     * focused child scaled to 1.1 can draw past its own bounds and past the padding.
     */
    public MetroLayout(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        this.context = context;
        if (itemVWidth == -1) {
            verticalDivideSize = getResources().getDimensionPixelSize(R.dimen.ITEM_VERTICAL_DIVIDE_SIZE);
            itemDivideSize = getResources().getDimensionPixelSize(R.dimen.ITEM_DIVIDE_SIZE);
            itemVWidth = getResources().getDimensionPixelSize(R.dimen.ITEM_V_WIDTH);
            itemVHeight = getResources().getDimensionPixelSize(R.dimen.ITEM_V_HEIGHT);
            itemHWidth = getResources().getDimensionPixelSize(R.dimen.ITEM_H_WIDTH);
            itemHHeight = getResources().getDimensionPixelSize(R.dimen.ITEM_H_HEIGHT);
            itemNormalSize = getResources().getDimensionPixelSize(R.dimen.ITEM_NORMAL_SIZE);
            mirrorRefHeight = getResources().getDimensionPixelSize(R.dimen.mirror_ref_height);
            // Screen-width-based offsets are captured once, so they keep the width that was
            // current when the first instance was built.
            bannerLeftOffset = (getResources().getDisplayMetrics().widthPixels - getResources().getDimensionPixelSize(R.dimen.media_banner_width)) / 2;
            featureSpacing = (getResources().getDisplayMetrics().widthPixels - 2 * getResources().getDimensionPixelSize(R.dimen.feature_media_view_width)) / 3;
        }
        scale = 1f;
        setClipChildren(false);
        setClipToPadding(false);
        orientation = getResources().getConfiguration().orientation;

    }

    /**
     * Returns null both for an index past the end and for a view that has already been
     * garbage-collected.
     */
    private View getChildRef(int index) {
        if (index >= childRefs.size()) {
            return null;
        }
        return childRefs.get(index).get();
    }

    /**
     * Places one item in the two-row strip using itemDivideSize as the gap. Position 0 means the
     * top row and position 1 the bottom row, each advancing its own cursor. A V item spans both
     * rows, so afterwards both cursors line up at its right edge. Sizes are multiplied by scale,
     * and compound assignment truncates each cursor back to an int.
     */
    private View addMetroItem(View view, int type, int position) {
        int divideSize = MetroLayout.itemDivideSize;
        if (firstView == null) {
            firstView = view;
        }
        if (position == 0) {
            leadView = view;
        }
        view.setFocusable(true);
        view.setOnFocusChangeListener(this);
        childRefs.add(new WeakReference<View>(view));

        FrameLayout.LayoutParams params;
        // Only types H, V and NORMAL place a view; ITEM_TYPE_EXTRA, any other type, or an H/NORMAL
        // position other than 0 or 1 still registers the focus listener and the weak reference but
        // adds nothing.
        switch (type) {
            case ITEM_TYPE_H:
                params = new FrameLayout.LayoutParams((int) (itemHWidth * scale), (int) (itemHHeight * scale));
                switch (position) {
                    case 0:
                        params.leftMargin = columnX[0];
                        params.topMargin = getPaddingTop();
                        params.rightMargin = getPaddingRight();

                        view.setFocusable(true);
                        view.setOnFocusChangeListener(this);
                        view.setTag(R.integer.tag_view_postion, 0);
                        addView(view, params);
                        // With itemHWidth 300, a gap of 6 and scale 1, a cursor starting at 0
                        // moves to 306.
                        columnX[0] += divideSize + itemHWidth * scale;
                        break;
                    case 1:
                        view.setFocusable(true);
                        view.setOnFocusChangeListener(this);
                        view.setTag(R.integer.tag_view_postion, 1);
                        params.leftMargin = columnX[1];
                        params.topMargin = getPaddingTop();
                        params.rightMargin = getPaddingRight();

                        // The bottom row sits one NORMAL item height plus one gap below the top
                        // padding, so H items in row 1 line up under NORMAL items in row 0.
                        params.topMargin += divideSize + itemNormalSize * scale;

                        addView(view, params);
                        columnX[1] += divideSize + itemHWidth * scale;
                        break;
                }
                break;
            case ITEM_TYPE_V:
                params = new FrameLayout.LayoutParams((int) (itemVWidth * scale), (int) (itemVHeight * scale));
                view.setFocusable(true);
                view.setOnFocusChangeListener(this);
                view.setTag(R.integer.tag_view_postion, 0);
                params.leftMargin = columnX[0];
                params.topMargin = getPaddingTop();
                params.rightMargin = getPaddingRight();

                addView(view, params);
                columnX[0] += divideSize + itemVWidth * scale;
                // Bringing the bottom cursor up to the top one keeps the next bottom-row item from
                // overlapping the tall item.
                columnX[1] = columnX[0];
                break;
            case ITEM_TYPE_NORMAL:
                params = new FrameLayout.LayoutParams((int) (itemNormalSize * scale), (int) (itemNormalSize * scale));
                switch (position) {
                    case 0:
                        params.leftMargin = columnX[0];

                        view.setFocusable(true);
                        view.setOnFocusChangeListener(this);
                        view.setTag(R.integer.tag_view_postion, 0);

                        params.topMargin = getPaddingTop();
                        params.rightMargin = getPaddingRight();

                        addView(view, params);
                        columnX[0] += divideSize + itemNormalSize * scale;
                        break;
                    case 1:
                        view.setFocusable(true);
                        view.setTag(R.integer.tag_view_postion, 1);

                        view.setOnFocusChangeListener(this);
                        params.leftMargin = columnX[1];
                        params.topMargin = getPaddingTop();
                        params.rightMargin = getPaddingRight();

                        params.topMargin += divideSize + itemNormalSize * scale;

                        addView(view, params);
                        columnX[1] += divideSize + itemNormalSize * scale;
                        break;
                }
                break;
        }
        return view;
    }

    /**
     * Grid placement with the shared itemDivideSize as the horizontal gap.
     */
    private View addItemWithDefaultSpacing(View view, int type, int columnPosition, int rowPosition) {
        return addGridItem(view, type, columnPosition, rowPosition, itemDivideSize);
    }

    /**
     * Sets the flag for good; nothing shown ever clears it.
     */
    private void disableOffset() {
        noOffset = true;
    }

    /**
     * Same placement rules as addMetroItem, except that the caller supplies the gap between items
     * and the bottom-row offset.
     */
    private View addMetroItemWithSpacing(View view, int type, int position, int spacing) {
        FrameLayout.LayoutParams params;
        if (firstView == null) {
            firstView = view;
        }
        if (position == 0) {
            leadView = view;
        }
        view.setFocusable(true);
        view.setOnFocusChangeListener(this);
        childRefs.add(new WeakReference<View>(view));
        switch (type) {
            case ITEM_TYPE_H:
                params = new FrameLayout.LayoutParams((int) (itemHWidth * scale), (int) (itemHHeight * scale));
                switch (position) {
                    case 0:
                        params.leftMargin = columnX[0];
                        params.topMargin = getPaddingTop();
                        params.rightMargin = getPaddingRight();

                        view.setFocusable(true);
                        view.setOnFocusChangeListener(this);
                        view.setTag(R.integer.tag_view_postion, 0);
                        addView(view, params);
                        columnX[0] += spacing + itemHWidth * scale;
                        break;
                    case 1:
                        view.setFocusable(true);
                        view.setOnFocusChangeListener(this);
                        view.setTag(R.integer.tag_view_postion, 1);
                        params.leftMargin = columnX[1];
                        params.topMargin = getPaddingTop();
                        params.rightMargin = getPaddingRight();

                        params.topMargin += spacing + itemNormalSize * scale;

                        addView(view, params);
                        columnX[1] = (int) (columnX[1] + (itemHWidth * scale + spacing));
                        break;
                }
                break;
            case ITEM_TYPE_V:
                params = new FrameLayout.LayoutParams((int) (itemVWidth * scale), (int) (itemVHeight * scale));
                view.setFocusable(true);
                view.setOnFocusChangeListener(this);
                view.setTag(R.integer.tag_view_postion, 0);
                params.leftMargin = columnX[0];
                params.topMargin = getPaddingTop();
                params.rightMargin = getPaddingRight();

                addView(view, params);
                columnX[0] += spacing + itemVWidth * scale;
                columnX[1] = columnX[0];
                break;
            case ITEM_TYPE_NORMAL:
                params = new FrameLayout.LayoutParams((int) (itemNormalSize * scale), (int) (itemNormalSize * scale));
                switch (position) {
                    case 0:
                        params.leftMargin = columnX[0];

                        view.setFocusable(true);
                        view.setOnFocusChangeListener(this);
                        view.setTag(R.integer.tag_view_postion, 0);

                        params.topMargin = getPaddingTop();
                        params.rightMargin = getPaddingRight();

                        addView(view, params);
                        columnX[0] += spacing + itemNormalSize * scale;
                        break;
                    case 1:
                        view.setFocusable(true);
                        view.setTag(R.integer.tag_view_postion, 1);

                        view.setOnFocusChangeListener(this);
                        params.leftMargin = columnX[1];
                        params.topMargin = getPaddingTop();
                        params.rightMargin = getPaddingRight();

                        params.topMargin += spacing + itemNormalSize * scale;

                        addView(view, params);
                        columnX[1] = (int) (columnX[1] + (itemNormalSize * scale + spacing));
                        break;
                }
                break;
        }
        return view;
    }

    /**
     * Repeats the constructor's set-up: the static sizes load only if not loaded yet, and scale,
     * clipping and orientation are reset every time.
     */
    private void initDimens() {
        if (itemVWidth == -1) {
            verticalDivideSize = getResources().getDimensionPixelSize(R.dimen.ITEM_VERTICAL_DIVIDE_SIZE);
            itemDivideSize = getResources().getDimensionPixelSize(R.dimen.ITEM_DIVIDE_SIZE);
            itemVWidth = getResources().getDimensionPixelSize(R.dimen.ITEM_V_WIDTH);
            itemVHeight = getResources().getDimensionPixelSize(R.dimen.ITEM_V_HEIGHT);
            itemHWidth = getResources().getDimensionPixelSize(R.dimen.ITEM_H_WIDTH);
            itemHHeight = getResources().getDimensionPixelSize(R.dimen.ITEM_H_HEIGHT);
            itemNormalSize = getResources().getDimensionPixelSize(R.dimen.ITEM_NORMAL_SIZE);
            mirrorRefHeight = getResources().getDimensionPixelSize(R.dimen.mirror_ref_height);
            bannerLeftOffset = (getResources().getDisplayMetrics().widthPixels - getResources().getDimensionPixelSize(R.dimen.media_banner_width)) / 2;
            featureSpacing = (getResources().getDisplayMetrics().widthPixels - 2 * getResources().getDimensionPixelSize(R.dimen.feature_media_view_width)) / 3;
        }
        scale = 1f;
        setClipChildren(false);
        setClipToPadding(false);
        orientation = getResources().getConfiguration().orientation;
    }

    /**
     * Adds a 1 px line, not focusable, at the current feed depth. It is not added to columnX[0],
     * so it takes up no height in the feed.
     */
    private void addDivider(View view, int width, int position) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, 1);
        params.leftMargin = getPaddingLeft();
        // With verticalDivideSize 10 and position 1, the line sits 10 + 1 px below the current
        // feed depth; position 2 puts it 30 + 1 px below.
        params.topMargin = getPaddingTop() + columnX[0] + MetroLayout.verticalDivideSize * (position * 2 - 1) + 1;
        view.setFocusable(false);
        addView(view, params);
    }

    /**
     * Reset this before rebuilding the content; without it, the cursors would place new items
     * after the old ones, and firstView would keep pointing at a removed view.
     */
    private void clear() {
        removeAllViews();
        columnX[1] = columnX[0] = 0;
        childRefs.clear();
        leadView = firstView = null;
    }

    /**
     * Adds a transparent strip verticalDivideSize tall that spans the full width. Its margins are
     * left unset, so it is placed at the layout's top-left.
     */
    private void addSpacer() {
        View view = new View(getContext());
        view.setBackgroundColor(0);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, verticalDivideSize);
        addView(view, params);
    }

    /**
     * Vertical feed placement; the itemDivideSize parameter hides the static field of the same
     * name. The type ids choose between three rules: banners centred and stacked under each other,
     * fixed-size list cells, and cells sized from view tags. Any other id registers the view but
     * does not add it.
     */
    public final View addGridItem(View view, int type, int columnPosition, int rowPosition, int itemDivideSize) {
        if (firstView == null) {
            firstView = view;
        }
        view.setFocusable(true);
        view.setOnFocusChangeListener(this);
        childRefs.add(new WeakReference<View>(view));
        FrameLayout.LayoutParams params;
        // In this method columnX[0] is the running feed height, and each row's topMargin is
        // computed from it.
        switch (type) {
            // banner-like items, centered horizontally
            case 101:
            case 201:
            case 257:
            case 411:
            case 412:
            case 413:
            case 414:
            case 503:
            case 100203:

                int bannerW = 0;
                if (noOffset) {
                    bannerW = 0;
                } else {
                    bannerW = bannerLeftOffset;
                }

                int bannerH = getResources().getDimensionPixelSize(R.dimen.media_banner_height);

                int actualWidth = getResources().getDimensionPixelSize(R.dimen.media_banner_width);


                params = new FrameLayout.LayoutParams(actualWidth, bannerH);

                // A view that reports its own size overrides the banner resources, and its left
                // offset is re-centred from the screen width; for example, a 900 px view on a 1080
                // px screen gets 90.
                if (view instanceof DimensProvider) {
                    actualWidth = ((DimensProvider) view).getDimens().width;
                    bannerH = ((DimensProvider) view).getDimens().height;
                    bannerW = (getResources().getDisplayMetrics().widthPixels - actualWidth) / 2;
                    params = new FrameLayout.LayoutParams(((DimensProvider) view).getDimens().width, bannerH);
                }


                // Equal left and right margins keep a centred banner symmetric; noOffset wins over
                // both the resource-based offset and the DimensProvider offset.
                params.leftMargin = (noOffset ? 0 : bannerW) + getPaddingLeft();

                // With columnX[0] = 400, verticalDivideSize 10 and rowPosition 2, the banner top
                // is padding + 400 + 30. The gap grows with rowPosition, not only with the items
                // already stacked.
                params.topMargin = getPaddingTop() + columnX[0] + MetroLayout.verticalDivideSize * (rowPosition + 1);
                params.rightMargin = getPaddingRight() + (noOffset ? 0 : bannerW);
                view.setFocusable(true);
                addView(view, params);
                //默认从上到下进行延伸
                columnX[0] += bannerH;
                break;
            // list items laid out in a grid
            case 513:

                int singleItemH = getResources().getDimensionPixelSize(R.dimen.list_single_item_height);
                int singleItemW = getResources().getDimensionPixelSize(R.dimen.list_middle_item_width);

                params = new FrameLayout.LayoutParams(singleItemW, singleItemH);
                // With singleItemW 100 and a gap of 6, column 1 starts at padding + 1 * 106 + 6 =
                // padding + 112; every column has a leading gap.
                params.leftMargin = getPaddingLeft() + columnPosition * (itemDivideSize + singleItemW) + itemDivideSize;

                // Rows after the first get two vertical gaps each plus one extra pixel per row
                // beyond the first. With h 50 and gap 10, row 2 is at 100 + 40 + 1 = 141; row 0 is
                // at 0.
                params.topMargin = getPaddingTop() + rowPosition * singleItemH + (rowPosition > 0 ? rowPosition * 2 : rowPosition) * verticalDivideSize + (rowPosition > 0 ? rowPosition - 1 : 0);
                view.setFocusable(true);
                addView(view, params);

                // The feed height is overwritten, not added to, so it reflects the row just
                // placed: row 2 of 50 px cells gives 150.
                columnX[0] = (rowPosition + 1) * singleItemH;
                break;
            // items whose size is stored in their tags
            case 611:
                // Both tags must be present Integers; a missing tag makes the unboxing throw
                // NullPointerException.
                int itemH = (Integer) view.getTag(R.id.item_height);
                int itemW = (Integer) view.getTag(R.id.item_width);
                params = new FrameLayout.LayoutParams(itemW, itemH);
                params.leftMargin = getPaddingLeft() + columnPosition * (itemDivideSize + itemW) + itemDivideSize;

                // Unlike list cells, every row here, including row 0, is preceded by one vertical
                // gap: row 2 of 80 px items with a gap of 10 sits at 160 + 30.
                params.topMargin = getPaddingTop() + rowPosition * itemH + (rowPosition + 1) * verticalDivideSize;
                view.setFocusable(true);
                addView(view, params);

                columnX[0] = (rowPosition + 1) * itemH;
                break;
        }
        return view;
    }

    /**
     * Every item added by this layout reports here. Gaining focus remembers the view, raises it
     * above its siblings and animates it to 1.1x over 200 ms. Losing focus snaps it back to 1.0
     * with no animation.
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Ending an animation jumps it to its final values, so a previously focused item finishes
        // at 1.1 before its own focus-loss handler resets it.
        if (animatorSet != null) {
            animatorSet.end();
        }

        if (hasFocus) {
            focusedView = view;
            // bringChildToFront moves the view to the end of the child list, which also changes
            // the order that onRequestFocusInDescendants searches.
            bringChildToFront(view);
            invalidate();

            ObjectAnimator animator1 = ObjectAnimator.ofFloat(view, "ScaleX", 1.0f, 1.1f)
                    .setDuration(200);
            ObjectAnimator animator2 = ObjectAnimator.ofFloat(view, "ScaleY", 1.0f, 1.1f)
                    .setDuration(200);
            animatorSet = new AnimatorSet();
            animatorSet.playTogether(animator1, animator2);
            animatorSet.start();
        } else {
            view.setScaleX(1.0f);
            view.setScaleY(1.0f);
        }
    }


    /**
     * Focus entering the layout goes first to the last focused item. If that item is gone or
     * refuses focus, the children are tried one by one in child order.
     */
    @Override
    protected boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {

        if (focusedView != null && focusedView.requestFocus(direction, previouslyFocusedRect)) {
            return true;
        }
        int position = 0;
        int endPos;
        int add;
        // FOCUS_UP, FOCUS_LEFT and FOCUS_BACKWARD lack the FOCUS_FORWARD bit, so they search from
        // the last child. FOCUS_DOWN, FOCUS_RIGHT and FOCUS_FORWARD include it and search from the
        // first child.
        if ((direction & FOCUS_FORWARD) == 0) {
            position = getChildCount() - 1;
            endPos = -1;
            add = -1;
        } else {
            endPos = getChildCount();
            add = 1;
        }

        // Stops at the first child that accepts focus; the method returns false only if every
        // child refuses.
        for (int i = position; i != endPos; i += add) {
            View child = getChildAt(i);
            if (child.requestFocus(direction, previouslyFocusedRect)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void requestChildFocus(View child, View focused) {
        super.requestChildFocus(child, focused);
    }

    /**
     * Holds two mutable ints; the constructor is private, so only MetroLayout can create one.
     */
    public final class Pair {
        public int first;
        public int second;

        private Pair(int first, int second) {
            this.first = first;
            this.second = second;
        }
    }
}
