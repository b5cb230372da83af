/*
 * Converts an EPGVideoDocumentRow into a label and a list of VideoDocument, and parcels them as
 * the label followed by the typed list.
 */
package co.ralderia.sensy.data;

import android.os.Parcel;
import android.os.Parcelable;

import co.ralderia.sensy.api.data.EPGVideoDocumentRow;

import java.util.ArrayList;
import java.util.List;

public class VideoDocumentRow implements Parcelable {

    public String label;
    /**
     * Initialized so the no-arg constructor gives an empty list that createFromParcel fills in
     * place.
     */
    public List<VideoDocument> videoDocuments = new ArrayList<>();

    public VideoDocumentRow() {}

    public VideoDocumentRow(EPGVideoDocumentRow epgVideoDocumentRow) {
        label = epgVideoDocumentRow.label;
        videoDocuments = new ArrayList<>();
        // epgVideoDocumentRow.videoDocuments must be non-null; VideoDocument's converting
        // constructor copies each API document.
        for(co.ralderia.sensy.api.data.VideoDocument epgVideoDocument : epgVideoDocumentRow.videoDocuments)
            videoDocuments.add(new VideoDocument(epgVideoDocument));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.label);
        dest.writeTypedList(this.videoDocuments);
    }

    public static final Deserializer CREATOR = new Deserializer();
    public static class Deserializer implements Parcelable.Creator<VideoDocumentRow> {
        @Override
        public VideoDocumentRow createFromParcel(Parcel source) {
            VideoDocumentRow videoDocumentRow = new VideoDocumentRow();
            // The label is read before the list, matching writeToParcel.
            videoDocumentRow.label = source.readString();
            // readTypedList appends each VideoDocument that VideoDocument.CREATOR builds from the
            // Parcel.
            source.readTypedList(videoDocumentRow.videoDocuments, VideoDocument.CREATOR);
            return videoDocumentRow;
        }

        @Override
        public VideoDocumentRow[] newArray(int size) {
            return new VideoDocumentRow[size];
        }
    }
}
