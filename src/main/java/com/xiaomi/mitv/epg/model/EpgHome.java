/*
 * Holds the home screen payload: banner events, hot programs, one web entry tile, the channel list
 * and the configuration.
 */
package com.xiaomi.mitv.epg.model;

import java.util.List;

public class EpgHome {
  public static class Entry {
    public String id;
    public String title;
    public String image;
    public int width;
    public int height;
    public String action;
  }

  public List<BannerEvent> banner;
  public List<Event> hot_program;
  public Entry web_entry;
  public List<Channel> channel;
  public Config config;
}
