/*
 * Holds a description with a list of key/value entries and carries them through a Parcel. The
 * description is written before the entries, and the Deserializer reads them back in that order.
 * It fills a fresh list through InfoBoxEntry.CREATOR.
 */
package co.ralderia.sensy.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class InfoBox implements Parcelable {

    public String description;
    public List<InfoBoxEntry> entries = new ArrayList<InfoBoxEntry>();

    public static final Deserializer CREATOR
            = new Deserializer();

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(description);
        dest.writeTypedList(entries);
    }

    public static class Deserializer implements Parcelable.Creator<InfoBox> {
        @Override
        public InfoBox createFromParcel(Parcel src) {
            InfoBox infoBox = new InfoBox();
            infoBox.description = src.readString();
            // A new list for readTypedList to fill, replacing the field initializer's list.
            infoBox.entries = new ArrayList<InfoBoxEntry>();
            src.readTypedList(infoBox.entries, InfoBoxEntry.CREATOR);
            return infoBox;
        }

        @Override
        public InfoBox[] newArray(int size) {
            return new InfoBox[size];
        }
    }
}
