package com.elvora.control;

import android.os.Parcel;
import android.os.Parcelable;

/** A step of the QuickSet setup map: its status code and the codeset under test. */
public class SetupMapResult implements Parcelable {
    public int status;
    public String codeset;

    public static final Creator<SetupMapResult> CREATOR = new Creator<SetupMapResult>() {
        @Override
        public SetupMapResult createFromParcel(Parcel in) {
            SetupMapResult item = new SetupMapResult();
            item.status = in.readInt();
            item.codeset = in.readString();
            return item;
        }

        @Override
        public SetupMapResult[] newArray(int size) {
            return new SetupMapResult[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(status);
        dest.writeString(codeset);
    }
}
