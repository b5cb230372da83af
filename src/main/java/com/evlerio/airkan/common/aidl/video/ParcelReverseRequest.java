/*
 * Parcelable wrapping a single byte command code, written and read as one byte so it can cross an
 * AIDL call.
 */
package com.evlerio.airkan.common.aidl.video;

import android.os.Parcel;
import android.os.Parcelable;

public class ParcelReverseRequest implements Parcelable {
    public byte command = 0;

    public ParcelReverseRequest() {
    }

    /**
     * Reads the one byte writeToParcel sends; command is 0 on an instance made with the no-arg
     * constructor.
     */
    private ParcelReverseRequest(Parcel source) {
        command = source.readByte();
    }

    private void readFromParcel(Parcel source) {
        command = source.readByte();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(command);
    }

    /**
     * Static CREATOR that the framework looks up by name to rebuild instances and sized,
     * null-filled arrays.
     */
    public static final Parcelable.Creator<ParcelReverseRequest> CREATOR = new Parcelable.Creator() {
        private ParcelReverseRequest parseParcel(Parcel source) {
            return new ParcelReverseRequest(source);
        }

        private ParcelReverseRequest[] allocArray(int size) {
            return new ParcelReverseRequest[size];
        }

        @Override
        public final Object createFromParcel(Parcel x0) {
            return new ParcelReverseRequest(x0);
        }

        @Override
        public final Object[] newArray(int size) {
            return new ParcelReverseRequest[size];
        }
    };
}
