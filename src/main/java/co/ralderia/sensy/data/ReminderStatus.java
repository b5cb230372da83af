/*
 * Carries two int arrays of ids, shows and episodes, across a parcel.
 */
package co.ralderia.sensy.data;

import android.os.Parcel;
import android.os.Parcelable;

public class ReminderStatus implements Parcelable {
    public int shows[];
    public int episodes[];

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Episodes are written before shows, and createFromParcel reads them in that order;
        // createIntArray gives back null for an array written as null.
        dest.writeIntArray(episodes);
        dest.writeIntArray(shows);
    }

    public static class Deserializer implements Creator<ReminderStatus> {
        @Override
        public ReminderStatus createFromParcel(Parcel source) {
            ReminderStatus status = new ReminderStatus();
            status.episodes = source.createIntArray();
            status.shows = source.createIntArray();
            return status;
        }

        @Override
        public ReminderStatus[] newArray(int size) {
            return new ReminderStatus[size];
        }
    }

    public final static Deserializer CREATOR = new Deserializer();
}
