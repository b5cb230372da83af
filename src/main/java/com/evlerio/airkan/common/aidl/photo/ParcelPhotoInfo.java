/*
 * Parcelable pair of a short index and a path string, written and read in that fixed order so it
 * can pass through an AIDL interface.
 */
package com.evlerio.airkan.common.aidl.photo;

import android.os.Parcel;
import android.os.Parcelable;

public class ParcelPhotoInfo implements Parcelable {
    public short index = 0;
    public String path;


    public ParcelPhotoInfo() {
    }

    /**
     * index is sent as an int and narrowed back to short, so any value the short field held
     * round-trips exactly; path may be null, since Parcel strings carry null.
     */
    private ParcelPhotoInfo(Parcel source) {
        index = (short)source.readInt();
        path = source.readString();
    }

    private void readFromParcel(Parcel source) {
        index = (short)source.readInt();
        path = source.readString();
    }

    private void restoreFromParcel(Parcel source) {
        index = (short)source.readInt();
        path = source.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(index);
        dest.writeString(path);
    }

    /**
     * The framework finds this CREATOR by name to rebuild instances and typed arrays.
     */
    public static final Parcelable.Creator<ParcelPhotoInfo> CREATOR = new Parcelable.Creator() {
        private ParcelPhotoInfo parseParcel(Parcel source) {
            return new ParcelPhotoInfo(source);
        }

        private ParcelPhotoInfo[] allocArray(int size) {
            return new ParcelPhotoInfo[size];
        }

        @Override
        public final Object createFromParcel(Parcel x0) {
            return new ParcelPhotoInfo(x0);
        }

        @Override
        public final Object[] newArray(int size) {
            return new ParcelPhotoInfo[size];
        }
    };
}
