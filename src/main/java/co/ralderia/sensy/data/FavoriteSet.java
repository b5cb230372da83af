/*
 * Holds a titled, typed list of Favorite entries and carries it through a Parcel. The title and
 * type strings are written first and then the list. The Deserializer reads them in that order and
 * rebuilds the list with Favorite.CREATOR.
 */
package co.ralderia.sensy.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class FavoriteSet implements Parcelable {

    public String fav_title;
    public String fav_type;
    public List<Favorite> fav_list = new ArrayList<Favorite>();

    public static final Deserializer CREATOR
            = new FavoriteSet.Deserializer();

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fav_title);
        dest.writeString(fav_type);
        dest.writeTypedList(fav_list);
    }

    public static class Deserializer implements Parcelable.Creator<FavoriteSet> {
        @Override
        public FavoriteSet createFromParcel(Parcel src) {
            FavoriteSet favorite = new FavoriteSet();
            favorite.fav_title = src.readString();
            favorite.fav_type = src.readString();
            // A fresh list for readTypedList to fill, replacing the one made at construction.
            favorite.fav_list = new ArrayList<Favorite>();
            src.readTypedList(favorite.fav_list, Favorite.CREATOR);
            return favorite;
        }

        @Override
        public FavoriteSet[] newArray(int size) {
            return new FavoriteSet[size];
        }
    }

}
