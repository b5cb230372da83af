package com.xiaomi.mitv.phone.remotecontroller.epg.activity;

import android.view.View;

/**
 * Any click on the attached view (遥控器) calls cancelEditing on the channel screen, which opens the
 * set-top box remote; the view argument is ignored.
 */
final class ChannelClickListener implements View.OnClickListener {

    private final EPGChannelActivity_v53 activity;

    private ChannelClickListener(EPGChannelActivity_v53 activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(EPGChannelActivity_v53 activity) {
        return new ChannelClickListener(activity);
    }

    @Override
    public void onClick(View view) {
        this.activity.cancelEditing();
    }

}
