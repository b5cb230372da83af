/*
 * Holds a region state's title copied from its EPG form and carries it across a parcel as a single
 * string.
 */
package co.ralderia.sensy.data;

import android.os.Parcel;
import android.os.Parcelable;

import co.ralderia.sensy.api.data.EPGTVRegionState;

public class TVRegionState implements Parcelable {
    public String title;

    public TVRegionState() {}

    public TVRegionState(EPGTVRegionState s) {
        this.title = s.title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The title is the only value in the parcel, so createFromParcel reads back exactly one
        // string.
        dest.writeString(title);
    }

    public static class Deserializer implements Creator<TVRegionState> {

        @Override
        public TVRegionState createFromParcel(Parcel source) {
            TVRegionState tvRegionState = new TVRegionState();
            tvRegionState.title = source.readString();
            return tvRegionState;
        }

        @Override
        public TVRegionState[] newArray(int size) {
            return new TVRegionState[size];
        }
    }

    public static final Deserializer CREATOR = new Deserializer();
}
