/*
 * A labelled row of video documents read from "video_documents", starting as an empty list.
 */
package co.ralderia.sensy.api.data;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class EPGVideoDocumentRow {
    public String label;
    @SerializedName("video_documents")
    public List<VideoDocument> videoDocuments = new ArrayList<>();
}
