/*
 * Holds one info box entry made of a key, a key_verbose string and a value, and carries it through
 * a Parcel. The three strings are written and read in the same order (key, key_verbose, value),
 * and the writer and the Deserializer must stay in step.
 */
package co.ralderia.sensy.data;

import android.os.Parcel;
import android.os.Parcelable;

public class InfoBoxEntry implements Parcelable {

    public String key;
    public String key_verbose;
    public String value;

    public static final Deserializer CREATOR
            = new Deserializer();

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeString(key_verbose);
        dest.writeString(value);
    }

    public static class Deserializer implements Parcelable.Creator<InfoBoxEntry> {
        @Override
        public InfoBoxEntry createFromParcel(Parcel src) {
            InfoBoxEntry infoBoxEntry = new InfoBoxEntry();
            infoBoxEntry.key = src.readString();
            infoBoxEntry.key_verbose = src.readString();
            infoBoxEntry.value = src.readString();
            return infoBoxEntry;
        }

        @Override
        public InfoBoxEntry[] newArray(int size) {
            return new InfoBoxEntry[size];
        }
    }

}
