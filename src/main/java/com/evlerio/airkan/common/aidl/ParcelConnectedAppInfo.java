/*
 * Carries an app's name and version number across an Android Parcel. writeToParcel writes the name
 * and then the version, readFields reads them back in the same order, and CREATOR rebuilds
 * instances through the private Parcel constructor.
 */
package com.evlerio.airkan.common.aidl;

import android.os.Parcel;
import android.os.Parcelable;

public class ParcelConnectedAppInfo implements Parcelable {
    public String appName;
    public int    version;


    public ParcelConnectedAppInfo() {

    }

    private ParcelConnectedAppInfo(Parcel in) {
        readFields(in);
    }

    /**
     * Must read in exactly the order writeToParcel writes, string first and then int; swapping the
     * two would misalign the data for this read and for anything read after it from the same
     * parcel.
     */
    private void readFields(Parcel in) {
        appName = in.readString();
        version = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(appName);
        out.writeInt(version);
    }

    public static final Parcelable.Creator<ParcelConnectedAppInfo> CREATOR = new Parcelable.Creator<ParcelConnectedAppInfo>() {

        private static ParcelConnectedAppInfo parseParcel(Parcel in) {
            return new ParcelConnectedAppInfo(in);
        }

        private static ParcelConnectedAppInfo[] allocArray(int count) {
            return new ParcelConnectedAppInfo[count];
        }

        @Override
        public ParcelConnectedAppInfo createFromParcel(Parcel in) {
            return parseParcel(in);
        }

        @Override
        public ParcelConnectedAppInfo[] newArray(int size) {
            return allocArray(size);
        }
    };
}
