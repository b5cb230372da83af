/*
 * Forwards a tap on a title of the page strip to UserNotificationActivity.selectTab, with
 * animation.
 */
package com.xiaomi.mitv.phone.remotecontroller.notification;

import com.evlerio.phone.remotecontroller.widget.PagerBaseTitle;

final class TabSelectListener implements PagerBaseTitle.OnPageChangeListener {
    private final UserNotificationActivity activity;

    private static PagerBaseTitle.OnPageChangeListener create(final UserNotificationActivity activity) {
        return new TabSelectListener(activity);
    }

    @Override
    public final void onPageSelected(int position) {
        // position is the tapped title's index, so selectTab's range checks and count reset apply
        // to it.
        activity.selectTab(position, true);
    }

    TabSelectListener(final UserNotificationActivity activity) {
        this.activity = activity;
    }
}
