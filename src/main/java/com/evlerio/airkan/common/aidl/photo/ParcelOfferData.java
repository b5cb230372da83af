/*
 * Carries one offer record (two strings, an offer type, a width/height pair and a duration) across
 * Android process boundaries as a Parcelable. writeToParcel fixes the wire order, and the private
 * Parcel constructor reads the fields back in that same order. CREATOR is the entry point the
 * framework calls to rebuild instances.
 */
package com.evlerio.airkan.common.aidl.photo;

import android.os.Parcel;
import android.os.Parcelable;

public class ParcelOfferData implements Parcelable {
    public String offerName;
    public int offerType;
    public short width;
    public short height;
    public String url;
    public int duration;


    public ParcelOfferData() {
    }

    /**
     * Reads fields strictly in writeToParcel's order, so swapping any two reads would shift every
     * later field. width and height travel as ints and are narrowed back, so a width of 1920
     * written as int 1920 returns as short 1920 unchanged.
     */
    private ParcelOfferData(Parcel source) {
        offerName = source.readString();
        offerType = source.readInt();
        width = (short)source.readInt();
        height = (short)source.readInt();
        url = source.readString();
        duration = source.readInt();
    }

    private void readFromParcel(Parcel source) {
        offerName = source.readString();
        offerType = source.readInt();
        width = (short)source.readInt();
        height = (short)source.readInt();
        url = source.readString();
        duration = source.readInt();
    }

    private void restoreFromParcel(Parcel source) {
        offerName = source.readString();
        offerType = source.readInt();
        width = (short)source.readInt();
        height = (short)source.readInt();
        url = source.readString();
        duration = source.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(offerName);
        dest.writeInt(offerType);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeString(url);
        dest.writeInt(duration);
    }

    /**
     * Android looks this field up by name when unparcelling; newArray yields an array of the given
     * size filled with nulls.
     */
    public static final Parcelable.Creator<ParcelOfferData> CREATOR = new Parcelable.Creator() {
        private ParcelOfferData parseParcel(Parcel source) {
            return new ParcelOfferData(source);
        }

        private ParcelOfferData[] allocArray(int size) {
            return new ParcelOfferData[size];
        }

        @Override
        public final Object createFromParcel(Parcel x0) {
            return new ParcelOfferData(x0);
        }

        @Override
        public final Object[] newArray(int size) {
            return new ParcelOfferData[size];
        }
    };
}
