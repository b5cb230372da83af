/*
 * Holds one gallery entry (image, caption and an optional chat action) and carries it between
 * Android components through a Parcel. The copy constructor builds it from an EPGGalleryItem, and
 * writeToParcel and the CREATOR's createFromParcel must handle the same three fields in the same
 * order.
 */
package co.ralderia.sensy.api.data;

import android.os.Parcel;
import android.os.Parcelable;

import co.ralderia.sensy.data.ChatAction;

public class GalleryItem implements Parcelable {

    public String image, caption;

    public ChatAction action;

    public GalleryItem() {

    }

    public GalleryItem(EPGGalleryItem epgGalleryItem) {
        image = epgGalleryItem.image;
        caption = epgGalleryItem.caption;
        // The action is left null when the source has none, and the parcel code carries that null
        // through unchanged.
        if (epgGalleryItem.action != null) {
            action = new ChatAction(epgGalleryItem.action);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(image);
        dest.writeString(caption);
        dest.writeParcelable(action, flags);
    }

    public static final Deserializer CREATOR = new Deserializer();

    public static class Deserializer implements Creator<GalleryItem> {
        @Override
        public GalleryItem createFromParcel(Parcel source) {
            GalleryItem showDetails = new GalleryItem();
            showDetails.image = source.readString();
            showDetails.caption = source.readString();
            showDetails.action = source.readParcelable(ChatAction.class.getClassLoader());
            return showDetails;
        }

        @Override
        public GalleryItem[] newArray(int size) {
            return new GalleryItem[size];
        }
    }
}
