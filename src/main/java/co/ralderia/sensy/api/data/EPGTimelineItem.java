/*
 * One feed entry with id, type, long timestamp, title, image and subtitle.
 */
package co.ralderia.sensy.api.data;

public class EPGTimelineItem {
    public int item_id;
    public String item_type;
    public long timestamp;
    public String title;
    public String image;
    public String subtitle;
}
