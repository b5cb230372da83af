/*
 * Groups shows under one category, converting each EPG show to a Show, and carries the group
 * through a parcel. The category is private, so only the EPG constructor and the Deserializer can
 * set it.
 */
package co.ralderia.sensy.data;

import android.os.Parcel;
import android.os.Parcelable;

import co.ralderia.sensy.api.data.EPGShow;
import co.ralderia.sensy.api.data.EPGShowCollection;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents a collection of shows under one category
 */
public class ShowCollection implements Parcelable {

    private ShowCollection(){}

    /**
     * Converts every EPG show in source order; shows starts empty from the field initializer.
     */
    ShowCollection(EPGShowCollection ec) {
        this.category = ec.category;
        this.category_verbose = ec.category_verbose;
        for(EPGShow show: ec.shows) {
            shows.add(new Show(show));
        }
    }

    /**
     * Returns the category with leading and trailing whitespace removed; category must be non-null
     * here.
     */
    public String getTitle() {
        return category.trim();
    }

    private String category;
    public String category_verbose;

    public List<Show> shows = new ArrayList<>();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written as category, category_verbose, then shows; createFromParcel reads the same
        // sequence, using Show.CREATOR for the list.
        dest.writeString(category);
        dest.writeString(category_verbose);
        dest.writeTypedList(shows);
    }

    public final static Deserializer CREATOR = new Deserializer();

    public static class Deserializer implements Creator<ShowCollection> {

        @Override
        public ShowCollection createFromParcel(Parcel src) {
            ShowCollection s = new ShowCollection();
            s.category = src.readString();
            s.category_verbose = src.readString();
            src.readTypedList(s.shows, Show.CREATOR);
            return s;
        }

        @Override
        public ShowCollection[] newArray(int size) {
            return new ShowCollection[size];
        }
    }
}
