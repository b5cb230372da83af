package com.xiaomi.mitv.phone.remotecontroller.data;

import com.xiaomi.mitv.phone.remotecontroller.common.LocationHelper;
import com.xiaomi.mitv.phone.remotecontroller.ir.remote.RemoteInfo2;

import java.util.List;

/** Sends a remote's panel added with the position that arrives (RemoteStatReporter). */
public final class AddPanelCallback implements LocationHelper.LocationListener2 {
    private final RemoteInfo2 info;
    private final String matchId;
    private final String deviceId;

    public AddPanelCallback(RemoteInfo2 info, String matchId, String deviceId) {
        this.info = info;
        this.matchId = matchId;
        this.deviceId = deviceId;
    }

    @Override
    public void onLocationResult(Boolean success, double latitude, double longitude, String province, String city,
                                 String district, List places) {
        RemoteStatReporter.sendAddPanel(info, deviceId, matchId, latitude, longitude);
    }
}
