package com.xiaomi.mitv.phone.remotecontroller.epg;

import android.view.View;

/**
 * Click handler that calls the page's openSearch. Instances come only from create,
 * and each holds the page.
 */
final class HomePageTabClickListener implements View.OnClickListener {

    private final EPGHomePageV52 page;

    private HomePageTabClickListener(EPGHomePageV52 page) {
        this.page = page;
    }

    public static View.OnClickListener create(EPGHomePageV52 page) {
        return new HomePageTabClickListener(page);
    }

    @Override
    public void onClick(View v) {
        page.openSearch();
    }
}
