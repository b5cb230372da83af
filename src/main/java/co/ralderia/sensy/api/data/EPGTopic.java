/*
 * A topic's title and image.
 */
package co.ralderia.sensy.api.data;

public class EPGTopic {
    public String title;
    public String image;
}
