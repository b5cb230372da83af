/*
 * Forwards each view click to LineupSelectActivity.selectCity, the same method
 * LineupSelectAction4Listener calls. The activity is held from the package-private constructor for
 * the listener's lifetime.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.activity;

import android.view.View;

final class LineupSelectAction2Listener implements View.OnClickListener {
    private final LineupSelectActivity activity;

    LineupSelectAction2Listener(final LineupSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View v) {
        activity.selectCity();
    }

    private static View.OnClickListener create(final LineupSelectActivity activity) {
        return new LineupSelectAction2Listener(activity);
    }
}
