/*
 * Device-change callback that forwards each reported name to the activity's connectTo, which shows
 * that name, or the not-connected text when it is null or empty.
 */
package com.xiaomi.mitv.phone.remotecontroller.milink.activity;

import com.xiaomi.mitv.phone.remotecontroller.milink.AirkanManager.DeviceCallback;

final class GamePadDeviceCallback implements DeviceCallback {

    final GamePadMilinkActivity activity;

    GamePadDeviceCallback(GamePadMilinkActivity mainActivity) {

        this.activity = mainActivity;
    }

    @Override
    public final void onDeviceChanged(String deviceName) {
        activity.connectTo(deviceName);
    }
}
