/*
 * Pager title listener that forwards each selected position as is to selectTab on the event list
 * screen; for example, position 1 becomes selectTab(1).
 */
package com.xiaomi.mitv.phone.remotecontroller.epg.activity;

import com.evlerio.phone.remotecontroller.widget.PagerBaseTitle;

final class EventListPageChangeListener implements PagerBaseTitle.OnPageChangeListener {

    private final EPGEventListActivity activity;

    EventListPageChangeListener(EPGEventListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int pos) {
        this.activity.selectTab(pos);
    }

}
