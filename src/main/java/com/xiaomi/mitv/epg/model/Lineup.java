/*
 * Describes the lineup as provinces, each with cities, each of which lists its operators, all held
 * as arrays.
 */
package com.xiaomi.mitv.epg.model;

public class Lineup {
  public static class Operator {
    public int _id;
    public String name;

    @Override
    public String toString() {
      return name + "[" + _id + "]";
    }
  }

  public static class City {
    public int _id;
    public String name;
    public Operator[] operators;
  }

  public static class Province {
    public String name;
    public City[] cities;

    @Override
    public String toString() {
      // A null cities array counts as zero, so logging a province with no cities does not throw.
      return "Province " + name + ", " + (cities == null ? 0 : cities.length) + " cities";
    }
  }

  public Province[] provinces;

  @Override
  public String toString() {
    return "Lineup [" + (provinces == null ? 0 : provinces.length) + "] provinces";
  }
}
