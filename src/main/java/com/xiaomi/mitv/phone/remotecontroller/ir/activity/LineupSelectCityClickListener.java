/*
 * Forwards each view click to LineupSelectActivity.onSelectCityClick, which is a separate entry
 * point from selectCity. The activity is held from the package-private constructor for its
 * lifetime.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.activity;

import android.view.View;

final class LineupSelectCityClickListener implements View.OnClickListener {
    private final LineupSelectActivity activity;

    LineupSelectCityClickListener(final LineupSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View v) {
        activity.onSelectCityClick();
    }

    private static View.OnClickListener create(final LineupSelectActivity activity) {
        return new LineupSelectCityClickListener(activity);
    }
}
