/*
 * Parcelable copy of an API video document, with getters and a getContent helper that builds a
 * short language-and-length label.
 */
package co.ralderia.sensy.data;

import android.os.Parcel;
import android.os.Parcelable;

public class VideoDocument implements Parcelable {

    public String title;
    public String subtitle;
    public String image_url;
    public String video_url;
    public String language;
    /**
     * getContent prints this with an "s" suffix; it counts as present only when greater than zero.
     */
    public float length;

    /**
     * Private, so only the Deserializer can create an empty instance before filling it.
     */
    private VideoDocument() {}

    /**
     * Takes the API class of the same simple name, so that class is written fully qualified to
     * avoid a clash with this one.
     */
    public VideoDocument(co.ralderia.sensy.api.data.VideoDocument epgVideoDocument) {
        title = epgVideoDocument.title;
        subtitle = epgVideoDocument.subtitle;
        image_url = epgVideoDocument.image_url;
        video_url = epgVideoDocument.video_url;
        language = epgVideoDocument.language;
        length = epgVideoDocument.length;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Joins whichever of language and a positive length are present. "en" with 12.5 gives "en,
     * 12.5s"; null with 30 gives "30.0s" because the float prints with a decimal; null with 0 or a
     * negative length gives null.
     */
    public String getContent() {
        if(language != null && length > 0) {
            return language + ", " + length + "s";
        } else if(language != null) {
            return language;
        } else if(length > 0) {
            return length + "s";
        }
        return null;
    }

    public String getImageUrl() {
        return image_url;
    }

    public String getTitle() {
        return title;
    }

    public String getVideoUrl() {
        return video_url;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order (five strings, then the float) is the Parcel format, and createFromParcel must
        // read the same sequence.
        dest.writeString(title);
        dest.writeString(subtitle);
        dest.writeString(image_url);
        dest.writeString(video_url);
        dest.writeString(language);
        dest.writeFloat(length);
    }

    public static final Deserializer CREATOR = new Deserializer();
    public static class Deserializer implements Parcelable.Creator<VideoDocument> {
        @Override
        public VideoDocument createFromParcel(Parcel source) {
            VideoDocument videoDocument = new VideoDocument();
            videoDocument.title = source.readString();
            videoDocument.subtitle = source.readString();
            videoDocument.image_url = source.readString();
            videoDocument.video_url = source.readString();
            videoDocument.language = source.readString();
            videoDocument.length = source.readFloat();
            return videoDocument;
        }

        @Override
        public VideoDocument[] newArray(int size) {
            return new VideoDocument[size];
        }
    }

}
