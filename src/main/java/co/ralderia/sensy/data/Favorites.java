/*
 * Holds favorite ids as four int arrays, for languages, channels, shows and facets, and carries
 * them through a Parcel. It uses writeIntArray and createIntArray in a fixed order. hasFavorites
 * reports whether any array has an entry.
 */
package co.ralderia.sensy.data;

import android.os.Parcel;
import android.os.Parcelable;

public class Favorites implements Parcelable {

    public int[] languages;
    public int[] channels;
    public int[] shows;
    public int[] facets;

    public static final Deserializer CREATOR
            = new Favorites.Deserializer();

    public int describeContents() {
        return 0;
    }

    /**
     * True when at least one array is non-null and non-empty. For example, languages null,
     * channels {} and shows {4} give true; all null or empty gives false.
     */
    public boolean hasFavorites() {
        return (languages != null && languages.length > 0) ||
                (channels != null && channels.length > 0 ) ||
                (shows != null && shows.length > 0) ||
                (facets != null && facets.length > 0);
    }
    public void writeToParcel(Parcel dest, int flags) {
        // writeIntArray records a null array as null and createIntArray reads it back as null, so
        // a null array stays distinct from an empty one after the round trip.
        dest.writeIntArray(languages);
        dest.writeIntArray(channels);
        dest.writeIntArray(shows);
        dest.writeIntArray(facets);
    }

    public static class Deserializer implements Parcelable.Creator<Favorites> {
        @Override
        public Favorites createFromParcel(Parcel src) {
            Favorites favorites = new Favorites();
            favorites.languages = src.createIntArray();
            favorites.channels = src.createIntArray();
            favorites.shows = src.createIntArray();
            favorites.facets = src.createIntArray();
            return favorites;
        }

        @Override
        public Favorites[] newArray(int size) {
            return new Favorites[size];
        }
    }

}
