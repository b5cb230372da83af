/*
 * Groups facets under a category name and carries them through a Parcel. The package-private
 * constructor copies a parsed collection. The private no-argument constructor serves the
 * Deserializer, which restores the category, the verbose category and the facets in the order
 * writeToParcel writes them.
 */
package co.ralderia.sensy.data;

import android.os.Parcel;
import android.os.Parcelable;

import co.ralderia.sensy.api.data.EPGFacetCollection;

import java.util.ArrayList;
import java.util.List;

public class FacetCollection implements Parcelable {

    private String category;
    public String category_verbose;
    public List<Facet> facets = new ArrayList<Facet>();

    private FacetCollection() {
    }

    FacetCollection(EPGFacetCollection parsedFc) {
        category = parsedFc.category;
        category_verbose = parsedFc.category_verbose;
        // The facet list is the parsed object's own list, shared rather than copied.
        facets = parsedFc.facets;
    }

    public static final Deserializer CREATOR
            = new Deserializer();

    public int describeContents() {
        return 0;
    }

    /**
     * Returns the category with leading and trailing whitespace removed; for example, " News "
     * becomes "News".
     */
    public String getTitle() {
        return category.trim();
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(category);
        dest.writeString(category_verbose);
        dest.writeTypedList(facets);
    }

    public static class Deserializer implements Parcelable.Creator<FacetCollection> {
        @Override
        public FacetCollection createFromParcel(Parcel src) {
            FacetCollection facetCollection = new FacetCollection();
            facetCollection.category = src.readString();
            facetCollection.category_verbose = src.readString();
            // Replaces the list made by the field initializer with a new one for readTypedList to
            // fill.
            facetCollection.facets = new ArrayList<Facet>();
            src.readTypedList(facetCollection.facets, Facet.CREATOR);
            return facetCollection;
        }

        @Override
        public FacetCollection[] newArray(int size) {
            return new FacetCollection[size];
        }
    }

}
