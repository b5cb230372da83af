/*
 * Holds a TV region's id and name copied from its EPG form and carries them across a parcel.
 */
package co.ralderia.sensy.data;

import android.os.Parcel;
import android.os.Parcelable;

import co.ralderia.sensy.api.data.EPGTVRegion;

public class TVRegion implements Parcelable {
    public int id;
    public String name;

    public TVRegion() {}

    public TVRegion(EPGTVRegion r) {
        this.id = r.id;
        this.name = r.name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The id is written before the name, and createFromParcel reads them in that order.
        dest.writeInt(id);
        dest.writeString(name);
    }

    public static class Deserializer implements Creator<TVRegion> {

        @Override
        public TVRegion createFromParcel(Parcel source) {
            TVRegion tvRegion = new TVRegion();
            tvRegion.id = source.readInt();
            tvRegion.name = source.readString();
            return tvRegion;
        }

        @Override
        public TVRegion[] newArray(int size) {
            return new TVRegion[size];
        }
    }

    public static final Deserializer CREATOR = new Deserializer();
}
