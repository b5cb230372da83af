/*
 * An image and caption paired with a chat action.
 */
package co.ralderia.sensy.api.data;

public class EPGGalleryItem {
    public String image;
    public String caption;
    public EPGChatAction action;
}
