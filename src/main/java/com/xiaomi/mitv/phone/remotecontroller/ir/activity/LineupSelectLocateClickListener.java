/*
 * Wraps a LineupSelectActivity so that any view can trigger a location lookup. The listener keeps
 * no state of its own beyond the activity reference it receives at construction.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.activity;

import android.view.View;

/**
 * A click forwards to requestLocation. Its outcome arrives later through
 * LineupSelectLocationListener.
 */
final class LineupSelectLocateClickListener implements View.OnClickListener {
    /**
     * Set once in the constructor and the only thing onClick uses.
     */
    private final LineupSelectActivity activity;

    LineupSelectLocateClickListener(final LineupSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View v) {
        activity.requestLocation();
    }

    private static View.OnClickListener create(final LineupSelectActivity activity) {
        return new LineupSelectLocateClickListener(activity);
    }
}
