/*
 * Holds a gallery title with its items and carries them through a Parcel. When built from a parsed
 * gallery, it wraps each parsed item in a new GalleryItem and keeps their order. The Deserializer
 * reads the title and then the items, using GalleryItem.CREATOR, in the order writeToParcel writes
 * them.
 */
package co.ralderia.sensy.data;

import android.os.Parcel;
import android.os.Parcelable;

import co.ralderia.sensy.api.data.EPGGallery;
import co.ralderia.sensy.api.data.EPGGalleryItem;
import co.ralderia.sensy.api.data.GalleryItem;

import java.util.ArrayList;
import java.util.List;

public class Gallery implements Parcelable {

    public String title;
    public List<GalleryItem> items = new ArrayList<GalleryItem>();

    public Gallery() {
    }

    public Gallery(EPGGallery parsedGallery) {
        title = parsedGallery.title;
        // Replaces the list made by the field initializer. Each parsed item becomes its own
        // GalleryItem, so an empty parsed list leaves the gallery with no items.
        items = new ArrayList<>();
        for (EPGGalleryItem item : parsedGallery.items) {
            items.add(new GalleryItem(item));
        }
    }

    public static final Deserializer CREATOR
            = new Gallery.Deserializer();

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeTypedList(items);
    }

    public static class Deserializer implements Parcelable.Creator<Gallery> {
        @Override
        public Gallery createFromParcel(Parcel src) {
            Gallery gallery = new Gallery();
            gallery.title = src.readString();
            gallery.items = new ArrayList<GalleryItem>();
            src.readTypedList(gallery.items, GalleryItem.CREATOR);
            return gallery;
        }

        @Override
        public Gallery[] newArray(int size) {
            return new Gallery[size];
        }
    }

}
