/*
 * Click handler for the booking screen that calls toggleBookAll on every click, whatever view was
 * clicked; outside code gets instances only through create, since the constructor is private.
 */
package com.xiaomi.mitv.phone.remotecontroller.epg.activity;

import android.view.View;

final class BookAllToggleClickListener implements View.OnClickListener {

    private final EPGProgramBookActivity activity;

    private BookAllToggleClickListener(EPGProgramBookActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(EPGProgramBookActivity activity) {
        return new BookAllToggleClickListener(activity);
    }

    @Override
    public void onClick(View view) {
        this.activity.toggleBookAll();
    }

}
