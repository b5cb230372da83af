package com.xiaomi.mitv.phone.remotecontroller.data;

import com.xiaomi.mitv.phone.remotecontroller.common.LocationHelper;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.MatchRecord;

import java.util.List;

/** Sends the switch to a remote's panel with the position that arrives (RemoteStatReporter). */
public final class SwitchPanelCallback implements LocationHelper.LocationListener2 {
    private final MatchRecord record;
    private final String matchId;
    private final String deviceId;

    public SwitchPanelCallback(MatchRecord record, String matchId, String deviceId) {
        this.record = record;
        this.matchId = matchId;
        this.deviceId = deviceId;
    }

    @Override
    public void onLocationResult(Boolean success, double latitude, double longitude, String province, String city,
                                 String district, List places) {
        RemoteStatReporter.sendSwitch(record, matchId, deviceId, latitude, longitude);
    }
}
