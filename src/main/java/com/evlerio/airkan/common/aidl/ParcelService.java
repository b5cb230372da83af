/*
 * Describes a service endpoint (name, host, port, description, a list of hop strings and a token)
 * and moves it across an Android Parcel. writeToParcel and readFields follow the same order, and
 * the hop array is preceded by its length so the reader can size the array before filling it.
 */
package com.evlerio.airkan.common.aidl;

import android.os.Parcel;
import android.os.Parcelable;

public class ParcelService implements Parcelable {
    public String[] hops = null;
    public int port;
    public String description = null;
    public String host;
    public String name;
    public String token = null;

    public ParcelService() {

    }

    private ParcelService(Parcel in) {
        readFields(in);
    }

    /**
     * Returns the final element of hops, or null when the array is empty. For example, hops
     * {"a","b"} gives "b".
     */
    public final String getLastHop() {
        if (hops.length > 0) {
            return hops[hops.length - 1];
        }
        	return null;
    }

    private void readFields(Parcel in) {
        name = in.readString();
        host = in.readString();
        port = in.readInt();
        description = in.readString();

        // writeStringArray also writes its own length, so the count appears twice in the stream.
        // The first copy is consumed here to size the array, and readStringArray then fills that
        // array in place.
        int size = in.readInt();
        hops = new String[size];
        in.readStringArray(hops);

        token = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(name);
        out.writeString(host);
        out.writeInt(port);
        out.writeString(description);

        out.writeInt(hops.length);
        out.writeStringArray(hops);

        out.writeString(token);
    }

    public static final Parcelable.Creator<ParcelService> CREATOR = new Parcelable.Creator<ParcelService>() {

        private static ParcelService parseParcel(Parcel in) {
            return new ParcelService(in);
        }

        private static ParcelService[] allocArray(int count) {
            return new ParcelService[count];
        }

        @Override
        public ParcelService createFromParcel(Parcel in) {
            return parseParcel(in);
        }

        @Override
        public ParcelService[] newArray(int size) {
            return allocArray(size);
        }
    };
}
