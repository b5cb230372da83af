/*
 * Holds the client configuration: tab categories and refresh intervals. getDefaultConfig builds a
 * fixed fallback with four categories and preset intervals, and a Category can be passed through a
 * Parcel.
 */
package com.xiaomi.mitv.epg.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class Config {
  public int version;

  public List<Category> categories;

  /**
   * Each Category describes one tab with an id, a display name, a genre and two logo URLs.
   */
  public static class Category implements Parcelable {
    public String _id;
    public String name;
    public String genre;

    public String active_logo; // url of the selected tab
    public String idle_logo; // url of the unselected tab

    public Category(String id, String name, String genre, String active, String idle) {
      this._id = id;
      this.name = name;
      this.genre = genre;
      this.active_logo = active;
      this.idle_logo = idle;
    }

    @Override
    public int describeContents() {
      return 0;
    }

    @Override
    public String toString() {
      return name;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
      // All five fields are written as one string array. createFromParcel reads them back into a
      // five-slot array in the same order (id, name, genre, active_logo, idle_logo), so both sides
      // must change together.
      dest.writeStringArray(new String[] { _id, name, genre, active_logo, idle_logo });
    }

    public static final Parcelable.Creator<Category> CREATOR = new Parcelable.Creator<Category>() {
      public Category createFromParcel(Parcel in) {
        String[] cat = new String[5];
        in.readStringArray(cat);
        return new Category(cat[0], cat[1], cat[2], cat[3], cat[4]);
      }

      public Category[] newArray(int size) {
        return new Category[size];
      }
    };
  }

  /*
   * Refresh intervals suggested by the server for updating channel lineup,
   * channel epg and events.
   */
  public int lineup_interval;
  public int channel_interval;
  public int epg_interval;
  public int all_events_interval;
  public int program_interval;

  /**
   * Only the categories appear in the text; with null categories the result is an empty string.
   */
  public String toString() {
    StringBuilder sb = new StringBuilder();
    if (categories != null) {
      sb.append("cat[ ");
      for (Category cat : categories) {
        sb.append(cat).append(" ");
      }
      sb.append("], ");
    }
    return sb.toString();
  }

  public static Config getDefaultConfig() {
    Config cfg = new Config();
    cfg.categories = new ArrayList<Category>();
    // Each default tab uses the same image for its selected and unselected logo.
    cfg.categories
        .add(new Category("movie", "电影", "",
            "http://files.preview.example/mfsv2/download/tmp2/p01n20ho9Dgo/S0QFc7UQWWdtT6.jpg",
            "http://files.preview.example/mfsv2/download/tmp2/p01n20ho9Dgo/S0QFc7UQWWdtT6.jpg"));
    cfg.categories
        .add(new Category("movie", "电视剧", "",
            "http://files.preview.example/mfsv2/download/tmp2/p01n20ho9Dgo/S0QFc7UQWWdtT6.jpg",
            "http://files.preview.example/mfsv2/download/tmp2/p01n20ho9Dgo/S0QFc7UQWWdtT6.jpg"));
    cfg.categories
        .add(new Category("movie", "综艺", "tvshow",
            "http://files.preview.example/mfsv2/download/tmp2/p01n20ho9Dgo/S0QFc7UQWWdtT6.jpg",
            "http://files.preview.example/mfsv2/download/tmp2/p01n20ho9Dgo/S0QFc7UQWWdtT6.jpg"));
    cfg.categories
        .add(new Category("movie", "体育", "",
            "http://files.preview.example/mfsv2/download/tmp2/p01n20ho9Dgo/S0QFc7UQWWdtT6.jpg",
            "http://files.preview.example/mfsv2/download/tmp2/p01n20ho9Dgo/S0QFc7UQWWdtT6.jpg"));

    // Fallback intervals are 180 for lineup, channel and epg, 15 for all events and 60 for
    // program, in whatever unit the server values use.
    cfg.lineup_interval = 180;
    cfg.channel_interval = 180;
    cfg.epg_interval = 180;
    cfg.all_events_interval = 15;
    cfg.program_interval = 60;
    return cfg;
  }
}
