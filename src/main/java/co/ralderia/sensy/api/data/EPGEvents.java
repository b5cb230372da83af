package co.ralderia.sensy.api.data;

import co.ralderia.sensy.data.AdEvent;

import com.google.a.a.c_2;

import java.util.List;

/**
 * Neither ad event list has an initializer, so either may be null.
 */
public class EPGEvents {
    public List<AdEvent> ad_events;
    @c_2(a="last_seen_ads")
    public List<AdEvent> past_ad_events;
}
