/*
 * Adapts a list of alphabet-tagged items and implements SectionIndexer so a list can jump between
 * letter sections. Each item names one or more alphabets. computeSections builds the sections
 * lazily from the items and caches them in sections. setItems and clearItems reset that cache to
 * null so the next index lookup rebuilds it. Sections appear in first-seen order, and each records
 * the first and last item positions that carry its name. Subclasses supply the views.
 */
package com.xiaomi.mitv.phone.remotecontroller.common.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class SectionedAdapter extends BaseAdapter implements SectionIndexer {

  @SuppressWarnings("unused")
  private static final String TAG = "AbsIndexGroupAdapter";

  /**
   * Cache of built sections; null means not yet built or stale after an item change.
   */
  private Section[] sections;

  private final Context context;

  private Context getContext() {
    return context;
  }

  /**
   * Held by reference, not copied, so clearItems empties the caller's own list.
   */
  private List<? extends AlphabetItem> items;

  public void setItems(List<? extends AlphabetItem> items) {
    this.items = items;
    // Passing null is allowed; getCount then reports 0 and the rebuilt sections are empty.
    this.sections = null;
    notifyDataSetChanged();
  }

  private void clearItems() {
    // Guarded by getCount so a null list is never cleared.
    if (getCount() > 0) {
      this.items.clear();
      this.sections = null;
      notifyDataSetChanged();
    }
  }

  @Override
  public int getCount() {
    return items == null ? 0 : items.size();
  }

  @Override
  public Object getItem(int position) {
    if (position < 0 || position >= getCount()) {
      return null;
    }

    return items.get(position);
  }

  @Override
  public long getItemId(int position) {
    return 0;
  }

  public SectionedAdapter(Context context) {
    this.context = context;
  }

  @Override
  public int getPositionForSection(int index) {
    final Section[] sections = computeSections();

    // An out-of-range index gives -1; otherwise the answer is the first item position of that
    // section.
    if (index < 0 || index >= sections.length) {
      return -1;
    }

    final Section section = sections[index];

    return section.top;
  }

  @Override
  @SuppressLint("DefaultLocale")
  public int getSectionForPosition(int position) {
    final AlphabetItem item = (AlphabetItem) getItem(position);

    if (item == null) {
      return -1;
    }

    // Only the item's first alphabet decides its section, even when it lists several.
    List<String> alphabets = item.getAlphabets();
    if (alphabets == null || alphabets.size() <= 0) {
      return -1;
    }

    final String name = alphabets.get(0);
    if (name == null) {
      return -1;
    }

    // Linear search by name through the cached sections; -1 if the name has no section.
    return indexOfSection(name, computeSections());
  }

  @Override
  public Object[] getSections() {
    final Section[] sections = computeSections();

    // Labels come out in the same order as the sections array, so label i matches
    // getPositionForSection(i).
    final String[] outputs = new String[sections.length];

    for (int i = 0; i < outputs.length; ++i) {
      outputs[i] = sections[i].getAlphabet();
    }

    return outputs;
  }

  /**
   * Built from items on the first call and kept in sections until the items change.
   */
  private Section[] computeSections() {
    if (sections == null) {
      sections = buildSections(items);
    }

    return sections;
  }

  /**
   * Positions are indexes into the full list, including skipped null items, so top and bottom line
   * up with getItem. Because an item can list several names, sections may overlap.
   */
  private static Section[] buildSections(List<? extends AlphabetItem> infos) {
    List<String> names = new ArrayList<String>();
    List<Section> sections = new ArrayList<Section>();

    if (infos != null && infos.size() > 0) {
      for (int i = 0; i < infos.size(); ++i) {
        AlphabetItem info = infos.get(i);
        if (info == null) {
          continue;
        }

        List<String> alphabets = info.getAlphabets();
        if (alphabets == null) {
          continue;
        }

        for (String name : alphabets) {
          if (name == null) {
            continue;
          }

          // A name seen before moves the bottom of the section holding that name to i.
          // For A at 0, B at 1, A at 2, section A spans 0..2 while B stays 1..1.
          if (names.contains(name)) {
            // Extend the matching section down to this position
            Section section = sections.get(names.indexOf(name));
            section.setBottom(i);
          } else {
            // A new name opens a one-position section. names and sections grow together, so the
            // index of a name above indexes its section.
            Section section = new Section(name);
            section.setTop(i);
            section.setBottom(i);
            sections.add(section);
            names.add(name);
          }
        }
      }
    }

    // Translate list to array
    return sections.toArray(new Section[sections.size()]);
  }

  /**
   * TextUtils.equals compares by content and treats two nulls as equal.
   */
  private static int indexOfSection(String target, Section[] source) {
    for (int i = 0; i < source.length; ++i) {
      if (TextUtils.equals(source[i].alphabet, target)) {
        return i;
      }
    }

    return -1;
  }

  /**
   * One letter group: its alphabet plus the inclusive first (top) and last (bottom) item
   * positions.
   */
  private static final class Section {
    private static final String KEY_ALPHABET = "alphabet";
    private static final String KEY_TOP = "top";
    private static final String KEY_BOTTOM = "bottom";

    final String alphabet;

    public Section(String alphabet) {
      this.alphabet = alphabet;
    }

    int top;
    int bottom;

    private String getAlphabet() {
      return alphabet;
    }

    private void setTop(int top) {
      this.top = top;
    }

    private int getTop() {
      return top;
    }

    private void setBottom(int bottom) {
      this.bottom = bottom;
    }

    private int getBottom() {
      return bottom;
    }

    /**
     * A JSON put failure is only printed, leaving a partially filled object; toString uses this
     * text.
     */
    private JSONObject toJson() {
      JSONObject obj = new JSONObject();

      try {
        obj.put(KEY_ALPHABET, alphabet);
        obj.put(KEY_TOP, top);
        obj.put(KEY_BOTTOM, bottom);
      } catch (JSONException e) {
        e.printStackTrace();
      }

      return obj;
    }

    /**
     * Equal only when alphabet, top and bottom all match, with null alphabets equal to each other.
     */
    @Override
    public final boolean equals(Object o) {
      boolean b = true;

      if (o != this) {
        if (! (o instanceof Section)) {
          b = false;
        } else {
          Section other = (Section) o;
          if (top != other.top) {
            b = false;
          } else if (bottom != other.bottom) {
            b = false;
          } else if (alphabet == null) {
            if (other.alphabet != null) {
              b = false;
            }
          } else {
            b = alphabet.equals(other.alphabet);
          }
        }
      }

      return b;
    }

    @Override
    public final int hashCode() {
      // A null alphabet hashes as 0. For example, with top 0 and bottom 2 the result is
      // 31*(31*527+0)+2 = 506449.
      return 31 * (31 * (hashOf(alphabet) + 31 * 17) + top) + bottom;
    }

    @Override
    public final String toString() {
      return toJson().toString();
    }

    private static int hashOf(Object obj) {
      return obj == null ? 0 : obj.hashCode();
    }
  }

  /**
   * Abstract base class of entities with a alphabettical order, well-suited for entires in
   * alphabet-indexed lists.
   */
  public static abstract class AlphabetItem {

    /**
     * Names of the sections this item belongs to, possibly null. buildSections uses all of them;
     * getSectionForPosition uses only the first.
     */
    public abstract List<String> getAlphabets();

    /**
     * Leaves out the alphabets key when the list is null.
     */
    private JSONObject toJson() {
      JSONObject obj = new JSONObject();

      try {
        if (getAlphabets() != null) {
          JSONArray array = new JSONArray();

          for (String alphabet : getAlphabets()) {
            array.put(alphabet);
          }

          obj.put("alphabets", array);
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }

      return obj;
    }

    @Override
    public String toString() {
      return toJson().toString();
    }
  }
}
