/*
 * Holds one facet, an id with a title, image, description and display fields, and lets it travel
 * through a Parcel or be built from a media detail or a timeline item. Favorite state is not
 * stored here: isFavorite and toggleFavorite ask Backend.favoritesManager using the facet id.
 * getIDs joins the ids of a list of facets into one comma-separated string.
 */
package co.ralderia.sensy.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import co.ralderia.sensy.Backend;

import java.util.ArrayList;
import java.util.List;

public class Facet implements Parcelable {
    public Integer id;
    public String title;
    public String image;
    public String description;

    public String url;
    public String field;

    public String entity_type;
    public String image_scaletype;

    public boolean isActive = false;

    /**
     * Joins the ids in list order; for example, facets with ids 3, 7 and 12 give "3,7,12".
     */
    public static String getIDs(List<Facet> facetSet) {
        List<Integer> ids = new ArrayList<Integer>();
        for (Facet facet : facetSet)
            ids.add(facet.id);
        return TextUtils.join(",", ids);
    }

    public Facet() {
    }

    /**
     * Only id, title, image and description are taken. url, field, entity_type and image_scaletype
     * stay null, and isActive stays false.
     */
    public Facet(MediaDetail mediaDetail) {
        this.id = mediaDetail.mediaId;
        this.title = mediaDetail.title;
        this.image = mediaDetail.image_url;
        this.description = mediaDetail.description;
    }

    /**
     * The timeline item's subtitle becomes the description.
     */
    public Facet(TimelineItem recommendationItem) {
        this.id = recommendationItem.item_id;
        this.title = recommendationItem.title;
        this.image = recommendationItem.image;
        this.description = recommendationItem.subtitle;
    }

    public static final Deserializer CREATOR
            = new Deserializer();

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // Nine values are written in a fixed order that createFromParcel reads back one for one;
        // id is unboxed to a plain int here.
        dest.writeInt(this.id);
        dest.writeString(this.url);
        dest.writeString(this.title);
        dest.writeString(this.image);
        dest.writeString(this.field);
        dest.writeString(this.entity_type);
        dest.writeString(this.image_scaletype);
        // The boolean travels as an int, 1 for true and 0 for false, and is read back as true only
        // when the value is 1.
        dest.writeInt(this.isActive ? 1 : 0);
        dest.writeString(this.description);
    }

    public boolean isFavorite(){
        // Favorite status is looked up by id in the favorites manager, so two facets with the same
        // id share it.
        return Backend.favoritesManager.isFavoriteFacet(this.id);
    }

    public void toggleFavorite() {
        // The title is passed along with the id.
        Backend.favoritesManager.toggleFavoriteFacet(this.id, this.title);
    }

    static private class Deserializer implements Parcelable.Creator<Facet> {
        @Override
        public Facet createFromParcel(Parcel src) {
            Facet facet = new Facet();
            facet.id = src.readInt();
            facet.url = src.readString();
            facet.title = src.readString();
            facet.image = src.readString();
            facet.field = src.readString();
            facet.entity_type = src.readString();
            facet.image_scaletype = src.readString();
            facet.isActive = src.readInt() == 1;
            facet.description = src.readString();
            return facet;
        }

        @Override
        public Facet[] newArray(int size) {
            return new Facet[size];
        }
    }

}
