package co.ralderia.sensy.data;

import android.os.Parcel;
import android.os.Parcelable;

import co.ralderia.sensy.Backend;
import co.ralderia.sensy.api.data.EPGShow;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns an EPG show into the app's show model and carries it through a parcel, including its
 * channel and facets. Favorite state is not stored on the object: isFavorite, isStarred and
 * toggleFavorite all go through Backend.favoritesManager using the show's id. The EPG constructor
 * copies the scalar fields and the facets reference but does not set channel, so callers must set
 * channel themselves.
 */
public class Show implements Parcelable {
    public final static String FIELD = "show";

    public int id;
    public String title;
    public String description;
    public String image;
    public String showtype;
    public String language;
    public String genres;
    public String programTune;
    public Channel channel;
    public boolean isSeries;
    public List<Facet> facets = new ArrayList<>();

    public Show() {}

    public Show(EPGShow show) {
        id = show.id;
        title = show.title;
        description = show.description;
        image = show.image;
        showtype = show.showtype;
        language = show.language;
        genres = show.genres;
        programTune = show.programTune;
        isSeries = show.isSeries;
        // Assigns the EPGShow's facets list itself, so this Show and the source share one list.
        facets = show.facets;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Asks the shared favorites manager by id, so the answer reflects the manager's current state
     * and not any parceled value.
     */
    public boolean isFavorite() {
        return Backend.favoritesManager.isFavoriteShow(id);
    }

    public void toggleFavorite() {
        Backend.favoritesManager.toggleFavoriteShow(id);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(image);
        dest.writeString(showtype);
        dest.writeString(language);
        dest.writeString(genres);
        dest.writeString(programTune);
        // The channel is written as a Parcelable, so a null channel is allowed; createFromParcel
        // reads it back with this class's loader.
        dest.writeParcelable(channel, flags);
        // The boolean is stored as 1 or 0, and createFromParcel treats only 1 as true.
        dest.writeInt(isSeries? 1 : 0);
        dest.writeTypedList(facets);
    }


    public static class Deserializer implements Creator<Show> {

        @Override
        public Show createFromParcel(Parcel src) {
            Show s = new Show();
            s.id = src.readInt();
            s.title = src.readString();
            s.description = src.readString();
            s.image = src.readString();
            s.showtype = src.readString();
            s.language = src.readString();
            s.genres = src.readString();
            s.programTune = src.readString();
            s.channel = src.readParcelable(Show.class.getClassLoader());
            s.isSeries = (src.readInt() == 1);
            src.readTypedList(s.facets, Facet.CREATOR);
            return s;
        }

        @Override
        public Show[] newArray(int size) {
            return new Show[size];
        }
    }

    public final static Deserializer CREATOR = new Deserializer();

    /**
     * Gives the same result as isFavorite, since both look up the id in the favorites manager.
     */
    public boolean isStarred() {
        return Backend.favoritesManager.isFavoriteShow(id);
    }
}
