/*
 * Click handler that forwards every click to onChannelFilterClick on the booking screen; the view
 * argument is never read, so one instance can be attached to several views.
 */
package com.xiaomi.mitv.phone.remotecontroller.epg.activity;

import android.view.View;

final class BookChannelFilterClickListener implements View.OnClickListener {

    private final EPGProgramBookActivity activity;

    private BookChannelFilterClickListener(EPGProgramBookActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(EPGProgramBookActivity activity) {
        return new BookChannelFilterClickListener(activity);
    }

    @Override
    public void onClick(View view) {
        this.activity.onChannelFilterClick();
    }

}
