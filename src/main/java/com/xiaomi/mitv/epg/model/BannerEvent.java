package com.xiaomi.mitv.epg.model;

/**
 * An Event plus a banner poster. Event's parcel code does not carry banner_poster.
 */
public class BannerEvent extends Event {
  public String banner_poster; // Poster image for home banner
}
