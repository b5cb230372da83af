/*
 * Click handler whose every click calls refreshBookAllButton on the booking screen; it keeps no
 * state besides the final activity reference, so each repeated click repeats the same call.
 */
package com.xiaomi.mitv.phone.remotecontroller.epg.activity;

import android.view.View;

final class BookRefreshClickListener implements View.OnClickListener {

    private final EPGProgramBookActivity activity;

    private BookRefreshClickListener(EPGProgramBookActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(EPGProgramBookActivity activity) {
        return new BookRefreshClickListener(activity);
    }

    @Override
    public void onClick(View view) {
        this.activity.refreshBookAllButton();
    }

}
