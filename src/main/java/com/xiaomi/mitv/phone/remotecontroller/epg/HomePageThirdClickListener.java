package com.xiaomi.mitv.phone.remotecontroller.epg;

import android.view.View;

/**
 * Click handler that calls the page's openWebEntry. Instances come only from create, and each
 * holds the page strongly.
 */
final class HomePageThirdClickListener implements View.OnClickListener {

    private final EPGHomePageV52 page;

    private HomePageThirdClickListener(EPGHomePageV52 page) {
        this.page = page;
    }

    public static View.OnClickListener create(EPGHomePageV52 page) {
        return new HomePageThirdClickListener(page);
    }

    @Override
    public void onClick(View v) {
        page.openWebEntry();
    }
}
