package com.elvora.control;

import android.os.Parcel;
import android.os.Parcelable;

/** IR data learned by the QuickSet service: result code (a) and the learned bytes (b). */
public class LearnedIRData implements Parcelable {
    public int a;
    public byte[] b;

    public LearnedIRData(int code, byte[] data) {
        a = code;
        b = data;
    }

    public static final Creator<LearnedIRData> CREATOR = new Creator<LearnedIRData>() {
        @Override
        public LearnedIRData createFromParcel(Parcel in) {
            return new LearnedIRData(in.readInt(), in.createByteArray());
        }

        @Override
        public LearnedIRData[] newArray(int size) {
            return new LearnedIRData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(a);
        dest.writeByteArray(b);
    }
}
