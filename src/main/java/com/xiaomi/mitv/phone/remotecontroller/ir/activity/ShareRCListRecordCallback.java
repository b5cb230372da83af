/*
 * Ties an IRManager2 result to the MatchRecord it concerns and hands both to a ShareRCListFragment
 * via handleShareResult.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.activity;

import com.xiaomi.mitv.phone.remotecontroller.common.database.model.MatchRecord;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.RemoteDevice;
import com.xiaomi.mitv.phone.remotecontroller.ir.IRManager2;

final class ShareRCListRecordCallback implements IRManager2.ResultCallback {
    /**
     * Fixed per callback, so each request needs its own instance to report against the right
     * record.
     */
    private final MatchRecord device;
    /**
     * The fragment that receives the result; held by a strong reference, so it stays reachable
     * until this callback is released.
     */
    private final ShareRCListActivity.ShareRCListFragment owner;

    ShareRCListRecordCallback(ShareRCListActivity.ShareRCListFragment owner, MatchRecord device) {
        this.owner = owner;
        this.device = device;
    }

    private static IRManager2.ResultCallback create(ShareRCListActivity.ShareRCListFragment owner,
                                                    MatchRecord device) {
        return new ShareRCListRecordCallback(owner, device);
    }

    private static IRManager2.ResultCallback newInstance(ShareRCListActivity.ShareRCListFragment owner,
                                                         MatchRecord device) {
        return new ShareRCListRecordCallback(owner, device);
    }

    @Override
    public final void onResult(boolean success, RemoteDevice remoteDevice) {
        // Record first, then the success flag and RemoteDevice unchanged, matching the argument
        // order BaseIRRCCallback uses for applyUpgradeResult.
        owner.handleShareResult(this.device, success, remoteDevice);
    }
}
