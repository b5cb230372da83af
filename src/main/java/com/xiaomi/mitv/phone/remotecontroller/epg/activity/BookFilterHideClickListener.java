/*
 * Click handler that calls hideFilterList on the booking screen for every click; it holds only the
 * activity reference, fixed at construction, and never examines the view.
 */
package com.xiaomi.mitv.phone.remotecontroller.epg.activity;

import android.view.View;

final class BookFilterHideClickListener implements View.OnClickListener {

    private final EPGProgramBookActivity activity;

    private BookFilterHideClickListener(EPGProgramBookActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(EPGProgramBookActivity activity) {
        return new BookFilterHideClickListener(activity);
    }

    @Override
    public void onClick(View view) {
        this.activity.hideFilterList();
    }

}
