/*
 * Stores one facet filter as a key taken from the facet's field and a value taken from its title;
 * Query matches filters against facets on both parts.
 */
package co.ralderia.sensy.data;

import android.os.Parcel;
import android.os.Parcelable;

public class QueryFilter implements Parcelable {
    public String key;
    public String value;

    /**
     * Package-private no-arg constructor used by the Deserializer, which then sets key and value
     * from the parcel.
     */
    QueryFilter() {}

    public QueryFilter(Facet facet) {
        this.key = facet.field;
        this.value = facet.title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Key is written before value; createFromParcel reads them back in the same order.
        dest.writeString(key);
        dest.writeString(value);
    }


    public static class Deserializer implements Creator<QueryFilter> {
        @Override
        public QueryFilter createFromParcel(Parcel source) {
            QueryFilter filter = new QueryFilter();
            filter.key = source.readString();
            filter.value = source.readString();
            return filter;
        }

        @Override
        public QueryFilter[] newArray(int size) {
            return new QueryFilter[size];
        }
    }

    public static final Deserializer CREATOR = new Deserializer();
}
