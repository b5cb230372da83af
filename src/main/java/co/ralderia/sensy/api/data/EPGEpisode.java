/*
 * Describes one airing by id, title, image and duration, with integer show and channel references
 * and a start time read from "starts_at".
 */
package co.ralderia.sensy.api.data;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class EPGEpisode {
    public int id;
    public int show;
    public String title;
    @SerializedName("starts_at")
    public Date startsAt;
    public int channel;
    public String image;
    public int duration;
}
