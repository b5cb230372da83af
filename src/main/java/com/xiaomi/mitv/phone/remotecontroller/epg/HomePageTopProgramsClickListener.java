package com.xiaomi.mitv.phone.remotecontroller.epg;

import android.view.View;

/**
 * Click handler that calls the page's openTopPrograms. Instances come only from create, and each
 * holds the page strongly.
 */
final class HomePageTopProgramsClickListener implements View.OnClickListener {

    private final EPGHomePageV52 page;

    private HomePageTopProgramsClickListener(EPGHomePageV52 page) {
        this.page = page;
    }

    public static View.OnClickListener create(EPGHomePageV52 page) {
        return new HomePageTopProgramsClickListener(page);
    }

    @Override
    public void onClick(View v) {
        page.openTopPrograms();
    }
}
