/*
 * Wraps an IMiResponse binder so it can travel inside a Parcel, for example in an Intent or
 * Bundle, and lets the holder send a result Bundle back. writeToParcel writes the binder, and the
 * Parcel constructor turns it back into an IMiResponse through Stub.asInterface.
 */
package com.xiaomi.mitv.phone.remotecontroller.user;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.evlerio.phone.remotecontroller.IMiResponse;

public class MiResponse implements Parcelable {

    
    private IMiResponse response;

    public static final Parcelable.Creator<MiResponse> CREATOR = new Parcelable.Creator<MiResponse>() {

        @Override
        public MiResponse createFromParcel(Parcel source) {
            return new MiResponse(source);
        }

        @Override
        public MiResponse[] newArray(int size) {
            return new MiResponse[size];
        }
    };

    public MiResponse(Parcel in) {
        response = IMiResponse.Stub.asInterface(in.readStrongBinder());
    }

    public MiResponse(IMiResponse response) {
        this.response = response;
    }
    
    private IMiResponse getResponse() {
        return response;
    }

    /**
     * Does nothing without a response, and prints any exception from the call, such as a
     * RemoteException, instead of throwing it.
     */
    public final void sendResult(Bundle data) {
        try {
            if (response != null) {
                response.onResponse(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null response is written as a null binder, which Stub.asInterface turns back into a
        // null response on the reading side.
        dest.writeStrongBinder(response != null ? response.asBinder() : null);
    }
}
