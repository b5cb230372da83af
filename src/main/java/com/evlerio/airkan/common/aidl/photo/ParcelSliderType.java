/*
 * Parcelable holding a byte type code and a string value, written as one byte then one string and
 * read back in the same order by the private Parcel constructor.
 */
package com.evlerio.airkan.common.aidl.photo;

import android.os.Parcel;
import android.os.Parcelable;

public class ParcelSliderType implements Parcelable {
    public byte type = 0;
    public String value;


    public ParcelSliderType() {
    }

    /**
     * Must mirror writeToParcel: the byte comes first, then the string, which may be null.
     */
    private ParcelSliderType(Parcel source) {
        type = source.readByte();
        value = source.readString();
    }

    private void readFromParcel(Parcel source) {
        type = source.readByte();
        value = source.readString();
    }

    private void restoreFromParcel(Parcel source) {
        type = source.readByte();
        value = source.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(type);
        dest.writeString(value);
    }

    /**
     * Required static field that the framework resolves by name to create instances and arrays
     * from a Parcel.
     */
    public static final Parcelable.Creator<ParcelSliderType> CREATOR = new Parcelable.Creator() {
        private ParcelSliderType parseParcel(Parcel source) {
            return new ParcelSliderType(source);
        }

        private ParcelSliderType[] allocArray(int size) {
            return new ParcelSliderType[size];
        }

        @Override
        public final Object createFromParcel(Parcel x0) {
            return new ParcelSliderType(x0);
        }

        @Override
        public final Object[] newArray(int size) {
            return new ParcelSliderType[size];
        }
    };
}
