package com.elvora.control;

import android.os.Parcel;
import android.os.Parcelable;

/** An air conditioner of the QuickSet service: its device id and brand. */
public class AirConDevice implements Parcelable {
    public int deviceId;
    public String brand;

    public static final Creator<AirConDevice> CREATOR = new Creator<AirConDevice>() {
        @Override
        public AirConDevice createFromParcel(Parcel in) {
            AirConDevice item = new AirConDevice();
            item.deviceId = in.readInt();
            item.brand = in.readString();
            return item;
        }

        @Override
        public AirConDevice[] newArray(int size) {
            return new AirConDevice[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(deviceId);
        dest.writeString(brand);
    }
}
