package com.xiaomi.mitv.phone.remotecontroller.epg.activity;

import android.view.View;

/**
 * Any click (on 遥控器) calls goToStb on the event list screen; the clicked view is not examined.
 */
final class EventListClickListener implements View.OnClickListener {

    private final EPGEventListActivity activity;

    private EventListClickListener(EPGEventListActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(EPGEventListActivity activity) {
        return new EventListClickListener(activity);
    }

    @Override
    public void onClick(View view) {
        this.activity.goToStb();
    }

}
