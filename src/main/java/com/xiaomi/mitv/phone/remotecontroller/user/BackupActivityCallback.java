package com.xiaomi.mitv.phone.remotecontroller.user;

import com.xiaomi.mitv.phone.remotecontroller.common.database.model.MatchRecord;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.RemoteDevice;
import com.xiaomi.mitv.phone.remotecontroller.ir.IRManager2;

/** Hands the codes fetched for one restored remote back to the backup screen. */
final class BackupActivityCallback implements IRManager2.ResultCallback {
    private final BackupActivity activity;
    private final MatchRecord record;
    private final RemoteDevice item;

    BackupActivityCallback(BackupActivity activity, MatchRecord record, RemoteDevice item) {
        this.activity = activity;
        this.record = record;
        this.item = item;
    }

    @Override
    public void onResult(boolean result, RemoteDevice deviceModel) {
        activity.onMatchResult(record, item, result, deviceModel);
    }
}
