/*
 * Click handler that calls retryLoading on the booking screen each time its view is clicked; the
 * view argument is ignored, and create is the only way to build one.
 */
package com.xiaomi.mitv.phone.remotecontroller.epg.activity;

import android.view.View;

final class BookRetryClickListener implements View.OnClickListener {

    private final EPGProgramBookActivity activity;

    private BookRetryClickListener(EPGProgramBookActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(EPGProgramBookActivity activity) {
        return new BookRetryClickListener(activity);
    }

    @Override
    public void onClick(View view) {
        this.activity.retryLoading();
    }

}
