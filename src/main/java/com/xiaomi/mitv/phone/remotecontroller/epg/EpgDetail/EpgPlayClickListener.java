package com.xiaomi.mitv.phone.remotecontroller.epg.EpgDetail;

import android.view.View;

/**
 * A click listener that passes every click to the play on the TV of the stored activity's pull layout
 * (EpgDetailPullLayout.playOnTv).
 */
final class EpgPlayClickListener implements View.OnClickListener {
    private final EPGDetailActivityV53 activity;

    private EpgPlayClickListener(EPGDetailActivityV53 activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(EPGDetailActivityV53 activity) {
        return new EpgPlayClickListener(activity);
    }

    private static View.OnClickListener createAlt(EPGDetailActivityV53 activity) {
        return new EpgPlayClickListener(activity);
    }

    @Override
    public final void onClick(View view) {
        EpgDetailPullLayout.accessPlayOnTv(this.activity.pullLayout);
    }
}
