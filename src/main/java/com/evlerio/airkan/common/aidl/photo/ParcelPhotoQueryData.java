/*
 * Parcelable page request for a photo listing: sort and order codes, page size and index, a photo
 * type, and hidden and reverse flags. writeToParcel and the private Parcel constructor share one
 * field order, so a new field has to be added at the same position in both.
 */
package com.evlerio.airkan.common.aidl.photo;

import android.os.Parcel;
import android.os.Parcelable;

public class ParcelPhotoQueryData implements Parcelable {
    /**
     * The byte fields travel as single bytes; showHidden and reverse are plain bytes rather than
     * booleans, so any nonzero value is passed through as-is instead of being collapsed to 1.
     */
    public byte sortType = 0;
    public byte orderType = 0;
    /**
     * 一页大小
     */
    public short pageSize;
    public short pageIndex;
    public byte photoType;
    public byte showHidden = 0;
    /**
     * 是否按倒序
     */
    public byte reverse = 0;


    public ParcelPhotoQueryData() {
    }

    /**
     * pageSize and pageIndex go out as ints and are cast back to short; values written from the
     * short fields always fit, so pageIndex 3 returns as 3.
     */
    private ParcelPhotoQueryData(Parcel source) {
        sortType = source.readByte();
        orderType = source.readByte();
        pageSize = (short)source.readInt();
        pageIndex = (short)source.readInt();
        photoType = source.readByte();
        showHidden = source.readByte();
        reverse = source.readByte();
    }

    private void readFromParcel(Parcel source) {
        sortType = source.readByte();
        orderType = source.readByte();
        pageSize = (short)source.readInt();
        pageIndex = (short)source.readInt();
        photoType = source.readByte();
        showHidden = source.readByte();
        reverse = source.readByte();
    }

    private void restoreFromParcel(Parcel source) {
        sortType = source.readByte();
        orderType = source.readByte();
        pageSize = (short)source.readInt();
        pageIndex = (short)source.readInt();
        photoType = source.readByte();
        showHidden = source.readByte();
        reverse = source.readByte();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order here is the wire format: two bytes, two ints, then three bytes, matching the reads
     * above one for one.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(sortType);
        dest.writeByte(orderType);
        dest.writeInt(pageSize);
        dest.writeInt(pageIndex);
        dest.writeByte(photoType);
        dest.writeByte(showHidden);
        dest.writeByte(reverse);
    }

    public static final Parcelable.Creator<ParcelPhotoQueryData> CREATOR = new Parcelable.Creator() {
        private ParcelPhotoQueryData parseParcel(Parcel source) {
            return new ParcelPhotoQueryData(source);
        }

        private ParcelPhotoQueryData[] allocArray(int size) {
            return new ParcelPhotoQueryData[size];
        }

        @Override
        public final Object createFromParcel(Parcel x0) {
            return new ParcelPhotoQueryData(x0);
        }

        @Override
        public final Object[] newArray(int size) {
            return new ParcelPhotoQueryData[size];
        }
    };
}
