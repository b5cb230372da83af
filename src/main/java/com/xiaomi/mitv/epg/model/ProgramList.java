package com.xiaomi.mitv.epg.model;

import java.util.ArrayList;
import java.util.List;

public class ProgramList {
  public static class KeywordProgram {
    public int total; // The total number of programs in data array.
    public String keyword; // search caption
    public List<Program> data; // Keyword program list with pagination

    /**
     * Never returns null: a null or empty data gives an empty list. A program without a title adds
     * a null entry.
     */
    public ArrayList<String> getTitleArray() {
      ArrayList<String> titles = new ArrayList<String>();
      if (data != null && data.size() > 0) {
        for (Program p : data) {
          titles.add(p.title);
        }
      }
      return titles;
    }

    @Override
    public String toString() {
      return "KeywordProgram[" + total + " programs for keyword " + keyword + "] ";
    }
  }
}
