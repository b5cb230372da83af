/*
 * Click handler that calls dismissFilter on the booking screen for every click, whatever the view;
 * it is built through create because the constructor is private.
 */
package com.xiaomi.mitv.phone.remotecontroller.epg.activity;

import android.view.View;

final class BookFilterDismissClickListener implements View.OnClickListener {

    private final EPGProgramBookActivity activity;

    private BookFilterDismissClickListener(EPGProgramBookActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(EPGProgramBookActivity activity) {
        return new BookFilterDismissClickListener(activity);
    }

    @Override
    public void onClick(View view) {
        this.activity.dismissFilter();
    }

}
