package com.xiaomi.mitv.epg.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Event implements Parcelable {
  public int _id; // ID for TV Show program
  public String channel; // Channel id
  public String name; // TV Show name.
  public String category; // Category of TV Shows. MAY be null
  public long start; // Event start timestamp in milliseconds.
  public long end; // Event end timestamp in milliseconds.

  public String number; // The number of a channel.
  public String program; // Currently playing program.
  public int episode; // Episode number. Used to decide program episode from all
  // possible episodes.

  public int ky_id; // ky_id used by cable TV
  public String poster; // Event poster. MAY be null

  public Event() {
  }

  /**
   * Copies every Event field. A BannerEvent's banner_poster is not carried over.
   */
  public Event(Event e) {
    this._id = e._id;
    this.start = e.start;
    this.end = e.end;
    this.name = e.name;
    this.number = e.number;
    this.program = e.program;
    this.episode = e.episode;
    this.poster = e.poster;
    this.channel = e.channel;
    this.ky_id = e.ky_id;
    this.category = e.category;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof Event))
      return false;
    Event rhs = (Event) o;
    if (this._id > 0 && rhs._id > 0)
      return this._id == rhs._id;
    return super.equals(o);
  }

  @Override
  public int hashCode() {
    if (this._id > 0)
      return this._id;
    return super.hashCode();
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // This write order must match createFromParcel exactly. Changing either side alone misreads
    // every later field.
    dest.writeInt(_id);
    dest.writeLong(start);
    dest.writeLong(end);
    dest.writeString(name);
    dest.writeString(program);
    dest.writeInt(episode);
    dest.writeString(poster);
    dest.writeString(channel);
    dest.writeString(number);
    dest.writeInt(ky_id);
    dest.writeString(category);
  }

  public static final Parcelable.Creator<Event> CREATOR = new Parcelable.Creator<Event>() {
    public Event createFromParcel(Parcel in) {
      Event show = new Event();
      show._id = in.readInt();
      show.start = in.readLong();
      show.end = in.readLong();
      show.name = in.readString();
      show.program = in.readString();
      show.episode = in.readInt();
      show.poster = in.readString();
      show.channel = in.readString();
      show.number = in.readString();
      show.ky_id = in.readInt();
      show.category = in.readString();
      return show;
    }

    public Event[] newArray(int size) {
      return new Event[size];
    }
  };
}
