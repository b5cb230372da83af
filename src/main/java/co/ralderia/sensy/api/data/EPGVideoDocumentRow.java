package co.ralderia.sensy.api.data;

import com.google.a.a.c_2;

import java.util.ArrayList;
import java.util.List;

/**
 * A labelled row of video documents. The list starts empty.
 */
public class EPGVideoDocumentRow {
    public String label;
    @c_2(a="video_documents")
    public List<VideoDocument> videoDocuments = new ArrayList<>();
}
