/*
 * A checkable preference with an id, a title and a metadata string that can be parceled. The
 * parcel order is id, title, checked flag, metadata, and both sides must match it.
 */
package co.ralderia.sensy.data;

import android.os.Parcel;
import android.os.Parcelable;

public class Preference implements Parcelable {
    public int id;
    public String title;
    public boolean isChecked;
    public String metadata;

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(id);
        out.writeString(title);
        // The boolean travels as an int, and the reader treats only 1 as true.
        out.writeInt(isChecked ? 1 : 0);
        out.writeString(metadata);
    }


    public static final Preference.Deserializer CREATOR = new Preference.Deserializer();
    public static class Deserializer implements Creator <Preference>
    {

        @Override
        public Preference createFromParcel(android.os.Parcel in)
        {
            Preference preference = new Preference();
            preference.id = in.readInt();
            preference.title = in.readString();
            preference.isChecked = in.readInt() == 1;
            preference.metadata = in.readString();
            return preference;
        }

        @Override
        public Preference[] newArray(int size)
        {
            return new Preference[size];
        }
    }

}
