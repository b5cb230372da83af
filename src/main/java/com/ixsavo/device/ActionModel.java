package com.ixsavo.device;

/** An IR action as the app keeps it: device id, function code, duration in ms. */
final class ActionModel {
    public int deviceId;
    public int functionCode;
    public int duration;

    public ActionModel(int deviceId, int functionCode, int duration) {
        this.deviceId = deviceId;
        this.functionCode = functionCode;
        this.duration = duration;
    }
}
