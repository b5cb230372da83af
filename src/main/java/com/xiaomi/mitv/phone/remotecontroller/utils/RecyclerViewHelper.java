/*
 * Climbs from a view to its nearest RecyclerView ancestor, then asks that RecyclerView for the
 * item view or ViewHolder that contains the starting view, returning null at any step that finds
 * nothing.
 */
package com.xiaomi.mitv.phone.remotecontroller.utils;

import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewParent;

public final class RecyclerViewHelper {
    @Nullable
    private static RecyclerView findParentRecyclerView(@Nullable View view) {
        // Each pass checks the current view's parent. A RecyclerView ends the search, and a parent
        // that is not a View (the window root, or null when detached) gives null.
        while (view != null) {
            final ViewParent parent = view.getParent();
            if (parent instanceof RecyclerView) {
                return (RecyclerView) parent;
            } else if (!(parent instanceof View)) {
                return null;
            } else {
                view = (View) parent;
            }
        }
        return null;
    }

    @Nullable
    private static View findItemView(@Nullable final View v) {
        // A null view or one with no RecyclerView ancestor returns null before
        // findContainingItemView is called.
        final RecyclerView parent = findParentRecyclerView(v);
        return parent == null ? null : parent.findContainingItemView(v);
    }

    @Nullable
    private static RecyclerView.ViewHolder findItemViewHolder(@Nullable final View v) {
        final RecyclerView parent = findParentRecyclerView(v);
        // Same lookup as findItemView, but returns the holder bound to the containing item.
        return parent == null ? null : parent.findContainingViewHolder(v);
    }

    /**
     * Private constructor, so the class is never instantiated and only its static helpers are
     * used.
     */
    private RecyclerViewHelper() {
    }
}
