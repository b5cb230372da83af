package com.xiaomi.mitv.phone.remotecontroller.epg.activity;

import android.view.View;

/**
 * Any click calls toggleBookAll on the program booking screen; the clicked view is not examined.
 */
final class BookCancelClickListener implements View.OnClickListener {

    private final EPGProgramBookActivity activity;

    private BookCancelClickListener(EPGProgramBookActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(EPGProgramBookActivity activity) {
        return new BookCancelClickListener(activity);
    }

    @Override
    public void onClick(View view) {
        this.activity.toggleBookAll();
    }

}
