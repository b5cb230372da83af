/*
 * A click listener that holds one EpgDetailPullLayout. Each click passes that layout to the static
 * accessPlayOnTv, so one instance can serve every view it is set on.
 */
package com.xiaomi.mitv.phone.remotecontroller.epg.EpgDetail;

import android.view.View;

/**
 * Forwards any click to EpgDetailPullLayout.accessPlayOnTv for the bound layout. The clicked view
 * is ignored.
 */
final class HeaderClickListener implements View.OnClickListener {

    private final EpgDetailPullLayout layout;

    private HeaderClickListener(EpgDetailPullLayout layout) {
        this.layout = layout;
    }

    /**
     * The only public way to get one, since the constructor and create are private.
     */
    public static View.OnClickListener of(EpgDetailPullLayout layout) {
        return HeaderClickListener.create(layout);
    }

    @Override
    public final void onClick(View view) {
        EpgDetailPullLayout.accessPlayOnTv(layout);
    }

    private static View.OnClickListener create(EpgDetailPullLayout layout) {
        return new HeaderClickListener(layout);
    }
}
