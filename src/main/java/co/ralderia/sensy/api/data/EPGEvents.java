/*
 * Holds two ad event lists with no initializers; past_ad_events reads the JSON key
 * "last_seen_ads".
 */
package co.ralderia.sensy.api.data;

import co.ralderia.sensy.data.AdEvent;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class EPGEvents {
    public List<AdEvent> ad_events;
    @SerializedName("last_seen_ads")
    public List<AdEvent> past_ad_events;
}
