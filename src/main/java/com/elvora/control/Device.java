package com.elvora.control;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * A device of the QuickSet service: name (a), brand (b), model (c), remote type (d), device type
 * (e), code sets (f), icon URL (g) and functions (h).
 */
public class Device implements Parcelable {
    public String a;
    public String b;
    public String c;
    public String d;
    public int e;
    public int[] f;
    public String g;
    public List<IRFunction> h;

    public enum DeviceType {
        TV, STB, AUDIO, DVD, AIRCON, OTHER
    }

    public static final Creator<Device> CREATOR = new Creator<Device>() {
        @Override
        public Device createFromParcel(Parcel in) {
            Device device = new Device();
            device.a = in.readString();
            device.b = in.readString();
            device.c = in.readString();
            device.d = in.readString();
            device.e = in.readInt();
            device.f = in.createIntArray();
            device.g = in.readString();
            device.h = in.createTypedArrayList(IRFunction.CREATOR);
            return device;
        }

        @Override
        public Device[] newArray(int size) {
            return new Device[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(a);
        dest.writeString(b);
        dest.writeString(c);
        dest.writeString(d);
        dest.writeInt(e);
        dest.writeIntArray(f);
        dest.writeString(g);
        dest.writeTypedList(h);
    }
}
