/*
 * Holds a media item's title, description, image and video URLs, deep links and video documents,
 * and passes it between Android components as a Parcelable. It is built either from an
 * EPGMediaDetail response or from a Facet. writeToParcel and the Deserializer must keep the same
 * order: four strings, then the deep link list, then the video document list. mediaType and
 * mediaId are set only by the Facet constructor and are not parceled, so after a round trip they
 * read as null and 0.
 */
package co.ralderia.sensy.data;

import android.os.Parcel;
import android.os.Parcelable;

import co.ralderia.sensy.api.data.EPGMediaDetail;

import java.util.ArrayList;

public class MediaDetail implements Parcelable {
    String title;
    String description;
    String image_url;
    String video_url;
    public ArrayList<DeepLink> deeplinks = new ArrayList<>();
    public ArrayList<VideoDocument> video_documents = new ArrayList<>();

    public String mediaType;
    public int mediaId;

    /**
     * Used by the Deserializer, which fills every parceled field itself.
     */
    public MediaDetail() {};

    public MediaDetail(EPGMediaDetail epgMediaDetail) {
        title = epgMediaDetail.title;
        description = epgMediaDetail.description;
        image_url = epgMediaDetail.image_url;
        video_url = epgMediaDetail.video_url;
        if (epgMediaDetail.deeplinks != null) {
            // Keeps the response's own list object rather than a copy. A null list leaves the
            // empty default in place, so writeTypedList always gets a list.
            deeplinks = epgMediaDetail.deeplinks;
        }
        if (epgMediaDetail.video_documents != null) {
            // Each API video document is wrapped in this package's VideoDocument and appended to
            // the initially empty list.
            for (co.ralderia.sensy.api.data.VideoDocument vd : epgMediaDetail.video_documents) {
                video_documents.add(new VideoDocument(vd));
            }
        }
    }

    /**
     * A facet has no video, so video_url stays null and both lists stay empty.
     */
    public MediaDetail(Facet facet) {
        title = facet.title;
        image_url = facet.image;
        description = facet.description;
        mediaType = "facet";
        mediaId = facet.id;
    }

    public String getDescription () {
        return description;
    }

    public String getImageUrl () {
        return image_url;
    }

    public String getTitle () {
        return title;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeString(title);
        out.writeString(description);
        out.writeString(image_url);
        out.writeString(video_url);
        out.writeTypedList(deeplinks);
        out.writeTypedList(video_documents);
    }


    public static final MediaDetail.Deserializer CREATOR = new MediaDetail.Deserializer();
    public static class Deserializer implements Creator <MediaDetail>
    {

        @Override
        public MediaDetail createFromParcel(android.os.Parcel in)
        {
            MediaDetail mediaDetail = new MediaDetail ();
            mediaDetail.title = in.readString ();
            mediaDetail.description = in.readString ();
            mediaDetail.image_url = in.readString ();
            mediaDetail.video_url = in.readString ();
            // readTypedList fills the lists created by the field initializers, so they must be
            // non-null at this point.
            in.readTypedList (mediaDetail.deeplinks, DeepLink.CREATOR);
            in.readTypedList (mediaDetail.video_documents, VideoDocument.CREATOR);
            return mediaDetail;
        }

        @Override
        public MediaDetail[] newArray(int size)
        {
            return new MediaDetail [size];
        }
    }

}
