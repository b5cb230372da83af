package com.xiaomi.mitv.phone.remotecontroller.epg.EpgDetail;

import com.evlerio.phone.remotecontroller.widget.PagerBaseTitle;

/**
 * Turns the detail page's content pager to the tab picked in its title strip.
 */
final class TabTitleListener implements PagerBaseTitle.OnPageChangeListener {
    private final EpgDetailPullLayout layout;

    TabTitleListener(EpgDetailPullLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onPageSelected(int position) {
        layout.contentPager.setCurrentItem(position);
    }
}
