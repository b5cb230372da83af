package com.xiaomi.mitv.epg.model;

/**
 * Field names mirror the server JSON keys, since Gson maps by name.
 */
public class Program {
  public static class Person {
    public String _id;
    public String name;
    public String poster;

    /**
     * Only the name is printed; _id and poster are left out.
     */
    public String toString() {
      return name;
    }
  }

  public static class Episode {
    public int episode;
    public String description;
  }

  public String _id;

  public String title; // TV Show title.
  public String category; // The category of the program. e.g. all, TV Series,
  // Movies.
  public Person[] actors; // An array of actors
  public Person[] directors; // An array of directors
  public String description; // The description or synopsis of this program.
  public int year; // The year of the program. e.g. 2014.
  public String[] genre; // The genre or programe types. e.g. Serial(连载), Reality(真人秀)
  public String poster; // The poster of the program. MAY be null
  public String cust_desc;

  /* TV series use episodes rather than events */
  public Episode[] episodes;
  public Event[] events; // An array of Event to be returned.

  public String md5; // An extra MD5 code
}
