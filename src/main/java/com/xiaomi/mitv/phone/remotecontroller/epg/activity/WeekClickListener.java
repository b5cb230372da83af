/*
 * Click handler that calls connectStbAndOpenComment on the week screen for every click, without
 * looking at the view; instances are obtained through create.
 */
package com.xiaomi.mitv.phone.remotecontroller.epg.activity;

import android.view.View;

final class WeekClickListener implements View.OnClickListener {

    private final EPGWeekActivity activity;

    private WeekClickListener(EPGWeekActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(EPGWeekActivity activity) {
        return new WeekClickListener(activity);
    }

    @Override
    public void onClick(View view) {
        this.activity.connectStbAndOpenComment();
    }

}
