/*
 * Bundles a facet with its description, starred flag, info box, show listing, deep links and
 * related facets, and carries them through a Parcel. It is built either around a bare facet,
 * leaving the other fields at their defaults, or from a parsed detail. In the parsed case the show
 * listing is converted with ProgramListing.from and the parsed description is also pushed onto the
 * facet. Nested parcelables are written with writeParcelable and read back with the class loader
 * of their own type.
 */
package co.ralderia.sensy.data;

import android.os.Parcel;
import android.os.Parcelable;

import co.ralderia.sensy.api.data.EPGFacetDetail;

import java.util.ArrayList;
import java.util.List;

public class FacetDetail implements Parcelable {
    public Facet facet;

    public String description;
    public boolean isStarred;
    public InfoBox infobox;
    public List<DeeplinkCategory> deeplinks = new ArrayList<DeeplinkCategory>();
    public ProgramListing shows;
    public List<Facet> related_facets = new ArrayList<Facet>();

    private FacetDetail() {
    }

    /**
     * Only the facet is set. description, infobox and shows stay null, isStarred stays false, and
     * both lists start empty.
     */
    public FacetDetail(Facet toolbarFacet) {
        facet = toolbarFacet;
    }

    public FacetDetail(EPGFacetDetail parsedFacetDetail) {
        facet = parsedFacetDetail.facet;
        description = parsedFacetDetail.description;
        // Copies the description onto the facet object, so the facet carries it wherever it is
        // passed on, including into its own parcel.
        facet.description = this.description;
        isStarred = parsedFacetDetail.isStarred;
        infobox = parsedFacetDetail.infobox;
        shows = ProgramListing.from(parsedFacetDetail.shows);
        // Deep links and related facets keep the parsed lists rather than copies.
        deeplinks = parsedFacetDetail.deeplinks;
        related_facets = parsedFacetDetail.related_facets;
    }

    public static final Deserializer CREATOR
            = new Deserializer();

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // Seven values are written in a fixed order, and createFromParcel reads them back in that
        // same order.
        dest.writeParcelable(facet, flags);
        dest.writeString(description);
        dest.writeInt(isStarred ? 1 : 0);
        dest.writeParcelable(infobox, flags);
        dest.writeParcelable(shows, flags);
        dest.writeTypedList(deeplinks);
        dest.writeTypedList(related_facets);
    }

    private static class Deserializer implements Parcelable.Creator<FacetDetail> {
        @Override
        public FacetDetail createFromParcel(Parcel src) {
            FacetDetail facetDetail = new FacetDetail();
            // The class loader lets readParcelable find the CREATOR of the type that was written.
            facetDetail.facet = src.readParcelable(Facet.class.getClassLoader());
            facetDetail.description = src.readString();
            facetDetail.isStarred = src.readInt() == 1;
            facetDetail.infobox = src.readParcelable(InfoBox.class.getClassLoader());
            facetDetail.shows = src.readParcelable(ProgramListing.class.getClassLoader());
            facetDetail.deeplinks = new ArrayList<DeeplinkCategory>();
            src.readTypedList(facetDetail.deeplinks, DeeplinkCategory.CREATOR);
            facetDetail.related_facets = new ArrayList<Facet>();
            src.readTypedList(facetDetail.related_facets, Facet.CREATOR);
            return facetDetail;
        }

        @Override
        public FacetDetail[] newArray(int size) {
            return new FacetDetail[size];
        }
    }
}
