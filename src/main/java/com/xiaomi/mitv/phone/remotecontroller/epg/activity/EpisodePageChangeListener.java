/*
 * Passes each selected pager title position unchanged to selectPageSmooth on the episode screen,
 * so selecting page 3 calls selectPageSmooth(3).
 */
package com.xiaomi.mitv.phone.remotecontroller.epg.activity;

import com.evlerio.phone.remotecontroller.widget.PagerBaseTitle;

final class EpisodePageChangeListener implements PagerBaseTitle.OnPageChangeListener {

    private final EPGEpisodeActivity activity;

    EpisodePageChangeListener(EPGEpisodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int pos) {
        this.activity.selectPageSmooth(pos);
    }

}
