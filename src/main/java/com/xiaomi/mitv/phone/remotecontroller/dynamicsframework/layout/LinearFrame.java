/*
 * A FrameLayout that places each child with explicit start and top margins, moving a running
 * offset in cursor[0] as views are added. Side-by-side adds move that offset by width plus gap,
 * stacked adds move it by height plus gap, so a mixed sequence offsets each kind by the other's
 * advance. Added views become focusable and are kept in weak references in insertion order.
 * Clipping is switched off so children can draw beyond the frame's bounds and padding.
 */
package com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class LinearFrame extends FrameLayout {

    /**
     * While this stays -1, initView sets the shared itemGap to 18 on each construction.
     */
    private static int gapOverride = -1;
    static int itemGap = 6;
    Context context;
    int[] cursor = new int[2];
    List<WeakReference<View>> children = new ArrayList<WeakReference<View>>();

    public LinearFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public LinearFrame(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    /**
     * Returns null for an index past the end or a view already collected.
     */
    private View getChild(int i) {
        if (i >= children.size()) {
            return null;
        }
        return children.get(i).get();
    }

    /**
     * Delegates to addAtOffset with offset and gap 0, placing views side by side at cursor[0],
     * each moving it by its width.
     */
    private View addStacked(View v, int width, int height) {
        return addAtOffset(v, width, height, 0, 0);
    }

    private View addStackedGap(View v, int width, int height, int gap) {
        v.setFocusable(true);
        children.add(new WeakReference(v));
        FrameLayout.LayoutParams lps = new FrameLayout.LayoutParams(width, height);
        lps.setMarginStart(getPaddingStart());
        // Example: with cursor 0, height 100 and gap 18 the first view's top is paddingTop + 18
        // and the cursor becomes 118, so the next starts at paddingTop + 136.
        lps.topMargin = getPaddingTop() + gap + cursor[0];
        lps.setMarginEnd(getPaddingEnd());
        addView(v, lps);
        cursor[0] += height + gap;
        return v;
    }

    private void initView() {
        if (gapOverride == -1) {
            itemGap = 18;
        }
        setClipChildren(false);
        setClipToPadding(false);
    }

    private View addHorizontalAt(View v, int width, int height, int offset, int gap) {
        v.setFocusable(true);
        children.add(new WeakReference(v));
        FrameLayout.LayoutParams lps = new FrameLayout.LayoutParams(width, height);
        // Example: offset 5, width 200, gap 10 puts the first view at start 5 and the cursor at
        // 210, so the next begins at 215.
        lps.setMarginStart(offset + cursor[0]);
        lps.topMargin = getPaddingTop() + 0;
        addView(v, lps);
        cursor[0] += width + gap;
        return v;
    }

    /**
     * Removes all views and resets both cursor values and the weak list, so later adds start from
     * the padding again.
     */
    private void clearAll() {
        removeAllViews();
        cursor[0] = 0;
        cursor[1] = 0;
        children.clear();
    }

    private View addEndAligned(View v, int width, int height, int gap, int offset) {
        v.setFocusable(true);
        children.add(new WeakReference(v));
        FrameLayout.LayoutParams lps = new FrameLayout.LayoutParams(width, height);
        // The start margin is offset plus paddingStart, and the top follows the same vertical
        // stacking as addStackedGap.
        lps.setMarginStart(offset + getPaddingStart());
        lps.topMargin = getPaddingTop() + gap + cursor[0];
        lps.setMarginEnd(0 + getPaddingEnd());
        addView(v, lps);
        cursor[0] += height + gap;
        return v;
    }

    private void resetCursor() {
        cursor[0] = 0;
        cursor[1] = 0;
    }

    private View addEndWithMargin(View v, int width, int height, int leftMargin, int gap) {
        v.setFocusable(true);
        children.add(new WeakReference(v));
        FrameLayout.LayoutParams lps = new FrameLayout.LayoutParams(width, height);
        lps.setMarginStart(leftMargin + getPaddingStart());
        lps.topMargin = getPaddingTop() + gap + cursor[0];
        lps.setMarginEnd(0 + getPaddingEnd());
        addView(v, lps);
        cursor[0] += height + gap;
        return v;
    }

    /**
     * The only public add method; it lays views left to right at the top padding, each start being
     * offset plus the running cursor.
     */
    public final View addAtOffset(View v, int width, int height, int offset, int gap) {
        v.setFocusable(true);
        children.add(new WeakReference(v));
        FrameLayout.LayoutParams lps = new FrameLayout.LayoutParams(width, height);
        lps.setMarginStart(offset + cursor[0]);
        lps.topMargin = getPaddingTop() + 0;
        addView(v, lps);
        cursor[0] += width + gap;
        return v;
    }
}
