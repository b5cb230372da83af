/*
 * Parcelable query for a video listing: ten byte filter and sort codes, paging ints, keyword and
 * tag strings, two booleans, type and source codes, a timestamp, a count and a flags byte.
 * writeToParcel defines the wire order, and the private Parcel constructor must read the same
 * twenty-one values in the same order. Inserting a field in only one of them misaligns every value
 * after it.
 */
package com.evlerio.airkan.common.aidl.video;

import android.os.Parcel;
import android.os.Parcelable;

public class ParcelQueryData implements Parcelable {
    public byte sortBy = 0;
    public byte order = 0;
    public byte filter = 0;
    public byte category = 0;
    public byte region = 0;
    public byte genre = 0;
    public byte year = 0;
    public byte rating = 0;
    public byte quality = 0;
    public byte status = 0;
    public int page;
    public int pageSize;
    public String keyword;
    public String tag;
    public boolean hasMore;
    public boolean ascending;
    public byte type;
    public byte source;
    public long timestamp;
    public int count;
    public byte flags;


    public ParcelQueryData() {
    }

    /**
     * The parameter named source hides the field of the same name, so the field is assigned
     * through this.source while every read uses the parameter.
     */
    private ParcelQueryData(Parcel source) {
        sortBy = source.readByte();
        order = source.readByte();
        filter = source.readByte();
        category = source.readByte();
        region = source.readByte();
        genre = source.readByte();
        year = source.readByte();
        rating = source.readByte();
        quality = source.readByte();
        status = source.readByte();
        page = source.readInt();
        pageSize = source.readInt();
        keyword = source.readString();
        tag = source.readString();
        // Any nonzero byte is read as true, so the 1 written for true returns true and 0 returns
        // false.
        hasMore = source.readByte() != 0;
        ascending = source.readByte() != 0;
        type = source.readByte();
        this.source = source.readByte();
        timestamp = source.readLong();
        count = source.readInt();
        flags = source.readByte();
    }

    private void readFromParcel(Parcel source) {
        sortBy = source.readByte();
        order = source.readByte();
        filter = source.readByte();
        category = source.readByte();
        region = source.readByte();
        genre = source.readByte();
        year = source.readByte();
        rating = source.readByte();
        quality = source.readByte();
        status = source.readByte();
        page = source.readInt();
        pageSize = source.readInt();
        keyword = source.readString();
        tag = source.readString();
        hasMore = source.readByte() != 0;
        ascending = source.readByte() != 0;
        type = source.readByte();
        this.source = source.readByte();
        timestamp = source.readLong();
        count = source.readInt();
        flags = source.readByte();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The int parameter flags hides the byte field flags, so the last write uses this.flags to
     * send the field. Here source, with no parameter of that name, refers to the field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(sortBy);
        dest.writeByte(order);
        dest.writeByte(filter);
        dest.writeByte(category);
        dest.writeByte(region);
        dest.writeByte(genre);
        dest.writeByte(year);
        dest.writeByte(rating);
        dest.writeByte(quality);
        dest.writeByte(status);
        dest.writeInt(page);
        dest.writeInt(pageSize);
        dest.writeString(keyword);
        dest.writeString(tag);
        // Encoded as byte 1 or 0 to match the readByte() != 0 decoding in the Parcel constructor.
        dest.writeByte(hasMore ? (byte) 1 : (byte) 0);
        dest.writeByte(ascending ? (byte) 1 : (byte) 0);
        dest.writeByte(type);
        dest.writeByte(source);
        dest.writeLong(timestamp);
        dest.writeInt(count);
        dest.writeByte(this.flags);
    }

    /**
     * Framework entry point, found by name, for rebuilding instances and arrays.
     */
    public static final Parcelable.Creator<ParcelQueryData> CREATOR = new Parcelable.Creator() {
        private ParcelQueryData parseParcel(Parcel source) {
            return new ParcelQueryData(source);
        }

        private ParcelQueryData[] allocArray(int size) {
            return new ParcelQueryData[size];
        }

        @Override
        public final Object createFromParcel(Parcel x0) {
            return new ParcelQueryData(x0);
        }

        @Override
        public final Object[] newArray(int size) {
            return new ParcelQueryData[size];
        }
    };
}
