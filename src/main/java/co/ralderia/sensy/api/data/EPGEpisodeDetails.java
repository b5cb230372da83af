/*
 * Collects an episode with its show, channel, info box and notification, plus related, upcoming
 * and next EPGs, deeplinks and video document rows.
 */
package co.ralderia.sensy.api.data;

import co.ralderia.sensy.data.AppNotification;
import co.ralderia.sensy.data.DeeplinkCategory;
import co.ralderia.sensy.data.InfoBox;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class EPGEpisodeDetails {
    public EPGEpisode episode;
    public EPGShow show;
    public EPGChannel channel;
    public InfoBox infobox;
    public List<DeeplinkCategory> deeplinks = new ArrayList<>();
    public EPG related;
    public EPG upcoming;
    public EPG next;
    public AppNotification notification;
    /**
     * Read from "video_document_rows"; this list and deeplinks start empty, while header_deeplinks
     * is a single category, not a list.
     */
    @SerializedName("video_document_rows")
    public List<EPGVideoDocumentRow> epgVideoDocumentRows = new ArrayList<>();
    public DeeplinkCategory header_deeplinks;
}
