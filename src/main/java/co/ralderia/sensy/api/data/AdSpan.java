/*
 * Carries a start and end integer pair across Android Parcel boundaries.
 */
package co.ralderia.sensy.api.data;

import android.os.Parcel;
import android.os.Parcelable;

public class AdSpan implements Parcelable{
    public int start;
    public int end;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Writes start first, then end; createFromParcel reads them back in the same order, so the
        // two methods must change together.
        parcel.writeInt(start);
        parcel.writeInt(end);
    }

    /**
     * The private constructor leaves CREATOR as the only instance; Android looks up a public
     * static field named CREATOR to rebuild the object, so that name must stay.
     */
    public static class Deserializer implements Parcelable.Creator<AdSpan> {

        private Deserializer() {}

        @Override
        public AdSpan createFromParcel(Parcel parcel) {
            AdSpan adSpan = new AdSpan();
            adSpan.start = parcel.readInt();
            adSpan.end = parcel.readInt();
            return adSpan;
        }

        @Override
        public AdSpan[] newArray(int size) {
            return new AdSpan[size];
        }
    }

    public static final Deserializer CREATOR = new Deserializer();
}
