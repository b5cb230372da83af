/*
 * Keeps a list of channel ids, and set adds or removes one id while keeping each id at most once.
 * Passing an instance through a Parcel carries no data, since the Deserializer returns a new
 * instance whose list starts empty.
 */
package co.ralderia.sensy.data;

import android.os.Parcel;
import android.os.Parcelable;

import co.ralderia.sensy.Logger;

import java.util.ArrayList;

public class FavoriteChannels implements Parcelable {
    private static final Logger LOGGER = new Logger(FavoriteChannels.class.getName());
    public ArrayList<Integer> channels = new ArrayList<Integer>();

    public FavoriteChannels() {
    }



    public static final Deserializer CREATOR
            = new Deserializer();

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {

    }

    public static class Deserializer implements Parcelable.Creator<FavoriteChannels> {
        @Override
        public FavoriteChannels createFromParcel(Parcel src) {
            return new FavoriteChannels();
        }

        @Override
        public FavoriteChannels[] newArray(int size) {
            return new FavoriteChannels[size];
        }
    }
    /**
     * With isSet true, the id is added only if it is absent; with isSet false, it is removed only
     * if it is present, so repeated calls change nothing.
     */
    public void set(int channelID, boolean isSet) {
        if (isSet) {
            if (!this.channels.contains(channelID)) {
                this.channels.add(channelID);
            }
        } else {
            if (this.channels.contains(channelID)) {
                // The id is found by value with indexOf and removed by position with remove(int);
                // calling remove(channelID) directly would treat the id as an index. For example,
                // with [5, 9], set(9, false) gets index 1 and leaves [5].
                this.channels.remove(this.channels.indexOf(channelID));
            }
        }
    }
  
}
