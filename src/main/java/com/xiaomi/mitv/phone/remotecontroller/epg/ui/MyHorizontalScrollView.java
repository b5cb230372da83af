package com.xiaomi.mitv.phone.remotecontroller.epg.ui;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

public class MyHorizontalScrollView extends HorizontalScrollView {
    /**
     * Extra margin kept beside the fading edge when scrolling a child into view. It defaults to 0
     * until setEdgeWidth is called.
     */
    private int edgeWidth;

    public MyHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private Rect childRect;

    /**
     * childRect is reused across calls. The view must be a descendant, otherwise
     * offsetDescendantRectToMyCoords throws IllegalArgumentException.
     */
    public final void scrollToView(View view, boolean smoothScroll) {
        if (childRect == null) {
            childRect = new Rect();
        }

        view.getDrawingRect(childRect);
        offsetDescendantRectToMyCoords(view, childRect);

        int computeScrollDeltaToGetChildRectOnScreen = computeScrollDeltaToGetChildRectOnScreen(childRect);

        if (computeScrollDeltaToGetChildRectOnScreen != 0) {
            if (smoothScroll) {
                smoothScrollBy(computeScrollDeltaToGetChildRectOnScreen, 0);
            } else {
                scrollBy(computeScrollDeltaToGetChildRectOnScreen, 0);
            }
        }
    }

    /**
     * A positive result scrolls right. Example: width 1000, scrollX 0, fading edge 20, edgeWidth
     * 30, rect 900 to 1100 in a 3000 px child. Then screenLeft is 50, screenRight is 950, and
     * delta is 1100 - 950 = 150, capped by the content left beyond screenRight.
     */
    protected int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {
        int delta = 0;

        if (getChildCount() == 0) {
            return delta;
        }

        int width = getWidth();

        int screenLeft = this.getScrollX();
        int screenRight = screenLeft + width;

        int fadingEdge = getHorizontalFadingEdgeLength();

        // leave room for left fading edge as long as rect isn't at very left
        if (rect.left > 0) {
            // The margin is skipped at the content edges, so the first and last items can sit
            // flush.
            screenLeft += fadingEdge + edgeWidth;
        }

        // leave room for right fading edge as long as rect isn't at very right
        if (rect.right < getChildAt(0).getWidth()) {
            screenRight -= fadingEdge + edgeWidth;
        }

        if (rect.right > screenRight && rect.left > screenLeft) {
            // need to move right to get it in view: move right just enough so
            // that the entire rectangle is in view (or at least the first
            // screen size chunk).

            if (rect.width() > width) {
                // just enough to get screen size chunk on
                delta += (rect.left - screenLeft) + 0;
            } else {
                // get entire rect at right of screen
                delta += (rect.right - screenRight) + 0;
            }

            // make sure we aren't scrolling beyond the end of our content
            int right = getChildAt(0).getRight();
            int distanceToRight = right - screenRight;
            delta = Math.min(delta, distanceToRight);

        } else if (rect.left < screenLeft && rect.right < screenRight) {
            // need to move left to get it in view: move left just enough so
            // that
            // entire rectangle is in view (or at least the first screen
            // size chunk of it).

            if (rect.width() > width) {
                // screen size chunk
                delta -= (screenRight - rect.right) + 0;
            } else {
                // entire rect at left
                delta -= (screenLeft - rect.left) + 0;
            }

            // make sure we aren't scrolling any further than the left our
            // content
            delta = Math.max(delta, -getScrollX());
        }
        return delta;
    }

    public void setEdgeWidth(int edgeWidth) {
        this.edgeWidth = edgeWidth;
    }

}
