/*
 * Keeps visited channels keyed by _id and lists them most-visited first, with the most recent
 * access breaking ties. record only stores the Item it is given, so callers update count and
 * lastAccessTime themselves.
 */
package com.xiaomi.mitv.phone.remotecontroller.epg.def;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;

public class ChannelHistory implements Serializable {
    public Hashtable<String, Item> items;

    public static class Item implements Serializable {
        public String _id;
        public int count = 0;
        public String custNumber;
        public long lastAccessTime;
        public String name;
        public String number;
        public String poster;
    }

    /**
     * A higher count sorts first, and for equal counts the larger lastAccessTime does. Counts 5
     * and 3 put the 5 first; equal counts with times 200 and 100 put the 200 first. It never
     * returns 0.
     */
    public class MyComparator implements Comparator {
        public int compare(Object o1, Object o2) {
            Item i1 = (Item) o1;
            Item i2 = (Item) o2;
            return i1.count == i2.count ? i1.lastAccessTime > i2.lastAccessTime ? -1 : 1 : i1.count > i2.count ? -1 : 1;
        }
    }

    /**
     * Replaces any entry with the same _id. An Item whose _id is null makes Hashtable.put throw
     * NullPointerException.
     */
    public void record(Item item) {
        if (item != null) {
            if (this.items == null) {
                this.items = new Hashtable<>(5);
            }
            this.items.put(item._id, item);
        }
    }

    public Item get(String _id) {
        if (this.items == null) {
            return null;
        }
        return this.items.get(_id);
    }

    /**
     * Returns a new sorted list that shares the stored Item objects. The list is empty when
     * nothing has been recorded.
     */
    public List<Item> getSortList() {
        List<Item> list = new ArrayList<>();
        if (this.items != null && this.items.size() > 0) {
            Item[] itemArray = new Item[this.items.size()];
            int i = 0;
            for (String str : this.items.keySet()) {
                itemArray[i] = this.items.get(str);
                i++;
            }
            Arrays.sort(itemArray, new MyComparator());
            Collections.addAll(list, itemArray);
        }
        return list;
    }
}
