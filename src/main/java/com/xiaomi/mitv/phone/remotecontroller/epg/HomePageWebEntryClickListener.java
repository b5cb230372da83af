package com.xiaomi.mitv.phone.remotecontroller.epg;

import android.view.View;

/**
 * Click handler that calls the page's openWebEntry. Instances come only from create, and each
 * holds the page strongly.
 */
final class HomePageWebEntryClickListener implements View.OnClickListener {

    private final EPGHomePageV52 page;

    private HomePageWebEntryClickListener(EPGHomePageV52 page) {
        this.page = page;
    }

    public static View.OnClickListener create(EPGHomePageV52 page) {
        return new HomePageWebEntryClickListener(page);
    }

    @Override
    public void onClick(View v) {
        page.openWebEntry();
    }
}
