/*
 * D-pad callback that passes each key selector it receives straight to sendDpadKey on the
 * IPTVRCActivityV5 given to its constructor.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.activity.v5;

import com.xiaomi.mitv.phone.remotecontroller.ir.ui.IRDPadV5;

final class IptvDPadListener implements IRDPadV5.OnDpadKeyListener {
    private final IPTVRCActivityV5 activity;

    IptvDPadListener(IPTVRCActivityV5 activity) {
        this.activity = activity;
    }

    @Override
    public final void onDpadKey(int selector) {
        this.activity.sendDpadKey(selector);
    }
}
