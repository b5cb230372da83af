/*
 * Passes each tab fragment, once it is ready, to the home page, which attaches its scroll listener
 * to it.
 */
package com.xiaomi.mitv.phone.remotecontroller.epg;

import android.app.Fragment;

import com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.tab.TabFragmentAdapter;

final class HomePageFragmentListener implements TabFragmentAdapter.FragmentListener {

    private final EPGHomePageV52 page;

    HomePageFragmentListener(EPGHomePageV52 page) {
        this.page = page;
    }

    @Override
    public void onFragmentReady(Fragment fragment) {
        page.attachScrollListener(fragment);
    }
}
