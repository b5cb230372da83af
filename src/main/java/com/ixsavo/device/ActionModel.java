package com.ixsavo.device;

/** An IR action as the app keeps it: device id (a), function code (b), duration in ms (c). */
final class ActionModel {
    public int a;
    public int b;
    public int c;

    public ActionModel(int deviceId, int functionCode, int duration) {
        a = deviceId;
        b = functionCode;
        c = duration;
    }
}
