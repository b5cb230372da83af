/*
 * Forwards each view click to LineupSelectActivity.selectCity, the same target as
 * LineupSelectAction2Listener. The activity is held from the package-private constructor for the
 * listener's lifetime.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.activity;

import android.view.View;

final class LineupSelectAction4Listener implements View.OnClickListener {
    private final LineupSelectActivity activity;

    LineupSelectAction4Listener(final LineupSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View v) {
        activity.selectCity();
    }

    private static View.OnClickListener create(final LineupSelectActivity activity) {
        return new LineupSelectAction4Listener(activity);
    }
}
