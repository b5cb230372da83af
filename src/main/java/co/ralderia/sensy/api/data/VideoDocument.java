/*
 * Model of a video entry: titles, video and image URLs, a float length, and a language.
 */
package co.ralderia.sensy.api.data;

public class VideoDocument {

    public String title;
    public String subtitle;
    public String video_url;
    public float length;
    public String image_url;
    public String language;
}
