package com.elvora.control;

import android.os.Parcel;
import android.os.Parcelable;

/** One IR action for the QuickSet control service: device id (a), function code (b), duration in ms (c). */
public class IRAction implements Parcelable {
    public int a;
    public int b;
    public int c;

    public IRAction(int deviceId, int functionCode, int duration) {
        a = deviceId;
        b = functionCode;
        c = duration;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(a);
        dest.writeInt(b);
        dest.writeInt(c);
    }
}
