/*
 * Binds an IRManager2 result to the MatchRecord given at construction and relays both to
 * BaseIRRCActivityV3.applyUpgradeResult.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.activity;

import com.xiaomi.mitv.phone.remotecontroller.common.database.model.MatchRecord;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.RemoteDevice;
import com.xiaomi.mitv.phone.remotecontroller.ir.IRManager2;

/**
 * Carries the MatchRecord that started the request, so applyUpgradeResult receives it alongside the
 * outcome.
 */
final class BaseIRRCCallback implements IRManager2.ResultCallback {
    private final BaseIRRCActivityV3 activity;
    /**
     * Fixed for this callback's lifetime, so one instance is needed per request; reusing one would
     * report every result against the first record.
     */
    private final MatchRecord device;

    @Override
    public final void onResult(boolean success, RemoteDevice remoteDevice) {
        // The stored record goes first, then the success flag and RemoteDevice exactly as
        // IRManager2 passed them.
        this.activity.applyUpgradeResult(this.device, success, remoteDevice);
    }

    BaseIRRCCallback(BaseIRRCActivityV3 activity, MatchRecord device) {
        this.activity = activity;
        this.device = device;
    }

    private static IRManager2.ResultCallback create(BaseIRRCActivityV3 activity, MatchRecord device) {
        return new BaseIRRCCallback(activity, device);
    }

    private static IRManager2.ResultCallback newInstance(BaseIRRCActivityV3 activity, MatchRecord device) {
        return new BaseIRRCCallback(activity, device);
    }
}
