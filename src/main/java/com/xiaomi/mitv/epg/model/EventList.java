/*
 * Containers for event lists grouped by day, by category with a total count, or by channel, where
 * AllEvents holds each channel's details together with its events.
 */
package com.xiaomi.mitv.epg.model;

import java.util.Date;
import java.util.List;

public class EventList {
  public static class OneDayEvents {
    /**
     * When parsed through the Type overload of getObject, this Date is read from the yyyy-MM-dd
     * form.
     */
    public Date date;
    public List<Event> data;
  }

  public static class CategoryEvents {
    public int total;
    public List<Event> data;

    @Override
    public String toString() {
      return "CategoryEvents[" + total + " events] ";
    }
  }

  public static class AllEvents {
    public int _id;
    public ChannelEvents[] channel;
  }

  public static class ChannelEvents {
    public String _id;
    public String code;
    public String name;
    public String number;
    public int type;
    public String poster;
    public List<Event> events;
    public String[] category;
  }
}
