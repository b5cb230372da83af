/*
 * Holds a titled row of facets and carries it through a Parcel. A row is built either from a
 * parsed row, sharing its facet list, or by the Deserializer through the private constructor. The
 * Deserializer reads the title and then the facets, in the order writeToParcel writes them.
 */
package co.ralderia.sensy.data;

import android.os.Parcel;
import android.os.Parcelable;

import co.ralderia.sensy.api.data.EPGFacetRow;

import java.util.ArrayList;
import java.util.List;

public class FacetRow implements Parcelable {

    public String title;
    public List<Facet> facets = new ArrayList<Facet>();

    private FacetRow() {
    }

    /**
     * Takes the parsed row's facet list itself, not a copy.
     */
    FacetRow(EPGFacetRow parsedFacetRow) {
        title = parsedFacetRow.title;
        facets = parsedFacetRow.facets;
    }

    public static final Deserializer CREATOR
            = new FacetRow.Deserializer();

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeTypedList(facets);
    }

    public static class Deserializer implements Parcelable.Creator<FacetRow> {
        @Override
        public FacetRow createFromParcel(Parcel src) {
            FacetRow facetRow = new FacetRow();
            facetRow.title = src.readString();
            facetRow.facets = new ArrayList<Facet>();
            src.readTypedList(facetRow.facets, Facet.CREATOR);
            return facetRow;
        }

        @Override
        public FacetRow[] newArray(int size) {
            return new FacetRow[size];
        }
    }

}
