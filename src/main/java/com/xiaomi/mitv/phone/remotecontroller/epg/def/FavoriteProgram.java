/*
 * Keeps favourite programmes keyed by _id and lists them newest first by the time each was
 * recorded. record stamps setTime itself, so recording an id again replaces the old Item and moves
 * it to the front.
 */
package com.xiaomi.mitv.phone.remotecontroller.epg.def;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;

public class FavoriteProgram implements Serializable {
    public Hashtable<String, Item> items;

    public static class Item implements Serializable {
        public String _id;
        public String poster;
        public long setTime;
        public String title;
        public int year;
        public String[] genre;
    }

    /**
     * A larger setTime sorts first. It never returns 0, so two items recorded in the same
     * millisecond have no fixed order.
     */
    public class MyComparator implements Comparator {
        public int compare(Object o1, Object o2) {
            Item i1 = (Item) o1;
            Item i2 = (Item) o2;
            return i1.setTime > i2.setTime ? -1 : 1;
        }
    }

    public void record(Item item) {
        if (item != null) {
            if (this.items == null) {
                this.items = new Hashtable<>(5);
            }
            // Overwrites any setTime the caller set with the current wall-clock milliseconds.
            item.setTime = System.currentTimeMillis();
            this.items.put(item._id, item);
        }
    }

    /**
     * Returns false both before anything has been recorded and when the id is absent.
     */
    public boolean has(String id) {
        if (this.items == null || !this.items.containsKey(id)) {
            return false;
        }
        return true;
    }

    public void remove(String id) {
        if (this.items != null) {
            this.items.remove(id);
        }
    }

    public Item get(String _id) {
        if (this.items == null) {
            return null;
        }
        return this.items.get(_id);
    }

    /**
     * Copies the values into an array, sorts it and returns a new list that shares the Item
     * objects. The list is empty when nothing is recorded.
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
