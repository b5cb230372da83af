package com.xiaomi.mitv.phone.remotecontroller.epg.activity;

import android.view.View;

/**
 * Any click on the attached view (遥控器) calls goToStb on the channel screen, which opens the
 * set-top box remote; the view argument is ignored.
 */
final class ChannelGoToStbClickListener implements View.OnClickListener {

    private final EPGChannelActivity_v53 activity;

    private ChannelGoToStbClickListener(EPGChannelActivity_v53 activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(EPGChannelActivity_v53 activity) {
        return new ChannelGoToStbClickListener(activity);
    }

    @Override
    public void onClick(View view) {
        this.activity.goToStb();
    }

}
