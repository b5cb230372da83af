/*
 * Wraps an EPGDetailActivityV53 as a View.OnClickListener that passes every click to the
 * activity's static accessgetprogram hook. The public create factory and the private createAlt
 * factory build the same listener.
 */
package com.xiaomi.mitv.phone.remotecontroller.epg.EpgDetail;

import android.view.View;

final class EpgActivityClickListener implements View.OnClickListener {
    private final EPGDetailActivityV53 activity;

    private EpgActivityClickListener(EPGDetailActivityV53 activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(EPGDetailActivityV53 activity) {
        return new EpgActivityClickListener(activity);
    }

    private static View.OnClickListener createAlt(EPGDetailActivityV53 activity) {
        return new EpgActivityClickListener(activity);
    }

    @Override
    public final void onClick(View view) {
        EPGDetailActivityV53.accessgetprogram(this.activity);
    }
}
