/*
 * Pager title listener that passes each selected page position unchanged to scrollToTab on the
 * channel screen, so selecting page 2 calls scrollToTab(2).
 */
package com.xiaomi.mitv.phone.remotecontroller.epg.activity;

import com.evlerio.phone.remotecontroller.widget.PagerBaseTitle;

final class ChannelPageChangeListener implements PagerBaseTitle.OnPageChangeListener {

    private final EPGChannelActivity_v53 activity;

    ChannelPageChangeListener(EPGChannelActivity_v53 activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int pos) {
        this.activity.scrollToTab(pos);
    }

}
