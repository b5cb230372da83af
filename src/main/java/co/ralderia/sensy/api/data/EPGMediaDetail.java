/*
 * Describes one media item by video and image URLs, description, title, deeplinks and video
 * documents, using snake_case field names.
 */
package co.ralderia.sensy.api.data;

import co.ralderia.sensy.data.DeepLink;

import java.util.ArrayList;

public class EPGMediaDetail {
    public String video_url;
    public String image_url;
    public String description;
    public String title;
    public ArrayList<DeepLink> deeplinks;
    public ArrayList<VideoDocument> video_documents;
}
