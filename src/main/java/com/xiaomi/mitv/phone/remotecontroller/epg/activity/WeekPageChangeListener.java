/*
 * Forwards the selected pager title position unchanged to selectPageSmooth on the week screen, so
 * position 0 calls selectPageSmooth(0).
 */
package com.xiaomi.mitv.phone.remotecontroller.epg.activity;

import com.evlerio.phone.remotecontroller.widget.PagerBaseTitle;

final class WeekPageChangeListener implements PagerBaseTitle.OnPageChangeListener {

    private final EPGWeekActivity activity;

    WeekPageChangeListener(EPGWeekActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int pos) {
        this.activity.selectPageSmooth(pos);
    }

}
