/*
 * Holds the two lists of search suggestions, queries and channels, and moves them through a
 * parcel. Queries are written first and read first, each list rebuilt with its own element CREATOR
 * into the list made by the field initializer.
 */
package co.ralderia.sensy.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Data-container class which holds suggestions for search
 */
public class SearchSuggestions implements Parcelable{

    public List<Query> queries = new ArrayList<>();
    public List<Channel> channels = new ArrayList<>();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(queries);
        dest.writeTypedList(channels);
    }

    public static class Deserializer implements Creator<SearchSuggestions> {

        @Override
        public SearchSuggestions createFromParcel(Parcel src) {
            SearchSuggestions s = new SearchSuggestions();
            src.readTypedList(s.queries, Query.CREATOR);
            src.readTypedList(s.channels, Channel.CREATOR);
            return s;
        }

        @Override
        public SearchSuggestions[] newArray(int size) {
            return new SearchSuggestions[size];
        }
    }

    public final static Deserializer CREATOR = new Deserializer();
}
