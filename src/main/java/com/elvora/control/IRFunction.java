package com.elvora.control;

import android.os.Parcel;
import android.os.Parcelable;

/** One function of a QuickSet device: label (a), function code (b), preset (c), sort order (d). */
public class IRFunction implements Parcelable {
    public String a;
    public int b;
    public boolean c;
    public Short d;

    public static final Creator<IRFunction> CREATOR = new Creator<IRFunction>() {
        @Override
        public IRFunction createFromParcel(Parcel in) {
            IRFunction function = new IRFunction();
            function.a = in.readString();
            function.b = in.readInt();
            function.c = in.readInt() != 0;
            function.d = (short) in.readInt();
            return function;
        }

        @Override
        public IRFunction[] newArray(int size) {
            return new IRFunction[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(a);
        dest.writeInt(b);
        dest.writeInt(c ? 1 : 0);
        dest.writeInt(d == null ? 0 : d);
    }
}
