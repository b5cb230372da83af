/*
 * Adapts a GridMediaBlockViewForSquare.MediaItemView to a click listener. Every click calls the
 * holder's launchAndToast, regardless of which view was clicked. The holder stays referenced for
 * the listener's lifetime.
 */
package com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.layout;

import android.view.View;

final class SquareMediaBlockHolderClickListener implements View.OnClickListener {
    /**
     * Each call returns a new listener built through createCopy.
     */
    public static View.OnClickListener create(GridMediaBlockViewForSquare.MediaItemView holder) {
        return createCopy(holder);
    }

    private final GridMediaBlockViewForSquare.MediaItemView holder;

    private SquareMediaBlockHolderClickListener(GridMediaBlockViewForSquare.MediaItemView holder) {
        this.holder = holder;
    }

    @Override
    final public void onClick(View v) {
        holder.launchAndToast();
    }
    private static View.OnClickListener createCopy(GridMediaBlockViewForSquare.MediaItemView holder) {
        return new SquareMediaBlockHolderClickListener(holder);
    }
}
