/*
 * Binds one GridMediaBlockView to one DisplayItem. A click on any view the listener is attached to
 * calls blockView.launchItem with that item, and the clicked view itself is ignored.
 */
package com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.layout;

import android.view.View;

import com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.model.DisplayItem;

final class GridMediaBlockItemClickListener implements View.OnClickListener {
    /**
     * Each call returns a new listener, so every item gets its own instance holding its own item
     * reference.
     */
    public static View.OnClickListener create(GridMediaBlockView blockView, DisplayItem item) {
        return createCopy(blockView, item);
    }

    private final GridMediaBlockView blockView;
    private final DisplayItem item;

    private GridMediaBlockItemClickListener(GridMediaBlockView blockView, DisplayItem item) {
        this.blockView = blockView;
        this.item = item;
    }

    @Override
    final public void onClick(View v) {
        blockView.launchItem(item);
    }
    private static View.OnClickListener createCopy(GridMediaBlockView blockView, DisplayItem item) {
        return new GridMediaBlockItemClickListener(blockView, item);
    }
}
